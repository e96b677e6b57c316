/*
 * Two-tab screen for the user's history and footprint records, shown in a ViewPager. Tab 0 holds a
 * CheckPointLayout and tab 1 a TrackLineLayout, each with a controller. selectTab is the one place
 * that sets the current tab, the pager page, which controller runs and the tab colours. Tab
 * clicks, swipes and onResume all go through it. MyTrackHelper loads data on resume and on
 * refresh(). onPause saves the track list through MarkDataVo.SaveCollectionData, and onDestroy
 * stops the controllers and releases the helper.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.MyTrackHelper;
import com.uu.uunavi.ui.preferences.CheckPointLayout;
import com.uu.uunavi.ui.preferences.TrackLineLayout;
import com.uu.uunavi.ui.vo.MarkDataVo;

import java.util.ArrayList;

public class CollectionMyTrackActivity extends BaseActivity implements OnClickListener {
    /**
     * Index of the shown tab, either 0 or 1. It survives pause and resume, so onResume reopens the
     * same tab.
     */
    private int currentTab = 0;
    private ArrayList<TextView> tabTexts = new ArrayList<TextView>();
    private TextView firstTabText;
    private View firstTabLine;
    private TextView secondTabText;
    private View secondTabLine;
    private ArrayList<View> pages;
    private CheckPointLayout checkPointLayout;
    private TrackLineLayout trackLineLayout;

    public ViewPager viewPager;
    private TextView msgView;
    private MyTrackHelper myTrackHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_track_layout);

        findViewById(R.id.viewpaper_title_back).setOnClickListener(this);
        findViewById(R.id.viewpaper_title_quick_back).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.my_track_viewpaper);

        msgView = (TextView) findViewById(R.id.track_msg);
        msgView.setOnClickListener(this);

        firstTabText = (TextView) findViewById(R.id.first_text);
        firstTabLine = findViewById(R.id.first_tab_line);
        firstTabText.setText("历史目的地");
        // The tab's layout id is replaced with its index, so onClick can pass the clicked view's
        // id straight to selectTab. Generated resource ids are far above 1, so cases 0 and 1 do
        // not clash with the other cases.
        firstTabText.setId(0);
        firstTabText.setOnClickListener(this);
        tabTexts.add(firstTabText);

        secondTabText = (TextView) findViewById(R.id.second_text);
        secondTabLine = findViewById(R.id.second_tab_line);
        secondTabText.setText("足迹线");
        secondTabText.setId(1);
        secondTabText.setOnClickListener(this);
        tabTexts.add(secondTabText);

        pages = new ArrayList<View>();
        pages.clear();
        checkPointLayout = new CheckPointLayout(this);
        trackLineLayout = new TrackLineLayout(this);
        pages.add(checkPointLayout);
        pages.add(trackLineLayout);

        // The adapter and listener are field initializers, so they already exist here. The pages
        // list must be filled first, because getCount reads its size.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        myTrackHelper = new MyTrackHelper(this);
    }

    @Override
    protected void onResume() {
        // Reapplies the remembered tab, which restarts its controller and stops the other, before
        // the helper reloads data.
        selectTab(currentTab);
        myTrackHelper.loadData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the footprint list each time the screen leaves the foreground, not only when it is
        // destroyed.
        if (trackLineLayout != null) {
            MarkDataVo.SaveCollectionData.saveTrackData(trackLineLayout.controller.trackList);
        }
    }

    @Override
    protected void onDestroy() {
        // All teardown steps share one try. A failure in any step skips the steps after it, but
        // super.onDestroy still runs.
        try {
            checkPointLayout.controller.stop();
            checkPointLayout.controller.release();
            trackLineLayout.controller.stop();
            trackLineLayout.controller.trackList.clear();

            myTrackHelper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public final void refresh() {
        myTrackHelper.loadData();
    }

    /**
     * Stops and then starts the check-point controller, and only while tab 0 is shown.
     */
    public final void initAppIfNeeded() {
        if (currentTab == 0) {
            if( checkPointLayout != null){
                checkPointLayout.controller.stop();
                checkPointLayout.controller.start();
            }
        }
    }

    /**
     * Despite the name, stops and then starts the footprint controller, and only while tab 1 is
     * shown.
     */
    public final void stopTrackLineTab(){
        if (currentTab == 1) {
            if (trackLineLayout != null) {
                trackLineLayout.controller.stop();
                trackLineLayout.controller.start();
            }
        }
    }


    /**
     * setCurrentItem can re-enter here once through onPageSelected. The nested call finds the
     * pager already on that page, so the chain ends. An index other than 0 or 1 changes only
     * currentTab and the pager.
     */
    public final void selectTab(int tabIndex) {
        currentTab = tabIndex;
        viewPager.setCurrentItem(tabIndex);

        switch (tabIndex) {
        case 0:
            checkPointLayout.controller.start();
            trackLineLayout.controller.stop();

            firstTabText.setTextColor(getResources().getColor(R.color.theme_color));
            firstTabLine.setBackgroundColor(getResources().getColor(R.color.theme_color));

            secondTabText.setTextColor(getResources().getColor(R.color.black_title_color));
            secondTabLine.setBackgroundColor(getResources().getColor(R.color.scrollview_bg));
            break;
        case 1:
            trackLineLayout.controller.start();
            checkPointLayout.controller.stop();
            secondTabText.setTextColor(getResources().getColor(R.color.theme_color));
            firstTabText.setTextColor(getResources().getColor(R.color.black_title_color));
            secondTabLine.setBackgroundColor(getResources().getColor(R.color.theme_color));
            firstTabLine.setBackgroundColor(getResources().getColor(R.color.scrollview_bg));
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int tabId = v.getId();
        switch (tabId) {
        case 0:
        case 1:
            selectTab(tabId);
            break;
        case R.id.viewpaper_title_back:
            // 返回
            finish();
            break;
        case R.id.viewpaper_title_quick_back:
            backToMain();
            break;
        case R.id.track_msg:
            // Each controller is stopped in its own try, so a failure stopping one still lets the
            // other stop before LoginActivity opens.
            try {
                checkPointLayout.controller.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                trackLineLayout.controller.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }  
            startActivity(new Intent(this, LoginActivity.class));
            break;

        default:
            break;
        }

    }

    /**
     * Only page selection matters. A swipe calls selectTab, so controllers and colours follow the
     * swipe just as they follow a tab click.
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            selectTab(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Serves the two prebuilt page views and never creates new ones. instantiateItem adds the
     * stored view and returns it as the page key, which isViewFromObject matches by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        // Removes the same stored view by position. It stays in pages for reuse.
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }
    };

    /**
     * For example, count 3 shows the hint with 3 unsynced local records. A count of zero or less
     * hides the hint and clears its text.
     */
    public final void showUnsyncCount(int count) {
        if (count > 0) {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText("有" + count + "条本地数据未同步到云端，建议立即同步！");
        } else {
            msgView.setVisibility(View.GONE);
            msgView.setText("");
        }
    }

    /**
     * Hides the hint but keeps its text, unlike the zero case of showUnsyncCount.
     */
    public final void hideUnsyncCount() {
        msgView.setVisibility(View.GONE);
    }
}
