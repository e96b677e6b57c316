package com.uu.uunavi.ui.helper.popup;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.IconOverlayBO;
import com.uu.uunavi.biz.map.MapDisplayElementProxy;
import com.uu.uunavi.biz.map.overlay.NumberedOverlay;
import com.uu.uunavi.ui.RouteEntranceActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.SearchResultHelper;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.PopupContent;
import com.uu.uunavi.util.DistanceUtil;

import java.util.List;

/**
 * 地图上的一页地点：编号图标画在地图上，下方弹出条逐个翻看，每项可看详情或去那里；翻到的一项在地图上居中
 */
public class PopupHelper {

    /**
     * 弹出条两端能否再加载一页：FORWARD 后一页，BACKWARD 前一页
     */
    public enum PopupAdapterStyle {
        NO_LOADING, FORWARD_LOADING, BACKWARD_LOADING, BOTH_LOADING
    }

    private static final MapDisplayElementProxy POI_PROXY = new MapDisplayElementProxy() {
        @Override
        public GeoPoint getGeoPoint(Object element) {
            PoiInfo poi = (PoiInfo) element;
            return new GeoPoint(poi.getLatitude(), poi.getLongitude());
        }
    };

    private final MapActivity activity;
    private NumberedOverlay overlay;
    private PopupAdapterStyle style = PopupAdapterStyle.NO_LOADING;
    private int selectedIndex;

    public PopupHelper(MapActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the places on the map, fitted into view, and the one at the index in the popup bar.
     */
    public void setPoiList(final List<PoiInfo> poiList, int index, PopupAdapterStyle style) {
        this.style = style;
        if (overlay == null) {
            overlay = new NumberedOverlay(activity, new IconOverlayBO.IIconTapLinstener() {
                @Override
                public void onIconTap(int position) {
                    select(position);
                }
            });
            activity.getMapView().getOverlays().add(overlay);
        }
        overlay.setData(poiList, POI_PROXY);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        activity.getMapController().zoomToFit(poiList, POI_PROXY, dm.widthPixels / 4, dm.heightPixels / 4);
        activity.showPopup(new PopupAdapter<PoiInfo>(new PopupContent<PoiInfo>(poiList)) {
            @Override
            public View createItemView(int position) {
                return itemView(poiList.get(position), position);
            }

            @Override
            public void onItemSelected(int position) {
                select(position);
            }
        }, Math.max(0, Math.min(index, poiList.size() - 1)));
        select(Math.max(0, Math.min(index, poiList.size() - 1)));
    }

    private void select(int position) {
        selectedIndex = position;
        overlay.focusItem(activity.getMapView(), position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean canLoadNext() {
        return style == PopupAdapterStyle.FORWARD_LOADING || style == PopupAdapterStyle.BOTH_LOADING;
    }

    // The place numbered as on the map, its address and distance, its detail and the way there.
    private View itemView(final PoiInfo poi, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_poi_item, null);
        ((TextView) view.findViewById(R.id.popup_poi_name)).setText((position + 1) + ". " + poi.getName());
        ((TextView) view.findViewById(R.id.popup_poi_address)).setText(poi.getAddress());
        ((TextView) view.findViewById(R.id.popup_poi_distance)).setText(DistanceUtil.formatDistance(poi.getDistance()));
        view.findViewById(R.id.popup_poi_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultHelper.openDetail(activity, poi);
            }
        });
        view.findViewById(R.id.popup_poi_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RouteEntranceActivity.class);
                intent.putExtra("endLat", poi.getLatitude());
                intent.putExtra("endLon", poi.getLongitude());
                intent.putExtra("endName", poi.getName());
                intent.putExtra("endAddress", poi.getAddress());
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
