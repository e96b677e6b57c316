package com.uu.uunavi.domains;

import com.uu.uunavi.biz.bo.VehicleBrandBo;
import com.uu.uunavi.biz.bo.VehicleInfoBO;

/**
 * 车辆界面之间共用的状态：选车系界面列出的品牌，添加/编辑车辆界面正在填写的车辆
 */
public class VehicleType {

    /** 选车系界面列出其车系的品牌 */
    public static VehicleBrandBo currentBrand;

    public static final VehicleType instance = new VehicleType();

    /** 添加/编辑车辆界面正在填写的车辆 */
    public VehicleInfoBO vehicleInfo = new VehicleInfoBO();
}
