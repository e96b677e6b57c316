package com.uu.uunavi.ui;

import static com.uu.uunavi.ui.ScreenWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.uu.common.hardware.ProviderFactory;
import com.uu.common.hardware.audio.AudioProvider;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.guide.GuideModule;
import com.uu.guide.business.overspeed.PromptSpeed;
import com.uu.location.FreshLocationModule;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.biz.MainBusiness;
import com.uu.uunavi.biz.guide.GuideManager;
import com.uu.uunavi.biz.guide.track.TrackNode;
import com.uu.uunavi.biz.location.LocationChangeListener;
import com.uu.uunavi.biz.map.layer.LayerType;
import com.uu.uunavi.biz.map.layer.MapLayerManager;
import com.uu.uunavi.biz.mine.update.VersionManager;
import com.uu.uunavi.R;
import com.uu.view.ViewModule;
import com.uu.view.model.StyleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The settings screens as a user works them: the menu, the map, the voice and the custom
 * settings, each applied to the map, the voice or guidance and read back at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private Application app;

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // locating on this test's device: the location module keeps the device it first started on
        FreshLocationModule.reset();
        ReflectionHelpers.setStaticField(com.uu.uunavi.biz.location.LocationManager.class, "instance", null);
        ((NormandyApplication) app).initApp();
    }

    // the map as the other tests find it
    @After
    public void restoreTheMap() {
        for (LayerType layer : new LayerType[]{LayerType.MARK_POINT, LayerType.HISTORY_DEST, LayerType.EEYE, LayerType.GASSTATTION}) {
            MapLayerManager.getInstance().showLayer(layer);
        }
        MapLayerManager.getInstance().hideLayer(LayerType.TRACK_NODE);
        TrackNode.getInstance().stopRecord();
        StyleManager.setDayMode(true);
    }

    private static boolean checked(android.app.Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMenuOpensEachScreenAndShowsTheNewVersionTheServerHas() throws Exception {
        // the version state of this test's install
        ReflectionHelpers.setStaticField(VersionManager.class, "instance", null);
        final SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.setting_sysNews).getVisibility());
        menu.findViewById(R.id.app_setting_volume_layout).performClick();
        assertEquals(SettingVolumeActivity.class.getName(), nextStarted());
        menu.findViewById(R.id.app_setting_map_layout).performClick();
        assertEquals(SettingMapActivity.class.getName(), nextStarted());
        menu.findViewById(R.id.setting_individuality_customization_layout).performClick();
        assertEquals(CustomSettingActivity.class.getName(), nextStarted());
        menu.findViewById(R.id.app_setting_help_layout).performClick();
        assertEquals("com.uu.uunavi.ui.AboutUUActivity", nextStarted());

        // the work after the splash finds version 2.2.0 on the server, newer than the app's 1.0
        int delay = MainBusiness.splashDelay;
        MainBusiness.splashDelay = 0;
        try {
            MainBusiness.getInstance().startAfterSplash(menu);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return menu.findViewById(R.id.setting_sysNews).getVisibility() == View.VISIBLE;
                }
            });
        } finally {
            MainBusiness.splashDelay = delay;
        }
        assertTrue(VersionManager.getInstance().hasNewVersion());
    }

    private static int trackedFixes() {
        File store = new File(ExStorageFileConfig.dataPath, "track.db");
        if (!store.exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(store.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "track_node");
        } catch (SQLiteException stillMaking) {
            return 0;
        } finally {
            db.close();
        }
    }

    @Test
    public void mapSettingsChangeTheMapAtOnceAndAreKept() throws Exception {
        SettingMapActivity screen = Robolectric.buildActivity(SettingMapActivity.class).setup().get();
        // every layer shows until it is switched off; the map is in day mode
        int[] layers = {R.id.setting_map_mark_point_box, R.id.setting_map_check_point_box,
                R.id.setting_around_eeye_box, R.id.setting_around_gas_station_box};
        for (int id : layers) {
            assertTrue(checked(screen, id));
            screen.findViewById(id).performClick();
        }
        MapLayerManager manager = MapLayerManager.getInstance();
        assertFalse(manager.isLayerShown(LayerType.MARK_POINT));
        assertFalse(manager.isLayerShown(LayerType.HISTORY_DEST));
        assertFalse(ViewModule.getInstance().isEEyeEnabled());
        assertFalse(ViewModule.getInstance().isGasStationEnabled());
        screen.findViewById(R.id.setting_night_color_check).performClick();
        // the track row switches on and off
        View track = screen.findViewById(R.id.mark_my_track_layout);
        track.performClick();
        assertTrue(checked(screen, R.id.setting_mark_my_track_box));
        track.performClick();
        assertFalse(checked(screen, R.id.setting_mark_my_track_box));
        track.performClick();
        screen.findViewById(R.id.common_title_back).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(StyleManager.isDayMode());

        // the track records the GPS fixes from now on
        driveUntil(new Callable<Boolean>() {
            public Boolean call() {
                return trackedFixes() > 0;
            }
        });

        SettingMapActivity again = Robolectric.buildActivity(SettingMapActivity.class).setup().get();
        for (int id : layers) {
            assertFalse(checked(again, id));
        }
        assertTrue(checked(again, R.id.setting_night_color_check));
        assertFalse(checked(again, R.id.setting_day_color_check));
        assertTrue(checked(again, R.id.setting_mark_my_track_box));

        // switched off, the track records no more: a GPS fix reaches the app and not the track
        again.findViewById(R.id.mark_my_track_layout).performClick();
        again.findViewById(R.id.common_title_back).performClick();
        int recorded = trackedFixes();
        final List<Location> reached = new ArrayList<Location>();
        com.uu.uunavi.biz.location.LocationManager.getInstance().addLocationChangeListener(new LocationChangeListener() {
            public void onLocationChanged(Location location) {
                if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                    reached.add(location);
                }
            }
        });
        driveUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !reached.isEmpty();
            }
        });
        assertEquals(recorded, trackedFixes());
    }

    private int second;

    // A drive east from the GPS, a fix a second, until the condition holds.
    private void driveUntil(Callable<Boolean> condition) throws Exception {
        final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final long start = System.currentTimeMillis();
        final Callable<Boolean> reached = condition;
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(39.9075);
                fix.setLongitude(116.3980 + second * 12 / 85000.0);
                fix.setSpeed(12);
                fix.setBearing(90);
                fix.setAccuracy(5);
                Bundle satellites = new Bundle();
                satellites.putInt("satellites", 6);
                fix.setExtras(satellites);
                fix.setTime(start + 1000L * second++);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(gps).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
                return reached.call();
            }
        });
    }

    @Test
    public void voiceSettingsChangeTheVoiceAndAreKept() throws Exception {
        SettingVolumeActivity screen = Robolectric.buildActivity(SettingVolumeActivity.class).setup().get();
        assertTrue(checked(screen, R.id.voice_standard_sound));
        assertTrue(checked(screen, R.id.voice_mute_sound_normal));
        screen.findViewById(R.id.voice_sonority_sound_layout).performClick();
        screen.findViewById(R.id.voice_mute_sound_type_yueyu).performClick();
        screen.findViewById(R.id.common_title_back).performClick();
        assertTrue(screen.isFinishing());

        final AudioProvider voice = ProviderFactory.getInstance().getAudioProvider();
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(voice, "increaseLevel"));
        // the voice thread switches to Cantonese
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(voice, "language") == AudioProvider.AudioLanguage.AUDIO_YY;
            }
        });

        SettingVolumeActivity again = Robolectric.buildActivity(SettingVolumeActivity.class).setup().get();
        assertTrue(checked(again, R.id.voice_sonority_sound));
        assertFalse(checked(again, R.id.voice_standard_sound));
        assertTrue(checked(again, R.id.voice_mute_sound_yueyu));
        assertFalse(checked(again, R.id.voice_mute_sound_normal));
        // back to Mandarin for the other tests
        voice.switchLanguage(AudioProvider.AudioLanguage.AUDIO_PTH);
    }

    // taps the right end of a speed picker: the next speed
    private static void faster(View picker) {
        long now = SystemClock.uptimeMillis();
        float x = picker.getWidth() - 1, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertGuidance(int express, int nation, int city, int other) {
        Object monitor = GuideManager.getInstance().getOverSpeedManager();
        assertFalse(GuideModule.getInstance().isVoiceEnabled());
        assertTrue(ReflectionHelpers.<Boolean>getField(monitor, "enabled"));
        PromptSpeed speed = ReflectionHelpers.getField(monitor, "promptSpeed");
        assertEquals(express, speed.expressRoadSpeed);
        assertEquals(nation, speed.nationAndProvinceRoadSpeed);
        assertEquals(city, speed.cityRoadSpeed);
        assertEquals(other, speed.otherRoadSpeed);
    }

    @Test
    public void customSettingsReachGuidanceAndAreAppliedAtTheNextStart() throws Exception {
        ActivityController<CustomSettingActivity> controller = Robolectric.buildActivity(CustomSettingActivity.class).setup();
        CustomSettingActivity screen = controller.get();
        assertTrue(checked(screen, R.id.traffic_light_eeye_switch));
        assertFalse(checked(screen, R.id.over_speed_swtich));
        assertEquals(View.GONE, screen.findViewById(R.id.overspeed_layout).getVisibility());
        screen.findViewById(R.id.traffic_light_eeye_switch).performClick();
        screen.findViewById(R.id.destination_park_recommend).performClick();
        screen.findViewById(R.id.over_speed_swtich).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.overspeed_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // express 60 -> 80, national 40 -> 50, city 40, other 30 -> 40
        faster(screen.findViewById(R.id.express_road_adjust_view));
        faster(screen.findViewById(R.id.express_road_adjust_view));
        faster(screen.findViewById(R.id.nation_and_province_road_adjust_view));
        faster(screen.findViewById(R.id.other_road_adjust_view));
        screen.findViewById(R.id.common_title_back).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertGuidance(80, 50, 40, 40);

        // the next start: guidance begins anew and takes the saved settings
        ReflectionHelpers.setStaticField(GuideModule.class, "instance", null);
        ReflectionHelpers.setField(app, "initialized", false);
        ((NormandyApplication) app).initApp();
        assertGuidance(80, 50, 40, 40);
        CustomSettingActivity again = Robolectric.buildActivity(CustomSettingActivity.class).setup().get();
        assertTrue(checked(again, R.id.destination_park_recommend));
        assertFalse(checked(again, R.id.traffic_light_eeye_switch));
        assertTrue(checked(again, R.id.over_speed_swtich));
        assertEquals("80km/h", ((com.uu.uunavi.ui.widget.AdjustView) again.findViewById(R.id.express_road_adjust_view)).getSelectedText());
    }
}
