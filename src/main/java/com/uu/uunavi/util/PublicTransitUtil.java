package com.uu.uunavi.util;

/**
 * 公交地点：公交站、地铁站的名称写作“站名(线路,线路)”
 */
public class PublicTransitUtil {

    public static final int TYPE_BUS_STATION = 7;
    public static final int TYPE_SUBWAY_STATION = 8;

    /**
     * 公交站名：name 为站名，getLines() 为经过的线路
     */
    public static class Station {
        public String name;
        private String lines;

        Station(String name, String lines) {
            this.name = name;
            this.lines = lines;
        }

        public String getLines() {
            return lines;
        }
    }

    public static boolean isPublicTransit(int type) {
        return type == TYPE_BUS_STATION || type == TYPE_SUBWAY_STATION;
    }

    // "天安门东(1路,52路)" gives 天安门东 and 1路,52路; a name without lines gives itself and "".
    public static Station parseStation(String name) {
        int open = name.indexOf('(');
        if (open < 0 || !name.endsWith(")")) {
            return new Station(name, "");
        }
        return new Station(name.substring(0, open), name.substring(open + 1, name.length() - 1));
    }
}
