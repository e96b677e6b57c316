package com.uu.uunavi.ui.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.VehicleInfoBO;
import com.uu.uunavi.biz.vehicle.VehicleManager;
import com.uu.uunavi.ui.EditVehilceInfoActivity;
import com.uu.uunavi.ui.QueryTrafficViolationActivity;
import com.uu.uunavi.ui.VehicleActivity;

import java.util.ArrayList;

/**
 * 我的车辆：翻看、添加、删除车辆，选当前车辆，查违章，改一辆车的品牌车系、号牌等。车辆列表即
 * VehicleManager 的列表（总是同一个），改动随即存到本机。
 */
public class VehicleHelper {

    private VehicleActivity activity;
    private final ArrayList<VehicleInfoBO> vehicles;

    public VehicleHelper(VehicleActivity activity) {
        this.activity = activity;
        this.vehicles = VehicleManager.getInstance().getVehicles();
    }

    /**
     * 读入当前账号的车辆，返回车辆列表
     */
    public ArrayList<VehicleInfoBO> loadVehicles() {
        VehicleManager.getInstance().reload();
        return vehicles;
    }

    public ArrayList<VehicleInfoBO> getVehicles() {
        return vehicles;
    }

    /**
     * 翻到当前车辆，按车辆数显示箭头
     */
    public void init() {
        VehicleInfoBO current = VehicleManager.getInstance().getCurrentVehicle();
        activity.currentIndex = current == null ? 0 : vehicles.indexOf(current);
        activity.vehicleCount = vehicles.size();
        activity.showCurrentVehicle();
        activity.initAppIfNeeded();
    }

    public void reloadVehicles() {
        VehicleManager.getInstance().reload();
    }

    /**
     * 查这辆车的违章
     */
    public void queryViolation(int index) {
        if (index < 0 || index >= vehicles.size()) {
            return;
        }
        Intent intent = new Intent(activity, QueryTrafficViolationActivity.class);
        intent.putExtra("vehicleId", vehicles.get(index).id);
        activity.startActivity(intent);
    }

    public void addVehicle() {
        Intent intent = new Intent(activity, EditVehilceInfoActivity.class);
        intent.putExtra("FormType", 1);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 问过用户后删除这辆车，翻到它后面的一辆（删的是最后一辆时翻到前一辆）
     */
    public void deleteVehicle(final int index) {
        if (index < 0 || index >= vehicles.size()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.vehicle_delete_confirm)
                .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VehicleManager.getInstance().deleteVehicle(vehicles.get(index));
                        activity.currentIndex = Math.min(index, vehicles.size() - 1);
                        activity.vehicleCount = vehicles.size();
                        activity.resetPager();
                        activity.showCurrentVehicle();
                        activity.initAppIfNeeded();
                        showToast(activity.getString(R.string.vehicle_deleted));
                    }
                })
                .setNegativeButton(R.string.cancel_label, null).show();
    }

    /**
     * 把这辆车设为当前车辆
     */
    public void chooseVehicle(int index) {
        if (index < 0 || index >= vehicles.size()) {
            return;
        }
        VehicleManager.getInstance().setCurrentVehicle(vehicles.get(index));
        showToast(activity.getString(R.string.vehicle_chosen, vehicles.get(index).getPlate()));
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void release() {
        activity = null;
    }

    // The vehicle at that index, its change saved by the caller; null when there is none.
    private VehicleInfoBO vehicle(int index) {
        return index >= 0 && index < vehicles.size() ? vehicles.get(index) : null;
    }

    public void updateBrand(int index, String brand, String model, String code) {
        VehicleInfoBO vehicle = vehicle(index);
        if (vehicle != null) {
            vehicle.brand = brand;
            vehicle.model = model;
            vehicle.modelCode = code;
            VehicleManager.getInstance().updateVehicle(vehicle);
        }
    }

    public void updatePlateNumber(int index, String plateNumber, String provinceCode) {
        VehicleInfoBO vehicle = vehicle(index);
        if (vehicle != null) {
            vehicle.plateNumber = plateNumber;
            vehicle.plateAttribution = provinceCode;
            VehicleManager.getInstance().updateVehicle(vehicle);
        }
    }

    public void updateOil(int index, String oilType, int oilValue) {
        VehicleInfoBO vehicle = vehicle(index);
        if (vehicle != null) {
            vehicle.oilType = oilType;
            vehicle.oilValue = oilValue;
            VehicleManager.getInstance().updateVehicle(vehicle);
        }
    }

    public void updateEngineNumber(int index, String engineNumber) {
        VehicleInfoBO vehicle = vehicle(index);
        if (vehicle != null) {
            vehicle.engineNumber = engineNumber;
            VehicleManager.getInstance().updateVehicle(vehicle);
        }
    }

    public void updateFrameNumber(int index, String frameNumber) {
        VehicleInfoBO vehicle = vehicle(index);
        if (vehicle != null) {
            vehicle.frameNumber = frameNumber;
            VehicleManager.getInstance().updateVehicle(vehicle);
        }
    }
}
