/*
 * Turns the metadata JSON into an OfflineManageInfo: a top-level array of provinces, each with a
 * name, a size and an optional list of cities carrying their own name and size. It returns null
 * only when the text doesn't parse as an array.
 */
package com.uu.view.offline;

import com.uu.common.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线详情解析器
 *
 */
 public class OfflineInfoParser {
    
    /**
     * Entries that aren't objects are skipped; missing names become empty strings and missing
     * sizes become 0.
     */
    public static OfflineManageInfo parseManageInfo(String jsonValue) {
        OfflineManageInfo manageInfo = null;
        JSONArray proJSonArray = JsonHelper.parseArray(jsonValue);
        if (proJSonArray != null) {
            // 解析成功
            manageInfo = new OfflineManageInfo();
            int proCount = proJSonArray.length();
            List<OfflineAreaInfo> proInfoList = new ArrayList<OfflineAreaInfo>(proCount);
            for (int i = 0; i < proCount; i++) {
                // json->省份信息
                JSONObject proJsonObj = JsonHelper.getObject(proJSonArray, i);
                if (proJsonObj == null) {
                    continue;
                }
                OfflineAreaInfo proInfo = new OfflineAreaInfo();

                String value = JsonHelper.getString(proJsonObj, "province_name", "");
                proInfo.setName(value);

                int i_value = JsonHelper.getInt(proJsonObj, "size", 0);
                proInfo.setTotalSize(i_value);

                // json->城市列表
                JSONArray cityJsonArray = JsonHelper.getArray(proJsonObj, "pro_city");
                // A province without a pro_city array never has setChildren called.
                if (cityJsonArray != null) {
                    int cityCount = cityJsonArray.length();
                    List<OfflineAreaInfo> cityInfoList = new ArrayList<OfflineAreaInfo>(cityCount);
                    for (int p = 0; p < cityCount; p++) {
                        // json->单个城市信息
                        JSONObject cityJsonObj = JsonHelper.getObject(cityJsonArray, p);
                        if (cityJsonObj == null) {
                            continue;
                        }
                        OfflineAreaInfo cityInfo = new OfflineAreaInfo();
                        // Each city records its province's name as parent, which OfflineManager2
                        // uses to place its files at parent/city under the cache directory.
                        cityInfo.setParentName(proInfo.getName());

                        value = JsonHelper.getString(cityJsonObj, "city_name", "");
                        cityInfo.setName(value);

                        i_value = JsonHelper.getInt(cityJsonObj, "size", 0);
                        cityInfo.setTotalSize(i_value);

                        // 城市信息确认完毕
                        cityInfoList.add(cityInfo);
                    }
                    proInfo.setChildren(cityInfoList);
                }

                // 省份信息确认完毕
                proInfoList.add(proInfo);
            }
            // Example: [{"province_name":"A","size":5,"pro_city":[{"city_name":"B","size":2}]}]
            // yields one area A of size 5 with one child B of size 2 and parent A.
            manageInfo.setAreaList(proInfoList);
        }
        return manageInfo;
    }
}
