package com.uu.uunavi.ui.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.ui.SettingMapActivity;
import com.uu.uunavi.ui.adapter.popup.NormalContentAdapter;
import com.uu.uunavi.ui.helper.MapHelper;
import com.uu.uunavi.ui.widget.CommonMapView;
import com.uu.uunavi.ui.widget.popup.PopupAdapter;
import com.uu.uunavi.ui.widget.popup.view.MapPopup;
import com.uu.view.DrawParams;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图界面的基类：界面的地图、其控制器与图层。界面的布局画在地图之上（setContentView），地图上有
 * 缩放、定位、图层等按钮，地图下方是泡泡（showPopup(MapPopup)）和可逐项翻看的弹出条
 * （setPopupAdapter）。地图显示当前位置，可跟随它；选点界面点击地图选点，confirmSelection确认。
 * onCreate依次调用onMapCreated、createMapHelper、setupLayers、onMapInit、onMapViewReady、
 * onMapReady；地图第一次布局后调用onLayoutReady、onMapLayoutReady、onMapLoaded。
 */
public abstract class MapActivity extends BaseActivity {

    // how often the location shown is brought up to date, milliseconds
    private static final long LOCATION_INTERVAL = 1000;
    // map units (1/3600/2560 degree) a degree
    private static final double UNITS_PER_DEGREE = 3600 * 2560;

    /**
     * What this screen's map shows of the location, and how taps select.
     */
    public class MapSettings {
        private boolean locationMarkerVisible = true;
        private boolean locationHaloVisible = true;
        private boolean locationDirectionVisible = true;
        private boolean tapSelectEnabled;

        public void setLocationMarkerVisible(boolean visible) {
            locationMarkerVisible = visible;
            marks.update();
        }

        public void setLocationHaloVisible(boolean visible) {
            locationHaloVisible = visible;
            marks.update();
        }

        // The marker points where the location heads.
        public void setLocationDirectionVisible(boolean visible) {
            locationDirectionVisible = visible;
            marks.update();
        }

        // With position selection on, a tap selects the position tapped.
        public void setTapSelectEnabled(boolean enabled) {
            tapSelectEnabled = enabled;
        }

        // A 2D map is north up.
        public void set2DMode(boolean twoD) {
            if (twoD) {
                getMapController().setRotation(0);
            }
        }
    }

    /**
     * The marks the base draws: the location with its halo, and the position selected.
     */
    private class MarksOverlay extends Overlay {
        private Bitmap markerIcon;
        private Bitmap haloIcon;
        private Bitmap selectedIcon;
        private final List<SimpleIconOverlay> icons = new ArrayList<SimpleIconOverlay>();

        void update() {
            build();
            mapView.refresh();
        }

