package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.rm.RouteMatchModule;
import com.uu.search.SearchModule;
import com.uu.search.addr.AddrRequire;
import com.uu.search.addr.AddrSearchListener;
import com.uu.search.addr.bean.AddrInfo;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.area.AddrInfoProvider;
import com.uu.uunavi.biz.area.SrchViolationInfoProvider;
import com.uu.uunavi.biz.bo.SearchViolationBO;
import com.uu.uunavi.biz.mine.setting.UserSettingManager;
import com.uu.uunavi.ui.UIThreadPool;
import com.uu.uunavi.ui.VioCitySettingActivity;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uu.com.area.AreaComponent;

/**
 * 违章查询的城市选择：搜索、定位城市、最近用过的城市、按省分组的全部城市，只列可查违章的。
 * 选中的城市记入最近用过的城市（最新的在前），并以 cityCode、cityName 返回（RESULT_OK）。
 */
public class VioCitySettingHelper {

    private static final String USED_KEY = "violation_used_cities";
    private static final int USED_SIZE = 6;

    private final VioCitySettingActivity activity;
    /** 定位到的城市；还没定位到或不可查违章时为 null */
    public SearchViolationBO cityLocation;
    /** 全部城市列表在滚动区中的起始高度(px) */
    public int cityListTop;

    private final List<SearchViolationBO> allCities = new ArrayList<SearchViolationBO>();
    private final List<SearchViolationBO> usedCities = new ArrayList<SearchViolationBO>();
    private final ArrayList<ListRowVO> usedRows = new ArrayList<ListRowVO>();
    private final List<SearchViolationBO> searchResults = new ArrayList<SearchViolationBO>();
    private final ArrayList<ListRowVO> searchRows = new ArrayList<ListRowVO>();

    public VioCitySettingHelper(VioCitySettingActivity activity) {
        this.activity = activity;
        LocationInt fix = RouteMatchModule.getInstance().getCurrentLocation();
        if (!isLocationOpen()) {
            activity.locationText = activity.getString(R.string.vio_city_location_closed);
        } else if (fix == null) {
            activity.locationText = activity.getString(R.string.vio_city_location_none);
        } else {
            activity.locationText = activity.getString(R.string.vio_city_locating);
            locate(new GeoPoint(fix.latitudeRaw, fix.longitudeRaw));
        }
    }

