/*
 * Lets the user pick a vehicle brand from a full list or through a keyword search, then passes the
 * chosen brand on together with the model and code that a child screen returns. Typing in the
 * search box sends the trimmed text to VehicleBrandHelper.search. showAllBrands and
 * showSearchResults are the public entry points that put rows on screen, and showSearchResults
 * swaps the search layout in for the full list. The keyword field is shared state: typing sets it,
 * empty input or a tap on the full list clears it, and onResume replays it. Touches and item
 * clicks on either list hide the soft keyboard.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.VehicleBrandHelper;
import com.uu.uunavi.ui.vo.ListRowVO;

import java.util.ArrayList;

public class VehicleBrandActivity extends BaseActivity implements View.OnClickListener
{
   
    private ListView allList, searchList;
    private EditText searchEdit;
    private LinearLayout searchListLayout;
    private VehicleBrandHelper helper;
    private SimpleModeAdapter adapter;
    private String keyword;
    
    private TextWatcher textWatcher = new TextWatcher()
    {
        // Holds the text last passed to onTextChanged, so afterTextChanged, which runs after it,
        // reads the updated content instead of its own Editable argument.
        private CharSequence s;
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            this.s = s;
        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            this.s = s;
        }
        
        public void afterTextChanged(Editable arg0)
        {
            // Input that trims to empty hides the search results and shows the full list again.
            // The stored keyword is cleared as well.
            String k =  s.toString().trim();
            // Example: input "  vw " trims to "vw", which is stored as the keyword and searched.
            // Input "   " trims to "" and takes this branch.
            if("".equals(k))
            {
                keyword = null;
                if(searchListLayout != null)
                {
                    searchListLayout.setVisibility(View.GONE);
                    allList.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                keyword = k;
                helper.search(k);
                searchEdit.setFocusable(true);  
            }
        }
    }; 
    
    private AdapterView.OnItemClickListener searchItemListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            hideKeyboard();
            searchListLayout.setVisibility(View.GONE);
            allList.setVisibility(View.VISIBLE);
            // The full list is restored before the position is handed on. The position indexes the
            // rows of the adapter that showSearchResults last set on the search list.
            helper.selectSearchResult(position);
        }
    };
    
    private AdapterView.OnItemClickListener allItemListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Clearing the keyword stops onResume from re-running the last search when the screen
            // is resumed later.
            keyword = null;
            helper.selectBrand(position);
        }
    };
    
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View arg0, MotionEvent arg1)
        {
            if(searchListLayout != null)
            {
                searchListLayout.setVisibility(View.GONE);
                allList.setVisibility(View.VISIBLE);
                hideKeyboard();
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and delivers
            // item clicks.
            return false;
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_brand);

        // 标题
        TextView titleName = (TextView) findViewById(R.id.common_title_name);
        titleName.setText(R.string.vehicle_brand_title);
        ImageButton back = (ImageButton) findViewById(R.id.common_title_back);
        back.setOnClickListener(this);
        ImageButton rightBtn = (ImageButton) findViewById(R.id.common_title_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        
        searchEdit = (EditText)this.findViewById(R.id.vehicle_brand_search_edit);
        searchEdit.addTextChangedListener(textWatcher);
        
        allList = (ListView)this.findViewById(R.id.vehicle_brand_all_list);
        allList.setOnItemClickListener(allItemListener);
        allList.setOnTouchListener(touchListener);
        allList.setScrollingCacheEnabled(false);
        allList.setDrawingCacheEnabled(false);
        
        searchListLayout = (LinearLayout)this.findViewById(R.id.vehicle_brand_search_list_layout);
        searchList = (ListView)this.findViewById(R.id.vehicle_brand_search_list);
        searchList.setOnItemClickListener(searchItemListener);
        
        searchList.setOnTouchListener(new View.OnTouchListener()
        {
            
            public boolean onTouch(View v, MotionEvent event)
            {
                hideKeyboard();
                return false;
            }
        });
        searchList.setScrollingCacheEnabled(false);
        searchList.setDrawingCacheEnabled(false);
        
        helper = new VehicleBrandHelper(this);
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
        // Release is called on the helper class itself, after the framework teardown, not on the
        // helper instance field.
        VehicleBrandHelper.release();
    }
    
    public final void showAllBrands(ArrayList<ListRowVO> data)
    {
        // The adapter is created once and bound to the first list passed in. Later calls only
        // notify it, so they ignore their argument and depend on the caller having changed that
        // same list in place.
        if(adapter == null)
        {
            adapter = new SimpleModeAdapter(this, data);
            allList.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }
    
    public final void showSearchResults(ArrayList<ListRowVO> data)
    {
        searchListLayout.setVisibility(View.VISIBLE);
        allList.setVisibility(View.GONE);
        
        // A new adapter is built for every result set, so each call fully replaces the shown
        // search rows. This local adapter shadows the field used by the full list.
        SimpleModeAdapter adapter = new SimpleModeAdapter(this, data);
        searchList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return for request code 0 is handled. The brand comes from the
        // helper's selectedBrand, and the model and code are copied from the child's result under
        // the same keys VehicleBrandModelActivity sets.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {
            Intent intent = new Intent();
            intent.putExtra("brand", helper.selectedBrand);
            intent.putExtra("model", data.getStringExtra("model"));
            intent.putExtra("code", data.getStringExtra("code"));
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }
    
    protected void onResume()
    {
        super.onResume();
        // The stored search is replayed each time the screen comes back, as long as typing left a
        // non-empty keyword.
        if(ValueUtil.isNotEmpty(keyword))
        {
            helper.refreshSearch(keyword);
        }
    }
    
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.common_title_back:
                hideKeyboard();
                finish();
                break;
            case R.id.common_title_right_btn:
                hideKeyboard();
                backToMain();
                break;
        }
    }
    
    @Override
    public final void hideKeyboard()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus. The resulting
            // NullPointerException is caught below, so the keyboard is left as it is in that case.
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 隐藏搜索结果列表，显示全部品牌列表
     */
    public final void initAppIfNeeded()
    {
    	if(searchListLayout != null)
        {
            searchListLayout.setVisibility(View.GONE);
            allList.setVisibility(View.VISIBLE);
        }
    }
}
