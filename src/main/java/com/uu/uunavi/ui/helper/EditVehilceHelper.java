package com.uu.uunavi.ui.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.VehicleInfoBO;
import com.uu.uunavi.biz.vehicle.VehicleManager;
import com.uu.uunavi.domains.VehicleType;
import com.uu.uunavi.ui.EditVehilceInfoActivity;
import com.uu.uunavi.ui.VehicleActivity;

import java.util.Calendar;
import java.util.Locale;

/**
 * 添加/编辑车辆：FormType 2 编辑 vehicleId 那辆车，填好表；其余为添加（3 是还没有车辆时从“我的”
 * 进来的，存好后进入我的车辆）。正在填的车辆为 VehicleType.instance.vehicleInfo。
 */
public class EditVehilceHelper {

    private final EditVehilceInfoActivity activity;
    private final int formType;

    public EditVehilceHelper(EditVehilceInfoActivity activity) {
        this.activity = activity;
        formType = activity.getIntent().getIntExtra("FormType", 1);
        VehicleInfoBO vehicle = formType == 2 ? VehicleManager.getInstance().find(activity.getIntent().getStringExtra("vehicleId")) : null;
        VehicleType.instance.vehicleInfo = vehicle == null ? new VehicleInfoBO() : vehicle.copy();
        if (vehicle != null) {
            activity.vehiclePlateType = vehicle.plateType;
            activity.vehiclePlateTypeValue = vehicle.plateTypeValue;
            activity.setAttribution(vehicle.plateAttribution);
            activity.setPlateNumber(vehicle.plateNumber);
            activity.setVehicleBrand(vehicle.brand);
            activity.setVehicleBrandModel("-" + vehicle.model);
            activity.setVehicleType(vehicle.plateType);
            activity.setEngineNumber(vehicle.engineNumber);
            activity.setVehicleIdentificationCode(vehicle.frameNumber);
            activity.setVehicleBirthday(vehicle.birthday == null ? "" : vehicle.birthday);
        }
    }

    /**
     * 检查必填项：号牌（字母开头的6位字母或数字）、品牌车系、发动机号、车辆识别代码；缺的或不对的
     * 提示出来
     */
    public boolean checkInput() {
        int message = 0;
        if (activity.getPlateNumber().length() == 0) {
            message = R.string.vehicle_plate_empty;
        } else if (!activity.getPlateNumber().toUpperCase(Locale.US).matches("[A-Z][A-Z0-9]{5}")) {
            message = R.string.vehicle_plate_invalid;
        } else if (activity.getVehicleBrand().length() == 0) {
            message = R.string.vehicle_brand_empty;
        } else if (activity.getEngineNumber().length() == 0) {
            message = R.string.vehicle_engine_empty;
        } else if (activity.getVehicleIdentificationCode().length() == 0) {
            message = R.string.vehicle_vin_empty;
        }
        if (message != 0) {
            showToast(activity.getString(message));
        }
        return message == 0;
    }

    /**
     * 存下填好的车辆，回到上一个界面（结果为 RESULT_OK）
     */
    public void saveVehicleInfo() {
        VehicleInfoBO vehicle = VehicleType.instance.vehicleInfo;
        vehicle.plateAttribution = activity.getAttribution().toString();
        vehicle.plateNumber = activity.getPlateNumber().toUpperCase(Locale.US);
        vehicle.brand = activity.getVehicleBrand();
        // the model is shown after a dash, "-X5"
        vehicle.model = activity.getVehicleBrandModel().replaceFirst("^-", "");
        vehicle.plateType = activity.vehiclePlateType;
        vehicle.plateTypeValue = activity.vehiclePlateTypeValue;
        vehicle.engineNumber = activity.getEngineNumber();
        vehicle.frameNumber = activity.getVehicleIdentificationCode();
        VehicleManager.getInstance().saveVehicle(vehicle);
        showToast(activity.getString(R.string.vehicle_saved));
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("vehicleId", vehicle.id));
        if (formType == 3) {
            activity.startActivity(new Intent(activity, VehicleActivity.class));
        }
        activity.finish();
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 选车辆生日（上牌日期），默认今天或已填的日期
     */
    public void showDatePicker() {
        Calendar date = Calendar.getInstance();
        String birthday = VehicleType.instance.vehicleInfo.birthday;
        if (birthday != null && birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            date.set(Integer.parseInt(birthday.substring(0, 4)), Integer.parseInt(birthday.substring(5, 7)) - 1,
                    Integer.parseInt(birthday.substring(8)));
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String text = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                VehicleType.instance.vehicleInfo.birthday = text;
                activity.setVehicleBirthday(text);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }
}
