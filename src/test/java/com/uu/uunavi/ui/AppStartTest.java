package com.uu.uunavi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.uu.uunavi.ui.ScreenWait.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.biz.MainBusiness;
import com.uu.uunavi.biz.location.LocationManager;
import com.uu.uunavi.biz.map.overlay.NumberedOverlay;
import com.uu.uunavi.biz.mine.setting.HelpInfoListener;
import com.uu.uunavi.biz.mine.setting.HelpManager;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.biz.route.history.HistoryRecord;
import com.uu.uunavi.biz.screen.ScreenObserver;
import com.uu.uunavi.biz.startup.adv.AdvProvider;
import com.uu.uunavi.ui.widget.CommonMapView;
import com.uu.view.DrawParams;
import com.uu.view.Overlay;
import com.uu.view.ViewModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's start, as Android starts it: the application, the launcher's splash, then the main
 * map screen. Each screen reached is printed and saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;

    @Before
    public void startServer() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the work after the splash has its own test
        MainBusiness.splashDelay = Integer.MAX_VALUE;
        // the version state of this test's install, as its files hold it
        java.lang.reflect.Field versions = VersionManager.class.getDeclaredField("instance");
        versions.setAccessible(true);
        versions.set(null, null);
    }

    private static void screen(Activity activity, String moment) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + "-" + moment + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + moment + "): " + png);
    }

    // the next screen the app starts, as the main thread gets to it
    private Intent nextStarted(long timeout) throws Exception {
        for (long waited = 0; waited < timeout; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private MainActivity main(Intent next) throws Exception {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        screen(main, "map");
        assertSame(main, ViewModule.getInstance().getMainActivity());
        return main;
    }

    private static View visibleCloseButton(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View layout = pager.getChildAt(i).findViewById(com.uu.uunavi.R.id.theme_show_btn_layout);
            if (layout.getVisibility() == View.VISIBLE) {
                return layout.findViewById(com.uu.uunavi.R.id.theme_show_close_btn);
            }
        }
        return null;
    }

    @Test
    public void theFirstStartShowsTheThemePagesThenTheMainMap() throws Exception {
        assertTrue(app instanceof NormandyApplication);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        screen(startup, "splash");
        ViewGroup pager = (ViewGroup) startup.findViewById(com.uu.uunavi.R.id.subject_pager);
        for (int i = 0; i < 100 && pager.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the theme's two pages; the last one's button enters the app
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        screen(startup, "theme");
        assertNull(nextStarted(500));
        visibleCloseButton(pager).performClick();
        main(nextStarted(1000));
    }

    @Test
    public void aLaterStartShowsTheDownloadedAdForItsTimeThenTheMainMap() throws Exception {
        // the post-splash work of an earlier start marked the version started and fetched the ad
        ((NormandyApplication) app).initApp();
        VersionManager.getInstance().markVersionStarted();
        new AdvProvider().downloadAdv();
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertNull(nextStarted(2500));
        assertTrue(startup.findViewById(com.uu.uunavi.R.id.start_up_layout).getBackground() instanceof BitmapDrawable);
        screen(startup, "ad");
        main(nextStarted(3000));
    }

    @Test
    @Config(shadows = ScreenWait.CountingGLES20.class)
    public void thePostSplashWorkRunsAgainstTheServers() throws Exception {
        final List<String> told = new CopyOnWriteArrayList<String>();
        HelpManager.getInstance().addListener(new HelpInfoListener() {
            public void onHelpInfoChanged() {
                told.add("help");
            }

            public void onNewsStateChanged() {
                told.add("news");
            }
        });
        MainBusiness.splashDelay = 0;
        ((NormandyApplication) app).initApp();
        // a destination of an earlier run, in this test's own history file, not loaded yet
        ReflectionHelpers.setField(HistoryManager.getInstance(), "helper", null);
        HistoryManager.getInstance().add(new HistoryRecord("国家博物馆停车场", "", new GeoPoint(367700000, 1072700000), 1));
        ReflectionHelpers.<List<HistoryRecord>>getField(HistoryManager.getInstance(), "records").clear();
        MainActivity main = main(new Intent(app, MainActivity.class));
        File config = new File(ExStorageFileConfig.rootPath, "config");
        for (int i = 0; i < 200 && !new File(ExStorageFileConfig.rootPath, "adv/adv.json").exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(MainBusiness.splashFinished);
        assertTrue(new File(config, "version.json").exists());
        assertTrue(new File(config, "help_info.json").exists());
        assertTrue(new File(config, "update_log.json").exists());
        assertTrue(VersionManager.getInstance().hasNewVersion());
        assertFalse(VersionManager.getInstance().shouldShowTheme());
        assertEquals("[news, help]", told.toString());
        // the route history, loaded after the splash, is drawn on the main map
        assertEquals(1, ScreenWait.drawnIcons(main, ScreenWait.historyLayer(main)));
    }

    @Test
    public void broadcastsCloseTheScreensTheyNameAndNetworkChangesAreHeard() throws Exception {
        ((NormandyApplication) app).initApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EEyeActivity eEye = Robolectric.buildActivity(EEyeActivity.class).setup().get();
        main.sendExitBroadcasts(EEyeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eEye.isFinishing());
        assertFalse(main.isFinishing());

        eEye = Robolectric.buildActivity(EEyeActivity.class).setup().get();
        eEye.backToMain();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(eEye.isFinishing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // network changes go to the offline manager
        boolean heard = false;
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            heard |= receiver.broadcastReceiver instanceof com.uu.uunavi.ui.receiver.NetReceiver
                    && receiver.intentFilter.hasAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(heard);
    }

    @Test
    public void goingToTheBackgroundStopsSensorsAndComingBackStartsThem() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ROTATION_VECTOR));
        ((NormandyApplication) app).initApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(sensors).hasListener(sensorListener()));
        main.onEnterBackground();
        assertTrue(NormandyApplication.inBackground);
        assertFalse(shadowOf(sensors).hasListener(sensorListener()));
        main.onEnterForeground();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NormandyApplication.inBackground);
        assertTrue(shadowOf(sensors).hasListener(sensorListener()));
    }

    @Test
    public void comingBackOnAnotherScreenStartsLocatingAgain() throws Exception {
        ((NormandyApplication) app).initApp();
        NormandyApplication.inBackground = false;
        ReflectionHelpers.setField(LocationManager.getInstance(), "lastLocation", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the main map goes to the background: locating stops
        main.onEnterBackground();
        assertEquals(0, LocationManager.getInstance().getLocationStatus());
        // the app comes back on the settings screen
        setting.onEnterForeground();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NormandyApplication.inBackground);
        assertTrue(LocationManager.getInstance().getLocationStatus() != 0);
    }

    @Test
    public void aClosedScreenIsLetGoWhileScreenOffAndOnStillSendTheAppToTheBackgroundAndBack() throws Exception {
        // the observer of this test's application
        ReflectionHelpers.setStaticField(ScreenObserver.class, "instance", null);
        ((NormandyApplication) app).initApp();
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        final WeakReference<SettingActivity> closed = new WeakReference<SettingActivity>(setting.get());
        setting.pause().stop().destroy();
        setting = null;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                System.gc();
                return closed.get() == null;
            }
        });
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NormandyApplication.inBackground);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NormandyApplication.inBackground);
    }


    @Test
    public void theParkPanelListsTheCarParksAroundAndItsCancelRestoresTheMainMap() throws Exception {
        ((NormandyApplication) app).initApp();
        Location fix = new Location("gps");
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        ReflectionHelpers.setField(LocationManager.getInstance(), "lastLocation", new LocationInt(fix));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Overlay> layers = new ArrayList<Overlay>(main.getMapView().getOverlays());
        main.findViewById(com.uu.uunavi.R.id.main_park_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView parks = (ListView) main.findViewById(com.uu.uunavi.R.id.main_park_list);
        for (int i = 0; i < 200 && (parks.getAdapter() == null || parks.getVisibility() != View.VISIBLE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // the three within a kilometre
        assertEquals(3, parks.getAdapter().getCount());
        View first = parks.getAdapter().getView(0, null, parks);
        assertEquals("1.天安门东停车场", ((TextView) first.findViewById(com.uu.uunavi.R.id.nameSearchResultName)).getText().toString());
        assertEquals(View.GONE, main.sideBar.getVisibility());
        assertEquals(View.GONE, main.getMapWidgets().getVisibility());
        assertFalse(main.getMapController().isEnabled());
        // the numbered car parks are on the map; a tap on the second one focuses it
        List<Overlay> shown = main.getMapView().getOverlays();
        NumberedOverlay numbered = (NumberedOverlay) shown.get(shown.size() - 1);
        CommonMapView map = main.getMapView();
        DrawParams params = new DrawParams();
        params.set(map.status.center, map.status.level, map.status.rotation, map.status.zoom, map.getWidth(), map.getHeight());
        PointF second = new PointF();
        params.geoToScreen(new GeoPoint((int) (39.9045 * 9216000), (int) (116.401 * 9216000)), second);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, second.x, second.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, second.x, second.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, numbered.getFocusedItem());
        screen(main, "park");
        first.findViewById(com.uu.uunavi.R.id.nameSearchResultDetail).performClick();
        assertEquals("天安门东停车场", nextStarted(1000).getStringExtra("name"));

        main.findViewById(com.uu.uunavi.R.id.main_park_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.sideBar.getVisibility());
        assertFalse(main.sideBarHidden);
        assertTrue(main.getMapController().isEnabled());
        assertEquals(layers.size(), main.getMapView().getOverlays().size());
        assertTrue(main.getMapView().getOverlays().containsAll(layers));
        assertEquals(View.GONE, main.findViewById(com.uu.uunavi.R.id.main_park_container).getVisibility());
        assertEquals(View.VISIBLE, main.getMapWidgets().getVisibility());
    }
    private static android.hardware.SensorEventListener sensorListener() throws Exception {
        java.lang.reflect.Field listener = com.uu.uunavi.biz.hardware.SensorHelper.class.getDeclaredField("LISTENER");
        listener.setAccessible(true);
        return (android.hardware.SensorEventListener) listener.get(null);
    }
}
