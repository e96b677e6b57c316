package com.uu.uunavi.biz.vehicle;

import android.net.Uri;

import com.uu.uunavi.biz.bo.VehicleBrandBo;
import com.uu.uunavi.biz.bo.VehicleInfoBO;
import com.uu.uunavi.biz.bo.ViolationDataBo;
import com.uu.uunavi.biz.config.ServerConfig;
import com.uu.uunavi.biz.config.ServerRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 车辆服务器：汽车品牌车系，一辆车在一个城市的违章。在调用线程上同步执行，须在后台线程调用。
 */
public class ViolationManager {

    private ViolationManager() {
    }

    /**
     * 全部品牌及其车系（GET /vehicle/brands）；取不到时为 null
     */
    public static ArrayList<VehicleBrandBo> queryBrands() {
        JSONObject answer = ServerRequest.getJson(ServerConfig.getVehicleUrl() + "/vehicle/brands");
        JSONArray brands = answer == null ? null : answer.optJSONArray("brands");
        if (brands == null) {
            return null;
        }
        ArrayList<VehicleBrandBo> list = new ArrayList<VehicleBrandBo>();
        try {
            for (int i = 0; i < brands.length(); i++) {
                JSONObject brand = brands.getJSONObject(i);
                VehicleBrandBo bo = new VehicleBrandBo();
                bo.brandName = brand.getString("name");
                bo.pinyin = brand.optString("pinyin");
                JSONArray models = brand.getJSONArray("models");
                for (int j = 0; j < models.length(); j++) {
                    VehicleBrandBo.VehicleModelInfo model = new VehicleBrandBo.VehicleModelInfo();
                    model.modelName = models.getJSONObject(j).getString("name");
                    model.code = models.getJSONObject(j).getString("code");
                    bo.models.add(model);
                }
                list.add(bo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 车辆在该城市的违章（GET /vehicle/violations?plate&city&engine&vin）；取不到时为 null
     */
    public static ArrayList<ViolationDataBo> queryViolations(VehicleInfoBO vehicle, String cityCode) {
        JSONObject answer = ServerRequest.getJson(ServerConfig.getVehicleUrl() + "/vehicle/violations?plate="
                + Uri.encode(vehicle.getPlate()) + "&city=" + Uri.encode(cityCode)
                + "&engine=" + Uri.encode(vehicle.engineNumber) + "&vin=" + Uri.encode(vehicle.frameNumber));
        JSONArray violations = answer == null ? null : answer.optJSONArray("violations");
        if (violations == null) {
            return null;
        }
        ArrayList<ViolationDataBo> list = new ArrayList<ViolationDataBo>();
        try {
            for (int i = 0; i < violations.length(); i++) {
                JSONObject violation = violations.getJSONObject(i);
                list.add(new ViolationDataBo(violation.getString("time"), violation.getString("address"),
                        violation.getString("content"), violation.optInt("money", -1), violation.optInt("score", -1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
