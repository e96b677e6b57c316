/*
 * Shows a single location on a map. onCreate reads the coordinates, address and name from the
 * intent, centers the map on that point with the compass, zoom controls and scale hidden, and
 * opens a popup that labels it. The popup adapter returns the same stored point, address and name
 * whatever item it is asked about. The map base class gets its helper through createMapHelper,
 * which builds one FeedbackShowLocationHelper on first use and returns that same instance on every
 * later call.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.ValueUtil;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.MapHelper;
import com.uu.uunavi.ui.helper.popup.NormalPopupHelper;

/**
 * 反馈意见－查看位置
 * 
 */
public class FeedbackShowLocationActivity extends MapActivity {
    /** Helper */
    private FeedbackShowLocationHelper helper;
    /** 位点经度 */
    private long longitude;
    /** 位点纬度 */
    private long latitude;
    /** 位置地址 */
    private String address;
    /**
     * 位置名称
     */
    private String locationName;
    /** 位点 */
    private GeoPoint geoPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_choose_location);
        Intent intent = getIntent();
        // Missing coordinate extras default to 0. The long values are cast to int for GeoPoint,
        // with latitude as the first argument, so values beyond the int range would wrap.
        longitude = intent.getLongExtra("LocationLon", 0);
        latitude = intent.getLongExtra("LocationLat", 0);
        address = intent.getStringExtra("LocationAddress");
        locationName = intent.getStringExtra("locationName");
        geoPoint = new GeoPoint((int) latitude, (int) longitude);

        // A null address becomes the empty string, so getAddress never gives null to the popup.
        if (address == null) {
            address = "";
        }
        // The name falls back to 位置 when isNotEmpty rejects it or when it only repeats the
        // address; because of the ||, equals runs only on a name that isNotEmpty accepted.
        if (!ValueUtil.isNotEmpty(locationName) || locationName.equals(address)) {
            locationName = "位置";
        }

        ImageButton back = (ImageButton) findViewById(R.id.common_title_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.common_title_name);
        title.setText("显示位置");

        ImageButton done = (ImageButton) findViewById(R.id.common_title_right_btn);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right-hand title button calls closeActivities rather than finish.
                closeActivities();
            }
        });
        getMapView().getController().setCenter(geoPoint);
        getMapView().setCompassVisible(false);
        getMapView().setZoomControlsVisible(false);
        getMapView().setScaleVisible(false);
        showPopup();
    }

    @Override
    protected final MapHelper createMapHelper() {
        if (helper == null) {
            helper = new FeedbackShowLocationHelper(this);
        }
        return helper;
    }

    /**
     * 显示泡泡
     */
    public final void showPopup() {
        NormalPopupHelper popupHelper = new NormalPopupHelper(this);

        NormalContentAdapter popupAdapter = new NormalContentAdapter() {

            @Override
            public final int getPopupType() {
                // The popup is shown with type 0 and icon id 0, as plain text without HTML and
                // with no detail button.
                return 0;
            }

            /**
             * 泡泡所在位点
             */
            @Override
            public final GeoPoint getGeoPoint(Object item) {
                return geoPoint;

            }

            @Override
            public final int getIconId(Object item) {
                return 0;
            }

            /**
             * 是否为html显示
             */
            @Override
            public final boolean isHtml() {
                return false;
            }

            /**
             * 是否为查看详情
             */
            @Override
            public final boolean hasDetailButton() {
                return false;
            }

            @Override
            public final String getAddress(Object item) {
                return address;
            }

            /**
             * 返回标题
             */
            @Override
            public final String getName(Object item) {

                return locationName;
            }
        };
        popupHelper.show(popupAdapter, null);
    }

    /* ************************************ 基类方法实现 ************************************ */

    @Override
    protected final void onMapInit() {
    }

    @Override
    public final void onMapUpdate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Follow mode is switched off on every resume, after the base class has resumed.
        setFollowMode(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
