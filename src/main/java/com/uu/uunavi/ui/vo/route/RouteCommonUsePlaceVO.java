package com.uu.uunavi.ui.vo.route;

/**
 * 常用地点界面带着的路线起点和终点（坐标单位为 1/2560 秒），选地点的界面原样带回
 */
public class RouteCommonUsePlaceVO {

    private final String startName;
    private final int startLat;
    private final int startLon;
    private final String endName;
    private final int endLat;
    private final int endLon;

    public RouteCommonUsePlaceVO(String startName, int startLat, int startLon, String endName, int endLat, int endLon) {
        this.startName = startName;
        this.startLat = startLat;
        this.startLon = startLon;
        this.endName = endName;
        this.endLat = endLat;
        this.endLon = endLon;
    }

    public String getStartName() {
        return startName;
    }

    public int getStartLat() {
        return startLat;
    }

    public int getStartLon() {
        return startLon;
    }

    public String getEndName() {
        return endName;
    }

    public int getEndLat() {
        return endLat;
    }

    public int getEndLon() {
        return endLon;
    }
}