        private synchronized void build() {
            release();
            icons.clear();
            if (locationEnabled && location != null) {
                if (mapSettings.locationHaloVisible) {
                    if (haloIcon == null) {
                        haloIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_location_halo);
                    }
                    icons.add(icon(haloIcon, location, 0));
                }
                if (mapSettings.locationMarkerVisible) {
                    if (markerIcon == null) {
                        markerIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_location_marker);
                    }
                    // a negative bearing is none
                    boolean heading = mapSettings.locationDirectionVisible && locationBearing >= 0;
                    icons.add(icon(markerIcon, location, heading ? (float) Math.toRadians(locationBearing) : 0));
                }
            }
            if (selectPositionEnabled && selectedPosition != null) {
                if (selectedIcon == null) {
                    selectedIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_selected_position);
                }
                icons.add(icon(selectedIcon, selectedPosition, 0));
            }
        }

        private SimpleIconOverlay icon(Bitmap bitmap, GeoPoint point, float radians) {
            SimpleIconOverlay overlay = new SimpleIconOverlay(bitmap);
            overlay.addIcon(point, radians);
            return overlay;
        }

        @Override
        public synchronized void draw(DrawParams params) {
            for (SimpleIconOverlay icon : icons) {
                icon.draw(params);
            }
        }

        @Override
        public synchronized void release() {
            for (SimpleIconOverlay icon : icons) {
                icon.release();
            }
        }
    }

    public CommonMapView mapView;
    private final MapSettings mapSettings = new MapSettings();
    private final MarksOverlay marks = new MarksOverlay();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapHelper mapHelper;

    // under the map: the popup shown, then the popup bar
    private LinearLayout popupArea;
    private FrameLayout mapPopupHolder;
    private LinearLayout popupBar;
    private FrameLayout popupItemHolder;
    private Button previousButton;
    private Button nextButton;
    private PopupAdapter<?> popupAdapter;
    private int popupPosition;

    private boolean locationEnabled = true;
    private boolean followMode;
    private boolean resumed;
    private GeoPoint location;
    private int locationBearing = -1;

    private boolean selectPositionEnabled;
    private GeoPoint selectedPosition;

    private final Runnable locationUpdate = new Runnable() {
        @Override
        public void run() {
            showLocation();
            handler.postDelayed(this, LOCATION_INTERVAL);
        }
    };

    // The position selected, as a popup item: its point, and its coordinates for address.
    private final NormalContentAdapter<GeoPoint> selectedPositionAdapter = new NormalContentAdapter<GeoPoint>() {
        @Override
        public String getName(Object item) {
            return getString(R.string.map_selected_position);
        }

        @Override
        public String getAddress(Object item) {
            GeoPoint point = (GeoPoint) item;
            return getString(R.string.map_selected_position_address, point.longitude / UNITS_PER_DEGREE,
                    point.latitude / UNITS_PER_DEGREE);
        }

        @Override
        public GeoPoint getGeoPoint(Object item) {
            return (GeoPoint) item;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new CommonMapView(this);
        mapView.addOverlay(marks);
        // A tap may select a position; dragging the map stops it following the location.
        final GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (!tapOverlays(event.getX(), event.getY())) {
                    selectPosition(event.getX(), event.getY());
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent from, MotionEvent to, float dx, float dy) {
                setFollowMode(false);
                return false;
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestures.onTouchEvent(event);
                return false;
            }
        });
        final ViewGroup widgets = mapView.getWidgets();
        widgets.findViewById(R.id.map_location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgets.isEnabled()) {
                    locate();
                }
            }
        });
        // The layers are set on the map settings screen.
        widgets.findViewById(R.id.map_layers_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (widgets.isEnabled()) {
                    startActivity(new Intent(MapActivity.this, SettingMapActivity.class));
                }
            }
        });
        popupArea = new LinearLayout(this);
        popupArea.setOrientation(LinearLayout.VERTICAL);
        mapPopupHolder = new FrameLayout(this);
        popupArea.addView(mapPopupHolder);

        onMapCreated();
        mapHelper = createMapHelper();
        setupLayers();
        onMapInit();
        onMapViewReady();
        onMapReady();
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                mapView.removeOnLayoutChangeListener(this);
                onLayoutReady();
                onMapLayoutReady();
                onMapLoaded();
            }
        });
    }

    /**
     * The screen's layout is laid over the map, with the map's buttons over both; the popups sit
     * under the map.
     */
    @Override
    public void setContentView(int layoutResID) {
        FrameLayout mapFrame = new FrameLayout(this);
        mapFrame.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        getLayoutInflater().inflate(layoutResID, mapFrame, true);
        mapFrame.addView(mapView.getWidgets(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mapFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(popupArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        resumed = true;
        if (locationEnabled) {
            handler.post(locationUpdate);
        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        resumed = false;
        handler.removeCallbacks(locationUpdate);
        super.onPause();
    }

    // Back from another screen: its changes may touch what this one shows.
    @Override
    protected void onRestart() {
        super.onRestart();
        onRefreshData();
    }

    public CommonMapView getMapView() {
        return mapView;
    }

    public CommonMapView.Controller getMapController() {
        return mapView.getController();
    }

    public MapSettings getMapSettings() {
        return mapSettings;
    }

    // the map's buttons and labels
    public ViewGroup getMapWidgets() {
        return mapView.getWidgets();
    }

    public void refreshMapView() {
        mapView.refresh();
    }

    /* ********************************* 子类可覆盖的步骤 ********************************* */

    // The screen's map helper, by default the one createMapHelper made.
    protected MapHelper getMapHelper() {
        return mapHelper;
    }

    protected MapHelper createMapHelper() {
        return null;
    }

    protected void setupLayers() {
    }

    protected void onMapCreated() {
    }

    protected void onMapInit() {
    }

    protected void onMapViewReady() {
    }

    protected void onMapReady() {
    }

    protected void onLayoutReady() {
    }

    protected void onMapLayoutReady() {
    }

    public void onMapLoaded() {
    }

    // The map's centre, scale or direction changed.
    public void onMapStateChanged() {
    }

    // The map was drawn again as it was.
    public void onMapUpdate() {
    }

    public void onRefreshData() {
    }

    // What showed a deleted item closes.
    public void resetAfterDelete() {
        closePopup();
    }

    /* ************************************ 泡泡与弹出条 ************************************ */

    public void showPopup(MapPopup mapPopup) {
        mapPopupHolder.removeAllViews();
        mapPopupHolder.addView(mapPopup);
    }

    public void closePopup() {
        mapPopupHolder.removeAllViews();
    }

    // The bar shows one item at a time between a previous and a next button.
    public void initPopupBar() {
        if (popupBar != null) {
            return;
        }
        popupBar = new LinearLayout(this);
        popupBar.setOrientation(LinearLayout.HORIZONTAL);
        popupBar.setBackgroundColor(getResources().getColor(R.color.panel_color));
        popupBar.setVisibility(View.GONE);
        previousButton = new Button(this);
        previousButton.setText(R.string.map_popup_previous);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePopup(-1);
            }
        });
        nextButton = new Button(this);
        nextButton.setText(R.string.map_popup_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePopup(1);
            }
        });
        popupItemHolder = new FrameLayout(this);
        popupBar.setGravity(Gravity.CENTER_VERTICAL);
        popupBar.addView(previousButton);
        popupBar.addView(popupItemHolder, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        popupBar.addView(nextButton);
        popupArea.addView(popupBar);
    }

    // The bar shows the adapter's item at the position; the adapter hears of later moves.
    public void setPopupAdapter(PopupAdapter<?> adapter, int position) {
        initPopupBar();
        popupAdapter = adapter;
        showPopupItem(position);
    }

    public void showPopup(PopupAdapter<?> adapter, int position) {
        setPopupAdapter(adapter, position);
        showPopupBar();
    }

    public void showPopupBar() {
        initPopupBar();
        popupBar.setVisibility(View.VISIBLE);
    }

    public void hidePopup() {
        if (popupBar != null) {
            popupBar.setVisibility(View.GONE);
        }
    }

    private void showPopupItem(int position) {
        popupPosition = position;
        popupItemHolder.removeAllViews();
        popupItemHolder.addView(popupAdapter.createItemView(position));
        // A screen that loads pages goes on past either end.
        boolean pages = this instanceof ILoadingPopupActivity;
        previousButton.setEnabled(pages || position > 0);
        nextButton.setEnabled(pages || position < popupAdapter.getCount() - 1);
    }

    private void movePopup(int step) {
        int position = popupPosition + step;
        if (position < 0) {
            if (this instanceof ILoadingPopupActivity) {
                ((ILoadingPopupActivity) this).loadPreviousPage();
            }
        } else if (position >= popupAdapter.getCount()) {
            if (this instanceof ILoadingPopupActivity) {
                ((ILoadingPopupActivity) this).loadNextPage();
            }
        } else {
            showPopupItem(position);
            popupAdapter.onItemSelected(position);
        }
    }

    /* ************************************ 地图上的按钮 ************************************ */

    // all the map's buttons and labels
    public void setControlsVisible(boolean visible) {
        mapView.getWidgets().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLocationButtonVisible(boolean visible) {
        mapView.getWidgets().findViewById(R.id.map_location_btn).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setToolbarVisible(boolean visible) {
        mapView.getWidgets().findViewById(R.id.map_toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Raises the map's buttons above something of the screen's at the bottom, in dp.
    public void setBottomOffset(int offset) {
        mapView.getWidgets().setPadding(0, 0, 0, (int) (offset * getResources().getDisplayMetrics().density));
    }

    // Hides the map's shared layers (e-eye, gas stations and the like), or shows them again; the
    // screen's own overlays stay.
    public void setMapLayerVisible(boolean visible) {
        mapView.layersVisible = visible;
        mapView.refresh();
    }

    /* ************************************** 当前位置 ************************************** */

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
        handler.removeCallbacks(locationUpdate);
        if (enabled && resumed) {
            handler.post(locationUpdate);
        }
        marks.update();
    }

    // While following, the map keeps the location at its centre.
    public void setFollowMode(boolean follow) {
        followMode = follow;
        if (follow && location != null) {
            mapView.setCenter(location);
        }
    }

    // Shows the map where the screen put it, or following the location.
    public void showMap(boolean follow) {
        mapView.setVisibility(View.VISIBLE);
        setFollowMode(follow);
        mapView.refresh();
    }

    private void showLocation() {
        LocationInt fix = LocationManager.getInstance().getLastLocation();
        if (fix == null) {
            return;
        }
        GeoPoint point = new GeoPoint(fix.latitudeRaw, fix.longitudeRaw);
        if (location == null || location.latitude != point.latitude || location.longitude != point.longitude
                || locationBearing != fix.bearing) {
            location = point;
            locationBearing = fix.bearing;
            marks.update();
            if (followMode) {
                mapView.setCenter(location);
            }
        }
    }

    // The location button: the map centres on the location and follows it.
    private void locate() {
        showLocation();
        if (location == null) {
            Toast.makeText(this, R.string.map_no_location, Toast.LENGTH_SHORT).show();
        } else {
            setFollowMode(true);
        }
    }

    /* ************************************** 地图选点 ************************************** */

    // On, the position selected (by default the map's centre) is confirmed by confirmSelection.
    public void setSelectPositionEnabled(boolean enabled) {
        selectPositionEnabled = enabled;
        selectedPosition = null;
        marks.update();
    }

    // The map as the screen shows it now, for turning screen points into geo points and back.
    private DrawParams screenParams() {
        DrawParams params = new DrawParams();
        params.set(mapView.status.center, mapView.status.level, mapView.status.rotation, mapView.status.zoom,
                mapView.getWidth(), mapView.getHeight());
        return params;
    }

    // The overlays drawn last, over the others, hear of a tap first.
    private boolean tapOverlays(float x, float y) {
        DrawParams params = screenParams();
        List<Overlay> overlays = new ArrayList<Overlay>(mapView.getOverlays());
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(params, x, y)) {
                return true;
            }
        }
        return false;
    }

    private void selectPosition(float x, float y) {
        if (selectPositionEnabled && mapSettings.tapSelectEnabled) {
            selectedPosition = screenParams().screenToGeo(x, y);
            marks.update();
            if (getMapHelper() != null) {
                getMapHelper().onPositionSelected(selectedPosition);
            }
        }
    }

    // A screen selecting a position hears of it.
    public void confirmSelection() {
        if (selectPositionEnabled && this instanceof ISelectPositionPopupActivity) {
            GeoPoint position = selectedPosition != null ? selectedPosition : new GeoPoint(mapView.status.center);
            ((ISelectPositionPopupActivity) this).onPositionSelected(selectedPositionAdapter, position);
        }
    }
}
