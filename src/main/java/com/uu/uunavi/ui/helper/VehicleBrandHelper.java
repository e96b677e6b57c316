package com.uu.uunavi.ui.helper;

import android.content.Intent;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.VehicleBrandBo;
import com.uu.uunavi.biz.vehicle.ViolationManager;
import com.uu.uunavi.domains.VehicleType;
import com.uu.uunavi.ui.UIThreadPool;
import com.uu.uunavi.ui.VehicleBrandActivity;
import com.uu.uunavi.ui.VehicleBrandModelActivity;
import com.uu.uunavi.ui.vo.ListRowVO;
import com.uu.uunavi.ui.vo.TextRowContentVO;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 选汽车品牌：品牌列表从车辆服务器取来（后台线程），按名称或拼音搜索；选中的品牌交给选车系界面
 */
public class VehicleBrandHelper {

    // The brands, kept while the brand screen is open.
    private static ArrayList<VehicleBrandBo> brands;

    private final VehicleBrandActivity activity;
    /** 选中的品牌名 */
    public String selectedBrand;
    private final ArrayList<ListRowVO> brandRows = new ArrayList<ListRowVO>();
    private final ArrayList<VehicleBrandBo> searchResults = new ArrayList<VehicleBrandBo>();

    public VehicleBrandHelper(VehicleBrandActivity activity) {
        this.activity = activity;
        if (brands != null) {
            showBrands();
        } else {
            loadBrands();
        }
    }

    private void loadBrands() {
        BaseHelper.showProgressDialog(activity, null, activity.getString(R.string.pleawse_wait), true, null);
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                final ArrayList<VehicleBrandBo> loaded = ViolationManager.queryBrands();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseHelper.dismissProgressDialog();
                        if (loaded == null) {
                            Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        } else {
                            brands = loaded;
                            showBrands();
                        }
                    }
                });
            }
        });
    }

    private void showBrands() {
        brandRows.clear();
        for (VehicleBrandBo brand : brands) {
            brandRows.add(row(brand.brandName));
        }
        activity.showAllBrands(brandRows);
    }

    private static ListRowVO row(String text) {
        ListRowVO row = new ListRowVO();
        row.layoutId = R.layout.list_include_icon;
        TextRowContentVO content = new TextRowContentVO();
        content.viewId = R.id.list_include_icon_text;
        content.text = text;
        row.contents.add(content);
        return row;
    }

    /**
     * 名称含关键字或拼音以关键字开头的品牌
     */
    public void search(String keyword) {
        searchResults.clear();
        ArrayList<ListRowVO> rows = new ArrayList<ListRowVO>();
        String key = keyword.toLowerCase(Locale.US);
        for (VehicleBrandBo brand : brands == null ? new ArrayList<VehicleBrandBo>() : brands) {
            if (brand.brandName.contains(keyword) || (brand.pinyin != null && brand.pinyin.startsWith(key))) {
                searchResults.add(brand);
                rows.add(row(brand.brandName));
            }
        }
        activity.showSearchResults(rows);
    }

    public void refreshSearch(String keyword) {
        search(keyword);
    }

    public void selectSearchResult(int position) {
        if (position >= 0 && position < searchResults.size()) {
            open(searchResults.get(position));
        }
    }

    public void selectBrand(int position) {
        if (brands != null && position >= 0 && position < brands.size()) {
            open(brands.get(position));
        }
    }

    private void open(VehicleBrandBo brand) {
        VehicleType.currentBrand = brand;
        selectedBrand = brand.brandName;
        activity.startActivityForResult(new Intent(activity, VehicleBrandModelActivity.class), 0);
    }

    public static void release() {
        brands = null;
        VehicleType.currentBrand = null;
    }
}
