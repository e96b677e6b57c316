/*
 * Lets the user pick a city from a located city, a used-city list, a search box and an expandable
 * list of all cities, with loading, searching and selection handed to VioCitySettingHelper.
 * onCreate wires the views and listeners, then asks the helper to load used cities and all cities.
 * Public final methods resize, show and hide the three lists. resizeUseList writes
 * helper.cityListTop and scrollToGroup reads it, so the used-city list must be sized before scroll
 * offsets come out right. Each list is given a fixed height of row height times row count plus
 * dividers, so that it lays out fully inside the outer ScrollView.
 */
package com.uu.uunavi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.adapter.ViolationSettingAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.VioCitySettingHelper;
import com.uu.uunavi.util.UICommonUtil;

/**
 * Handles clicks for the back button, the right title button and the location text through one
 * onClick switch.
 */
public class VioCitySettingActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Built in onCreate with this activity before any listener can fire; every load, search and
     * selection goes through it.
     */
    private VioCitySettingHelper helper;

    /** 定位城市显示文字 */
    public String locationText;

    private RelativeLayout searchResultLayout;
    /** 搜索框 */
    private EditText searchInput;
    /** 搜索到的城市结果列表 */
    private ListView searchList;

    /** 热点城市列表 */
    private ListView useList;
    /** 热点城市列表布局 */
    private LinearLayout useLayout;

    /**
     * Reset to false on every resume.
     */
    public boolean skipReset = false;

    /** 全部城市列表 */
    public ExpandableListView cityExpandList;
    /** 全部城市列表滚动组件 */
    private ScrollView scrollView;

    /** 城市列表分组条目高度(px) */
    public int itemHeight;

    /**
     * Taken from the "comeFromType" intent extra, or -1 when the extra is absent; 5 and 3 pick
     * their own titles and any other value gets the default title.
     */
    public int comeFromType;
    public int lastSelected = -1;


    /** 全部城市列表适配器 */
    private ViolationSettingAdapter cityAdapter;

	/**
	 * 几个不同的入口
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_city_setting);

        // The dimension is in pixels and truncated to int; every group-height and scroll
        // calculation below multiplies this value.
        itemHeight = (int) getResources().getDimension(R.dimen.dimen_city_height);
        comeFromType = getIntent().getIntExtra("comeFromType", -1);

        helper = new VioCitySettingHelper(this);

        ((TextView)findViewById(R.id.common_title_name)).setText(comeFromType == 5 ? "省市县搜索"
                : (comeFromType == 3 ? "切换城市" : "城市选择"));

        ((ImageButton)findViewById(R.id.common_title_back)).setOnClickListener(this);
        // The right title button is forced visible and routed to onClick, which calls backToMain.
        ImageButton rightBtn = (ImageButton)findViewById(R.id.common_title_right_btn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        // 2.城市列表初始化
        cityAdapter = new ViolationSettingAdapter(this);
        scrollView = (ScrollView) this.findViewById(R.id.search_city_scroll);
        cityExpandList = (ExpandableListView) this.findViewById(R.id.search_city_all_List);
        // A null indicator removes the default expand arrow from each group row.
        cityExpandList.setGroupIndicator(null);
        cityExpandList.setOnGroupExpandListener(groupExpandListener);
        cityExpandList.setOnGroupCollapseListener(groupCollapseListener);
        cityExpandList.setOnGroupClickListener(groupClickListener);
        cityExpandList.setOnChildClickListener(childClickListener);
        // Touching the city list hides the soft keyboard; the listener returns false, so scrolling
        // and clicks still work.
        cityExpandList.setOnTouchListener(touchListener);
        // Scrolling and drawing caches are turned off for this list, and likewise for the search
        // list below.
        cityExpandList.setScrollingCacheEnabled(false);
        cityExpandList.setDrawingCacheEnabled(false);

        // 3.搜索列表
        searchInput = (EditText) this.findViewById(R.id.search_city_search_input_edit);
        // Every edit in the search box ends in filterCities with the current text.
        searchInput.addTextChangedListener(searchTextWatcher);
        searchResultLayout = (RelativeLayout) this.findViewById(R.id.search_city_search_result_layout);
        searchList = (ListView) this.findViewById(R.id.search_city_search_list);
        searchList.setOnItemClickListener(searchItemClickListener);
        searchList.setScrollingCacheEnabled(false);
        searchList.setDrawingCacheEnabled(false);
        searchList.setOnTouchListener(touchListener);

        // 4.历史记录列表
        useLayout = (LinearLayout) this.findViewById(R.id.search_city_use_layout);
        useList = (ListView) this.findViewById(R.id.search_city_use_list);
        TextView locationView = (TextView) this.findViewById(R.id.search_city_location_text);
        // When location is off, no click listener is set, so tapping the location text does
        // nothing.
        boolean open = helper.isLocationOpen();
        locationView.setText(this.locationText);
        // Tapping the location text works only when location is open; it picks the located city
        // once the helper has found it.
        if (open)
            locationView.setOnClickListener(this);
        useList.setOnItemClickListener(useItemClickListener);

        // Both loads are started here at the end of setup, after every view and listener they may
        // touch has been bound.
        helper.loadUsedCities();

        helper.loadAllCities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag each time the screen comes back to the foreground.
        skipReset = false;
    }

    @Override
    protected void onPause() {
        // 隐藏软键盘
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the pause; any exception is only logged, so
            // super.onPause always runs.
            imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
    /**
     * 过滤城市
     * @param s
     */
    final void filterCities(CharSequence s){
        // The text is trimmed, so input of only spaces counts as empty and brings back the
        // used-city list instead of running a search.
        String key = s.toString().trim();
        if("".equals(key)){
            searchResultLayout.setVisibility(View.GONE);
            searchList.setVisibility(View.GONE);
            useList.setVisibility(View.VISIBLE);

        }else{
            helper.searchCities(key);

            // A new adapter over the helper's results is set on each non-empty edit, so the list
            // always shows the latest search.
            SimpleModeAdapter citySearchAdapter = new SimpleModeAdapter(this, helper.getSearchResults());
            searchList.setAdapter(citySearchAdapter);
        }

    }

    @Override
    public void onClick( View v) {
        // Ids not listed fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.common_title_back:
                this.finish();
                break;
            case R.id.search_city_location_text:
                helper.selectLocationCity();
                break;

            case R.id.common_title_right_btn:
                backToMain();
                break;
        }
    }

    public final void initAppIfNeeded(){
        cityAdapter.setCities(helper.getAllCities());
        // Height is n groups times itemHeight plus n-1 dividers; with 10 groups, itemHeight 80 and
        // divider 2 this gives 800 + 18 = 818 px. It is set before the adapter so the nested list
        // shows every group without scrolling on its own.
        cityExpandList.getLayoutParams().height = (itemHeight * (helper.getAllCities().size())) + ((helper.getAllCities().size() - 1) * cityExpandList.getDividerHeight());
        cityExpandList.setAdapter(cityAdapter);
    }

    public final void resetCityAdapter(){
        // Clears the adapter's state and redraws the list.
        cityAdapter.reset();
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * 滚动到指定的城市索引的位置
     * @param position
     */
    public final void scrollToGroup(int position) {
        // 3.组条目高 + 4.组间隔线高 = 每组 高
        final int h = itemHeight + cityExpandList.getDividerHeight();
        // 1.搜索栏占ScrollView高 + 2.热点城市栏高 + 每组 高 * 索引 = 滚到指定组 高
        int y = helper.cityListTop + h * position;
        // y is the list's offset in the ScrollView plus whole group rows; with cityListTop 448,
        // itemHeight 80, divider 2 and position 3, y = 448 + 82 × 3 = 694.
        UICommonUtil.scrollToPosition(scrollView, cityExpandList, y);
    }


    public final void resizeSearchList(int count){

        // Rereads the same dimension as itemHeight; 5 results with 80 px rows and 2 px dividers
        // make the list 82 × 5 = 410 px tall.
        int h = (int) (this.getResources().getDimension(R.dimen.dimen_city_height) + searchList.getDividerHeight());
        // 2.城市搜索列表 = 每组 高 * 城市数
        searchList.getLayoutParams().height = h * count;
    }

    public final void showSearchResults() {
        // Shows the search results and hides the used-city list; filterCities does the reverse
        // when the text is emptied.
        searchResultLayout.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.VISIBLE);
        useList.setVisibility(View.GONE);
    }

    public final void hideSearchList() {
        // Only the list is hidden; the result layout and the used-city list keep their visibility.
        searchList.setVisibility(View.GONE);
    }

    /** 热点城市列表调整布局 */
    public final void resizeUseList(int count) {
        // 1.计算热点城市列表高
        int h = (int) (this.getResources().getDimension(R.dimen.dimen_city_height) + useList.getDividerHeight()) * count;
        // 2.调整热点城市列表高
        useList.getLayoutParams().height = h;
        // 3.修改列表总高
        int H = (int) this.getResources().getDimension(R.dimen.dimen_city_head_height);
        // cityListTop becomes used-list height plus header height, e.g. 4 rows × 82 = 328 plus a
        // 120 px header = 448; scrollToGroup uses it as the top of the all-city list.
        helper.cityListTop = h + H;
    }

    /** 显示热点城市布局 */
    public final void showUseLayout() {
        useLayout.setVisibility(View.VISIBLE);
    }

    /** 加载热点城市列表 */
    public final void loadUseList() {
        // The adapter is built once from the helper's used-city list; later calls only notify it,
        // so a change shows only if it is made in the list the adapter was built with.
        if (this.useAdapter == null) {
            this.useAdapter = new SimpleModeAdapter(this, helper.getUsedCities());
            useList.setAdapter(useAdapter);
        } else {
            useAdapter.notifyDataSetChanged();
        }
    }
    /** 隐藏热点城市布局 */
    public final void hideUseLayout() {
        useLayout.setVisibility(View.GONE);
    }


    private SimpleModeAdapter useAdapter;
    /** 热点城市列表条目点击监听器 */
    private AdapterView.OnItemClickListener useItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped row position goes to the helper, which resolves the used city.
            helper.selectUsedCity(position);
        }
    };

    /** 城市组点击监听器 */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            helper.toggleGroup(groupPosition);
            // Returning true consumes the click, so the list does not expand or collapse by
            // itself; toggleGroup decides.
            return true;
        }
    };

    /** 城市组展开监听器 */
    private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // getCount counts every visible row, including children of expanded groups, all sized
            // as itemHeight; 10 groups with one open group of 5 children give 15 rows, so 15 × 80
            // + 14 × 2 = 1228 px.
            int devide = cityExpandList.getDividerHeight() * (cityExpandList.getCount() - 1);
            int Height =  itemHeight * (cityExpandList.getCount());
            int listHeight = Height + devide;
            cityExpandList.getLayoutParams().height = listHeight;
        }
    };

    /** 城市组闭合监听器 */
    private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            // The same formula as on expand, recomputed after the collapse so the list shrinks
            // back to its visible rows.
            cityExpandList.getLayoutParams().height = (itemHeight * (cityExpandList.getCount())) + ((cityExpandList.getCount() - 1) * cityExpandList.getDividerHeight());
        }
    };

    /** 城市列表、城市条目点击监听器 */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            helper.selectCity(groupPosition, childPosition);
            // Consumes the click after the helper handles the chosen group and child.
            return true;
        }
    };

    /** 城市搜索结果列表条目点击监听器 */
    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is passed on and looked up in the helper's current search results.
            helper.selectSearchResult(position);
        }
    };

    /** 搜索栏文字改变监听器 */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        // Holds the text from the latest callback; onTextChanged runs after beforeTextChanged, so
        // afterTextChanged filters the new text, not the old one.
        private CharSequence temp;
        @Override
        public void afterTextChanged(Editable s) {
            VioCitySettingActivity.this.filterCities(temp);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }
    };

    /** 触屏监听器 */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            VioCitySettingActivity.this.hideKeyboard();
            // Hides the keyboard on any touch of the lists and returns false, so the touch still
            // reaches the list.
            return false;
        }
    };


}
