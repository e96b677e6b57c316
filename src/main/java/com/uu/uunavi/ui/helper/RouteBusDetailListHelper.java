package com.uu.uunavi.ui.helper;

import android.content.Intent;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.biz.route.bo.BusStation;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.ui.RouteBusDetailListActivity;
import com.uu.uunavi.ui.vo.route.RouteBusDetailListVO;
import com.uu.uunavi.ui.vo.route.RouteBusDetailListVO.BusGroupData;
import com.uu.uunavi.util.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 换乘方案的分段列表：打开时给的排序方式（calcType）和序号（selectedBusRouteIndex）的方案，
 * 每段一组，乘车段的子项是经过的站，步行段的子项是各步
 */
public class RouteBusDetailListHelper extends BaseHelper {

    private final RouteBusDetailListActivity activity;
    private RouteBusDetailListVO detailVO;
    private BusAllRouteInfo route;
    private List<BusGroupData> groups;
    private List<List<String>> children;

    public RouteBusDetailListHelper(RouteBusDetailListActivity activity) {
        this.activity = activity;
    }

    // The plan the screen was opened with, and what its header shows.
    public void load() {
        Intent intent = activity.getIntent();
        int calcType = intent.getIntExtra("calcType", BusRouteManager.getSortType());
        int index = intent.getIntExtra("selectedBusRouteIndex", 0);
        String[] names = intent.getStringArrayExtra("startAndEndName");
        if (names == null) {
            names = new String[]{BusRouteManager.getStartName(), BusRouteManager.getEndName()};
        }
        BusAllRouteInfo[] routes = BusRouteManager.getCachedRoutes(calcType);
        route = routes != null && index >= 0 && index < routes.length ? routes[index] : null;
        detailVO = route == null ? new RouteBusDetailListVO(calcType, index, names[0], names[1], "", "", "")
                : new RouteBusDetailListVO(calcType, index, names[0], names[1], route.getName(),
                activity.getString(R.string.bus_route_time_dist, route.getDuration() / 60, DistanceUtil.formatDistance(route.getDistance())),
                activity.getString(R.string.bus_route_walk_dist, DistanceUtil.formatWalkDistance(route.getWalkDistance())));
    }

    // The groups and their children; none without a plan.
    public void bind() {
        if (route == null) {
            return;
        }
        groups = new ArrayList<BusGroupData>();
        children = new ArrayList<List<String>>();
        for (BusRouteDetailInfo detail : route.getDetails()) {
            groups.add(new BusGroupData(detail.getName(), detail.getType()));
            List<String> names = new ArrayList<String>();
            if (detail.getBusIndex() != -1) {
                for (BusStation station : route.getStationLists().get(detail.getBusIndex())) {
                    names.add(station.getName());
                }
            } else if (detail.getWalkIndex() != -1) {
                for (BusRouteDetailInfo step : route.getWalkLists().get(detail.getWalkIndex())) {
                    names.add(step.getName());
                }
            }
            children.add(names);
        }
    }

    public RouteBusDetailListVO getDetailVO() {
        return detailVO;
    }

    public List<BusGroupData> getGroups() {
        return groups;
    }

    public List<List<String>> getChildren() {
        return children;
    }
}
