package com.uu.uunavi.ui.helper;

import android.content.Intent;
import android.widget.Toast;

import com.uu.uunavi.R;
import com.uu.uunavi.biz.area.SrchViolationInfoProvider;
import com.uu.uunavi.biz.bo.SearchViolationBO;
import com.uu.uunavi.biz.bo.VehicleInfoBO;
import com.uu.uunavi.biz.bo.ViolationDataBo;
import com.uu.uunavi.biz.bo.ViolationInfoResultBo;
import com.uu.uunavi.biz.vehicle.VehicleManager;
import com.uu.uunavi.biz.vehicle.ViolationManager;
import com.uu.uunavi.ui.QueryTrafficViolationActivity;
import com.uu.uunavi.ui.UIThreadPool;
import com.uu.uunavi.ui.VioCitySettingActivity;
import com.uu.uunavi.ui.preferences.ViolationInfoBottomLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 违章查询：一辆车（extra vehicleId，没有时为当前车辆）在它的各个城市的违章，每个城市一行；
 * 查询在后台线程上向车辆服务器进行。车辆的城市随车辆存在本机。
 */
public class QueryTrafficViolationHelper {

    // The plate and the city results of the screen open, kept for the result screen.
    private static String titlePlate = "";
    private static final List<ViolationInfoResultBo> results = new CopyOnWriteArrayList<ViolationInfoResultBo>();

    private final QueryTrafficViolationActivity activity;
    private final VehicleInfoBO vehicle;

    public QueryTrafficViolationHelper(QueryTrafficViolationActivity activity) {
        this.activity = activity;
        VehicleInfoBO chosen = VehicleManager.getInstance().find(activity.getIntent().getStringExtra("vehicleId"));
        vehicle = chosen != null ? chosen : VehicleManager.getInstance().getCurrentVehicle();
        titlePlate = vehicle == null ? "" : vehicle.getPlate();
    }

    public static String getTitlePlate() {
        return titlePlate;
    }

    /**
     * 该城市的查询结果；没有时为 null
     */
    public static ViolationInfoResultBo getViolationResult(String cityName) {
        for (ViolationInfoResultBo result : results) {
            if (result.getCityName().equals(cityName)) {
                return result;
            }
        }
        return null;
    }

    public static void release() {
        titlePlate = "";
        results.clear();
    }

    /**
     * 查车辆的各个城市；车辆还没有城市时显示添加城市
     */
    public void initData() {
        activity.showPlateList(vehicle == null ? null : vehicle.cities.toArray(new String[0]));
    }

    public List<ViolationInfoResultBo> getViolationList() {
        return results;
    }

    // The name of the city of that admin code, the code itself when the area data has none.
    private static String cityName(String cityCode) {
        SearchViolationBO city = null;
        try {
            city = SrchViolationInfoProvider.findArea(Integer.parseInt(cityCode));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return city == null ? cityCode : city.getName();
    }

    /**
     * 查这些城市中还没有结果的
     */
    public void queryCities(String[] cityCodes) {
        for (String cityCode : cityCodes) {
            if (find(cityCode) == null) {
                ViolationInfoResultBo result = new ViolationInfoResultBo(cityCode, cityName(cityCode));
                results.add(result);
                query(result);
            }
        }
        activity.initAppIfNeeded();
    }

    private static ViolationInfoResultBo find(String cityCode) {
        for (ViolationInfoResultBo result : results) {
            if (result.getCityCode().equals(cityCode)) {
                return result;
            }
        }
        return null;
    }

    /**
     * 重查该城市
     */
    public void updateCity(String cityCode) {
        ViolationInfoResultBo result = find(cityCode);
        if (result != null && result.getState() != ViolationInfoResultBo.STATE_QUERYING) {
            result.setState(ViolationInfoResultBo.STATE_QUERYING);
            activity.initAppIfNeeded();
            query(result);
        }
    }

    private void query(final ViolationInfoResultBo result) {
        final VehicleInfoBO queried = vehicle;
        UIThreadPool.getInstance().execute(new UIThreadPool.ThreadPoolRunable() {
            @Override
            public void run() {
                ArrayList<ViolationDataBo> violations = ViolationManager.queryViolations(queried, result.getCityCode());
                if (violations != null) {
                    result.setViolations(violations);
                }
                result.setState(violations == null ? ViolationInfoResultBo.STATE_FAILED : ViolationInfoResultBo.STATE_DONE);
                activity.initAppIfNeeded();
            }
        });
    }

    /**
     * 添加查询城市，最多 ViolationInfoBottomLayout.MAX_CITIES 个
     */
    public void addCity() {
        if (vehicle == null) {
            return;
        }
        if (vehicle.cities.size() >= ViolationInfoBottomLayout.MAX_CITIES) {
            Toast.makeText(activity, activity.getString(R.string.violation_city_limit, ViolationInfoBottomLayout.MAX_CITIES),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivityForResult(new Intent(activity, VioCitySettingActivity.class), 0);
    }

    /**
     * 城市选择界面选好城市后：选的城市（最近用过的头一个）加入车辆的城市并查询
     */
    public void onAddCityResult() {
        List<String> used = VioCitySettingHelper.getUsedCityCodes();
        if (vehicle == null || used.isEmpty()) {
            return;
        }
        if (!vehicle.cities.contains(used.get(0))) {
            vehicle.cities.add(used.get(0));
            VehicleManager.getInstance().updateVehicle(vehicle);
        }
        activity.updateEmptyState(vehicle.cities);
        activity.showPlateList(vehicle.cities.toArray(new String[0]));
    }
}