    /**
     * 系统的定位服务（GPS 或网络）是否开着
     */
    public boolean isLocationOpen() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Looks up the city of the point on a worker and shows it in the location row.
    private void locate(final GeoPoint point) {
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                AddrRequire require = new AddrRequire();
                require.setPoint(point);
                require.prepare();
                SearchModule.searchAddress(require, new AddrSearchListener() {
                    @Override
                    public void onSearchResult(int code, final AddrInfo result) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLocation(result == null ? null : result.getCity());
                            }
                        });
                    }
                });
            }
        });
    }

    private void showLocation(String city) {
        cityLocation = null;
        for (SearchViolationBO each : selectableCities()) {
            if (each.getName().equals(city)) {
                cityLocation = each;
            }
        }
        String text = cityLocation != null ? activity.getString(R.string.vio_city_location, city)
                : city != null ? activity.getString(R.string.vio_city_location_unsupported, city)
                : activity.getString(R.string.vio_city_location_none);
        ((TextView) activity.findViewById(R.id.search_city_location_text)).setText(text);
    }

    // The provinces that can be queried, each with its cities that can; a municipality alone.
    private static List<SearchViolationBO> groups() {
        List<SearchViolationBO> groups = new ArrayList<SearchViolationBO>();
        for (SearchViolationBO province : SrchViolationInfoProvider.provinces) {
            if (!province.violationQueryable) {
                continue;
            }
            List<AreaComponent> cities = new ArrayList<AreaComponent>();
            if (!AddrInfoProvider.isMunicipality(province.getAdminCode()) && province.getChildren() != null) {
                for (AreaComponent city : province.getChildren()) {
                    if (((SearchViolationBO) city).violationQueryable) {
                        cities.add(city);
                    }
                }
                if (cities.isEmpty()) {
                    continue;
                }
            }
            SearchViolationBO group = new SearchViolationBO();
            group.violationQueryable = true;
            group.setAdminCode(province.getAdminCode());
            group.setName(province.getName());
            group.setPinyin(province.getPinyin());
            group.setChildren(cities);
            groups.add(group);
        }
        return groups;
    }

    // The places one can pick: the municipalities and the cities of the provinces.
    private static List<SearchViolationBO> selectableCities() {
        List<SearchViolationBO> cities = new ArrayList<SearchViolationBO>();
        for (SearchViolationBO group : groups()) {
            if (group.getChildren().isEmpty()) {
                cities.add(group);
            }
            for (AreaComponent city : group.getChildren()) {
                cities.add((SearchViolationBO) city);
            }
        }
        return cities;
    }

    private static ListRowVO row(String text) {
        ListRowVO row = new ListRowVO();
        row.layoutId = R.layout.city_list_item;
        TextRowContentVO content = new TextRowContentVO();
        content.viewId = R.id.city_list_item_text;
        content.text = text;
        row.contents.add(content);
        return row;
    }

    /**
     * 最近用过的城市的代码，最新的在前
     */
    public static List<String> getUsedCityCodes() {
        String codes = UserSettingManager.getStringSetting(USED_KEY);
        return TextUtils.isEmpty(codes) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(codes.split(",")));
    }

    private static void saveUsedCity(String code) {
        List<String> codes = getUsedCityCodes();
        codes.remove(code);
        codes.add(0, code);
        UserSettingManager.saveStringSetting(USED_KEY, TextUtils.join(",", codes.subList(0, Math.min(codes.size(), USED_SIZE))));
    }

    public void loadUsedCities() {
        usedCities.clear();
        usedRows.clear();
        List<SearchViolationBO> selectable = selectableCities();
        for (String code : getUsedCityCodes()) {
            for (SearchViolationBO city : selectable) {
                if (String.valueOf(city.getAdminCode()).equals(code)) {
                    usedCities.add(city);
                    usedRows.add(row(city.getName()));
                }
            }
        }
        if (usedCities.isEmpty()) {
            activity.hideUseLayout();
        } else {
            activity.showUseLayout();
        }
        activity.resizeUseList(usedCities.size());
        activity.loadUseList();
    }

    public void loadAllCities() {
        allCities.clear();
        allCities.addAll(groups());
        activity.initAppIfNeeded();
    }

    public List<SearchViolationBO> getAllCities() {
        return allCities;
    }

    public ArrayList<ListRowVO> getUsedCities() {
        return usedRows;
    }

    public ArrayList<ListRowVO> getSearchResults() {
        return searchRows;
    }

    /**
     * 名称含关键字或拼音以关键字开头的城市
     */
    public void searchCities(String keyword) {
        searchResults.clear();
        searchRows.clear();
        String key = keyword.toLowerCase(Locale.US);
        for (SearchViolationBO city : selectableCities()) {
            if (city.getName().contains(keyword) || city.getPinyin().startsWith(key)) {
                searchResults.add(city);
                searchRows.add(row(city.getName()));
            }
        }
        if (searchResults.isEmpty()) {
            searchRows.add(row(activity.getString(R.string.vio_city_not_found)));
        }
        activity.showSearchResults();
        activity.resizeSearchList(searchRows.size());
    }

    public void selectLocationCity() {
        if (cityLocation != null) {
            select(cityLocation);
        }
    }

    public void selectUsedCity(int position) {
        if (position >= 0 && position < usedCities.size()) {
            select(usedCities.get(position));
        }
    }

    public void selectSearchResult(int position) {
        if (position >= 0 && position < searchResults.size()) {
            select(searchResults.get(position));
        }
    }

    public void selectCity(int groupPosition, int childPosition) {
        select((SearchViolationBO) allCities.get(groupPosition).getChildren().get(childPosition));
    }

    /**
     * 点省：直辖市即选中；其余展开或收起其城市，展开时收起上次展开的并滚到该省
     */
    public void toggleGroup(int groupPosition) {
        SearchViolationBO group = allCities.get(groupPosition);
        if (group.getChildren().isEmpty()) {
            select(group);
        } else if (activity.cityExpandList.isGroupExpanded(groupPosition)) {
            activity.cityExpandList.collapseGroup(groupPosition);
        } else {
            if (activity.lastSelected >= 0 && activity.lastSelected != groupPosition) {
                activity.cityExpandList.collapseGroup(activity.lastSelected);
            }
            activity.cityExpandList.expandGroup(groupPosition);
            activity.lastSelected = groupPosition;
            activity.scrollToGroup(groupPosition);
        }
    }

    private void select(SearchViolationBO city) {
        saveUsedCity(String.valueOf(city.getAdminCode()));
        Intent data = new Intent();
        data.putExtra("cityCode", String.valueOf(city.getAdminCode()));
        data.putExtra("cityName", city.getName());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
