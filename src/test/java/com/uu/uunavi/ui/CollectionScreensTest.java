package com.uu.uunavi.ui;

import static com.uu.uunavi.ui.ScreenWait.drawnIcons;
import static com.uu.uunavi.ui.ScreenWait.switchLayer;
import static com.uu.uunavi.ui.ScreenWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.uu.account.AccountModule;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.location.FreshLocationModule;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.R;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;
import com.uu.uunavi.biz.bo.TrackLineOverlayBo;
import com.uu.uunavi.biz.cloud.CloudDataSynServer;
import com.uu.uunavi.biz.guide.track.TrackNode;
import com.uu.uunavi.biz.route.history.HistoryManager;
import com.uu.uunavi.biz.map.layer.MarkPointOverlay;
import com.uu.uunavi.biz.mine.mark.CloudMarkPointService;
import com.uu.uunavi.biz.mine.track.CloudTrackService;
import com.uu.uunavi.biz.route.commonplace.NaviCommonPlaceManager;
import com.uu.uunavi.biz.route.commonplace.NaviPlace;
import com.uu.uunavi.ui.base.MapActivity;
import com.uu.uunavi.ui.widget.CommonMapView;
import com.uu.view.GLView;
import com.uu.view.Overlay;
import com.uu.view.SimpleIconOverlay;
import com.uu.view.datamanage.LineGraphic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The collection screens as a user works them: mark points (list, search, edit, the map), tracks
 * and common places, kept in the app's databases and synced with the replacement cloud server.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreensTest {

    // 1/2560 arc seconds a degree
    private static final double UNITS = 3600 * 2560;

    private Application app;
    private final AccountModule account = AccountModule.getInstance();

    @Before
    public void start() throws Exception {
        ReplacementServer.start(0);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // locating on this test's device: the location module keeps the device it first started on
        FreshLocationModule.reset();
        ReflectionHelpers.setStaticField(com.uu.uunavi.biz.location.LocationManager.class, "instance", null);
        ((NormandyApplication) app).initApp();
        account.logout();
    }

    @After
    public void signOut() {
        // the screens left open hear of no later test's syncs
        ReflectionHelpers.<List<?>>getField(CloudDataSynServer.getInstance(), "listeners").clear();
        TrackNode.getInstance().stopRecord();
        // the next test records into its own files
        ReflectionHelpers.setStaticField(TrackNode.class, "instance", null);
        account.logout();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    // the names the list shows, top down
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.mark_point_row_name));
        }
        return names;
    }

    // the list of the dialog shown last
    private static ListView dialogList() {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    // Syncs with the cloud and waits for the sync to end.
    private static void sync() throws Exception {
        final boolean[] finished = {false};
        CloudDataSynServer.SyncListener listener = new CloudDataSynServer.SyncListener() {
            public void onSyncFinished() {
                finished[0] = true;
            }
        };
        CloudDataSynServer.getInstance().addSyncListener(listener);
        try {
            CloudDataSynServer.getInstance().startSync();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return finished[0];
                }
            });
        } finally {
            CloudDataSynServer.getInstance().removeSyncListener(listener);
        }
    }

    /**
     * Collects a place as the place screens open the edit screen: the name is typed over the one
     * given, and "完成" saves. Returns what the edit screen hands back.
     */
    private Intent collect(String name, String address, double lat, double lon) {
        Intent intent = new Intent(app, CollectionMarkPointEditActivity.class).putExtra("name", "停车场").putExtra("addrName", address)
                .putExtra("tele", "010-12345678").putExtra("appraise", "").putExtra("type", 4)
                .putExtra("lat", (int) (lat * UNITS)).putExtra("lon", (int) (lon * UNITS)).putExtra("isFromPoiDetail", true);
        CollectionMarkPointEditActivity edit = Robolectric.buildActivity(CollectionMarkPointEditActivity.class, intent).setup().get();
        type(edit, R.id.point_name_text, name);
        edit.findViewById(R.id.common_title_right_textview).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return shadowOf(edit).getResultIntent();
    }

    @Test
    public void markPointsAreListedSearchedOpenedEditedAndDeletedAndAnEmptyNameIsRefused() throws Exception {
        // an empty name is refused and the screen stays
        Intent intent = new Intent(app, CollectionMarkPointEditActivity.class).putExtra("name", "天安门东停车场")
                .putExtra("addrName", "北京市东城区东长安街").putExtra("isFromPoiDetail", true);
        CollectionMarkPointEditActivity refused = Robolectric.buildActivity(CollectionMarkPointEditActivity.class, intent).setup().get();
        assertEquals("天安门东停车场", ((EditText) refused.findViewById(R.id.point_name_text)).getText().toString());
        type(refused, R.id.point_name_text, "  ");
        refused.findViewById(R.id.common_title_right_textview).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        Intent saved = collect("天安门停车", "北京市东城区东长安街", 39.908, 116.403);
        assertEquals("天安门停车", saved.getStringExtra("name"));
        assertEquals("北京市东城区东长安街", saved.getStringExtra("address"));
        assertEquals("010-12345678", saved.getStringExtra("phone_number"));
        assertEquals((int) (39.908 * UNITS), saved.getIntExtra("lat", 0));
        collect("国贸商城", "北京市朝阳区建国门外大街1号", 39.9087, 116.4598);

        // the list, newest first; a search by name or address, then all again
        ActivityController<CollectionMarkPointActivity> controller = Robolectric.buildActivity(CollectionMarkPointActivity.class).setup();
        CollectionMarkPointActivity screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.mark_point_list_view);
        assertEquals(List.of("国贸商城", "天安门停车"), names(list));
        type(screen, R.id.mark_point_search_content, "东长安");
        assertEquals(List.of("天安门停车"), names(list));
        type(screen, R.id.mark_point_search_content, "颐和园");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.markpoint_record_no_result).getVisibility());
        type(screen, R.id.mark_point_search_content, "");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.markpoint_record_have_result).getVisibility());
        assertEquals(List.of("国贸商城", "天安门停车"), names(list));

        // a point tapped opens on the map
        list.performItemClick(null, 1, 1);
        Intent map = nextStarted();
        assertEquals(MarkPointOnMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(CloudMarkPointService.getMarkPoints().get(1).getId(), map.getStringExtra("markPointId"));

        // held: edit; the edit screen opens with the point and its answer shows in the list
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        dialogList().performItemClick(null, 0, 0);
        Intent edit = nextStarted();
        assertEquals(CollectionMarkPointEditActivity.class.getName(), edit.getComponent().getClassName());
        CollectionMarkPointEditActivity editor = Robolectric.buildActivity(CollectionMarkPointEditActivity.class, edit).setup().get();
        assertEquals("天安门停车", ((EditText) editor.findViewById(R.id.point_name_text)).getText().toString());
        assertEquals("010-12345678", ((EditText) editor.findViewById(R.id.point_tele_text)).getText().toString());
        type(editor, R.id.point_name_text, "天安门东");
        type(editor, R.id.point_tele_text, "010-65120001");
        type(editor, R.id.point_declare_text, "升旗前停车");
        editor.findViewById(R.id.common_title_right_textview).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.pause().resume();
        assertEquals(List.of("天安门东", "国贸商城"), names(list));
        UserMarkPointInfoBo edited = CloudMarkPointService.getMarkPoints().get(0);
        assertEquals("010-65120001", edited.getPhone());
        assertEquals("升旗前停车", edited.getDescription());

        // held: delete, once confirmed
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        dialogList().performItemClick(null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.sureBtn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("天安门东"), names(list));
        assertEquals(1, CloudMarkPointService.getMarkPointCount());

        // an edit of a point deleted meanwhile is refused and the screen stays
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialogList().performItemClick(null, 0, 0);
        CollectionMarkPointEditActivity late = Robolectric.buildActivity(CollectionMarkPointEditActivity.class, nextStarted()).setup().get();
        assertTrue(CloudMarkPointService.deleteLocalMarkPoint(CloudMarkPointService.getMarkPoints().get(0)));
        type(late, R.id.point_name_text, "天安门");
        late.findViewById(R.id.common_title_right_textview).performClick();
        assertEquals(app.getString(R.string.mark_point_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(late.isFinishing());
    }

    @Test
    public void localPointsShowTheUnsyncedHintAndSyncAfterLogin() throws Exception {
        collect("南锣鼓巷", "北京市东城区南锣鼓巷", 39.9370, 116.4030);
        ActivityController<CollectionMarkPointActivity> controller = Robolectric.buildActivity(CollectionMarkPointActivity.class).setup();
        final CollectionMarkPointActivity screen = controller.get();
        final TextView hint = (TextView) screen.findViewById(R.id.mark_point_msg);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("有1条本地数据未同步到云端，建议立即同步！", hint.getText().toString());

        // the hint leads to login; back on the list the point goes to the cloud and the cloud's come
        hint.performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.uuNumberEditText, "10001");
        type(login, R.id.passwordEditText, "secret1");
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        controller.pause().resume();
        final ListView list = (ListView) screen.findViewById(R.id.mark_point_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(list).contains("国家大剧院") && CloudMarkPointService.getUnsyncedCount() == 0;
            }
        });
        assertEquals(View.GONE, hint.getVisibility());
        // the point was taken by the cloud: a sync keeps only what the cloud holds
        assertTrue(names(list).contains("南锣鼓巷"));
    }

    private static MarkPointOverlay markPointOverlay(MapActivity map) {
        for (Overlay overlay : map.getMapView().getOverlays()) {
            if (overlay instanceof MarkPointOverlay) {
                return (MarkPointOverlay) overlay;
            }
        }
        throw new AssertionError("no mark points on the map");
    }

    // the icons the overlay draws: plain ones, or the focused one
    private static int icons(MarkPointOverlay overlay, String kind) {
        Object icons = ReflectionHelpers.getField(overlay, kind);
        return ReflectionHelpers.<List<?>>getField(icons, "points").size();
    }

    // Deletes the point the map's popup bar shows, through its option and confirm dialogs.
    private static void deleteShown(MarkPointOnMapActivity map) {
        map.findViewById(R.id.popup_place_option).performClick();
        dialogList().performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markPointsShowOnTheMapAndItsPopupDeletesOneLocallyOrInTheCloud() throws Exception {
        String first = collect("鼓楼", "北京市东城区鼓楼东大街", 39.9400, 116.3950).getStringExtra("id");
        collect("景山公园", "北京市西城区景山西街", 39.9250, 116.3970);
        Intent intent = new Intent(app, MarkPointOnMapActivity.class).putExtra("markPointId", first);
        MarkPointOnMapActivity map = Robolectric.buildActivity(MarkPointOnMapActivity.class, intent).setup().get();
        // the shared layers are hidden on this map, while the mark points show
        assertFalse(map.getMapView().layersVisible);
        MarkPointOverlay overlay = markPointOverlay(map);
        assertEquals(1, icons(overlay, "icons"));
        assertEquals(1, icons(overlay, "focused"));
        assertEquals("鼓楼", text(map.getWindow().getDecorView(), R.id.popup_place_name));
        // the map holds both
        assertTrue(map.getMapView().status.screenBounds.containsPoint((int) (116.3950 * UNITS), (int) (39.9400 * UNITS)));
        assertTrue(map.getMapView().status.screenBounds.containsPoint((int) (116.3970 * UNITS), (int) (39.9250 * UNITS)));

        // signed out, the point is deleted here; the bar shows the other
        deleteShown(map);
        assertEquals(1, CloudMarkPointService.getMarkPointCount());
        assertEquals("景山公园", text(map.getWindow().getDecorView(), R.id.popup_place_name));
        assertEquals(0, icons(overlay, "icons"));

        // signed in, the deletion reaches the cloud
        assertTrue(account.login("10001", "secret1").isSuccess());
        collect("北海公园", "北京市西城区文津街1号", 39.9260, 116.3890);
        sync();
        assertEquals(0, CloudMarkPointService.getUnsyncedCount());
        MarkPointOnMapActivity cloud = Robolectric.buildActivity(MarkPointOnMapActivity.class).setup().get();
        assertEquals("北海公园", text(cloud.getWindow().getDecorView(), R.id.popup_place_name));
        deleteShown(cloud);
        sync();
        // the next sync brings back only what the cloud holds
        sync();
        List<String> left = new ArrayList<String>();
        for (UserMarkPointInfoBo point : CloudMarkPointService.getMarkPoints()) {
            left.add(point.getName());
        }
        assertTrue(left.contains("景山公园"));
        assertFalse(left.contains("北海公园"));
    }

    @Test
    @Config(shadows = ScreenWait.CountingGLES20.class)
    public void theMainMapDrawsTheMarkPointsWhileTheirLayerIsOn() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        collect("鼓楼", "北京市东城区鼓楼东大街", 39.9400, 116.3950);
        collect("景山公园", "北京市西城区景山西街", 39.9250, 116.3970);
        main.pause().resume();
        MarkPointOverlay overlay = markPointOverlay(main.get());
        assertEquals(2, drawnIcons(main.get(), overlay));
        switchLayer(main.get(), R.id.setting_map_mark_point_box);
        assertEquals(0, drawnIcons(main.get(), overlay));
        switchLayer(main.get(), R.id.setting_map_mark_point_box);
        assertEquals(2, drawnIcons(main.get(), overlay));
    }

    @Test
    @Config(shadows = ScreenWait.CountingGLES20.class)
    public void aMapGivenTheLayersAndDroppedIsLetGoWhileTheMainMapStillDrawsTheMarkPoints() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = main.get().findViewById(android.R.id.content);
        CommonMapView map = new CommonMapView(main.get());
        content.addView(map);
        main.get().setupLayers();
        content.removeView(map);
        final WeakReference<GLView> dropped = new WeakReference<GLView>(map);
        map = null;
        collect("鼓楼", "北京市东城区鼓楼东大街", 39.9400, 116.3950);
        main.pause().resume();
        assertEquals(1, drawnIcons(main.get(), markPointOverlay(main.get())));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                System.gc();
                return dropped.get() == null;
            }
        });
    }

    private static int recordedFixes() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(ExStorageFileConfig.dataPath, "track.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return (int) DatabaseUtils.queryNumEntries(db, "track_node");
        } finally {
            db.close();
        }
    }

    private int second;

    // A drive from the GPS, a fix a second: six seconds east, then north, until n fixes are recorded.
    private void drive(final int n) throws Exception {
        final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final long start = System.currentTimeMillis();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                boolean east = second < 6;
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(39.9075 + (east ? 0 : (second - 6) * 12 / 111000.0));
                fix.setLongitude(116.3980 + Math.min(second, 6) * 12 / 85000.0);
                fix.setSpeed(12);
                fix.setBearing(east ? 90 : 0);
                fix.setAccuracy(5);
                Bundle satellites = new Bundle();
                satellites.putInt("satellites", 6);
                fix.setExtras(satellites);
                fix.setTime(start + 1000L * second++);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(gps).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
                return new File(ExStorageFileConfig.dataPath, "track.db").exists() && recordedFixes() >= n;
            }
        });
    }

    @Test
    public void myTracksShowHistoryDestinationsAndARecordedTrackOnItsMapWithArrowsAndAFit() throws Exception {
        // a destination gone to, as route guidance keeps it, in this test's files
        ReflectionHelpers.setField(HistoryManager.getInstance(), "helper", null);
        HistoryManager.getInstance().loadRecords();
        SQLiteDatabase history = SQLiteDatabase.openDatabase(new File(ExStorageFileConfig.dataPath, "history.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues destination = new ContentValues();
        destination.put("name", "首都机场T3");
        destination.put("address", "北京市顺义区首都机场路");
        destination.put("latitude", (int) (40.0520 * UNITS));
        destination.put("longitude", (int) (116.6100 * UNITS));
        destination.put("time", System.currentTimeMillis());
        history.insert("route_history", null, destination);
        history.close();

        // the track records a drive east, then north
        TrackNode.getInstance().startRecord();
        drive(12);
        int fixes = recordedFixes();

        ActivityController<CollectionMyTrackActivity> controller = Robolectric.buildActivity(CollectionMyTrackActivity.class).setup();
        CollectionMyTrackActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView destinations = (ListView) screen.viewPager.getChildAt(0).findViewById(R.id.collection_page_list);
        assertEquals("首都机场T3", text(destinations.getAdapter().getView(0, null, destinations), R.id.collection_row_title));
        // signed out, the new track waits for the cloud
        TextView hint = (TextView) screen.findViewById(R.id.track_msg);
        assertEquals("有1条本地数据未同步到云端，建议立即同步！", hint.getText().toString());

        screen.findViewById(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.viewPager.getCurrentItem());
        ListView tracks = (ListView) screen.viewPager.getChildAt(1).findViewById(R.id.collection_page_list);
        assertEquals(1, tracks.getAdapter().getCount());
        assertTrue(text(tracks.getAdapter().getView(0, null, tracks), R.id.collection_row_detail).startsWith(fixes + "个点"));
        tracks.performItemClick(null, 0, 0);
        Intent next = nextStarted();
        assertEquals(TrackLineMapActivity.class.getName(), next.getComponent().getClassName());
        controller.pause();

        TrackLineMapActivity map = Robolectric.buildActivity(TrackLineMapActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CloudTrackService.getTracks().get(0).getName(), text(map.getWindow().getDecorView(), R.id.popup_track_name));
        TrackLineOverlayBo line = null;
        SimpleIconOverlay arrows = null;
        for (Overlay overlay : map.getMapView().getOverlays()) {
            if (overlay instanceof TrackLineOverlayBo) {
                line = (TrackLineOverlayBo) overlay;
            } else if (overlay instanceof SimpleIconOverlay) {
                arrows = (SimpleIconOverlay) overlay;
            }
        }
        List<LineGraphic> graphics = ReflectionHelpers.getField(line, "graphics");
        assertEquals(fixes, graphics.get(0).longitudes.length);
        // an arrow at each point, heading east at the start and north at the end
        List<Float> angles = ReflectionHelpers.getField(arrows, "angles");
        assertEquals(fixes, angles.size());
        assertEquals(Math.toRadians(90), angles.get(0), 1e-6);
        assertEquals(0, angles.get(fixes - 1), 1e-6);
        // the animation has fitted the map to the track: centred on it, holding all of it
        int west = graphics.get(0).longitudes[0], east = graphics.get(0).longitudes[fixes - 1];
        int south = graphics.get(0).latitudes[0], north = graphics.get(0).latitudes[fixes - 1];
        assertEquals((west + east) / 2, map.getMapView().status.center.longitude, 2);
        assertEquals((south + north) / 2, map.getMapView().status.center.latitude, 2);
        assertTrue(map.getMapView().status.screenBounds.containsPoint(west, south));
        assertTrue(map.getMapView().status.screenBounds.containsPoint(east, north));

        // signed in, back on the list, the track goes to the cloud
        assertTrue(account.login("10001", "secret1").isSuccess());
        controller.resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CloudTrackService.getUnsyncedCount() == 0;
            }
        });
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(fixes, CloudTrackService.getTracks().get(0).getTrackPoints().size());
    }

    // the names the common places list shows, top down
    private static List<String> placeNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.common_use_place_row_name));
        }
        return names;
    }

    // Picks, on the place picker the intent opens, the place of the search's results at the position; returns its name.
    private static String pick(Intent intent, int position) throws Exception {
        final RouteSelectPoiActivity select = Robolectric.buildActivity(RouteSelectPoiActivity.class, intent).setup().get();
        type(select, R.id.route_select_poi_keyword, "停车场");
        select.findViewById(R.id.route_select_poi_search).performClick();
        final ListView found = (ListView) select.findViewById(R.id.route_select_poi_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found.getAdapter().getCount() > 2;
            }
        });
        String name = text(found.getAdapter().getView(position, null, found), R.id.collection_row_title);
        found.performItemClick(null, position, position);
        assertTrue(select.isFinishing());
        return name;
    }

    // Opens the edit choices of the list's row and takes the choice at the position.
    private static void choose(ListView list, int row, int choice) {
        list.getAdapter().getView(row, null, list).performClick();
        dialogList().performItemClick(null, choice, choice);
    }

    @Test
    public void commonPlacesAreAddedRenamedReselectedAndDeletedAndShownOnTheMapWhoseMenuDeletesOne() throws Exception {
        assertTrue(account.login("10001", "secret1").isSuccess());
        ActivityController<RouteCommonUsePlaceActivity> controller = Robolectric.buildActivity(RouteCommonUsePlaceActivity.class).setup();
        RouteCommonUsePlaceActivity screen = controller.get();
        final ListView list = (ListView) screen.findViewById(R.id.common_use_place_listview);
        // the account's places come with the first sync
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return placeNames(list).equals(List.of("家", "公司"));
            }
        });

        // added through the place picker
        screen.findViewById(R.id.add_often_use_place).performClick();
        Intent add = nextStarted();
        assertEquals(RouteSelectPoiActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(12, add.getIntExtra("parentSourceType", 0));
        assertEquals(0, add.getIntExtra("parentAction", -1));
        String picked = pick(add, 0);
        controller.pause().resume();
        assertEquals(List.of("家", "公司", picked), placeNames(list));

        // renamed: an empty name is refused, a long one is cut to five characters
        choose(list, 2, 1);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.content_edit);
        name.setText("");
        rename.findViewById(R.id.sureBtn).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("我的停车场地");
        assertEquals("我的停车场", name.getText().toString());
        rename.findViewById(R.id.sureBtn).performClick();
        assertEquals(List.of("家", "公司", "我的停车场"), placeNames(list));

        // reselected: the place moves and keeps its name
        NaviPlace before = NaviCommonPlaceManager.getInstance().getPlaces().get(2);
        choose(list, 2, 0);
        Intent reselect = nextStarted();
        assertEquals(1, reselect.getIntExtra("parentAction", -1));
        assertEquals(2, reselect.getIntExtra("parentDataIndex", -1));
        pick(reselect, 1);
        controller.pause().resume();
        NaviPlace after = NaviCommonPlaceManager.getInstance().getPlaces().get(2);
        assertEquals("我的停车场", after.getName());
        assertFalse(before.getLatitude() == after.getLatitude() && before.getLongitude() == after.getLongitude());

        // deleted from the list
        choose(list, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dual_button_msg_updateBtn).performClick();
        assertEquals(List.of("公司", "我的停车场"), placeNames(list));

        // shown on the map from its row; the map's menu deletes it
        list.getAdapter().getView(1, null, list).findViewById(R.id.common_use_place_row_map).performClick();
        Intent map = nextStarted();
        assertEquals(RouteCommonUsePlaceMapActivity.class.getName(), map.getComponent().getClassName());
        RouteCommonUsePlaceMapActivity placeMap = Robolectric.buildActivity(RouteCommonUsePlaceMapActivity.class, map).setup().get();
        assertEquals("我的停车场", text(placeMap.getWindow().getDecorView(), R.id.popup_place_name));
        assertTrue(placeMap.getMapView().status.screenBounds.containsPoint(after.getLongitude(), after.getLatitude()));
        placeMap.findViewById(R.id.popup_place_option).performClick();
        dialogList().performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("公司", text(placeMap.getWindow().getDecorView(), R.id.popup_place_name));

        // the cloud holds what is left
        sync();
        sync();
        List<String> left = new ArrayList<String>();
        for (NaviPlace place : NaviCommonPlaceManager.getInstance().getPlaces()) {
            left.add(place.getName());
        }
        assertEquals(List.of("公司"), left);
    }
}
