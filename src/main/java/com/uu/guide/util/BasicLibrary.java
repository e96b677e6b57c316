package com.uu.guide.util;

import android.graphics.PointF;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;

/**
 * 导航的基础计算：距离、方向、垂足，电子眼类型，以及语音提示的距离用语
 */
public class BasicLibrary {

    // metres a distance must change by to be reported again
    private static final int DISTANCE_STEP = 10;

    /**
     * Metres between two points given as (longitude, latitude).
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) GEOHelper.distance(x1, y1, x2, y2);
    }

    /**
     * The bearing from the first point to the second, degrees clockwise from north.
     */
    public static float angle(int x1, int y1, int x2, int y2) {
        return (float) Math.toDegrees(GEOHelper.bearing(x1, y1, x2, y2));
    }

    /**
     * The point of segment ab nearest to p.
     */
    public static GeoPoint nearestPoint(GeoPoint a, GeoPoint b, GeoPoint p) {
        PointF foot = GEOHelper.closestPointOnSegment(new PointF(a.longitude, a.latitude),
                new PointF(b.longitude, b.latitude), new PointF(p.longitude, p.latitude)).first;
        return new GeoPoint((int) foot.y, (int) foot.x);
    }

    /**
     * The units of latitude that span the metres.
     */
    public static int latitudeSpan(long metres) {
        return (int) (metres * 2560 / GEOHelper.getUnitSize());
    }

    /**
     * The units of longitude that span the metres at the latitude.
     */
    public static int longitudeSpan(int metres, int latitude) {
        return (int) (latitudeSpan(metres) / GEOHelper.getCosLatitude(latitude));
    }

    /**
     * Whether direction b lies in the sector of the tolerance's width centred on direction a, in
     * degrees: they differ by no more than half the tolerance, so 180 is the half plane ahead.
     */
    public static boolean isAngleWithin(int a, int b, int tolerance) {
        int diff = Math.abs(a - b) % 360;
        return Math.min(diff, 360 - diff) * 2 <= tolerance;
    }

    /**
     * Whether a distance has changed enough since it was last reported.
     */
    public static boolean isDistanceChanged(int last, int now) {
        return Math.abs(last - now) >= DISTANCE_STEP;
    }

    /**
     * The camera type of a simple-guide code, 0 when the code is no camera: 233 red light, 231
     * mobile, 232 violation, 234 to 246 speed.
     */
    public static int getEEyeType(int code) {
        switch (code) {
            case 233:
                return 1;
            case 231:
                return 8;
            case 232:
                return 11;
            default:
                return code >= 234 && code <= 246 ? 4 : 0;
        }
    }

    /**
     * Red-light cameras, which are announced only while their voice setting is on.
     */
    public static boolean isMonitoredType(int type) {
        return type >= 1 && type <= 3;
    }

    // A prompt for now.
    public static String formatImmediate(String text) {
        return "现在" + text;
    }

    /**
     * A prompt with the distance ahead: kilometres from 1000 m, else metres rounded to 50 (mode
     * 2) or 10 (mode 3).
     */
    public static String formatWithDistance(String text, int distance, int mode) {
        String ahead;
        if (distance >= 1000) {
            ahead = String.format("%.1f公里", distance / 1000f).replace(".0公里", "公里");
        } else {
            int step = mode == 2 ? 50 : 10;
            ahead = Math.max(step, Math.round(distance / (float) step) * step) + "米";
        }
        return "前方" + ahead + text;
    }

    // A prompt at the given multiple of 100 metres.
    public static String getVoiceText(String text, int multiple, int mode) {
        return text == null ? null : formatWithDistance(text, multiple * 100, mode);
    }
}
