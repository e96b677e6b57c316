package com.uu.common.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationIntTest {

    @Test
    public void convertsToGeoUnitsAndBack() {
        Location location = new Location("gps");
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setBearing(90);
        location.setSpeed(12.5f);
        location.setAccuracy(8);
        location.setTime(1000L);
        Bundle extras = new Bundle();
        extras.putBoolean("decrypted", true);
        extras.putInt("frequency", 3);
        location.setExtras(extras);

        LocationInt fix = new LocationInt(location);
        assertEquals(367718400, fix.latitudeRaw);
        assertEquals(1072742400, fix.longitudeRaw);
        assertEquals(90, fix.bearing);
        assertTrue(fix.decrypted);
        assertEquals(3, fix.frequency);

        Location back = fix.toLocation();
        assertEquals("gps", back.getProvider());
        assertEquals(39.9, back.getLatitude(), 1e-6);
        assertEquals(116.4, back.getLongitude(), 1e-6);
        assertEquals(12.5f, back.getSpeed(), 0);
        assertEquals(1000L, back.getTime());
        assertEquals(3, back.getExtras().getInt("frequency"));
    }

    @Test
    public void missingBearingAndSpeedStayMissing() {
        Location location = new Location("cell");
        location.setLatitude(31.23);
        location.setLongitude(121.47);

        LocationInt fix = new LocationInt(location);
        assertEquals(-1, fix.bearing);
        assertEquals(-1, fix.speed, 0);
        assertFalse(fix.decrypted);

        Location back = fix.toLocation();
        assertFalse(back.hasBearing());
        assertFalse(back.hasSpeed());
    }
}
