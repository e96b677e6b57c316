package com.uu.uunavi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.map.MapDisplayElementProxy;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.view.MapController;
import com.uu.view.MapView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用的地图：地图引擎的MapView，加上地图上的按钮和标签（指南针、缩放按钮、比例尺、标志），
 * 由MapActivity放在地图之上。地图的中心、比例或方向变化后，所在的MapActivity收到
 * onMapStateChanged，其他重绘收到onMapUpdate。
 */
public class CommonMapView extends MapView {

    /**
     * The map's controller, with what the app's screens add: fitting a list of elements, the
     * logo.
     */
    public static class Controller extends MapController {

        private final CommonMapView mapView;

        Controller(CommonMapView mapView) {
            super(mapView);
            this.mapView = mapView;
        }

        public CommonMapView getMapView() {
            return mapView;
        }

        // The collapsed logo is the short one.
        public void collapseLogo(boolean collapse) {
            ((TextView) mapView.widgets.findViewById(R.id.map_logo))
                    .setText(collapse ? R.string.map_logo_collapsed : R.string.map_logo);
        }

        /**
         * Centres the elements and zooms so that they fill the view less the padding (pixels
         * across and up). One element is only centred; none leaves the map.
         */
        public void zoomToFit(List<?> elements, MapDisplayElementProxy proxy, int paddingX, int paddingY) {
            if (elements.isEmpty()) {
                return;
            }
            int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE, top = Integer.MIN_VALUE;
            for (Object element : elements) {
                GeoPoint point = proxy.getGeoPoint(element);
                left = Math.min(left, point.longitude);
                right = Math.max(right, point.longitude);
                bottom = Math.min(bottom, point.latitude);
                top = Math.max(top, point.latitude);
            }
            setCenter(new GeoPoint(bottom / 2 + top / 2, left / 2 + right / 2));
            if (elements.size() > 1) {
                int midLat = bottom / 2 + top / 2;
                int midLon = left / 2 + right / 2;
                double across = GEOHelper.distance(left, midLat, right, midLat) / Math.max(1, mapView.getWidth() - paddingX);
                double up = GEOHelper.distance(midLon, bottom, midLon, top) / Math.max(1, mapView.getHeight() - paddingY);
                setLevel(Math.max(getMinLevel(), Math.min(getMaxLevel(), Math.max(across, up))));
            }
        }
    }

    /**
     * Directions on the screen.
     */
    public static class Projection {

        private final CommonMapView mapView;

        Projection(CommonMapView mapView) {
            this.mapView = mapView;
        }

        // degrees clockwise from the top of the screen, from the first point to the second
        public float getBearing(int startLon, int startLat, int endLon, int endLat) {
            return (float) Math.toDegrees(GEOHelper.bearing(startLon, startLat, endLon, endLat)) - mapView.status.rotation;
        }
    }

    private final ViewGroup widgets;
    private final AtomicBoolean stateCheckPosted = new AtomicBoolean();
    private GeoPoint lastCenter = new GeoPoint(0, 0);
    private double lastLevel;
    private float lastRotation;

    // Run once after any number of refreshes: the widgets follow the map, the screen hears.
    private final Runnable stateCheck = new Runnable() {
        @Override
        public void run() {
            stateCheckPosted.set(false);
            boolean changed = status.center.latitude != lastCenter.latitude
                    || status.center.longitude != lastCenter.longitude
                    || status.level != lastLevel || status.rotation != lastRotation;
            lastCenter = new GeoPoint(status.center);
            lastLevel = status.level;
            lastRotation = status.rotation;
            updateWidgets();
            if (getContext() instanceof MapActivity) {
                if (changed) {
                    ((MapActivity) getContext()).onMapStateChanged();
                } else {
                    ((MapActivity) getContext()).onMapUpdate();
                }
            }
        }
    };

    public CommonMapView(Context context) {
        this(context, null);
    }

    public CommonMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        widgets = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.map_widgets, null);
        widgets.findViewById(R.id.map_zoom_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgets.isEnabled()) {
                    getController().setLevel(Math.max(getMinLevel(), status.level / 2));
                }
            }
        });
        widgets.findViewById(R.id.map_zoom_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgets.isEnabled()) {
                    getController().setLevel(Math.min(getMaxLevel(), status.level * 2));
                }
            }
        });
        // The compass turns the map back to north up.
        widgets.findViewById(R.id.map_compass).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgets.isEnabled()) {
                    getController().setRotation(0);
                }
            }
        });
        updateWidgets();
    }

    @Override
    protected MapController createController() {
        return new Controller(this);
    }

    @Override
    public Controller getController() {
        return (Controller) super.getController();
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (stateCheckPosted.compareAndSet(false, true)) {
            post(stateCheck);
        }
    }

    /**
     * The buttons and labels drawn over the map; disabled, their buttons do nothing.
     */
    public ViewGroup getWidgets() {
        return widgets;
    }

    public void setCompassVisible(boolean visible) {
        widgets.findViewById(R.id.map_compass).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setZoomControlsVisible(boolean visible) {
        widgets.findViewById(R.id.map_zoom_controls).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setScaleVisible(boolean visible) {
        widgets.findViewById(R.id.map_scale).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The compass points north; the scale bar is the round distance (1, 2 or 5 times a power of
     * ten metres) nearest under a centimetre of the screen.
     */
    private void updateWidgets() {
        widgets.findViewById(R.id.map_compass).setRotation(-status.rotation);
        double metresPerCm = status.level * getResources().getDisplayMetrics().xdpi / 2.54;
        int power = 1;
        while (power * 10 <= metresPerCm) {
            power *= 10;
        }
        int distance = metresPerCm >= 5 * power ? 5 * power : metresPerCm >= 2 * power ? 2 * power : power;
        ((TextView) widgets.findViewById(R.id.map_scale_text)).setText(distance >= 1000
                ? getResources().getString(R.string.map_scale_kilometres, distance / 1000)
                : getResources().getString(R.string.map_scale_metres, distance));
        View bar = widgets.findViewById(R.id.map_scale_bar);
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        params.width = (int) Math.round(distance / status.level);
        bar.setLayoutParams(params);
    }
}
