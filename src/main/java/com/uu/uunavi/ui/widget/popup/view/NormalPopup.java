package com.uu.uunavi.ui.widget.popup.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;

/**
 * 普通泡泡：一项（公交站、收藏点、地图上的点……）的标题、图标、名称与地址，按内容适配器的说法
 * 带“到这去”和“详情”按钮
 */
public class NormalPopup extends MapPopup {

    private final NormalContentAdapter adapter;
    private final Object item;

    public NormalPopup(Context context, String title, NormalContentAdapter adapter, Object item) {
        super(context);
        this.adapter = adapter;
        this.item = item;
        LayoutInflater.from(context).inflate(R.layout.normal_popup, this, true);
        TextView titleView = (TextView) findViewById(R.id.normal_popup_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        ImageView icon = (ImageView) findViewById(R.id.normal_popup_icon);
        int iconId = adapter.getIconId(item);
        icon.setImageResource(iconId);
        icon.setVisibility(iconId == 0 ? GONE : VISIBLE);
        String name = adapter.getName(item);
        String address = adapter.getAddress(item);
        TextView nameView = (TextView) findViewById(R.id.normal_popup_name);
        TextView addressView = (TextView) findViewById(R.id.normal_popup_address);
        nameView.setText(adapter.isHtml() && name != null ? Html.fromHtml(name) : name);
        addressView.setText(adapter.isHtml() && address != null ? Html.fromHtml(address) : address);
        addressView.setVisibility(TextUtils.isEmpty(address) ? GONE : VISIBLE);
        findViewById(R.id.normal_popup_navi).setVisibility(adapter.hasNaviButton() ? VISIBLE : GONE);
        findViewById(R.id.normal_popup_detail).setVisibility(adapter.hasDetailButton() ? VISIBLE : GONE);
    }

    public NormalContentAdapter getAdapter() {
        return adapter;
    }

    public Object getItem() {
        return item;
    }

    public View getNaviButton() {
        return findViewById(R.id.normal_popup_navi);
    }

    public View getDetailButton() {
        return findViewById(R.id.normal_popup_detail);
    }
}
