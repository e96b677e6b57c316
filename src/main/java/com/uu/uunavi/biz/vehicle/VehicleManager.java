package com.uu.uunavi.biz.vehicle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.uu.account.AccountModule;
import com.uu.common.util.CopyFile;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.bo.VehicleInfoBO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 我的车辆：各账号的车辆存于本机 &lt;dataPath&gt;/vehicle/&lt;账号&gt;.json（未登录时为账号
 * local），其中一辆为当前车辆。列表只有一个，换账号或重读时就地更新。
 */
public class VehicleManager {

    private static final VehicleManager instance = new VehicleManager();

    private final Gson gson = new Gson();
    private final ArrayList<VehicleInfoBO> vehicles = new ArrayList<VehicleInfoBO>();
    // The file the list was read from: that of the account then signed in.
    private String loadedFile;

    public static VehicleManager getInstance() {
        return instance;
    }

    // The file of the signed-in account's vehicles.
    private static String currentFile() {
        String uid = AccountModule.getInstance().getUid();
        return ExStorageFileConfig.dataPath + File.separator + "vehicle" + File.separator + (uid == null ? "local" : uid) + ".json";
    }

    /**
     * 当前账号的车辆（总是同一个列表），头一次或换了账号时从本机读入
     */
    public synchronized ArrayList<VehicleInfoBO> getVehicles() {
        if (!currentFile().equals(loadedFile)) {
            reload();
        }
        return vehicles;
    }

    /**
     * 从本机重读当前账号的车辆
     */
    public synchronized void reload() {
        loadedFile = currentFile();
        vehicles.clear();
        String text = CopyFile.readText(loadedFile);
        if (text != null) {
            List<VehicleInfoBO> saved = gson.fromJson(text, new TypeToken<List<VehicleInfoBO>>() {
            }.getType());
            if (saved != null) {
                vehicles.addAll(saved);
            }
        }
    }

    private void save() {
        CopyFile.writeText(loadedFile, gson.toJson(vehicles));
    }

    // The vehicle of that id; null when there is none.
    public synchronized VehicleInfoBO find(String id) {
        for (VehicleInfoBO vehicle : getVehicles()) {
            if (vehicle.id != null && vehicle.id.equals(id)) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * 当前车辆；没有车辆时为 null
     */
    public synchronized VehicleInfoBO getCurrentVehicle() {
        for (VehicleInfoBO vehicle : getVehicles()) {
            if (vehicle.current) {
                return vehicle;
            }
        }
        return vehicles.isEmpty() ? null : vehicles.get(0);
    }

    /**
     * 保存车辆：没有 id 的是新车，加在最后（头一辆即为当前车辆），有 id 的换掉原来的
     */
    public synchronized void saveVehicle(VehicleInfoBO vehicle) {
        VehicleInfoBO old = vehicle.id == null ? null : find(vehicle.id);
        if (old == null) {
            vehicle.id = UUID.randomUUID().toString();
            vehicle.current = getVehicles().isEmpty();
            vehicles.add(vehicle);
        } else {
            vehicle.current = old.current;
            vehicles.set(vehicles.indexOf(old), vehicle);
        }
        save();
    }

    /**
     * 保存对列表中一辆车的修改
     */
    public synchronized void updateVehicle(VehicleInfoBO vehicle) {
        if (vehicles.contains(vehicle)) {
            save();
        }
    }

    /**
     * 删除车辆；删的是当前车辆时，头一辆成为当前车辆
     */
    public synchronized void deleteVehicle(VehicleInfoBO vehicle) {
        if (vehicles.remove(vehicle)) {
            if (vehicle.current && !vehicles.isEmpty()) {
                vehicles.get(0).current = true;
            }
            save();
        }
    }

    public synchronized void setCurrentVehicle(VehicleInfoBO vehicle) {
        for (VehicleInfoBO each : getVehicles()) {
            each.current = each == vehicle;
        }
        save();
    }
}
