package com.uu.uunavi.ui.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.ui.RouteBusAllRouteListActivity;
import com.uu.uunavi.ui.vo.route.RouteBusAllRouteListVO;

/**
 * 换乘方案列表：排序方式（calcType，1 换乘少、2 步行少、3 时间短）及其方案，缓存中没有时向公交
 * 服务器计算；界面可见时听取计算结果
 */
public class RouteBusAllRouteListHelper extends BaseHelper implements BusRouteManager.BusRouteListener {

    private final RouteBusAllRouteListActivity activity;
    private RouteBusAllRouteListVO routeListVO;
    private int sortType;
    // the sort type of the plans shown
    private int shownSortType;
    // the calculation waited for, 0 for none
    private int requestId;

    public RouteBusAllRouteListHelper(RouteBusAllRouteListActivity activity) {
        this.activity = activity;
    }

    /**
     * The sort type and names the screen was opened with (else those last used); the plans are
     * calculated when none are kept for them.
     */
    public void init() {
        Intent intent = activity.getIntent();
        sortType = intent.getIntExtra("calcType", BusRouteManager.getSortType());
        shownSortType = sortType;
        String[] names = intent.getStringArrayExtra("startAndEndName");
        if (names == null) {
            names = new String[]{BusRouteManager.getStartName(), BusRouteManager.getEndName()};
        }
        routeListVO = new RouteBusAllRouteListVO(names[0], names[1], sortType);
        if (BusRouteManager.getCachedRoutes(sortType) == null && needsRequest(sortType)) {
            requestRoutes(sortType);
            showProgressDialog(activity, activity.getString(R.string.pleawse_wait),
                    activity.getString(R.string.data_downloading), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelRequest(requestId);
                        }
                    });
        }
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
        routeListVO.setCalcType(sortType);
        if (BusRouteManager.getCachedRoutes(sortType) != null) {
            shownSortType = sortType;
        }
    }

    public BusAllRouteInfo[] getRouteInfos() {
        return BusRouteManager.getCachedRoutes(sortType);
    }

    // the sort type whose plans are to be asked for
    public int getRequestPlans() {
        return sortType;
    }

    // There are points to plan between and no plans of the sort type yet.
    public static boolean needsRequest(int plans) {
        return BusRouteManager.hasStartAndEnd() && BusRouteManager.getCachedRoutes(plans) == null;
    }

    public void requestRoutes(int plans) {
        requestId = BusRouteManager.calculate(plans);
    }

    public int getRequestId() {
        return requestId;
    }

    // The calculation is dropped and the sort type of the plans shown comes back.
    public void cancelRequest(int id) {
        BusRouteManager.cancel(id);
        requestId = 0;
        setSortType(shownSortType);
    }

    public RouteBusAllRouteListVO getRouteListVO() {
        return routeListVO;
    }

    public void startListening() {
        BusRouteManager.addListener(this);
        // a calculation that ended while the screen was not listening
        if (requestId != 0 && BusRouteManager.getCachedRoutes(sortType) != null) {
            onBusRouteCalculated(requestId, sortType, BusRouteManager.getCachedRoutes(sortType));
        }
    }

    public void stopListening() {
        BusRouteManager.removeListener(this);
    }

    @Override
    public void onBusRouteCalculated(final int id, final int type, final BusAllRouteInfo[] routes) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (id != requestId) {
                    return;
                }
                requestId = 0;
                dismissProgressDialog();
                if (routes == null) {
                    setSortType(shownSortType);
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                shownSortType = type;
                if (routes.length == 0) {
                    Toast.makeText(activity, R.string.bus_route_none, Toast.LENGTH_SHORT).show();
                }
                activity.refreshRouteList();
            }
        });
    }
}
