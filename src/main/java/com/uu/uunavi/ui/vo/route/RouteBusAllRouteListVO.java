package com.uu.uunavi.ui.vo.route;

/**
 * 换乘方案列表的起终点名与当前的排序方式（calcType：1 换乘少、2 步行少、3 时间短）
 */
public class RouteBusAllRouteListVO {

    private final String startName;
    private final String endName;
    private int calcType;

    public RouteBusAllRouteListVO(String startName, String endName, int calcType) {
        this.startName = startName;
        this.endName = endName;
        this.calcType = calcType;
    }

    public String getStartName() {
        return startName;
    }

    public String getEndName() {
        return endName;
    }

    public int getCalcType() {
        return calcType;
    }

    public void setCalcType(int calcType) {
        this.calcType = calcType;
    }
}
