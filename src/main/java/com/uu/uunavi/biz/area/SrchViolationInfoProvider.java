package com.uu.uunavi.biz.area;

import com.uu.uunavi.biz.bo.SearchViolationBO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uu.com.area.AreaComponent;

/**
 * 违章查询的省及其城市，由 AddrInfoProvider 载入
 */
public class SrchViolationInfoProvider {

    /** 各省（直辖市），其城市为 children */
    public static List<SearchViolationBO> provinces = new CopyOnWriteArrayList<SearchViolationBO>();

    private SrchViolationInfoProvider() {
    }

    /**
     * The province or city of that code; null when the loaded data has none.
     */
    public static SearchViolationBO findArea(int adminCode) {
        for (SearchViolationBO province : provinces) {
            if (province.getAdminCode() == adminCode) {
                return province;
            }
            if (province.getChildren() != null) {
                for (AreaComponent city : province.getChildren()) {
                    if (city.getAdminCode() == adminCode) {
                        return (SearchViolationBO) city;
                    }
                }
            }
        }
        return null;
    }
}
