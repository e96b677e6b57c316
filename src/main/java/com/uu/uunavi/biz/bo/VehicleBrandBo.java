package com.uu.uunavi.biz.bo;

import java.util.ArrayList;

/**
 * 汽车品牌及其车系，来自车辆服务器
 */
public class VehicleBrandBo {
    public String brandName;
    /** 品牌名的拼音，供搜索 */
    public String pinyin;
    public ArrayList<VehicleModelInfo> models = new ArrayList<VehicleModelInfo>();

    /**
     * 车系：名称与代码
     */
    public static class VehicleModelInfo {
        public String modelName;
        public String code;
    }
}
