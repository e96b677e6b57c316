package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.widget.Toast;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.search.poi.bean.ParkInfo;

/**
 * 停车场详情的助手：界面所示的停车场
 */
public class ParkDetailHelper extends BaseHelper {

    public int type;
    public int origin;
    public String name;
    public String address;
    public String collectDate;
    public String appraise;
    public String phoneNumber;
    public GeoPoint geoPoint;
    public ParkInfo parkInfo;

    private final Activity activity;

    public ParkDetailHelper(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
