package com.uu.guide.bean;

/**
 * 诱导点处的道路信息：类型与名称
 */
public class RoadInfo {

    private int type;
    private String name;

    public void clear() {
        type = 0;
        name = null;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
