package com.uu.uunavi.ui.preferences;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.RouteEntranceActivity;
import com.uu.uunavi.ui.adapter.ParkingNearbyAdapter;
import com.uu.uunavi.ui.helper.SearchResultHelper;
import com.uu.uunavi.ui.widget.ShakeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的停车场：SearchResultHelper.SaveParkResultResult 中的停车场，每行距离、价格与空位；点一行看
 * 停车场详情，点“到这去”算到那里的路线。参数 position 为选中的一行。
 */
public class ParkingNearByFragment extends Fragment {

    /**
     * 一行的“到这去”：按钮的 tag 是行的位置
     */
    public class GuideClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PoiInfo poi = poiList.get((Integer) v.getTag());
            Intent intent = new Intent(getActivity(), RouteEntranceActivity.class);
            intent.putExtra("endLat", poi.getLatitude());
            intent.putExtra("endLon", poi.getLongitude());
            intent.putExtra("endName", poi.getName());
            intent.putExtra("endAddress", poi.getAddress());
            startActivity(intent);
        }
    }

    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShakeListView listView = (ShakeListView) inflater.inflate(R.layout.fragment_parking_nearby, container, false);
        PoiNormalResult parks = SearchResultHelper.SaveParkResultResult.getResult();
        if (parks != null && parks.getPoiList() != null) {
            poiList = parks.getPoiList();
        }
        listView.setAdapter(new ParkingNearbyAdapter(getActivity(), new GuideClickListener(), poiList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResultHelper.openDetail(getActivity(), poiList.get(position));
            }
        });
        if (getArguments() != null) {
            listView.selectItem(getArguments().getInt("position"));
        }
        return listView;
    }
}
