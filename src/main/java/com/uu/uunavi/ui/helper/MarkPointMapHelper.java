package com.uu.uunavi.ui.helper;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.map.MapDisplayElementProxy;
import com.uu.uunavi.biz.map.layer.MarkPointOverlay;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.ui.MarkPointOnMapActivity;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.PopupContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 标记点地图：当前账号的标记点画成图标，地图先容下全部；下方弹出条逐个看，翻到的居中、醒目，
 * 点“操作”交给界面（onPopupItemClick）。
 */
public class MarkPointMapHelper extends MapHelper {

    private final MarkPointOnMapActivity activity;
    private final List<UserMarkPointInfoBo> markPoints = new ArrayList<UserMarkPointInfoBo>();
    private MarkPointOverlay overlay;
    private int selected;

    private final MapDisplayElementProxy proxy = new MapDisplayElementProxy() {
        @Override
        public GeoPoint getGeoPoint(Object element) {
            return ((UserMarkPointInfoBo) element).getPoint();
        }
    };

    // A mark point as the popup shows it.
    private final NormalContentAdapter<UserMarkPointInfoBo> contentAdapter = new NormalContentAdapter<UserMarkPointInfoBo>() {
        @Override
        public String getName(Object item) {
            return ((UserMarkPointInfoBo) item).getName();
        }

        @Override
        public String getAddress(Object item) {
            return ((UserMarkPointInfoBo) item).getAddress();
        }

        @Override
        public GeoPoint getGeoPoint(Object item) {
            return ((UserMarkPointInfoBo) item).getPoint();
        }

        @Override
        public boolean hasNaviButton() {
            return false;
        }

        @Override
        public boolean hasDetailButton() {
            return false;
        }
    };

    private final PopupAdapter<UserMarkPointInfoBo> popupAdapter = new PopupAdapter<UserMarkPointInfoBo>(
            new PopupContent<UserMarkPointInfoBo>(markPoints)) {
        @Override
        public View createItemView(int position) {
            final UserMarkPointInfoBo point = markPoints.get(position);
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_place_item, null);
            ((TextView) view.findViewById(R.id.popup_place_name)).setText(contentAdapter.getName(point));
            ((TextView) view.findViewById(R.id.popup_place_address)).setText(contentAdapter.getAddress(point));
            view.findViewById(R.id.popup_place_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onPopupItemClick(contentAdapter, point);
                }
            });
            return view;
        }

        @Override
        public void onItemSelected(int position) {
            focus(position);
        }
    };

    public MarkPointMapHelper(MarkPointOnMapActivity activity) {
        super(activity);
        this.activity = activity;
    }

    // The map stays where the points are, and draws them.
    public void initMapView() {
        activity.setFollowMode(false);
        overlay = new MarkPointOverlay(activity);
        activity.getMapView().addOverlay(overlay);
    }

    // The points, the one the list screen named first in view.
    public void initMarkPoints() {
        markPoints.clear();
        markPoints.addAll(CloudMarkPointService.getMarkPoints());
        String id = activity.getIntent().getStringExtra("markPointId");
        selected = 0;
        for (int i = 0; i < markPoints.size(); i++) {
            if (markPoints.get(i).getId().equals(id)) {
                selected = i;
            }
        }
    }

    /**
     * Draws the points and shows the selected one in the popup bar; once the map has its size it
     * zooms to hold them all.
     */
    public void showMarkPoints() {
        if (markPoints.isEmpty()) {
            overlay.setMarkPoints(markPoints, -1);
            activity.hidePopup();
            Toast.makeText(activity, R.string.mark_point_map_none, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showPopup(popupAdapter, selected);
        focus(selected);
        activity.getMapView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                int padding = (int) (48 * activity.getResources().getDisplayMetrics().density);
                activity.getMapController().zoomToFit(markPoints, proxy, padding, padding);
            }
        });
    }

    private void focus(int position) {
        selected = position;
        overlay.setMarkPoints(markPoints, position);
        activity.getMapView().setCenter(markPoints.get(position).getPoint());
    }

    // A deleted point leaves the map and the popup bar, which shows the next one.
    public void removeMarkPoint(UserMarkPointInfoBo point) {
        markPoints.remove(point);
        if (markPoints.isEmpty()) {
            overlay.setMarkPoints(markPoints, -1);
            activity.hidePopup();
            activity.refreshMapView();
        } else {
            int position = Math.min(selected, markPoints.size() - 1);
            activity.setPopupAdapter(popupAdapter, position);
            focus(position);
        }
    }

    public void release() {
        activity.getMapView().removeOverlay(overlay);
    }
}
