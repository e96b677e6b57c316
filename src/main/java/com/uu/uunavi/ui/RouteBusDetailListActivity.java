/*
 * Shows one bus route's details as an expandable list of groups and their child lines, under a
 * header with the route name, time and distance, and walking distance. onCreate has the helper
 * load and then bind before it reads the helper's VO and groups. Each click handler asks the
 * helper for that VO again to build an intent for RouteBusDetailMapActivity. Group and child taps
 * open the map on that group or child, the title-bar map button opens it for the whole route, and
 * only the expand icon opens or closes a group.
 */
package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.RouteBusDetailListAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.RouteBusDetailListHelper;
import com.uu.uunavi.ui.vo.route.RouteBusDetailListVO;

import java.util.List;

public class RouteBusDetailListActivity extends BaseActivity {

    private TextView routeNameView;
    /**
     * 所有的分组
     */
    private ExpandableListView detailListView;
    /**
     * 略缩信息：时间，步行距离
     */
    private TextView timeAndDistView, walkDistView;
    /**
     * Created first in onCreate; load and bind must run on it before getDetailVO, getGroups or
     * getChildren are used.
     */
    private RouteBusDetailListHelper helper;

    /**
     * 分组点击事件
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // 显示大图
            RouteBusDetailListVO vo = helper.getDetailVO();
            Intent intent = new Intent(RouteBusDetailListActivity.this, RouteBusDetailMapActivity.class);
            intent.putExtra("calcType", vo.getCalcType());
            intent.putExtra("selectedBusRouteIndex", vo.getSelectedBusRouteIndex());
            intent.putExtra("busGroupIndex", groupPosition);
            // The start and end names travel as a two-element array in the order start, end.
            intent.putExtra("startAndEndName", new String[]{vo.getStartName(), vo.getEndName()});
            startActivity(intent);
            // Returning true consumes the tap, so the list does not expand or collapse the group
            // on its own; that is left to the expand icon.
            return true;
        }
    };

    /**
     * 子项点击事件
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            // 显示大图
            RouteBusDetailListVO vo = helper.getDetailVO();
            Intent intent = new Intent(RouteBusDetailListActivity.this, RouteBusDetailMapActivity.class);
            intent.putExtra("calcType", vo.getCalcType());
            intent.putExtra("selectedBusRouteIndex", vo.getSelectedBusRouteIndex());
            intent.putExtra("busGroupIndex", groupPosition);
            // Unlike a group tap, this tap also sends the child position alongside busGroupIndex.
            intent.putExtra("childIndex", childPosition);
            intent.putExtra("startAndEndName", new String[]{vo.getStartName(), vo.getEndName()});
            startActivity(intent);
            // The tap is consumed in the same way as a group click, so a child tap only launches
            // the map.
            return true;
        }
    };

    /**
     * 展开收缩按钮点击事件监听器
     */
    private RouteBusDetailListAdapter.OnExpandIconClickListener expandIconClickListener = new RouteBusDetailListAdapter.OnExpandIconClickListener() {
        @Override
        public final void onExpandIconClick(int groupPosition) {
            // The icon toggles by the group's current state: an open group collapses and a closed
            // one expands.
            if (detailListView.isGroupExpanded(groupPosition)) {
                detailListView.collapseGroup(groupPosition);
            } else {
                detailListView.expandGroup(groupPosition);
            }
        }
    };

    /**
     * 地图显示
     */
    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RouteBusDetailListVO vo = helper.getDetailVO();
            Intent intent = new Intent(RouteBusDetailListActivity.this, RouteBusDetailMapActivity.class);
            // This sends the whole-route flag instead of a group or child index, neither of which
            // is included here.
            intent.putExtra("isDisplayCompleteBusRoute", true);
            intent.putExtra("calcType", vo.getCalcType());
            intent.putExtra("selectedBusRouteIndex", vo.getSelectedBusRouteIndex());
            intent.putExtra("startAndEndName", new String[]{vo.getStartName(), vo.getEndName()});
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.activity_route_bus_detail_list);

        helper = new RouteBusDetailListHelper(this);
        //初始化标题栏
        TextView title = (TextView) this.findViewById(R.id.common_title_name);
        title.setText(R.string.drive_route_detail_title);
        this.findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 标题栏右上角地图按钮
        ImageButton routeMapButton = (ImageButton) this.findViewById(R.id.common_title_right_btn);
        routeMapButton.setVisibility(View.VISIBLE);
        routeMapButton.setImageResource(R.drawable.title_map_normal);
        // 显示整个导航路径
        routeMapButton.setOnClickListener(mapClickListener);

        // load must come before bind, and both must run before getDetailVO below, which supplies
        // the header and is read again by every click handler.
        helper.load();
        // 数据绑定
        helper.bind();

        // 查找组件
        detailListView = (ExpandableListView) this.findViewById(R.id.bus_route_detail_list);
        detailListView.setFocusable(true);

        routeNameView = (TextView) this.findViewById(R.id.bus_route_name_textview);
        timeAndDistView = (TextView) this.findViewById(R.id.bus_route_time_and_dist_textview);
        walkDistView = (TextView) this.findViewById(R.id.bus_route_walk_dist_textview);

        detailListView = (ExpandableListView) this.findViewById(R.id.bus_route_detail_list);
        // 添加各事件处理
        detailListView.setOnGroupClickListener(groupClickListener);
        detailListView.setOnChildClickListener(childClickListener);

        // 显示信息
        RouteBusDetailListVO vo = helper.getDetailVO();
        routeNameView.setText(vo.getRouteName());
        timeAndDistView.setText(vo.getTimeAndDist());
        walkDistView.setText(vo.getWalkDist());

        //获取最终数据源
        List<RouteBusDetailListVO.BusGroupData> list = helper.getGroups();
        // With no groups the screen stops here: the header text and click listeners are already
        // set, but no adapter is attached, so the list shows nothing.
        if (list == null) {
            return;
        }
        // The per-group child lists are handed to the adapter together with the groups.
        List<List<String>> listChild = helper.getChildren();
        // 设置适配器
        RouteBusDetailListAdapter adapter = new RouteBusDetailListAdapter(this,
                list, listChild);
        // The adapter reports expand-icon taps back here, which is the only path that opens or
        // closes a group after the screen is created.
        adapter.setOnExpandIconClickListener(expandIconClickListener);
        detailListView.setAdapter(adapter);
        // 共三组时展开第二组
        if (list.size() == 3) {
            // Index 1 is the middle group, so with exactly three groups the list opens that one;
            // any other count leaves every group closed.
            detailListView.expandGroup(1);
        }

    }
}
