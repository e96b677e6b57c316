package com.uu.uunavi.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;
import com.uu.uunavi.ui.RouteCommonUsePlaceActivity;
import com.uu.uunavi.ui.RouteCommonUsePlaceMapActivity;
import com.uu.uunavi.ui.helper.RouteCommonUsePlaceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地点列表：每行地点的名称和地址；点一行选择重选位置、改名或删除，点“地图”在地图上看
 */
public class RouteCommonUsePlaceAdapter extends BaseAdapter {

    private final RouteCommonUsePlaceActivity activity;
    private List<NaviPlace> places = new ArrayList<NaviPlace>();

    // The rows need only the places the screen's helper gives through setPlaces.
    public RouteCommonUsePlaceAdapter(RouteCommonUsePlaceActivity activity, RouteCommonUsePlaceHelper helper) {
        this.activity = activity;
    }

    public void setPlaces(List<NaviPlace> places) {
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.common_use_place_row, parent, false);
        }
        final NaviPlace place = places.get(position);
        ((TextView) convertView.findViewById(R.id.common_use_place_row_name)).setText(place.getName());
        ((TextView) convertView.findViewById(R.id.common_use_place_row_address)).setText(place.getAddress());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.new CommonUsePlaceSettingEditDialog(activity, place, position).show();
            }
        });
        convertView.findViewById(R.id.common_use_place_row_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, RouteCommonUsePlaceMapActivity.class).putExtra("index", position));
            }
        });
        return convertView;
    }
}
