package com.uu.uunavi.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;
import com.uu.uunavi.ui.RouteCommonUsePlaceActivity;
import com.uu.uunavi.ui.vo.route.RouteCommonUsePlaceVO;

import java.util.List;

/**
 * 常用地点设置：当前账号的常用地点（至多十个），改名、删除后同步到云端；界面打开时同步一次，
 * 云端的地点到了刷新列表。
 */
public class RouteCommonUsePlaceHelper extends BaseHelper {

    private static final int MAX_PLACES = 10;

    private final RouteCommonUsePlaceActivity activity;
    private RouteCommonUsePlaceVO commonUsePlaceVO;

    public RouteCommonUsePlaceHelper(RouteCommonUsePlaceActivity activity) {
        this.activity = activity;
    }

    // The route's start and end the screen was opened with, handed on to the place picker.
    public void initData() {
        Intent intent = activity.getIntent();
        commonUsePlaceVO = new RouteCommonUsePlaceVO(intent.getStringExtra("startName"), intent.getIntExtra("startLat", 0),
                intent.getIntExtra("startLon", 0), intent.getStringExtra("endName"), intent.getIntExtra("endLat", 0),
                intent.getIntExtra("endLon", 0));
    }

    // Syncs once; the list shows what the cloud holds when the sync ends.
    public void afterViewsCreated() {
        CloudDataSynServer.getInstance().addSyncListener(new CloudDataSynServer.SyncListener() {
            @Override
            public void onSyncFinished() {
                CloudDataSynServer.getInstance().removeSyncListener(this);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.initAppIfNeeded();
                    }
                });
            }
        });
        CloudDataSynServer.getInstance().startSync();
    }

    public List<NaviPlace> getPlaces() {
        return NaviCommonPlaceManager.getInstance().getPlaces();
    }

    public boolean canAddPlace() {
        return getPlaces().size() < MAX_PLACES;
    }

    public RouteCommonUsePlaceVO getCommonUsePlaceVO() {
        return commonUsePlaceVO;
    }

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean removePlace(NaviPlace place) {
        boolean removed = NaviCommonPlaceManager.getInstance().deletePlace(place.getType(), place.getId());
        if (removed) {
            CloudDataSynServer.getInstance().startSync();
        }
        return removed;
    }

    public static boolean updatePlace(NaviPlace place) {
        boolean updated = NaviCommonPlaceManager.getInstance().updatePlace(place);
        if (updated) {
            CloudDataSynServer.getInstance().startSync();
        }
        return updated;
    }

    // the text typed, trimmed
    public static String getInputText(EditText editText) {
        return editText.getText().toString().trim();
    }
}
