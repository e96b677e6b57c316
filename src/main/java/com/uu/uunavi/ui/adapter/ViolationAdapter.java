package com.uu.uunavi.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.ViolationInfoResultBo;
import com.uu.uunavi.ui.preferences.ViolationInfomationItemLayout;

import java.util.List;

/**
 * 违章查询的城市列表：每个城市一行，查询中、查询失败或违章条数、扣分、罚款的合计；点合计看明细，
 * 点“更新”重查该城市
 */
public class ViolationAdapter extends BaseAdapter {

    /**
     * 行的点击
     */
    public interface ViolationAdapterListener {
        void onUpdateClick(String cityCode);

        void onItemClick(String cityName);
    }

    private List<ViolationInfoResultBo> list;
    private final ViolationAdapterListener listener;

    public ViolationAdapter(List<ViolationInfoResultBo> list, ViolationAdapterListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public void setList(List<ViolationInfoResultBo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.violation_info_item, parent, false);
        }
        final ViolationInfoResultBo result = list.get(position);
        ((TextView) convertView.findViewById(R.id.violation_item_city)).setText(result.getCityName());
        TextView state = (TextView) convertView.findViewById(R.id.violation_item_state);
        ViolationInfomationItemLayout info = (ViolationInfomationItemLayout) convertView.findViewById(R.id.violation_item_info);
        View update = convertView.findViewById(R.id.violation_item_update);
        if (result.getState() == ViolationInfoResultBo.STATE_DONE) {
            state.setVisibility(View.GONE);
            info.setVisibility(View.VISIBLE);
            info.setValues(result.getViolations().size(), result.getTotalScore(), result.getTotalMoney());
            info.setListener(new ViolationInfomationItemLayout.ViolationInfomationItemListener() {
                @Override
                public void onViolationClick() {
                    listener.onItemClick(result.getCityName());
                }
            });
        } else {
            state.setVisibility(View.VISIBLE);
            state.setText(result.getState() == ViolationInfoResultBo.STATE_QUERYING ? R.string.violation_querying : R.string.violation_query_failed);
            state.setTextColor(parent.getResources().getColor(result.getState() == ViolationInfoResultBo.STATE_QUERYING
                    ? R.color.grey_text_color : R.color.text_red_color));
            info.setVisibility(View.GONE);
            info.setListener(null);
        }
        update.setEnabled(result.getState() != ViolationInfoResultBo.STATE_QUERYING);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpdateClick(result.getCityCode());
            }
        });
        return convertView;
    }
}
