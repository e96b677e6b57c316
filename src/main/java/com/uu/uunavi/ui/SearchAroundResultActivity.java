package com.uu.uunavi.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.uu.search.poi.bean.ParkInfo;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.adapter.ShakeAdapter;
import com.uu.uunavi.ui.adapter.base.ImageViewContent;
import com.uu.uunavi.ui.adapter.base.SimpleContent;
import com.uu.uunavi.ui.adapter.base.TextViewContent;
import com.uu.uunavi.ui.base.BaseActivity;
import com.uu.uunavi.ui.helper.SearchResultHelper;
import com.uu.uunavi.ui.helper.SearchResultHelper.SaveRadiusSearchResult;
import com.uu.uunavi.ui.preferences.ParkingNearByFragment;
import com.uu.uunavi.ui.widget.ShakeListView;
import com.uu.uunavi.util.DistanceUtil;
import com.uu.uunavi.util.PoiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边搜索的结果列表：SaveRadiusSearchResult 中关键词的一页，点一个看详情，停车场由 ParkingNearByFragment
 * 列出；标题右边的地图按钮在地图上
 * 逐个翻看，从地图返回时列表到地图所在的页与结果
 */
public class SearchAroundResultActivity extends BaseActivity {

    private String keyword;
    private int pageIndex;
    private ShakeListView listView;
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_around_result_layout);
        keyword = getIntent().getStringExtra("searchKeyword");
        pageIndex = getIntent().getIntExtra("pageIndex", 1);
        ((TextView) findViewById(R.id.common_title_name)).setText(getIntent().getStringExtra("searchContent"));
        findViewById(R.id.common_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton mapButton = (ImageButton) findViewById(R.id.common_title_right_btn);
        mapButton.setImageResource(R.drawable.title_map_normal);
        mapButton.setVisibility(View.VISIBLE);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap(Math.max(0, listView.getFirstVisiblePosition()));
            }
        });
        listView = (ShakeListView) findViewById(R.id.search_result_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResultHelper.openDetail(SearchAroundResultActivity.this, poiList.get(position));
            }
        });
        showPage(0);
    }

    // Back from the map: the page and result it was at.
    @Override
    protected void onRestart() {
        super.onRestart();
        if (SaveRadiusSearchResult.getRadiusResult(SaveRadiusSearchResult.radiusPageIndex, keyword) != null) {
            pageIndex = SaveRadiusSearchResult.radiusPageIndex;
            showPage(SaveRadiusSearchResult.radiusPosition);
        }
    }

    private void showPage(int position) {
        PoiNormalResult result = SaveRadiusSearchResult.getRadiusResult(pageIndex, keyword);
        if (result == null || result.getPoiList() == null) {
            finish();
            return;
        }
        poiList = result.getPoiList();
        if (isCarParks(poiList)) {
            // car parks are listed with their price, vacancy and the way there
            SearchResultHelper.SaveParkResultResult.setResult(result);
            Bundle arguments = new Bundle();
            arguments.putInt("position", position);
            Fragment parks = new ParkingNearByFragment();
            parks.setArguments(arguments);
            listView.setVisibility(View.GONE);
            getFragmentManager().beginTransaction().replace(R.id.search_result_content, parks).commit();
            return;
        }
        Fragment shown = getFragmentManager().findFragmentById(R.id.search_result_content);
        if (shown != null) {
            getFragmentManager().beginTransaction().remove(shown).commit();
        }
        listView.setVisibility(View.VISIBLE);
        int first = (pageIndex - 1) * SearchResultHelper.PAGE_SIZE;
        List<SimpleContent> rows = new ArrayList<SimpleContent>();
        for (int i = 0; i < poiList.size(); i++) {
            rows.add(row(first + i + 1, poiList.get(i)));
        }
        ShakeAdapter adapter = new ShakeAdapter(this, R.layout.search_name_result_row);
        adapter.setContents(rows);
        listView.setAdapter(adapter);
        listView.selectItem(position);
    }

    private static boolean isCarParks(List<PoiInfo> poiList) {
        for (PoiInfo poi : poiList) {
            if (!poi.isParkingLot()) {
                return false;
            }
        }
        return true;
    }

    // The place numbered, its distance, and for a car park its price and vacancy in place of the address.
    private static SimpleContent row(int number, PoiInfo poi) {
        SimpleContent row = new SimpleContent();
        row.addContent(new TextViewContent(R.id.nameSearchResultName, number + "." + poi.getName()));
        row.addContent(new TextViewContent(R.id.nameSearchResultDist, DistanceUtil.formatDistance(poi.getDistance())));
        ImageViewContent parkIcon = new ImageViewContent(R.id.search_rslt_park_icon);
        parkIcon.setVisibility(poi.isParkingLot() ? View.VISIBLE : View.GONE);
        row.addContent(parkIcon);
        ImageViewContent freeIcon = new ImageViewContent(R.id.search_rslt_free_icon);
        freeIcon.setVisibility(PoiUtil.isFreePark(poi) ? View.VISIBLE : View.GONE);
        row.addContent(freeIcon);
        ParkInfo park = poi.getParkInfo();
        TextViewContent price = new TextViewContent(R.id.nameSearchResultPrice, park == null ? "" : park.getPrice());
        price.setVisibility(park == null || TextUtils.isEmpty(park.getPrice()) ? View.GONE : View.VISIBLE);
        row.addContent(price);
        String vacancy = park == null || park.getParkingState() == null ? null
                : PoiUtil.getSpaceStatusText(park.getParkingState().getSpaceStatus());
        ImageViewContent speaker = new ImageViewContent(R.id.search_result_loudsoeaker);
        speaker.setVisibility(vacancy == null || PoiUtil.SPACE_UNKNOWN.equals(vacancy) ? View.GONE : View.VISIBLE);
        row.addContent(speaker);
        row.addContent(new TextViewContent(R.id.nameSearchResultAddress, vacancy == null ? poi.getAddress() : vacancy));
        return row;
    }

    private void openMap(int position) {
        Intent intent = new Intent(this, SearchAroundResultMapActivity.class);
        intent.putExtra("searchType", 3);
        intent.putExtra("searchKeyword", keyword);
        intent.putExtra("pageIndex", pageIndex);
        intent.putExtra("position", position);
        intent.putExtra("searchContent", getIntent().getStringExtra("searchContent"));
        intent.putExtra("lat", getIntent().getIntExtra("lat", 0));
        intent.putExtra("lon", getIntent().getIntExtra("lon", 0));
        intent.putExtra("address", getIntent().getStringExtra("address"));
        intent.putExtra("fromWhere", getIntent().getIntExtra("fromWhere", 0));
        startActivity(intent);
    }
}
