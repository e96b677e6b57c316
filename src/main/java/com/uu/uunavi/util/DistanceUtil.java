package com.uu.uunavi.util;

/**
 * 距离的显示：不到一公里以米计，否则以公里计
 */
public class DistanceUtil {

    // 850 gives "850米", 1234 gives "1.2公里", 12345 gives "12公里".
    public static String formatDistance(int metres) {
        if (metres < 1000) {
            return Math.max(0, metres) + "米";
        }
        if (metres < 10000) {
            return String.format("%.1f公里", metres / 1000.0);
        }
        return (metres / 1000) + "公里";
    }

    // A walk is shown to the metre under a kilometre as well, rounded up to ten metres: 123 gives "130米".
    public static String formatWalkDistance(int metres) {
        if (metres < 1000) {
            return ((Math.max(0, metres) + 9) / 10 * 10) + "米";
        }
        return formatDistance(metres);
    }
}
