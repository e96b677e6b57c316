package com.uu.uunavi.ui.vo.route;

/**
 * 一个换乘方案的分段列表：方案所在的排序方式与序号、起终点名，方案名、用时与距离、步行距离
 */
public class RouteBusDetailListVO {

    /**
     * 一段（起点、步行、乘车、终点）：显示的文字与类型（BusRouteDetailInfo.TYPE_*）
     */
    public static class BusGroupData {
        private final String name;
        private final int type;

        public BusGroupData(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    private final int calcType;
    private final int selectedBusRouteIndex;
    private final String startName;
    private final String endName;
    private final String routeName;
    private final String timeAndDist;
    private final String walkDist;

    public RouteBusDetailListVO(int calcType, int selectedBusRouteIndex, String startName, String endName,
            String routeName, String timeAndDist, String walkDist) {
        this.calcType = calcType;
        this.selectedBusRouteIndex = selectedBusRouteIndex;
        this.startName = startName;
        this.endName = endName;
        this.routeName = routeName;
        this.timeAndDist = timeAndDist;
        this.walkDist = walkDist;
    }

    public int getCalcType() {
        return calcType;
    }

    public int getSelectedBusRouteIndex() {
        return selectedBusRouteIndex;
    }

    public String getStartName() {
        return startName;
    }

    public String getEndName() {
        return endName;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getTimeAndDist() {
        return timeAndDist;
    }

    public String getWalkDist() {
        return walkDist;
    }
}
