package com.uu.uunavi.ui.helper;

import android.widget.Toast;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.SearchModule;
import com.uu.search.poi.PoiSearchListener;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.search.poi.bean.PoiSearchResult;
import com.uu.uunavi.R;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.SearchResultHelper.SaveRadiusSearchResult;
import com.uu.uunavi.ui.helper.popup.PopupHelper;
import com.uu.uunavi.ui.helper.popup.PopupHelper.PopupAdapterStyle;

/**
 * 搜索结果地图的助手：一页结果（每页 15 个）画在地图上逐个翻看；周边搜索翻过末项时取下一页，已取过的
 * 页从 SaveRadiusSearchResult 读
 */
public class SearchAroundResultMapHelper extends MapHelper {

    public int sourceType;
    public int position;
    public int pageIndex;
    public boolean isShowMap;
    // 3 nearby, 5 along a route, 4 the places suggested while typing
    public int searchType;
    public String cityName;
    public String searchKeyword;
    public boolean isDataEnd;
    // no page after the last one fetched
    public boolean isEndPage;
    public GeoPoint centerPoint;
    public String address;
    public boolean isShowSearchCentrePoi;
    public int calcType;
    public int selectedBusRouteIndex;
    public int selectWalkDetailIndex;
    public int fromWhere;
    public String phoneNumber;
    public final PopupHelper popupHelper;

    public SearchAroundResultMapHelper(MapActivity activity) {
        super(activity);
        popupHelper = new PopupHelper(activity);
    }

    public void showToast(int id) {
        Toast.makeText(mapActivity, id, Toast.LENGTH_SHORT).show();
    }

    // The first page shown, at the position.
    public void showResult(PoiNormalResult result) {
        PopupAdapterStyle style;
        if (isEndPage) {
            style = pageIndex > 1 ? PopupAdapterStyle.BACKWARD_LOADING : PopupAdapterStyle.NO_LOADING;
        } else {
            style = pageIndex > 1 ? PopupAdapterStyle.BOTH_LOADING : PopupAdapterStyle.FORWARD_LOADING;
        }
        popupHelper.setPoiList(result.getPoiList(), position, style);
    }

    // The page after this one: kept, or fetched around the centre.
    public void loadNextPage() {
        final int next = pageIndex + 1;
        PoiNormalResult kept = SaveRadiusSearchResult.getRadiusResult(next, searchKeyword);
        if (kept != null && searchType == 3) {
            showPage(next, kept);
        } else if (!popupHelper.canLoadNext() || searchType != 3) {
            showToast(R.string.search_result_last_page);
        } else {
            showProgressDialog(mapActivity, null, mapActivity.getString(R.string.search_around_searching), false, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SearchModule.search(SearchResultHelper.require(searchKeyword, centerPoint, next, SearchResultHelper.PAGE_SIZE),
                            new PoiSearchListener() {
                                @Override
                                public void onSearchFinished(final int requestId, final PoiSearchResult result) {
                                    mapActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            PoiNormalResult page = (PoiNormalResult) result;
                                            if (requestId != 0 || page == null) {
                                                showToast(R.string.net_error);
                                            } else if (page.getPoiList() == null || page.getPoiList().isEmpty()) {
                                                isEndPage = true;
                                                showToast(R.string.search_result_last_page);
                                            } else {
                                                SaveRadiusSearchResult.saveRadiusResult(next, searchKeyword, page);
                                                showPage(next, page);
                                            }
                                        }
                                    });
                                }
                            });
                }
            }).start();
        }
    }

    private void showPage(int page, PoiNormalResult result) {
        pageIndex = page;
        if (result.getPoiList().size() < SearchResultHelper.PAGE_SIZE) {
            isEndPage = true;
        }
        position = 0;
        boolean more = SaveRadiusSearchResult.getRadiusResult(page + 1, searchKeyword) != null || !isEndPage;
        popupHelper.setPoiList(result.getPoiList(), 0, more ? PopupAdapterStyle.BOTH_LOADING : PopupAdapterStyle.BACKWARD_LOADING);
    }
}
