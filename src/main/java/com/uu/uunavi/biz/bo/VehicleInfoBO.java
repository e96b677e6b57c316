package com.uu.uunavi.biz.bo;

import java.util.ArrayList;

/**
 * 一辆车：号牌、品牌车系、号牌种类、发动机号、车辆识别代码（车架号）、生日、油品，及查询违章的城市
 */
public class VehicleInfoBO {
    public String id;
    /** 号牌归属地（省简称），如“京” */
    public String plateAttribution = "京";
    /** 号牌的其余部分，如“A12345” */
    public String plateNumber;
    public String brand;
    public String model;
    public String modelCode;
    /** 号牌种类及其代码，如“小型汽车号牌”、“02” */
    public String plateType = "小型汽车号牌";
    public String plateTypeValue = "02";
    public String engineNumber;
    public String frameNumber;
    public String birthday;
    public String oilType;
    public int oilValue;
    /** 查询违章的城市，行政区划代码 */
    public ArrayList<String> cities = new ArrayList<String>();
    /** 是否当前车辆 */
    public boolean current;

    // 完整的号牌，如“京A12345”
    public String getPlate() {
        return plateAttribution + (plateNumber == null ? "" : plateNumber);
    }

    public VehicleInfoBO copy() {
        VehicleInfoBO copy = new VehicleInfoBO();
        copy.id = id;
        copy.plateAttribution = plateAttribution;
        copy.plateNumber = plateNumber;
        copy.brand = brand;
        copy.model = model;
        copy.modelCode = modelCode;
        copy.plateType = plateType;
        copy.plateTypeValue = plateTypeValue;
        copy.engineNumber = engineNumber;
        copy.frameNumber = frameNumber;
        copy.birthday = birthday;
        copy.oilType = oilType;
        copy.oilValue = oilValue;
        copy.cities = new ArrayList<String>(cities);
        copy.current = current;
        return copy;
    }
}
