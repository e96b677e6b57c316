package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.RouteGuideBusiness;
import com.uu.guide.bean.DriveAllRouteInfo;
import com.uu.guide.bean.DriveRouteCalcInfo;
import com.uu.guide.bean.RestRouteGuideProxy;
import com.uu.guide.business.route.DriveRouteStore;
import com.uu.guide.business.route.RouteGuideObserver;
import com.uu.guide.business.route.SimpleGuideProxy;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.biz.route.bus.BusRouteManager;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.biz.route.history.HistoryRecord;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.SearchResultHelper;
import com.uu.uunavi.util.DistanceUtil;

/**
 * 路线入口：起点（startLat/startLon/startName，没有时为当前位置）与终点（endLat/endLon/endName/endAddress），
 * 交给路线计算，算好后显示全程与用时，可看路线详情或开始导航；或查两点间的公交换乘方案。再从别的界面带着起点或终点
 * 回来时，只换那一端。
 */
public class RouteEntranceActivity extends BaseActivity {

    // the route mode the calculation fills
    private static final int ROUTE_MODE = 1;

    private GeoPoint start;
    private String startName;
    private GeoPoint end;
    private String endName;
    private String endAddress;
    private TextView startText;
    private TextView endText;
    private TextView resultText;
    private Button calcButton;
    private Button busButton;
    private View detailButton;
    private View startButton;

    private final RouteGuideObserver observer = new RouteGuideObserver() {
        @Override
        public void onGuideChanged(SimpleGuideProxy proxy) {
        }

        @Override
        public void onGuideRefresh() {
        }

        @Override
        public void onRouteCalculated(final boolean success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResult(success);
                }
            });
        }

        @Override
        public void onGuideIndexChanged(int index) {
        }

        @Override
        public void onArrived() {
        }

        @Override
        public void onRerouteStarted() {
        }

        @Override
        public void onRerouted(boolean success, boolean background) {
        }

        @Override
        public void onBackgroundCalculated(boolean success) {
        }

        @Override
        public void onRestRouteChanged(RestRouteGuideProxy restRoute) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_entrance_layout);
        ((TextView) findViewById(R.id.common_title_name)).setText(R.string.route_title);
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startText = (TextView) findViewById(R.id.route_start_text);
        endText = (TextView) findViewById(R.id.route_end_text);
        resultText = (TextView) findViewById(R.id.route_result_text);
        calcButton = (Button) findViewById(R.id.route_calc_btn);
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });
        busButton = (Button) findViewById(R.id.route_bus_btn);
        busButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusRouteManager.setStartAndEnd(start == null ? SearchResultHelper.myPosition() : start,
                        start == null ? getString(R.string.route_my_position) : startName, end, endName);
                startActivity(new Intent(RouteEntranceActivity.this, RouteBusAllRouteListActivity.class));
            }
        });
        detailButton = findViewById(R.id.route_detail_btn);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RouteEntranceActivity.this, RouteDriveDetailMapActivity.class));
            }
        });
        startButton = findViewById(R.id.route_start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGuide();
            }
        });
        RouteGuideBusiness.addRouteObserver(observer);
        readPoints(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readPoints(intent);
    }

    @Override
    protected void onDestroy() {
        RouteGuideBusiness.removeRouteObserver(observer);
        super.onDestroy();
    }

    // The start or the end the intent brings; the other stays.
    private void readPoints(Intent intent) {
        if (intent.hasExtra("startLat")) {
            start = new GeoPoint(intent.getIntExtra("startLat", 0), intent.getIntExtra("startLon", 0));
            startName = intent.getStringExtra("startName");
        }
        if (intent.hasExtra("endLat")) {
            end = new GeoPoint(intent.getIntExtra("endLat", 0), intent.getIntExtra("endLon", 0));
            endName = intent.getStringExtra("endName");
            endAddress = intent.getStringExtra("endAddress");
        }
        startText.setText(start == null ? getString(R.string.route_my_position) : startName);
        endText.setText(end == null ? getString(R.string.route_no_destination) : endName);
        calcButton.setEnabled(end != null);
        busButton.setEnabled(end != null);
        detailButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        resultText.setText("");
    }

    private void calculate() {
        DriveRouteCalcInfo info = new DriveRouteCalcInfo();
        info.setStart(start == null ? SearchResultHelper.myPosition() : start);
        info.setEnd(end);
        info.setRouteMode(ROUTE_MODE);
        resultText.setText(R.string.route_calculating);
        calcButton.setEnabled(false);
        RouteGuideBusiness.calcRoute(info);
    }

    private void showResult(boolean success) {
        calcButton.setEnabled(true);
        boolean calculated = success && DriveRouteStore.getInstance().hasRoute(ROUTE_MODE);
        detailButton.setVisibility(calculated ? View.VISIBLE : View.GONE);
        startButton.setVisibility(calculated ? View.VISIBLE : View.GONE);
        if (calculated) {
            DriveAllRouteInfo route = DriveRouteStore.getInstance().getRoute(ROUTE_MODE).getAllRouteInfo();
            resultText.setText(getString(R.string.route_result, DistanceUtil.formatDistance(route.getTotalDistance()),
                    Math.max(1, route.getTotalTime() / 60)));
        } else {
            resultText.setText(R.string.route_failed);
        }
    }

    // Guidance along the calculated route, fed by the fixes; the destination goes into the route
    // history and the main map shows.
    private void startGuide() {
        if (RouteGuideBusiness.startGuide(ROUTE_MODE)) {
            HistoryManager.getInstance().add(new HistoryRecord(endName, endAddress, end, System.currentTimeMillis()));
            MapLayerManager.getInstance().refreshLayer(LayerType.HISTORY_DEST);
            backToMain();
        }
    }
}
