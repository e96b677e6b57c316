package com.uu.uunavi.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.map.MapDisplayElementProxy;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;
import com.uu.uunavi.ui.RouteCommonUsePlaceMapActivity;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.PopupContent;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地点地图：当前账号的常用地点画成图标，地图先容下全部；下方弹出条逐个看，翻到的居中、
 * 醒目，点“操作”交给界面（onPopupItemClick）。地图上也显示当前位置。
 */
public class RouteCommonUsePlaceMapHelper extends MapHelper {

    private final RouteCommonUsePlaceMapActivity activity;
    private final List<NaviPlace> places = new ArrayList<NaviPlace>();
    private Bitmap icon;
    private Bitmap focusIcon;
    private SimpleIconOverlay icons;
    private SimpleIconOverlay focused;
    private int selected;

    private final MapDisplayElementProxy proxy = new MapDisplayElementProxy() {
        @Override
        public GeoPoint getGeoPoint(Object element) {
            return pointOf((NaviPlace) element);
        }
    };

    // A place as the popup shows it.
    private final NormalContentAdapter<NaviPlace> contentAdapter = new NormalContentAdapter<NaviPlace>() {
        @Override
        public String getName(Object item) {
            return ((NaviPlace) item).getName();
        }

        @Override
        public String getAddress(Object item) {
            return ((NaviPlace) item).getAddress();
        }

        @Override
        public GeoPoint getGeoPoint(Object item) {
            return pointOf((NaviPlace) item);
        }

        @Override
        public boolean hasDetailButton() {
            return false;
        }
    };

    private final PopupAdapter<NaviPlace> popupAdapter = new PopupAdapter<NaviPlace>(new PopupContent<NaviPlace>(places)) {
        @Override
        public View createItemView(int position) {
            final NaviPlace place = places.get(position);
            View view = LayoutInflater.from(activity).inflate(R.layout.popup_place_item, null);
            ((TextView) view.findViewById(R.id.popup_place_name)).setText(contentAdapter.getName(place));
            ((TextView) view.findViewById(R.id.popup_place_address)).setText(contentAdapter.getAddress(place));
            view.findViewById(R.id.popup_place_option).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onPopupItemClick(contentAdapter, place);
                }
            });
            return view;
        }

        @Override
        public void onItemSelected(int position) {
            focus(position);
        }
    };

    public RouteCommonUsePlaceMapHelper(RouteCommonUsePlaceMapActivity activity) {
        super(activity);
        this.activity = activity;
    }

    private static GeoPoint pointOf(NaviPlace place) {
        return new GeoPoint(place.getLatitude(), place.getLongitude());
    }

    // The map stays where the places are, north up.
    public void initMapView() {
        activity.setFollowMode(false);
        activity.getMapSettings().set2DMode(true);
    }

    public void initPlaceLayer() {
        icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_common_place);
        focusIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.map_common_place_focus);
    }

    public void initLocationLayer() {
        activity.getMapSettings().setLocationMarkerVisible(true);
        activity.setLocationEnabled(true);
    }

    public void initPopup() {
        activity.initPopupBar();
    }

    // The places, the one the list named first in view.
    public void loadPlaces() {
        places.clear();
        places.addAll(NaviCommonPlaceManager.getInstance().getPlaces());
        selected = Math.max(0, Math.min(activity.getIntent().getIntExtra("index", 0), places.size() - 1));
    }

    public void showPlaces() {
        if (places.isEmpty()) {
            draw(-1);
            activity.hidePopup();
        } else {
            activity.showPopup(popupAdapter, selected);
            focus(selected);
        }
    }

    // Once the map has its size it zooms to hold all the places.
    public void locateToPlaces() {
        activity.getMapView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                int padding = (int) (48 * activity.getResources().getDisplayMetrics().density);
                activity.getMapController().zoomToFit(places, proxy, padding, padding);
            }
        });
    }

    // The places drawn anew, the one at focus (-1 for none) standing out.
    private void draw(int focus) {
        if (icons != null) {
            activity.getMapView().removeOverlay(icons);
            activity.getMapView().removeOverlay(focused);
        }
        icons = new SimpleIconOverlay(icon);
        focused = new SimpleIconOverlay(focusIcon);
        focused.setLevel(1);
        for (int i = 0; i < places.size(); i++) {
            (i == focus ? focused : icons).addIcon(pointOf(places.get(i)), 0);
        }
        activity.getMapView().addOverlay(icons);
        activity.getMapView().addOverlay(focused);
    }

    private void focus(int position) {
        selected = position;
        draw(position);
        activity.getMapView().setCenter(pointOf(places.get(position)));
    }

    // A deleted place leaves the map and the popup bar, which shows the next one.
    public void removePlace(NaviPlace place) {
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).getId().equals(place.getId())) {
                places.remove(i);
                break;
            }
        }
        if (places.isEmpty()) {
            draw(-1);
            activity.hidePopup();
        } else {
            int position = Math.min(selected, places.size() - 1);
            activity.setPopupAdapter(popupAdapter, position);
            focus(position);
        }
    }
}
