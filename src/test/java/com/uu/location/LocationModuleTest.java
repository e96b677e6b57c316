package com.uu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.uu.common.CommonModule;
import com.uu.common.beans.LocationInt;
import com.uu.location.cell.LocationObserverAdapter;
import com.uu.location.controller.LocationController;
import com.uu.stub.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Location> fixes = new LinkedBlockingQueue<Location>();
    private LocationModule module;

    @Before
    public void startModule() throws Exception {
        ReplacementServer.start(0);
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // the module and the controller's flags are kept across tests in one process
        FreshLocationModule.reset();
        LocationController.fixAcquired = false;
        LocationController.firstFixReceived = false;

        module = LocationModule.getInstance();
        module.start();
        module.addObserver(new LocationObserverAdapter() {
            @Override
            public void onLocationChanged(Location location) {
                fixes.add(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onError(Exception error) {
            }
        });
    }

    // Waits for the next fix, running the main looper meanwhile.
    private Location nextFix() throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Location fix = fixes.poll();
            if (fix != null) {
                return fix;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no fix");
    }

    private void scan(String... macs) {
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String mac : macs) {
            ScanResult result = new ScanResult();
            result.BSSID = mac;
            result.level = -60;
            results.add(result);
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    @Test
    public void aGpsFixReachesTheObserver() throws Exception {
        module.startGps();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(39.9);
        gps.setLongitude(116.4);
        gps.setAccuracy(5);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 6);
        gps.setExtras(extras);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);

        LocationInt fix = new LocationInt(nextFix());
        assertEquals("gps", fix.provider);
        assertEquals(367718400, fix.latitudeRaw);
        assertEquals(1072742400, fix.longitudeRaw);
    }

    @Test
    public void cellsAndAccessPointsArePostedAndAFailureFallsBackToBaidu() throws Exception {
        scan("00:11:22:33:44:01", "00:11:22:33:44:02");
        module.startNetwork();
        Location wifi = nextFix();
        assertEquals("wifi", wifi.getProvider());
        assertEquals(39.909, wifi.getLatitude(), 1e-6);
        assertEquals(116.3978, wifi.getLongitude(), 1e-6);
        assertEquals("00:11:22:33:44:01;00:11:22:33:44:02", wifi.getExtras().getString("mac"));

        // access points the server doesn't know: the Baidu provider reports the device's fix
        module.stopNetwork();
        scan("00:00:00:00:00:09");
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(31.23);
        network.setLongitude(121.47);
        network.setAccuracy(300);
        network.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        module.startNetwork();
        Location baidu = nextFix();
        assertEquals(LocationInt.providerBaidu, baidu.getProvider());
        assertEquals(31.23, baidu.getLatitude(), 1e-9);
        assertEquals(network.getTime() / 1000, baidu.getTime() / 1000);
    }

    @Test
    public void goingOffHookWithoutAGpsFixLocatesOnce() throws Exception {
        scan();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSubscriberId("460001234567890");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4301, 20441);
        shadowOf(telephony).setCellLocation(cell);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Location fix = nextFix();
        assertEquals("cell", fix.getProvider());
        assertEquals(39.915, fix.getLatitude(), 1e-9);
        assertEquals(20441, fix.getExtras().getInt("cid"));
        assertNotNull(fix.getExtras().getString("otherCids"));
    }
}
