/*
 * Shows parking lots near the current position as a numbered list and as numbered markers on the
 * host MapActivity's map. When the view is created it either starts a new search, if the
 * "park_need_request_data" argument is set and no result has arrived yet, or shows a result kept
 * in SearchResultHelper.SaveParkResultResult. requestParkData runs a category search on a worker
 * thread and returns to the UI thread to switch among the loading, error, no-result and list
 * views. showResults fills the list and showOnMap builds the overlay, and the two are linked so
 * that tapping a row focuses its marker and tapping a marker selects its row. The host activity
 * must be a MapActivity, because every map step casts to it.
 */
package com.uu.uunavi.ui.preferences;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.SearchModule;
import com.uu.search.poi.CategoryRadiusAreaRequire;
import com.uu.search.poi.PoiSearchListener;
import com.uu.search.poi.bean.ParkInfo;
import com.uu.search.poi.bean.PoiInfo;
import com.uu.search.poi.bean.PoiNormalResult;
import com.uu.search.poi.bean.PoiSearchResult;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.IconOverlayBO;
import com.uu.uunavi.biz.map.MapDisplayElementProxy;
import com.uu.uunavi.biz.map.overlay.NumberedOverlay;
import com.uu.uunavi.ui.ParkDetailActivity;
import com.uu.uunavi.ui.adapter.ShakeAdapter;
import com.uu.uunavi.ui.adapter.base.ContentOnClickListener;
import com.uu.uunavi.ui.adapter.base.ImageViewContent;
import com.uu.uunavi.ui.adapter.base.SimpleContent;
import com.uu.uunavi.ui.adapter.base.TextViewContent;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.helper.SearchResultHelper;
import com.uu.uunavi.ui.widget.CommonMapView;
import com.uu.uunavi.ui.widget.ShakeListView;
import com.uu.uunavi.util.DistanceUtil;
import com.uu.uunavi.util.PoiUtil;

import java.util.ArrayList;
import java.util.List;

public class MainParkFragmentLand extends Fragment {

    /**
     * Fired by the back button. The host must set it through setOnCancelListener before the button
     * can be clicked, since the click calls it without a null check.
     */
    public interface OnCancelListener {
        void onCancel();
    }

    private ShakeListView listView;
    /**
     * The overlay currently on the map. showOnMap replaces it, and onDestroy releases it and
     * removes it from the map.
     */
    private NumberedOverlay numberedOverlay;
    /**
     * The most recent search request, kept so that onDestroy can cancel a search that is still
     * running.
     */
    private CategoryRadiusAreaRequire searchRequire;
    private OnCancelListener cancelListener;
    /**
     * These three views and the list form the screen's visible states: loading, error with retry,
     * no result, and results.
     */
    View loadingLayout;
    View errorImage;
    View noResultImage;
    /**
     * Set after a search callback arrives while the fragment is still attached. Once it is true,
     * onCreateView neither reads the argument again nor searches again, and it falls back to the
     * saved result instead.
     */
    private boolean resultReceived;

    private boolean needRequestData;

    public final void setOnCancelListener(OnCancelListener l) {
        this.cancelListener = l;
    }

    private TextView titleName;

