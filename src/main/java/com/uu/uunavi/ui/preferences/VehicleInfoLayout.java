package com.uu.uunavi.ui.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.VehicleInfoBO;
import com.uu.uunavi.ui.EditVehilceInfoActivity;
import com.uu.uunavi.ui.VehicleBrandActivity;

/**
 * 我的车辆的一页：一辆车的号牌、品牌车系、号牌种类、发动机号、车辆识别代码、生日。点品牌车系换
 * 品牌（requestCode 4），点“编辑”改这辆车（requestCode 1），结果由所在的界面处理。
 */
public class VehicleInfoLayout extends LinearLayout implements View.OnClickListener {

    private VehicleInfoBO vehicle;

    public VehicleInfoLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vehicle_info_layout, this, true);
        findViewById(R.id.vehicle_info_brand_layout).setOnClickListener(this);
        findViewById(R.id.vehicle_info_edit).setOnClickListener(this);
    }

    private void show(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null ? "" : text);
    }

    public void setVehicleInfo(VehicleInfoBO vehicle) {
        this.vehicle = vehicle;
        show(R.id.vehicle_info_plate, vehicle.getPlate());
        findViewById(R.id.vehicle_info_current).setVisibility(vehicle.current ? View.VISIBLE : View.GONE);
        show(R.id.vehicle_info_brand, vehicle.brand + (vehicle.model == null ? "" : " " + vehicle.model));
        show(R.id.vehicle_info_plate_type, vehicle.plateType);
        show(R.id.vehicle_info_engine, vehicle.engineNumber);
        show(R.id.vehicle_info_frame, vehicle.frameNumber);
        show(R.id.vehicle_info_birthday, vehicle.birthday);
    }

    @Override
    public void onClick(View v) {
        if (vehicle == null) {
            return;
        }
        Activity activity = (Activity) getContext();
        if (v.getId() == R.id.vehicle_info_brand_layout) {
            activity.startActivityForResult(new Intent(activity, VehicleBrandActivity.class), 4);
        } else {
            Intent intent = new Intent(activity, EditVehilceInfoActivity.class);
            intent.putExtra("FormType", 2);
            intent.putExtra("vehicleId", vehicle.id);
            activity.startActivityForResult(intent, 1);
        }
    }

    public void release() {
        vehicle = null;
    }
}
