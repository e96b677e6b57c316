/*
 * Shows every bus route option for one trip on a map, with a popup holding one view per route, and
 * opens the step list for the selected route. onCreate creates the helper and has it set up, bind
 * data and listeners, load routes, init the map and fill the info bar, in that order. It then
 * builds the popup from the helper's route list. Choosing a popup item changes the helper's
 * selection and then redraws the map and info bar, and tapping an item reads that same selection
 * to launch RouteBusDetailListActivity. The helper is released and then recycled in onDestroy.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.RouteBusAllRouteMapHelper;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.PopupContent;
import com.uu.uunavi.util.DistanceUtil;

/**
 * 公交全路线地图Activity
 */
public class RouteBusAllRouteMapActivity extends MapActivity {
    /**
     * Assigned in onCreate and used by every listener and callback here, so none of them may run
     * before onCreate has set it.
     */
    RouteBusAllRouteMapHelper helper;

    /**
     * 详情点击事件监听器
     */
    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 获取当前选中的线路位置
            int selectedIndex = helper.getSelectedRouteIndex();

            Intent intent = new Intent(RouteBusAllRouteMapActivity.this, RouteBusDetailListActivity.class);
            intent.putExtra("selectedBusRouteIndex", selectedIndex); // 选中索引
            intent.putExtra("calcType", helper.getCalcType()); // 选中排序方式
            intent.putExtra("startAndEndName", helper.getStartAndEndName()); // 路线起终点标题名
            startActivity(intent);
        }
    };

    @Override
    protected final void onLayoutReady() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release runs before recycle, and nothing may use the helper after this.
        helper.release();
        helper.recycle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_bus_all_route_map);

        helper = new RouteBusAllRouteMapHelper(this);

        // 初始化标题栏
        ((TextView) findViewById(R.id.common_title_name)).setText(R.string.bus_route_title);
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 标题栏右上角按钮，返回主页
        ImageButton routeMapButton = (ImageButton) findViewById(R.id.common_title_right_btn);
        routeMapButton.setVisibility(View.VISIBLE);
        routeMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });

        // loadRoutes must come before getBusRouteList further down, which supplies the popup's
        // items; reordering would build the popup before any routes were loaded.
        helper.setup();
        // 初始化组件
        helper.bindData();
        helper.bindListeners();
        // 加载路线
        helper.loadRoutes();
        helper.initMap();
        // 更新信息栏
        helper.updateInfo();

        // 绘制PopupView
        PopupContent<BusAllRouteInfo> content = new PopupContent<BusAllRouteInfo>(helper.getBusRouteList());
        PopupAdapter<BusAllRouteInfo> busPopupAdapter = new PopupAdapter<BusAllRouteInfo>(content) {
            @Override
            public final View createItemView(int position) {
                final int index = position;
                BusAllRouteInfo routeInfo = content.getItem(index);
                // Poput显示view
                View view = LayoutInflater.from(RouteBusAllRouteMapActivity.this).inflate(R.layout.pupop_bus_all_route_address, null);
                // 设置点击事件
                view.findViewById(R.id.popup_layoute).setOnClickListener(detailClickListener);

                // 标题
                TextView routeName = (TextView) view.findViewById(R.id.poput_title_textview);
                // Items are numbered from one, so position 0 is shown as "1. " followed by the
                // route name.
                routeName.setText((index + 1) + ". " + routeInfo.getName());
                // 描述
                TextView info = (TextView) view.findViewById(R.id.poput_info_textview);
                // 路线描述
                String time = "约" + routeInfo.getDuration() / 60 + RouteBusAllRouteMapActivity.this.getResources().getString(R.string.minute);
                String dist = DistanceUtil.formatDistance(routeInfo.getDistance());
                // 步行描述
                String walk = "步行" + DistanceUtil.formatWalkDistance(routeInfo.getWalkDistance());
                info.setText(time + " / " + dist + "     " + walk);

                // 详情
                view.findViewById(R.id.popup_normal_detail).setOnClickListener(detailClickListener);

                return view;
            }

            @Override
            public final void onItemSelected(int position) {
                super.onItemSelected(position);
                // 选中指定线路
                helper.selectRoute(position);
                // 刷新地图
                helper.refreshMap();

                // 更新信息栏
                helper.updateInfo();
            }
        };
        // 设置popupView数据
        showPopup(busPopupAdapter, helper.getSelectedRouteIndex());

        // 显示起点终点
        showStartAndEnd();

        // 不显示定位点
        getMapSettings().setLocationMarkerVisible(false);
        // Marker, halo and direction are hidden and location tracking is switched off, so no
        // current position appears over the route.
        getMapSettings().setLocationHaloVisible(false);
        getMapSettings().setLocationDirectionVisible(false);
        // 关闭定位功能
        setLocationEnabled(false);
    }

    /**
     * 显示起点终点：地图看着选中方案的起点到终点
     */
    public final void showStartAndEnd() {
        GeoRect bound = helper.getRouteBound();
        // When the helper returns no bounds, the map keeps its current view.
        if (bound != null) {
            helper.fitBound(bound);
        }
    }
}
