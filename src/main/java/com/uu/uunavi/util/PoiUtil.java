package com.uu.uunavi.util;

import android.text.TextUtils;

import com.uu.search.poi.bean.ParkInfo;
import com.uu.search.poi.bean.PoiInfo;

import java.util.List;

/**
 * 地点（停车场）信息的显示：免费与否、空位状态、价格明细
 */
public class PoiUtil {

    public static final String SPACE_UNKNOWN = "空位不详";

    // A car park whose price says it is free.
    public static boolean isFreePark(PoiInfo poi) {
        ParkInfo park = poi.getParkInfo();
        return park != null && park.getPrice() != null && park.getPrice().contains("免费");
    }

    // The space status as the server words it; none is "空位不详".
    public static String getSpaceStatusText(String status) {
        return TextUtils.isEmpty(status) ? SPACE_UNKNOWN : status;
    }

    // The price details say no more than the price: one line, the price info itself.
    public static boolean isPriceDetailHidden(ParkInfo park) {
        List<String> details = park.getPriceDetails();
        return details != null && details.size() == 1 && details.get(0).equals(park.getPriceInfo());
    }
}
