/*
 * Lists the user's saved mark points with a search box, leaving the data work to MarkPointHelper.
 * Typing goes to the helper's textWatcher, and taps and long presses on rows are forwarded to the
 * helper by position. The helper pushes results back through updateList, showUnsyncHint and the
 * other public methods. Each onResume reloads the list and the sync state. Tapping the unsynced
 * hint opens LoginActivity, and OK results for request code 0 are passed to the helper.
 */
package com.uu.uunavi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.MarkPointHelper;
import com.uu.uunavi.ui.vo.ListRowVO;

import java.util.ArrayList;

public class CollectionMarkPointActivity extends BaseActivity implements OnClickListener {
    private ListView listView;
    private EditText searchInput;
    private LinearLayout haveResultLayout;
    private LinearLayout noResultLayout;
    private SimpleModeAdapter adapter;
    private TextView msgView;
    private MarkPointHelper markPointHelper;

    /**
     * Any touch on the list closes the keyboard. It returns false, so the list still scrolls and
     * handles clicks.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return false;
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        public void onItemClick(AdapterView<?> adapter, View arg1, int itemPosition, long arg3) {
            markPointHelper.handleItemClick(itemPosition);
        }
    };

    /**
     * Returning true consumes the long press, so no ordinary item click fires after it.
     */
    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View arg1, int itemPosition, long arg3) {
            markPointHelper.handleItemLongClick(itemPosition);
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_point_layout);

        markPointHelper = new MarkPointHelper(this);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.mark_point_title_layout);
        TextView titleView = (TextView) titleLayout.findViewById(R.id.common_title_name);
        titleView.setText("标记点");

        ImageButton backBtn = (ImageButton) titleLayout.findViewById(R.id.common_title_back);
        backBtn.setOnClickListener(this);

        ImageButton backToMain = (ImageButton) titleLayout.findViewById(R.id.common_title_right_btn);
        backToMain.setOnClickListener(this);
        backToMain.setVisibility(View.VISIBLE);

        searchInput = (EditText) findViewById(R.id.mark_point_search_content);
        searchInput.addTextChangedListener(markPointHelper.textWatcher);

        msgView = (TextView) findViewById(R.id.mark_point_msg);
        msgView.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.mark_point_list_view);
        listView.setScrollingCacheEnabled(false);
        listView.setDrawingCacheEnabled(false);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnTouchListener(touchListener);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);

        haveResultLayout = (LinearLayout) findViewById(R.id.markpoint_record_have_result);
        noResultLayout = (LinearLayout) findViewById(R.id.markpoint_record_no_result);

        // Called only after every view is found and wired, since the helper works through this
        // activity's views.
        markPointHelper.init();

    }

    /**
     * Searches with trimmed text, so "  park " searches "park". Empty or whitespace-only input
     * does nothing.
     */
    public final void searchMarkPoints() {
        if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            markPointHelper.search(searchInput.getText().toString().trim());
        }
    }

    /**
     * Switches to the empty-state layout, hiding the result list.
     */
    public final void initAppIfNeeded() {
        noResultLayout.setVisibility(View.VISIBLE);
        haveResultLayout.setVisibility(View.GONE);

    }

    /**
     * Unlike searchMarkPoints, this returns the text untrimmed.
     */
    public final String getSearchText() {
        return searchInput.getText().toString();
    }

    public final void scrollToTop() {
        listView.setSelection(0);
    }

    /**
     * The hint, which leads to login, shows only when logged out and the count is above zero; the
     * text reads "N local records not synced to the cloud, sync now". Otherwise it is hidden, and
     * the text is cleared only in the logged-out case.
     */
    public final void showUnsyncHint(boolean isLogin, int markPointCount) {
        if (!isLogin) {
            if (markPointCount > 0) {
                msgView.setVisibility(View.VISIBLE);
                msgView.setText("有" + markPointCount + "条本地数据未同步到云端，建议立即同步！");
                // The early return keeps the final GONE from hiding the hint that was just shown.
                return;
            } else {
                msgView.setText("");
            }
        }
        msgView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each return to the screen, for example after the edit screen or after logging
        // in, so both the list and the hint are current.
        markPointHelper.refreshData();
        markPointHelper.refreshSyncState();
    }

    @Override
    protected void onDestroy() {
        // The helper is released before the superclass teardown.
        markPointHelper.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.common_title_back:
            finish();
            break;

        case R.id.common_title_right_btn:
            backToMain();
            break;

        case R.id.mark_point_msg:
            startActivity(new Intent(this, LoginActivity.class));
            break;

        default:
            break;
        }
    }

    /**
     * The adapter is built once, from the first list passed in. Later calls only notify it, so the
     * helper must update that same list instance for changes to appear. The list replaces the
     * empty-state layout.
     */
    public final void updateList(final ArrayList<ListRowVO> dataList) {
        // The helper may call this off the UI thread, so the view changes are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                haveResultLayout.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new SimpleModeAdapter(CollectionMarkPointActivity.this, dataList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with RESULT_OK and request code 0 reach the helper. Cancelled results and
        // other codes are dropped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                markPointHelper.handleActivityResult(data);
                break;

            default:
                break;
            }
        }
    }

}
