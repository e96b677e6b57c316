package com.uu.uunavi.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.route.bo.BusRouteDetailInfo;
import com.uu.uunavi.ui.vo.route.RouteBusDetailListVO.BusGroupData;

import java.util.List;

/**
 * 换乘方案的分段：每段一组（类型图标、说明，有子项时一个展开按钮），子项是乘车经过的站或步行的各步
 */
public class RouteBusDetailListAdapter extends BaseExpandableListAdapter {

    /**
     * Told of a tap on a group's expand button.
     */
    public interface OnExpandIconClickListener {
        void onExpandIconClick(int groupPosition);
    }

    private final Context context;
    private final List<BusGroupData> groups;
    private final List<List<String>> children;
    private OnExpandIconClickListener expandIconClickListener;

    public RouteBusDetailListAdapter(Context context, List<BusGroupData> groups, List<List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    public void setOnExpandIconClickListener(OnExpandIconClickListener listener) {
        this.expandIconClickListener = listener;
    }

    public static int getIconResId(int type) {
        switch (type) {
            case BusRouteDetailInfo.TYPE_START:
                return R.drawable.detail_calc_start;
            case BusRouteDetailInfo.TYPE_END:
                return R.drawable.detail_calc_dest;
            case BusRouteDetailInfo.TYPE_BUS:
                return R.drawable.detail_calc_bus;
            case BusRouteDetailInfo.TYPE_SUBWAY:
                return R.drawable.detail_calc_subway;
            default:
                return R.drawable.detail_calc_walk;
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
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
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.route_bus_detail_list_group, parent, false);
        }
        BusGroupData group = groups.get(groupPosition);
        ((ImageView) view.findViewById(R.id.bus_detail_group_icon)).setImageResource(getIconResId(group.getType()));
        ((TextView) view.findViewById(R.id.bus_detail_group_name)).setText(group.getName());
        ImageView expand = (ImageView) view.findViewById(R.id.bus_detail_group_expand);
        if (getChildrenCount(groupPosition) == 0) {
            expand.setVisibility(View.INVISIBLE);
            expand.setOnClickListener(null);
        } else {
            expand.setVisibility(View.VISIBLE);
            expand.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandIconClickListener != null) {
                        expandIconClickListener.onExpandIconClick(groupPosition);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(R.layout.route_bus_detail_list_child, parent, false);
        }
        view.setText(children.get(groupPosition).get(childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
