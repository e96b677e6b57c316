/*
 * Holds a position with longitude and latitude stored as scaled integers, and converts it to and
 * from android.location.Location. fromLocation copies bearing, speed, accuracy, extras,
 * coordinates, provider and time into the public fields, and toLocation builds a new Location from
 * them, with -1 marking a missing bearing or speed in both directions.
 */
package com.uu.common.beans;

import android.location.Location;
import android.os.Bundle;

/**
 * 以整数编码经纬度的Location
 */
public class LocationInt {
    public static String providerGps = "gps"; // 定位提供者：GPS
    public static String providerBaidu = "baidu"; // 定位提供者:百度
    public static String providerWifi = "wifi"; // 定位提供者：WiFi
    public static String providerCell = "cell"; // 定位提供者：CELL

    public long time; // UTC时间
    public int longitudeRaw; // 经度(都经过编码)
    public int latitudeRaw; // 纬度
    public short accuracy; // 精度
    public String provider = ""; // 定位提供者
    public boolean decrypted; // 是否已解密，默认为否
    public short bearing; // 方向
    public float speed; // 速度
    public Bundle extras; // 保留信息
    public int frequency = 1; // 频次
    public int flagsRaw;
    public int simplifyWKB; // -1 表示无效
    public int routeIndex; // -1 表示无效

    public long receivedAt;

    public LocationInt() {
    }

    public LocationInt(Location location) {
        fromLocation(location);
    }

    public final void fromLocation(Location location) {
        bearing = (short) location.getBearing(); // 方向
        if (!location.hasBearing()) {
            bearing = -1;
        }
        if (!location.hasSpeed()) {
            speed = -1;
        } else {
            speed = (location.getSpeed());
        }
        accuracy = (short) location.getAccuracy();

        Bundle extras = location.getExtras();
        // When the location has no extras, this.extras, decrypted and frequency keep their earlier
        // values; frequency also serves as its own default when the key is absent.
        if (extras != null) {
            this.extras = extras;
            decrypted = extras.getBoolean("decrypted", false);
            frequency = extras.getInt("frequency", frequency);

        }

        // Degrees are scaled by 3600 * 2560, so one unit is 1/2560 of an arc-second, and the cast
        // drops the fraction toward zero. Example: 116.0 degrees gives 1,069,056,000, and even 180
        // degrees (1,658,880,000) fits in an int.
        longitudeRaw = (int) (location.getLongitude() * 3600D * 2560D);
        latitudeRaw = (int) (location.getLatitude() * 3600D * 2560D);

        // 定位
        provider = location.getProvider();

        // 时间
        time = location.getTime();
    }

    public final Location toLocation() {
        Location location = new Location(this.provider);
        location.setLongitude(this.longitudeRaw / 3600D / 2560D);
        location.setLatitude(this.latitudeRaw / 3600D / 2560D);
        if (this.bearing != -1) {
            location.setBearing(this.bearing);
        }
        if (this.speed != -1) {
            location.setSpeed(this.speed);
        }
        location.setAccuracy(this.accuracy);
        location.setTime(this.time);
        Bundle bundle = new Bundle();
        // The stored Bundle itself is used, so the decrypted and frequency puts below also change
        // this.extras.
        if (this.extras != null) {
            bundle = this.extras;
        }
        if (this.decrypted) {
            bundle.putBoolean("decrypted", true);
        }
        bundle.putInt("frequency", this.frequency);
        location.setExtras(bundle);
        return location;
    }
}
