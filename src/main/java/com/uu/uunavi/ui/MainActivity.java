package com.uu.uunavi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.uu.guide.RouteGuideBusiness;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.MainBusiness;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.biz.route.history.HistoryRecord;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.preferences.MainParkFragment;
import com.uu.uunavi.ui.preferences.MainParkFragmentLand;
import com.uu.uunavi.ui.preferences.MapCenterLayout;
import com.uu.view.ViewModule;

import java.util.List;

/**
 * 主界面：地图，侧栏通往各功能界面，路线历史与附近停车场；启动后台业务，退出时关闭全部界面
 */
public class MainActivity extends MapActivity {

    // set before the other screens close to go back to this one
    private static volatile boolean backToMain;

    public View sideBar;
    public boolean sideBarHidden;
    private MainParkFragmentLand parkPanel;
    private MapCenterLayout mapCenter;
    private ListView historyList;
    private List<HistoryRecord> history;

    public static void prepareBackToMain() {
        backToMain = true;
    }

    @Override
    protected boolean shouldRegisterBackToMain() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModule.getInstance().setMainActivity(this);
        setContentView(R.layout.activity_main);
        sideBar = findViewById(R.id.main_side_bar);
        mapCenter = (MapCenterLayout) findViewById(R.id.main_map_center);
        mapCenter.setMapView(mapView);
        historyList = (ListView) findViewById(R.id.main_history_list);
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new DeleteDialog(MainActivity.this, history.get(position)).show();
                return true;
            }
        });
        findViewById(R.id.main_history_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyList.getVisibility() == View.VISIBLE) {
                    historyList.setVisibility(View.GONE);
                } else {
                    refreshList();
                    historyList.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.main_park_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showParkPanel();
            }
        });
        open(R.id.main_eeye_btn, EEyeActivity.class);
        open(R.id.main_my_uu_btn, MyUUActivity.class);
        open(R.id.main_nearby_btn, SearchAroundActivity.class);
        open(R.id.main_route_btn, RouteEntranceActivity.class);
        open(R.id.main_gps_btn, DiagnoseGpsActivity.class);
        open(R.id.main_designated_driving_btn, DesignatedDrivingActivity.class);
        findViewById(R.id.main_stop_guide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteGuideBusiness.stopGuide();
                v.setVisibility(View.GONE);
            }
        });
        MainBusiness.getInstance().startAfterSplash(this);
    }

    // The user's mark points and the route history's destinations, each while its switch is on.
    @Override
    protected void setupLayers() {
        MapLayerManager.getInstance().addLayer(this.getClass(), LayerType.MARK_POINT);
        MapLayerManager.getInstance().addLayer(this.getClass(), LayerType.HISTORY_DEST);
    }

    // The button opens a screen.
    private void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    // The car parks around the current position, in the panel for the screen's orientation; the
    // side bar, the map's other layers, its buttons and its input rest until the panel is cancelled.
    private void showParkPanel() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        parkPanel = landscape ? new MainParkFragmentLand() : new MainParkFragment();
        parkPanel.setOnCancelListener(landscape ? new MainActivityLandParkCancelListener(this)
                : new MainActivityParkCancelListener(this));
        Bundle arguments = new Bundle();
        arguments.putBoolean("park_need_request_data", true);
        parkPanel.setArguments(arguments);
        sideBarHidden = true;
        sideBar.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        setMapLayerVisible(false);
        getMapController().setEnabled(false);
        getMapWidgets().setVisibility(View.GONE);
        // the panel takes half the screen, the left in landscape and the lower in portrait
        View container = findViewById(R.id.main_park_container);
        View root = getWindow().getDecorView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.width = landscape ? root.getWidth() / 2 : FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = landscape ? FrameLayout.LayoutParams.MATCH_PARENT : root.getHeight() / 2;
        params.gravity = landscape ? Gravity.START : Gravity.BOTTOM;
        container.setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().replace(R.id.main_park_container, parkPanel).commit();
    }

    // The park panel closes.
    public final void resetParkState() {
        if (parkPanel != null) {
            getFragmentManager().beginTransaction().remove(parkPanel).commit();
            parkPanel = null;
        }
        findViewById(R.id.main_park_container).setVisibility(View.GONE);
        getMapWidgets().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from another screen: the mark points may have changed
        MapLayerManager.getInstance().refreshLayer(LayerType.MARK_POINT);
        if (backToMain) {
            backToMain = false;
            historyList.setVisibility(View.GONE);
            mapView.refresh();
        }
        // guidance, started on the route screen, is stopped here
        findViewById(R.id.main_stop_guide_btn).setVisibility(RouteGuideBusiness.isGuiding() ? View.VISIBLE : View.GONE);
    }

    // The map moved: how far and which way the current location is from its centre.
    @Override
    public void onMapStateChanged() {
        if (LocationManager.getInstance().getCurrentLocation() == null) {
            mapCenter.hide();
        } else {
            mapCenter.updateCenter();
            mapCenter.show();
        }
    }

    // Leaving the main screen quits the app: every screen closes.
    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent("com.uu.uunavi.action.EXIT_APP"));
    }

    @Override
    protected void onDestroy() {
        if (ViewModule.getInstance().getMainActivity() == this) {
            ViewModule.getInstance().setMainActivity(null);
        }
        super.onDestroy();
    }

    // The route history as last loaded, in the list and on the map.
    public final void refreshList() {
        MapLayerManager.getInstance().refreshLayer(LayerType.HISTORY_DEST);
        history = HistoryManager.getInstance().getRecords();
        String[] names = new String[history.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = history.get(i).getName();
        }
        historyList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * 删除路线历史：删除所选的目的地，或清空全部
     */
    public static class DeleteDialog extends Dialog {
        final Context context;
        final MainActivity mainActivity;

        DeleteDialog(final MainActivity activity, final HistoryRecord record) {
            super(activity);
            context = activity;
            mainActivity = activity;
            setTitle(record.getName());
            setContentView(R.layout.main_delete_dialog);
            findViewById(R.id.main_delete_one).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    new Thread() {
                        @Override
                        public void run() {
                            boolean deleted = HistoryManager.getInstance().delete(record);
                            mainActivity.runOnUiThread(deleted ? new MainDeleteSuccessRunnable(DeleteDialog.this)
                                    : new MainDeleteFailureRunnable(DeleteDialog.this));
                        }
                    }.start();
                }
            });
            findViewById(R.id.main_delete_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    new Thread() {
                        @Override
                        public void run() {
                            boolean cleared = HistoryManager.getInstance().clear();
                            mainActivity.runOnUiThread(cleared ? new MainDeleteSuccessRunnable2(DeleteDialog.this)
                                    : new MainDeleteFailureRunnable2(DeleteDialog.this));
                        }
                    }.start();
                }
            });
        }
    }
}
