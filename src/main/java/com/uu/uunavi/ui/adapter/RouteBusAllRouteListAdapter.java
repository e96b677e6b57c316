package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.bo.BusAllRouteInfo;
import com.uu.uunavi.util.DistanceUtil;

/**
 * 换乘方案列表的行："序号. 线路"，下面是用时、全程与步行距离
 */
public class RouteBusAllRouteListAdapter extends BaseAdapter {

    private final Context context;
    private BusAllRouteInfo[] routes;

    public RouteBusAllRouteListAdapter(Context context) {
        this.context = context;
    }

    public void setRoutes(BusAllRouteInfo[] routes) {
        this.routes = routes;
    }

    @Override
    public int getCount() {
        return routes == null ? 0 : routes.length;
    }

    @Override
    public Object getItem(int position) {
        return routes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.route_bus_all_route_list_item, parent, false);
        }
        BusAllRouteInfo route = routes[position];
        ((TextView) view.findViewById(R.id.bus_route_item_name)).setText(
                context.getString(R.string.bus_route_item_name, position + 1, route.getName()));
        ((TextView) view.findViewById(R.id.bus_route_item_info)).setText(context.getString(R.string.bus_route_item_info,
                route.getDuration() / 60, DistanceUtil.formatDistance(route.getDistance()),
                DistanceUtil.formatWalkDistance(route.getWalkDistance())));
        return view;
    }
}
