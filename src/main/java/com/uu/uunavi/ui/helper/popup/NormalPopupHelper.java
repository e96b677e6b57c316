package com.uu.uunavi.ui.helper.popup;

import android.content.Intent;
import android.view.View;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.ui.DetailActivity;
import com.uu.uunavi.ui.RouteEntranceActivity;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.base.INormalPopupActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.MapHelper;
import com.uu.uunavi.ui.widget.popup.view.NormalPopup;

/**
 * 在地图界面下方显示一项的普通泡泡：点泡泡由界面给出操作（INormalPopupActivity.onPopupItemClick），
 * “到这去”以它为终点打开路线入口，“详情”打开它的详情
 */
public class NormalPopupHelper extends MapHelper {

    public NormalPopupHelper(MapActivity mapActivity) {
        super(mapActivity);
    }

    public NormalPopup show(NormalContentAdapter adapter, Object item) {
        return show(null, adapter, item);
    }

    // with a title over the item, none when null
    protected NormalPopup show(String title, final NormalContentAdapter adapter, final Object item) {
        NormalPopup popup = new NormalPopup(mapActivity, title, adapter, item);
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapActivity instanceof INormalPopupActivity) {
                    ((INormalPopupActivity) mapActivity).onPopupItemClick(adapter, item);
                }
            }
        });
        popup.getNaviButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoPoint point = adapter.getGeoPoint(item);
                Intent intent = new Intent(mapActivity, RouteEntranceActivity.class);
                intent.putExtra("fromBubble", true);
                intent.putExtra("isRestoreDefaultSetting", true);
                intent.putExtra("endLat", point.latitude);
                intent.putExtra("endLon", point.longitude);
                intent.putExtra("endName", adapter.getName(item));
                intent.putExtra("endAddress", adapter.getAddress(item));
                mapActivity.startActivity(intent);
            }
        });
        popup.getDetailButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoPoint point = adapter.getGeoPoint(item);
                Intent intent = new Intent(mapActivity, DetailActivity.class);
                intent.putExtra("name", adapter.getName(item));
                intent.putExtra("address", adapter.getAddress(item));
                intent.putExtra("lat", point.latitude);
                intent.putExtra("lon", point.longitude);
                mapActivity.startActivity(intent);
            }
        });
        mapActivity.showPopup(popup);
        return popup;
    }
}
