package com.uu.uunavi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.SearchModule;
import com.uu.search.poi.CategoryRadiusAreaRequire;
import com.uu.search.poi.PoiSearchListener;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.search.poi.bean.PoiSearchResult;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;
import com.uu.uunavi.ui.adapter.SimpleModeAdapter;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;
import com.uu.view.GLView;
import com.uu.view.ViewModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 选地点：按关键字搜索当前位置周围的地点，点一个选定。从常用地点设置打开时（parentSourceType 12）
 * 选定的地点添加为常用地点（parentAction 0，类型 placeType），或作为第 parentDataIndex 个常用地点的
 * 新位置（parentAction 1），并同步；从别处打开时把地点（name、address、lat、lon）交回。
 */
public class RouteSelectPoiActivity extends BaseActivity {

    // where the places are searched, metres around the position
    private static final int SEARCH_RADIUS = 50000;
    private static final int PAGE_SIZE = 20;
    private static final int SOURCE_COMMON_PLACE = 12;

    private EditText keywordInput;
    private TextView statusText;
    private SimpleModeAdapter adapter;
    private final ArrayList<ListRowVO> rows = new ArrayList<ListRowVO>();
    private final List<PoiInfo> pois = new ArrayList<PoiInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_select_poi);
        ((TextView) findViewById(R.id.common_title_name)).setText(R.string.route_select_poi_title);
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keywordInput = (EditText) findViewById(R.id.route_select_poi_keyword);
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.route_select_poi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        statusText = (TextView) findViewById(R.id.route_select_poi_status);
        ListView listView = (ListView) findViewById(R.id.route_select_poi_list);
        adapter = new SimpleModeAdapter(this, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(pois.get(position));
            }
        });
    }

    // Where to search around: the last fix, else the main map's centre, else the map's first centre.
    private static GeoPoint position() {
        LocationInt fix = LocationManager.getInstance().getLastLocation();
        if (fix != null) {
            return new GeoPoint(fix.latitudeRaw, fix.longitudeRaw);
        }
        if (ViewModule.getInstance().getMainActivity() instanceof MapActivity) {
            return new GeoPoint(((MapActivity) ViewModule.getInstance().getMainActivity()).getMapView().status.center);
        }
        return new GeoPoint(new GLView.MapStatus().center);
    }

    private void search() {
        String keyword = keywordInput.getText().toString().trim();
        if (keyword.length() == 0) {
            Toast.makeText(this, R.string.route_select_poi_empty_keyword, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard();
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.pleawse_wait);
        final CategoryRadiusAreaRequire require = new CategoryRadiusAreaRequire();
        require.setCategory(keyword);
        require.setRadius(SEARCH_RADIUS);
        require.setPageSize(PAGE_SIZE);
        require.setCenter(position());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchModule.search(require, new PoiSearchListener() {
                    @Override
                    public void onSearchFinished(final int requestId, final PoiSearchResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show(requestId == 0 ? ((PoiNormalResult) result).getPoiList() : null);
                            }
                        });
                    }
                });
            }
        }, "select poi").start();
    }

    // The places found; null when the search failed.
    private void show(List<PoiInfo> found) {
        pois.clear();
        rows.clear();
        if (found != null) {
            pois.addAll(found);
        }
        for (PoiInfo poi : pois) {
            ListRowVO row = new ListRowVO();
            row.layoutId = R.layout.collection_two_line_row;
            row.contents.add(text(R.id.collection_row_title, poi.getName()));
            row.contents.add(text(R.id.collection_row_detail, poi.getAddress()));
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        statusText.setVisibility(pois.isEmpty() ? View.VISIBLE : View.GONE);
        statusText.setText(found == null ? R.string.route_select_poi_failed : R.string.route_select_poi_none);
    }

    private static TextRowContentVO text(int viewId, String text) {
        TextRowContentVO content = new TextRowContentVO();
        content.viewId = viewId;
        content.text = text;
        return content;
    }

    private void select(PoiInfo poi) {
        Intent intent = getIntent();
        if (intent.getIntExtra("parentSourceType", 0) != SOURCE_COMMON_PLACE) {
            setResult(RESULT_OK, new Intent().putExtra("name", poi.getName()).putExtra("address", poi.getAddress())
                    .putExtra("lat", poi.getLatitude()).putExtra("lon", poi.getLongitude()));
            finish();
            return;
        }
        NaviCommonPlaceManager manager = NaviCommonPlaceManager.getInstance();
        boolean saved;
        if (intent.getIntExtra("parentAction", 0) == 1) {
            List<NaviPlace> places = manager.getPlaces();
            int index = intent.getIntExtra("parentDataIndex", -1);
            saved = index >= 0 && index < places.size()
                    && manager.relocatePlace(places.get(index), poi.getAddress(), poi.getLatitude(), poi.getLongitude());
        } else {
            saved = manager.addPlace(intent.getIntExtra("placeType", NaviCommonPlaceManager.placeType), poi.getName(),
                    poi.getAddress(), poi.getLatitude(), poi.getLongitude());
        }
        if (!saved) {
            Toast.makeText(this, R.string.route_select_poi_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        CloudDataSynServer.getInstance().startSync();
        finish();
    }
}
