package com.uu.uunavi.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.SearchViolationBO;
import com.uu.uunavi.ui.VioCitySettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择的全部城市：省为组（直辖市没有城市），城市为子项，行高为 dimen_city_height
 */
public class ViolationSettingAdapter extends BaseExpandableListAdapter {

    private final VioCitySettingActivity activity;
    private List<SearchViolationBO> cities = new ArrayList<SearchViolationBO>();

    public ViolationSettingAdapter(VioCitySettingActivity activity) {
        this.activity = activity;
    }

    public void setCities(List<SearchViolationBO> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    // Drops the cities; the list shows none until they are set again.
    public void reset() {
        cities = new ArrayList<SearchViolationBO>();
    }

    @Override
    public int getGroupCount() {
        return cities.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cities.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return cities.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cities.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.city_group_item, parent, false);
        }
        SearchViolationBO group = cities.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.city_group_item_text)).setText(group.getName());
        ImageView arrow = (ImageView) convertView.findViewById(R.id.city_group_item_arrow);
        arrow.setVisibility(group.getChildren().isEmpty() ? View.INVISIBLE : View.VISIBLE);
        arrow.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.city_child_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.city_child_item_text)).setText(cities.get(groupPosition).getChildren().get(childPosition).getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
