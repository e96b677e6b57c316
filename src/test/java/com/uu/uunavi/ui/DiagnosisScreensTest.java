package com.uu.uunavi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.location.FreshLocationModule;
import com.uu.rm.RouteMatchModule;
import com.uu.rm.dataprefetch.DataPrefetch;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.MainBusiness;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.location.SpeedManager;
import com.uu.uunavi.biz.mine.systemmsg.SystemMessageManager;
import com.uu.uunavi.ui.helper.DologHelper;
import com.uu.view.MapDownload;
import com.uu.view.datamanage.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The GPS diagnosis, the debug switches and the system messages, run from their screens as a user
 * runs them: GPS fixes and satellites come from Robolectric's location service, the messages from
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisScreensTest {

    private Application app;
    private ShadowLocationManager gps;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // locating lives as long as the process: this test's device is located afresh
        FreshLocationModule.reset();
        for (Class<?> type : new Class<?>[]{LocationManager.class, SpeedManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ((NormandyApplication) app).initApp();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs the main looper until the condition holds, while workers reach the server.
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    // A GPS fix the way the receiver gives it, with the satellites it used.
    private static Location fix(double lon, double lat, float speed, float bearing, long time) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(15);
        location.setTime(time);
        // the service passes on a fix a second after the last at the soonest
        location.setElapsedRealtimeNanos(time * 1000000L);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 6);
        location.setExtras(extras);
        return location;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean checked(android.app.Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    @Test
    public void gpsDiagnosisShowsSatellitesStatusSpeedAccuracyAndDirection() throws Exception {
        // opened from the main map's side bar
        MainBusiness.splashDelay = Integer.MAX_VALUE;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_gps_btn).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DiagnoseGpsActivity.class.getName(), opened.getComponent().getClassName());
        DiagnoseGpsActivity screen = Robolectric.buildActivity(DiagnoseGpsActivity.class, opened).setup().get();
        idle();
        assertEquals(app.getString(R.string.locationing), text(screen, R.id.diagnose_gps_location_status_text));

        // five satellites in view, four of them used in the fix: two strong, one middling, one weak
        gps.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 42, 60, 45, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 35, 30, 135, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 25, 45, 225, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 20, 15, 20, 315, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 28, 10, 5, 0, false, false, false, false, 0, false, 0)
                .build());
        idle();
        assertEquals("4", text(screen, R.id.diagnose_gps_count_text));
        ViewGroup dial = (ViewGroup) screen.findViewById(R.id.diagnose_gps_gps_point);
        List<Integer> dots = new ArrayList<Integer>();
        for (int i = 0; i < dial.getChildCount(); i++) {
            if (dial.getChildAt(i).getVisibility() == View.VISIBLE) {
                dots.add(shadowOf(dial.getChildAt(i).getBackground()).getCreatedFromResId());
            }
        }
        assertEquals(List.of(R.drawable.gps_green, R.drawable.gps_green, R.drawable.gps_yellow, R.drawable.gps_red), dots);

        // a fix at 10 m/s heading 100°, 15 m accurate
        gps.simulateLocation(fix(116.3910, 39.9075, 10, 100, System.currentTimeMillis()));
        idle();
        assertEquals("定位成功", text(screen, R.id.diagnose_gps_location_status_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.diagnose_gps_bottom_layout).getVisibility());
        assertEquals("36km/h", text(screen, R.id.diagnose_gps_bottom_current_speed_text));
        assertEquals("15", text(screen, R.id.diagnose_gps_bottom_precision_text));
        assertEquals("东", text(screen, R.id.diagnose_gps_bottom_direction_text));
    }

    // Whether road matching was last given a fix at that longitude (within a metre: it is offset).
    private static boolean matchedAt(double lon) {
        return Math.abs(RouteMatchModule.getInstance().getCurrentLocation().longitudeRaw - lon * 9216000) < 100;
    }

    @Test
    public void debugScreenClearsMapDataRecordsAndReplaysGpsAndSwitchesPrefetch() throws Exception {
        // the map tiles around Tian'anmen are stored first
        int lon = (int) (116.3910 * 9216000);
        int lat = (int) (39.9075 * 9216000);
        DataManager.mapDownload.prefetchTile(new GeoRect(lon, lat + 2000, lon + 2000, lat));
        File root = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
        final File tiles = new File(root, "map/map");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tiles.list() != null && tiles.list().length > 0;
            }
        });
        DoLogActivity screen = Robolectric.buildActivity(DoLogActivity.class).setup().get();
        screen.findViewById(R.id.clear_map_data_layout).performClick();
        assertTrue(checked(screen, R.id.clear_map_data));
        assertEquals(0, tiles.list().length);

        // two fixes are recorded; one more comes after the recording stops
        long time = System.currentTimeMillis();
        screen.findViewById(R.id.start_record_gps_layout).performClick();
        assertTrue(checked(screen, R.id.start_record_gps));
        gps.simulateLocation(fix(116.3910, 39.9075, 12, 90, time));
        gps.simulateLocation(fix(116.3930, 39.9075, 12, 90, time + 2000));
        idle();
        screen.findViewById(R.id.start_record_gps).performClick();
        assertFalse(checked(screen, R.id.start_record_gps));
        File[] logs = DologHelper.getGpsLogDir().listFiles();
        assertEquals(1, logs.length);
        assertEquals(2 * DologHelper.GPS_RECORD_SIZE, logs[0].length());
        gps.simulateLocation(fix(116.3990, 39.9075, 12, 90, time + 4000));
        idle();
        assertTrue(matchedAt(116.3990));

        // replay: the batch screen sends the log to the receiver, whose fixes reach road matching
        screen.findViewById(R.id.replay_log_layout).performClick();
        assertTrue(checked(screen, R.id.replay_log));
        screen.findViewById(R.id.batch_add_server_log_btn).performClick();
        Intent batch = shadowOf(app).getNextStartedActivity();
        assertEquals(BatchAddLogActivity.class.getName(), batch.getComponent().getClassName());
        BatchAddLogActivity batchScreen = Robolectric.buildActivity(BatchAddLogActivity.class, batch).setup().get();
        ListView list = (ListView) batchScreen.findViewById(R.id.batch_add_log_list);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final String sent = app.getString(R.string.batch_add_log_sent, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.equals(ShadowToast.getTextOfLatestToast())
                        && matchedAt(116.3930);
            }
        });
        screen.findViewById(R.id.replay_log).performClick();
        assertFalse(checked(screen, R.id.replay_log));

        // prefetching is on at first; its switch off turns both kinds off, on again both stay off
        // until chosen
        assertTrue(checked(screen, R.id.start_data_prefrech) && checked(screen, R.id.mm_data) && checked(screen, R.id.view_data));
        screen.findViewById(R.id.start_data_prefrech_layout).performClick();
        assertFalse(checked(screen, R.id.start_data_prefrech) || checked(screen, R.id.mm_data) || checked(screen, R.id.view_data));
        assertFalse(screen.findViewById(R.id.mm_data).isEnabled());
        assertFalse(DataPrefetch.instance.enabled);
        screen.findViewById(R.id.start_data_prefrech).performClick();
        screen.findViewById(R.id.mm_data_layout).performClick();
        assertTrue(checked(screen, R.id.start_data_prefrech) && checked(screen, R.id.mm_data));
        assertFalse(checked(screen, R.id.view_data));
        assertTrue(DataPrefetch.instance.enabled);
        assertEquals(java.util.Set.of(MapDownload.class), DataPrefetch.instance.disabledKinds);
        screen.findViewById(R.id.view_data).performClick();
        assertTrue(DataPrefetch.instance.disabledKinds.isEmpty());
    }

    private static String title(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.sys_msg_item_title)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void systemMessagesComeFromTheServerOpenAndAreDeletedToTheEmptyPage() throws Exception {
        // this install keeps its own messages
        Field database = SystemMessageManager.class.getDeclaredField("helper");
        database.setAccessible(true);
        database.set(SystemMessageManager.getInstance(), null);
        ActivityController<SystemMsgActivity> controller = Robolectric.buildActivity(SystemMsgActivity.class).setup();
        SystemMsgActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.sysMsgListview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3;
            }
        });
        assertEquals("国庆出行提示", title(list, 0));
        assertEquals(app.getString(R.string.sys_msg_unread),
                ((TextView) list.getChildAt(0).findViewById(R.id.sys_msg_item_unread)).getText().toString());

        // a tap opens the message's page; back on the list it is read
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemMsgDetailActivity.class.getName(), detail.getComponent().getClassName());
        SystemMsgDetailActivity page = Robolectric.buildActivity(SystemMsgDetailActivity.class, detail).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.sysMsgDetailWebView)).getLastLoadDataWithBaseURL().data
                .contains("假期高速免费通行"));
        controller.pause().resume();
        idle();
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.sys_msg_item_unread)).getText().toString());

        // a long press deletes one, after asking
        list.getChildAt(1).performLongClick();
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("欢迎使用悠悠导航", title(list, 1));

        // clearing them all leaves the empty page, without the clear button
        screen.findViewById(R.id.common_title_right_textview).performClick();
        confirm();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_result_msg_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.common_title_right_textview).getVisibility());
    }
}
