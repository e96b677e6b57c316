/*
 * Pages through vehicle entries with a ViewPager, creating a new VehicleInfoLayout for each page.
 * The adapter is created on the first setVehicleList. After that, setVehicleList and refresh only
 * make the pager rebuild its pages, and refresh must not be called before setVehicleList.
 */
package com.uu.uunavi.ui.preferences;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.VehicleInfoBO;

import java.util.ArrayList;

public class VehicleInfoPagerLayout extends LinearLayout {

    public MyAdapter adapter;
    private ViewPager viewPager;
    private Context context;
    private int currentIndex;

    public VehicleInfoPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.vehicle_viewpager_layout, this, true);
        viewPager = (ViewPager)findViewById(R.id.vehicle_view_pager);
    }

    /**
     * Only the first call's list is handed to the adapter. Later calls keep that same list object
     * and just trigger a rebuild.
     */
    public final void setVehicleList(ArrayList<VehicleInfoBO> list) {
         if (adapter == null) {
             adapter = new MyAdapter(list);
             viewPager.setAdapter(adapter);
         } else {
             adapter.notifyDataSetChanged();
         }
    }

    public final void refresh() {
        adapter.notifyDataSetChanged();
    }

    public final void setCurrentPage(int index) {
        currentIndex = index;
        viewPager.setCurrentItem(index);
    }

    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(listener);
    }

    class MyAdapter extends PagerAdapter {

        private ArrayList<VehicleInfoBO> vehicleList = new ArrayList<VehicleInfoBO>();

        public MyAdapter(ArrayList<VehicleInfoBO> list) {
            vehicleList = list;
        }

        @Override
        public int getCount() {
            return vehicleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all live
         * pages, so changed entries are drawn again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Releases the page's layout before removing it from the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((VehicleInfoLayout)object).release();
            ((ViewPager) container).removeView((VehicleInfoLayout)object);
        }

        /**
         * Each page is a new layout filled from the list entry at that position. The layout itself
         * is returned as the key that isViewFromObject matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            VehicleInfoLayout vLayout = new VehicleInfoLayout(context);
            vLayout.setVehicleInfo(vehicleList.get(position));
            ((ViewPager) container).addView(vLayout, 0);
            return vLayout;
        }
    }
}
