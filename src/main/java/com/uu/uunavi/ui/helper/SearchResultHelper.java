package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.SearchModule;
import com.uu.search.poi.CategoryRadiusAreaRequire;
import com.uu.search.poi.PoiSearchListener;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.search.poi.bean.PoiSearchResult;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.ui.DetailActivity;
import com.uu.uunavi.ui.ParkDetailActivity;
import com.uu.uunavi.ui.SearchAroundResultActivity;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.view.ViewModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果的保存：周边搜索各页与推荐结果、附近停车场的结果，供结果列表和地图界面翻看
 */
public class SearchResultHelper {

    // a page of results on the list and on the map
    public static final int PAGE_SIZE = 15;
    // metres around the centre a nearby search looks
    public static final int SEARCH_RADIUS = 5000;

    /**
     * 搜索结束：messageId 为 0 时已打开结果列表（或搜索已取消），否则为要告诉用户的话（字符串资源）
     */
    public interface SearchEndListener {
        void onSearchEnd(int messageId);
    }

    // A page of the places the keyword (one or more comma-separated categories or names) finds around the centre.
    public static CategoryRadiusAreaRequire require(String keyword, GeoPoint center, int pageIndex, int pageSize) {
        CategoryRadiusAreaRequire require = new CategoryRadiusAreaRequire();
        require.setCategory(keyword);
        require.setRadius(SEARCH_RADIUS);
        require.setPageIndex(pageIndex);
        require.setPageSize(pageSize);
        require.setCenter(center);
        return require;
    }

    /**
     * Searches the keyword around the centre while a cancellable wait shows; the first page found is
     * kept in SaveRadiusSearchResult and opens the result list, titled by the name.
     */
    public static void searchAround(final Activity activity, final String keyword, final String name,
            final GeoPoint center, final String address, final SearchEndListener listener) {
        final CategoryRadiusAreaRequire require = require(keyword, center, 1, PAGE_SIZE);
        BaseHelper.showProgressDialog(activity, null, activity.getString(R.string.search_around_searching), true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        require.cancel();
                        listener.onSearchEnd(0);
                    }
                });
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchModule.search(require, new PoiSearchListener() {
                    @Override
                    public void onSearchFinished(final int requestId, final PoiSearchResult result) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseHelper.dismissProgressDialog();
                                PoiNormalResult found = (PoiNormalResult) result;
                                if (requestId != 0 || found == null) {
                                    listener.onSearchEnd(R.string.net_error);
                                } else if (found.getPoiList() == null || found.getPoiList().isEmpty()) {
                                    listener.onSearchEnd(R.string.search_around_no_result);
                                } else {
                                    SaveRadiusSearchResult.saveRadiusResult(1, keyword, found);
                                    Intent intent = new Intent(activity, SearchAroundResultActivity.class);
                                    intent.putExtra("searchKeyword", keyword);
                                    intent.putExtra("searchContent", String.format(activity.getString(R.string.search_name_keyword), name));
                                    intent.putExtra("pageIndex", 1);
                                    intent.putExtra("lat", center.latitude);
                                    intent.putExtra("lon", center.longitude);
                                    intent.putExtra("address", address);
                                    intent.putExtra("fromWhere", activity.getIntent().getIntExtra("fromWhere", 0));
                                    activity.startActivity(intent);
                                    listener.onSearchEnd(0);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    // The current location; before the first fix, the centre of the main map.
    public static GeoPoint myPosition() {
        LocationInt fix = LocationManager.getInstance().getLastLocation();
        if (fix != null) {
            return new GeoPoint(fix.latitudeRaw, fix.longitudeRaw);
        }
        Activity main = ViewModule.getInstance().getMainActivity();
        if (main instanceof MapActivity) {
            return new GeoPoint(((MapActivity) main).getMapView().status.center);
        }
        return new GeoPoint(0, 0);
    }

    // The detail screen of a place found; a car park's shows its pictures, prices and vacancy.
    public static void openDetail(Activity activity, PoiInfo poi) {
        Intent intent = new Intent(activity, poi.isParkingLot() ? ParkDetailActivity.class : DetailActivity.class);
        intent.putExtra("park_info", poi.getParkInfo());
        intent.putExtra("type", poi.getType());
        intent.putExtra("name", poi.getName());
        intent.putExtra("address", poi.getAddress());
        intent.putExtra("lat", poi.getLatitude());
        intent.putExtra("lon", poi.getLongitude());
        if (poi.getPhoneNumbers() != null && !poi.getPhoneNumbers().isEmpty()) {
            intent.putExtra("phone_number", TextUtils.join(";", poi.getPhoneNumbers()));
        }
        intent.putExtra("fromWhere", activity.getIntent().getIntExtra("fromWhere", 0));
        activity.startActivity(intent);
    }

    /**
     * 周边搜索（一个关键词的各页）、沿途搜索与推荐结果；radius/line 的页码与位置是地图界面返回时所在之处
     */
    public static class SaveRadiusSearchResult {

        public static int radiusPageIndex;
        public static int radiusPosition;
        public static int linePageIndex;
        public static int linePosition;

        private static String radiusKeyword;
        private static final Map<Integer, PoiNormalResult> radiusPages = new HashMap<Integer, PoiNormalResult>();
        private static PoiNormalResult recommendResult;

        // A page of another keyword's search replaces the pages kept.
        public static synchronized void saveRadiusResult(int pageIndex, String keyword, PoiNormalResult result) {
            if (radiusKeyword == null || !radiusKeyword.equals(keyword)) {
                radiusPages.clear();
                radiusKeyword = keyword;
                radiusPageIndex = pageIndex;
                radiusPosition = 0;
            }
            radiusPages.put(pageIndex, result);
        }

        // The page kept of the keyword's search, null when none is.
        public static synchronized PoiNormalResult getRadiusResult(int pageIndex, String keyword) {
            return keyword != null && keyword.equals(radiusKeyword) ? radiusPages.get(pageIndex) : null;
        }

        // Searches along a route are not made here, so none is kept.
        public static PoiNormalResult getLineResult(int pageIndex, String keyword) {
            return null;
        }

        public static synchronized void saveRecommendResult(PoiNormalResult result) {
            recommendResult = result;
        }

        public static synchronized PoiNormalResult getRecommendResult() {
            return recommendResult;
        }
    }

    /**
     * 附近停车场的结果，横竖屏的停车场面板共用
     */
    public static class SaveParkResultResult {

        private static PoiNormalResult result;

        public static synchronized void setResult(PoiNormalResult parks) {
            result = parks;
        }

        public static synchronized PoiNormalResult getResult() {
            return result;
        }

        public static synchronized void clear() {
            result = null;
        }
    }
}