    /**
     * Attached to each row's detail button, with that row's PoiInfo passed as the first argument.
     * The fields are packed into extras for ParkDetailActivity. Phone numbers are joined with ";",
     * so ["a","b"] becomes "a;b", and the extra is left out when the list is null.
     */
    private ContentOnClickListener itemClickListener = new ContentOnClickListener() {

        @Override
        public final void onContentClick(Object... args) {
            PoiInfo poiInfo = (PoiInfo) args[0];

            Intent intent = new Intent();
            intent.setClass(getActivity(), ParkDetailActivity.class);
            intent.putExtra("lat", poiInfo.getLatitude());
            intent.putExtra("lon", poiInfo.getLongitude());
            intent.putExtra("address", poiInfo.getAddress());
            intent.putExtra("type", poiInfo.getType());
            intent.putExtra("origin", 3);
            intent.putExtra("name", poiInfo.getName());
            intent.putExtra("park_info",poiInfo.getParkInfo());
            if (poiInfo.getPhoneNumbers() != null) intent.putExtra("phone_number", TextUtils.join(";",poiInfo.getPhoneNumbers()));
            getActivity().startActivity(intent);
        }
    };
    /**
     * Cleared at the start of each search thread. showResults and showOnMap take their own list
     * parameter of the same name and do not read this field.
     */
    List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is read only while no result has been received, so a view rebuilt after a
        // search does not search again.
        if (this.getArguments() != null && !resultReceived) {
            needRequestData = this.getArguments().getBoolean("park_need_request_data");
        }
        View view = inflater.inflate(R.layout.fragment_main_park_land, container, false);
        View backBtn = view.findViewById(R.id.main_park_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelListener.onCancel();
            }
        });
        titleName = (TextView) view.findViewById(R.id.main_park_title_name);
        titleName.setText("搜索：停车场");
        listView = (ShakeListView) view.findViewById(R.id.main_park_list);
        // The list stays hidden until showResults makes it visible.
        listView.setVisibility(View.GONE);
        loadingLayout = view.findViewById(R.id.main_park_loading_layout);
        errorImage = view.findViewById(R.id.main_park_error_img);
        // The error image also works as the retry button and starts a new search.
        errorImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestParkData();
            }
        });
        noResultImage = view.findViewById(R.id.main_park_no_result_img);
        noResultImage.setVisibility(View.GONE);
        // A new search runs only when one was requested and none has come back. Otherwise the
        // saved result is shown, or the error image if the saved result is null or empty, so that
        // the user can retry.
        if (needRequestData && !resultReceived) {
            requestParkData();
        } else {
            PoiNormalResult normalResult = SearchResultHelper.SaveParkResultResult.getResult();
            if (normalResult != null && normalResult.getPoiList() != null && normalResult.getPoiList().size() > 0) {
                errorImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                showResults(normalResult.getPoiList());
                showOnMap(normalResult.getPoiList());
            } else {
                errorImage.setVisibility(View.VISIBLE);
                noResultImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchRequire != null) {
            searchRequire.cancel();
        }
        if (numberedOverlay != null) {
            numberedOverlay.release();
            ((MapActivity) getActivity()).getMapView().getOverlays().remove(numberedOverlay);
            ((MapActivity) getActivity()).getMapView().refresh();
        }
    }

    /**
     * Shows the loading view and builds a category request for the first page of 30 results, with
     * radius 1000 around SearchResultHelper.myPosition(). The request is kept in searchRequire for
     * cancellation.
     */
    private void requestParkData() {
        errorImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        searchRequire = new CategoryRadiusAreaRequire();
        searchRequire.setRadius(1000);
        searchRequire.setPageSize(30);
        searchRequire.setPageIndex(1);
        searchRequire.setCategory("停车场");
        searchRequire.setCenter(SearchResultHelper.myPosition());

        // The search is started off the UI thread. Its callback may run on any thread, so every
        // view change goes through runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                poiList.clear();

                SearchModule.getInstance();
                SearchModule.search(searchRequire, new PoiSearchListener() {
                    @Override
                    public final void onSearchFinished(final int requestId, PoiSearchResult poiSearchResult) {
                        final PoiNormalResult normalResult = (PoiNormalResult) poiSearchResult;
                        // The shared saved result is cleared on every finished search, whatever
                        // its outcome.
                        SearchResultHelper.SaveParkResultResult.clear();
                        Activity activity = getActivity();
                        // If the fragment has been detached, getActivity() returns null. The
                        // result is then dropped and resultReceived stays false.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only requestId 0 is treated as success. Any other value
                                    // shows the error image, which the user can tap to retry.
                                    if (requestId == 0) {
                                        if (normalResult != null) {
                                            List<PoiInfo> poiInfos = normalResult.getPoiList();
                                            if (poiInfos != null && poiInfos.size() > 0) {
                                                errorImage.setVisibility(View.GONE);
                                                loadingLayout.setVisibility(View.GONE);
                                                showResults(poiInfos);
                                                showOnMap(poiInfos);
                                            } else {
                                                errorImage.setVisibility(View.GONE);
                                                loadingLayout.setVisibility(View.GONE);
                                                listView.setVisibility(View.GONE);
                                                noResultImage.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {/*搜索出错*/
                                        errorImage.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.GONE);
                                        listView.setVisibility(View.GONE);
                                    }
                                }
                            });
                            // Set on the callback thread right after posting, so it can become
                            // true before the posted UI update has run.
                            resultReceived = true;
                        }

                    }
                });

            }
        }).start();
    }

    /**
     * Builds one SimpleContent row per POI, in list order. The name is prefixed with its 1-based
     * position, so index 0 reads "1.<name>". The parking, free-parking and price views are hidden
     * when they do not apply.
     */
    private void showResults(List<PoiInfo> poiList) {
        listView.setVisibility(View.VISIBLE);
        int size = poiList.size();
        List<SimpleContent> contentList = new ArrayList<SimpleContent>(size);
        for (int i = 0; i < size; ++i) {
            PoiInfo poiInfo = poiList.get(i);
            SimpleContent content = new SimpleContent();
            content.addContent(new TextViewContent(R.id.nameSearchResultName, (i + 1) + "." + poiInfo.getName()));
            content.addContent(new TextViewContent(R.id.nameSearchResultDist, DistanceUtil.formatDistance(poiInfo
                    .getDistance())));
            ImageViewContent parkContent = new ImageViewContent(R.id.search_rslt_park_icon);
            parkContent.setVisibility(poiInfo.isParkingLot() ? View.VISIBLE : View.GONE);
            content.addContent(parkContent);
            ImageViewContent freeParkIco = new ImageViewContent(R.id.search_rslt_free_icon);
            freeParkIco.setVisibility(PoiUtil.isFreePark(poiInfo) ? View.VISIBLE : View.GONE);
            content.addContent(freeParkIco);

            ParkInfo pi = poiInfo.getParkInfo();
            // The price view is hidden when there is no park info or when its price text is empty.
            if (pi == null || TextUtils.isEmpty(pi.getPrice())) {
                TextViewContent priceContent = new TextViewContent(R.id.nameSearchResultPrice);
                priceContent.setVisibility(View.GONE);
                content.addContent(priceContent);
            } else {
                TextViewContent priceContent = new TextViewContent(
                        R.id.nameSearchResultPrice, pi.getPrice());
                priceContent.setVisibility(View.VISIBLE);
                content.addContent(priceContent);
            }
            // The address view shows one of three things. It is empty when there is no park info.
            // It shows the space-status text when a parking state exists, with the speaker icon
            // added unless that text is empty or equals the one status string tested here. It
            // shows the POI address when park info exists but has no state.
            String address = "";
            if (pi != null) {
                if (pi.getParkingState() != null) {
                    address = PoiUtil.getSpaceStatusText(pi.getParkingState().getSpaceStatus());
                    if(!address.equals("") && !address.equals("空位不详")) {
                        ImageViewContent loudsoeakerContent = new ImageViewContent(R.id.search_result_loudsoeaker);
                        loudsoeakerContent.setVisibility(View.VISIBLE);
                        content.addContent(loudsoeakerContent);
                    }
                } else {
                    address = poiInfo.getAddress();
                }
            }
            content.addContent(new TextViewContent(R.id.nameSearchResultAddress, address));

            TextViewContent arrivalBtn = new TextViewContent(R.id.nameSearchResultDetail);
            arrivalBtn.setVisibility(View.VISIBLE);
            arrivalBtn.setOnClickListener(itemClickListener, poiInfo);
            content.addContent(arrivalBtn);
            contentList.add(content);
        }
        ShakeAdapter poiListAdapter = new ShakeAdapter(getActivity(), R.layout.search_name_result_detail_row);
        poiListAdapter.setContents(contentList);
        listView.setAdapter(poiListAdapter);
        // The list position is passed directly as the overlay index. This works because list and
        // overlay are both built from the same list in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemIndex, long id) {
                if (numberedOverlay != null) {
                    numberedOverlay.focusItem(
                            ((MapActivity) getActivity()).getMapView(), itemIndex);
                }
            }
        });
    }

    /**
     * Puts one numbered marker per POI on the map and zooms to fit them all, using the proxy to
     * turn each PoiInfo into a GeoPoint. Nothing happens while the fragment is detached. Any
     * earlier overlay is released and removed first, so only one stays on the map.
     */
    final void showOnMap(List<PoiInfo> poiList) {
        MapDisplayElementProxy proxy = new MapDisplayElementProxy() {
            @Override
            public final GeoPoint getGeoPoint(Object element) {
                PoiInfo poiInfo = (PoiInfo) element;
                return new GeoPoint(poiInfo.getLatitude(), poiInfo.getLongitude());
            }
        };
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            CommonMapView mapView = ((MapActivity) getActivity()).getMapView();
            if (numberedOverlay != null) {
                numberedOverlay.release();
                mapView.getOverlays().remove(numberedOverlay);
            }
            //在地图上显示结果
            numberedOverlay = new NumberedOverlay(getActivity(), new IconOverlayBO.IIconTapLinstener() {
                @Override
                public void onIconTap(int position) {
                    listView.selectItem(position);
                    if (numberedOverlay != null) {
                        numberedOverlay
                                .focusItem(((MapActivity) getActivity()).getMapView(), position);
                    }
                }
            });
            numberedOverlay.setData(poiList, proxy);
            //定位到结果的中心
            BitmapDrawable bgDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.openmap_bg);
            int infoWindowWidth = bgDrawable.getBitmap().getWidth();
            mapView.getOverlays().add(numberedOverlay);
            mapView.getController().zoomToFit(poiList, proxy,
                    (infoWindowWidth * 2 + (dm.widthPixels / 2)), (dm.heightPixels) / 2);
        }
    }
}
