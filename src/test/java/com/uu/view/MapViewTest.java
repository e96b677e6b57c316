package com.uu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.uu.common.CommonModule;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.stub.ReplacementServer;
import com.uu.view.animation.MoveAnimation;
import com.uu.view.animation.ParallelGroup;
import com.uu.view.animation.ZoomAnimation;
import com.uu.view.animation.element.ScaleElement;
import com.uu.view.animation.handler.AcceleratedHandler;
import com.uu.view.animation.handler.UniformSpeedHandler;
import com.uu.view.datamanage.DataBlockParser;
import com.uu.view.datamanage.DataCache;
import com.uu.view.datamanage.DataLayer;
import com.uu.view.datamanage.DataManager;
import com.uu.view.datamanage.LockableLayer;
import com.uu.view.datamanage.PolygonLayer;
import com.uu.view.datamanage.TeleEEyeLayer;
import com.uu.view.datamanage.TeleGasStation;
import com.uu.view.datamanage.TeleMapLayer;
import com.uu.view.datamanage.TileCell;
import com.uu.view.datamanage.TileKey;
import com.uu.view.datamanage.label.Label;
import com.uu.view.datamanage.label.RenderLayer;
import com.uu.view.datamanage.label.TextPathLayer;
import com.uu.view.model.StyleLayer;
import com.uu.view.model.StyleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    // the map engine starts once a process, as the program starts it
    private static String root;

    private final Application context = RuntimeEnvironment.getApplication();

    private interface Condition {
        boolean holds();
    }

    @Before
    public void startEngine() throws Exception {
        ReplacementServer.start(0);
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
        if (root == null) {
            String path = Files.createTempDirectory("tiles").toString();
            ViewModule.getInstance().init(context, path);
            root = path;
        }
        await(new Condition() {
            public boolean holds() {
                return StyleManager.isLoaded();
            }
        });
        DataManager.views.clear();
        DataManager.cache = new DataCache();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.holds());
    }

    private static GeoPoint point(double lon, double lat) {
        return new GeoPoint((int) Math.round(lat * 9216000), (int) Math.round(lon * 9216000));
    }

    // a 240 px square map at the level (metres per pixel)
    private MapView mapView(double lon, double lat, double level) {
        MapView view = new MapView(context);
        view.layout(0, 0, 240, 240);
        view.getController().setCenter(point(lon, lat));
        view.getController().setLevel(level);
        return view;
    }

    // the layers of the tiles in view, once each has those named
    private static List<DataLayer> loaded(final MapView view, final String... names) throws InterruptedException {
        final List<DataLayer> layers = new ArrayList<DataLayer>();
        await(new Condition() {
            public boolean holds() {
                layers.clear();
                List<String> found = new ArrayList<String>();
                for (TileCell cell : view.prepareFrame()) {
                    for (DataLayer layer : DataManager.cache.layersOf(cell)) {
                        layers.add(layer);
                        found.add(layer.getName() + cell.key.toKey());
                    }
                    for (String name : names) {
                        if (!found.contains(name + cell.key.toKey())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        return layers;
    }

    private static <T> List<T> of(Class<T> type, List<?> items) {
        List<T> found = new ArrayList<T>();
        for (Object item : items) {
            if (type.isInstance(item)) {
                found.add(type.cast(item));
            }
        }
        return found;
    }

    private static List<RenderLayer> renderLayers(List<DataLayer> layers) {
        List<RenderLayer> items = new ArrayList<RenderLayer>();
        for (TeleMapLayer map : of(TeleMapLayer.class, layers)) {
            for (DataBlockParser section : map.sections) {
                items.addAll(section.items);
                items.addAll(section.overlays);
            }
        }
        return items;
    }

    @Test
    public void tilesInViewAreDownloadedParsedAndStoredThenComeFromTheStore() throws Exception {
        MapView view = mapView(116.3975, 39.9087, 5);
        List<RenderLayer> items = renderLayers(loaded(view, "TeleMap"));
        assertFalse(of(PolygonLayer.class, items).isEmpty());
        assertFalse(of(com.uu.view.datamanage.label.PolygonLayer.class, items).isEmpty());
        assertFalse(of(TextPathLayer.class, items).isEmpty());
        TileKey centre = TileKey.fromGeoPointAtLevel((byte) 0, view.status.center);
        LockableLayer store = new LockableLayer(root + "/map/");
        assertTrue(store.contains(centre));

        // with the server out of reach, a fresh cache fills from the store
        Field serverUrl = TileManager.class.getDeclaredField("serverUrl");
        serverUrl.setAccessible(true);
        serverUrl.set(null, "http://127.0.0.1:1");
        try {
            DataManager.cache = new DataCache();
            assertEquals(items.size(), renderLayers(loaded(view, "TeleMap")).size());
        } finally {
            serverUrl.set(null, null);
        }
    }

    @Test
    public void aTileSectionWithoutLayersIsReadPast() throws Exception {
        // one section record (start, end, kind), no styles; the section: no layers, a pad byte,
        // total 0; the two closing bytes
        ByteArrayInputStream bytes = new ByteArrayInputStream(new byte[]{1, 0, 1, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0});
        TeleMapLayer map = new TeleMapLayer(new TileKey());
        map.load(new DataInputStream(bytes));
        assertTrue(map.sections.isEmpty());
        assertEquals(0, bytes.available());
    }

    @Test
    public void eEyeAndGasStationTilesParseIntoIconLayers() throws Exception {
        MapView view = mapView(116.4130, 39.9080, 5);
        List<DataLayer> layers = loaded(view, "TeleMap", "TeleEEye", "TeleGasStation");
        List<Label> icons = new ArrayList<Label>();
        for (TeleEEyeLayer eEye : of(TeleEEyeLayer.class, layers)) {
            icons.addAll(eEye.renderer.labels);
        }
        // the camera of kind 1 and the 80 km/h one
        List<Short> types = new ArrayList<Short>();
        for (Label label : icons) {
            types.add(label.type);
            assertNotNull(label.style.icon);
        }
        assertTrue(types.toString(), types.contains((short) 4097) && types.contains((short) 4104));
        List<String> names = new ArrayList<String>();
        for (TeleGasStation gas : of(TeleGasStation.class, layers)) {
            for (Label label : gas.loader.labels) {
                assertNotNull(label.style.icon);
                names.add(label.glyphs.get(0).text);
            }
        }
        assertTrue(names.toString(), names.contains("中国石化东单加油站") && names.contains("壳牌南河沿加油站"));
    }

    @Test
    public void stylesAnswerForCodeAndScaleByDayAndNight() throws Exception {
        List<StyleLayer> road = StyleManager.findPolylineStyles((short) 3, 0);
        assertEquals(1, road.size());
        int dayColour = road.get(0).color.toArgb();
        assertEquals(0xFFC98B2B, dayColour);
        assertTrue(StyleManager.findPolylineStyles((short) 99, 0).isEmpty());
        assertEquals(0xFFC6E5B3, DataManager.renderer.findPolygonStyle((short) 0x32, 5000).color.toArgb());
        assertNotNull(DataManager.renderer.findPointStyle((short) 34, 5000).icon);
        try {
            StyleManager.applyStyles(context, false);
            assertEquals(0xFF6B4F1D, StyleManager.findPolylineStyles((short) 3, 0).get(0).color.toArgb());
            assertFalse(StyleManager.isDayMode());
        } finally {
            StyleManager.applyStyles(context, true);
        }
    }

    @Test
    public void tileKeysBoundsAndScreenPointsRoundTrip() {
        GeoPoint tiananmen = point(116.3975, 39.9087);
        TileKey key = TileKey.fromGeoPointAtLevel((byte) 1, tiananmen);
        assertEquals(288000, key.getBounds().getRight() - key.getBounds().getLeft());
        assertTrue(key.getBounds().contains(new GeoRect(tiananmen, tiananmen)));
        PointF local = key.toTilePoint(tiananmen);
        assertTrue(local.x >= 0 && local.x < 255 && local.y >= 0 && local.y < 215.74);
        GeoPoint back = key.toGeoPoint(local);
        assertTrue(Math.abs(back.longitude - tiananmen.longitude) < 1200 && Math.abs(back.latitude - tiananmen.latitude) < 1200);

        DrawParams params = new DrawParams();
        params.set(tiananmen, 20, 30, GLView.zoomOf(20), 400, 600);
        assertEquals(1, params.currentLevel.level);
        PointF screen = new PointF();
        params.geoToScreen(tiananmen, screen);
        assertEquals(200, screen.x, 0.01);
        assertEquals(300, screen.y, 0.01);
        GeoPoint east = point(116.4075, 39.9087);
        params.geoToScreen(east, screen);
        GeoPoint again = params.screenToGeo(screen.x, screen.y);
        assertEquals(east.longitude, again.longitude, 2);
        assertEquals(east.latitude, again.latitude, 2);
        assertTrue(params.viewBounds.contains(new GeoRect(east, east)));
    }

    private static MotionEvent touch(long down, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void mapViewMovesZoomsFitsAndTakesOverlaysAndGestures() throws Exception {
        MapView view = mapView(116.3975, 39.9087, 20);
        MapController controller = view.getController();
        assertEquals(20, controller.getLevel(), 0);
        try {
            controller.setLevel(MapView.getMaxLevel() * 2);
            throw new AssertionError("a level beyond the range is taken");
        } catch (IllegalArgumentException expected) {
        }
        controller.setRotation(45);
        assertEquals(45, view.status.rotation, 0);

        GeoRect square = new GeoRect(point(116.39, 39.92), point(116.41, 39.90));
        view.fitBound(square);
        assertTrue(view.status.screenBounds.contains(square));
        assertEquals(view.getFitLevel(square), controller.getLevel(), 0);

        Overlay overlay = new SimpleIconOverlay(android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888));
        view.addOverlay(overlay);
        view.addOverlay(overlay);
        assertEquals(1, view.getOverlays().size());
        view.removeOverlay(overlay);
        assertTrue(view.getOverlays().isEmpty());

        // two fingers spread from 130 px apart to 200 px: the metres per pixel shrink alike
        controller.setLevel(20);
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 70, 120));
        view.onTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 120, 170, 120));
        view.onTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 55, 120, 185, 120));
        view.onTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 20, 120, 220, 120));
        view.onTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 120, 220, 120));
        assertEquals(20 * 130 / 200.0, controller.getLevel(), 0.01);
        view.onTouchEvent(touch(down, MotionEvent.ACTION_UP, 20, 120));
        assertTrue(view.dragEnabled);

        // a quick two-finger tap zooms out a step
        double level = controller.getLevel();
        down = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 70, 120));
        view.onTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 120, 170, 120));
        view.onTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 120, 170, 120));
        view.onTouchEvent(touch(down, MotionEvent.ACTION_UP, 70, 120));
        assertEquals(level * 2, controller.getLevel(), 0.01);
    }

    @Test
    public void anAnimationMovesAndZoomsTheMapOverItsDuration() {
        MapView view = mapView(116.3975, 39.9087, 20);
        GeoPoint from = view.status.center;
        GeoPoint to = point(116.4075, 39.9187);
        ParallelGroup group = new ParallelGroup();
        group.add(new MoveAnimation(from, to, new AcceleratedHandler(800), view.getController()));
        group.add(new ZoomAnimation((float) view.status.zoom, 16, new UniformSpeedHandler(800), view.getController()));
        view.startAnimation(group);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // a quarter of the way, speeding up; half the zoom
        assertEquals(from.longitude + (to.longitude - from.longitude) / 4.0, view.status.center.longitude, 3000);
        assertEquals((GLView.zoomOf(20) + 16) / 2, view.status.zoom, 0.1);
        view.stopAnimation(ScaleElement.class);
        double zoom = view.status.zoom;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(to.longitude, view.status.center.longitude);
        assertEquals(to.latitude, view.status.center.latitude);
        assertEquals(zoom, view.status.zoom, 0);
    }

    @Test
    public void roadNamesFollowTheirPathAndAreasTriangulate() throws Exception {
        MapView view = mapView(116.3975, 39.9087, 5);
        List<RenderLayer> items = renderLayers(loaded(view, "TeleMap"));
        int glyphs = 0;
        for (TextPathLayer names : of(TextPathLayer.class, items)) {
            for (Label label : names.labels) {
                TwoTuple<PointF[], PointF[]> corners = ((TextPathLayer.PathLabel) label).layoutGlyphs(0, names.source, 200);
                if (corners.first == null) {
                    continue;
                }
                assertEquals(4 * label.glyphs.size(), corners.first.length);
                for (PointF anchor : corners.second) {
                    // each glyph sits on the road, within its points' span
                    float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
                    for (float x : label.xs) {
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                    }
                    assertTrue(anchor.x >= minX - 1 && anchor.x <= maxX + 1);
                    glyphs++;
                }
            }
            assertEquals(names.vertexCount, names.offsets.capacity() / 2);
        }
        assertTrue(glyphs > 0);

        for (com.uu.view.datamanage.label.PolygonLayer area : of(com.uu.view.datamanage.label.PolygonLayer.class, items)) {
            Field vertices = area.getClass().getDeclaredField("vertexCount");
            Field indices = area.getClass().getDeclaredField("indexCount");
            Field indexBuffer = area.getClass().getDeclaredField("indexBuffer");
            vertices.setAccessible(true);
            indices.setAccessible(true);
            indexBuffer.setAccessible(true);
            int n = vertices.getInt(area);
            // a fan of n - 2 triangles over a ring's n points
            assertTrue(n >= 3);
            assertEquals(3 * (n - 2), indices.getInt(area));
            assertEquals(indices.getInt(area), ((Buffer) indexBuffer.get(area)).capacity());
        }
        assertNotEquals(0, of(com.uu.view.datamanage.label.PolygonLayer.class, items).size());
    }
}
