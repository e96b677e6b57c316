package com.uu.view.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.uu.common.CommonModule;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.stub.ReplacementServer;
import com.uu.uunavi.biz.MainBusiness;
import com.uu.uunavi.ui.MainActivity;
import com.uu.uunavi.ui.NormandyApplication;
import com.uu.view.ViewModule;
import com.uu.view.datamanage.DataManager;
import com.uu.view.datamanage.TileKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private String server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
    }

    private static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static OfflineAreaInfo area(OfflineManager2 manager, String name) {
        for (OfflineAreaInfo province : manager.getManageInfo().getAreaList()) {
            for (OfflineAreaInfo city : province.getChildren()) {
                if (city.getName().equals(name)) {
                    return city;
                }
            }
        }
        throw new AssertionError(name);
    }

    // once the package is complete and indexed, or refreshed
    private static void downloaded(OfflineManager2 manager) throws InterruptedException {
        for (int i = 0; i < 200 && (manager.queryAreas(tiananmen()) == null || manager.queryAreas(tiananmen()).isEmpty()); i++) {
            Thread.sleep(50);
        }
        assertNotNull(manager.getCompleteInfo());
    }

    // the level 4 tile of Tiananmen, which no other test shows
    private static TileKey tiananmen() {
        return TileKey.fromGeoPointAtLevel((byte) 4, new GeoPoint((int) (39.9087 * 9216000), (int) (116.3975 * 9216000)));
    }

    @Test
    public void areaListIsFetchedCachedAndCarriedToANewVersion() throws Exception {
        String path = Files.createTempDirectory("offline").toString();
        OfflineManager2 manager = new OfflineManager2(path);
        manager.refresh("1");
        OfflineAreaInfo province = manager.getManageInfo().getAreaList().get(0);
        assertEquals("北京市", province.getName());
        OfflineAreaInfo city = area(manager, "东城区");
        assertEquals("北京市", city.getParentName());
        assertTrue(city.getTotalSize() > 0);
        assertNull(manager.getNewInfo());

        // the list again from its cache, with the server out of reach
        System.setProperty("uu.server", "http://127.0.0.1:1");
        try {
            OfflineManager2 again = new OfflineManager2(path);
            again.refresh("1");
            assertEquals(city.getTotalSize(), area(again, "东城区").getTotalSize());
        } finally {
            System.setProperty("uu.server", server);
        }

        manager.download(city);
        downloaded(manager);
        assertEquals("东城区", manager.getCompleteInfo().getAreaList().get(0).getName());
        // a new data version: the area's package is to be downloaded again
        manager.refresh("2");
        assertNull(manager.getCompleteInfo());
        assertEquals("东城区", manager.getNewInfo().getAreaList().get(0).getName());
        assertFalse(new File(path + "/1").exists());
    }

    @Test
    public void aTruncatedBlockComesBackUnchangedAndAnEmptyOneInflatesToNothing() throws Exception {
        byte[] plain = new byte[5000];
        new Random(1).nextBytes(plain);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(plain);
        deflater.close();
        final byte[] cut = Arrays.copyOf(packed.toByteArray(), packed.size() / 2);
        final byte[][] inflated = new byte[1][];
        // on its own thread, as a block that never ends would hold the test's thread
        Thread loader = new Thread(new Runnable() {
            public void run() {
                inflated[0] = ZlibDecompressor.inflate(cut);
            }
        });
        loader.setDaemon(true);
        loader.start();
        loader.join(5000);
        assertFalse("inflate spins on a truncated block", loader.isAlive());
        assertArrayEquals(cut, inflated[0]);
        ByteArrayOutputStream none = new ByteArrayOutputStream();
        new DeflaterOutputStream(none).close();
        assertEquals(0, ZlibDecompressor.inflate(none.toByteArray()).length);
    }

    @Test
    public void aDownloadStopsWhenTheNetworkGoesResumesAndIsReadAfterARestart() throws Exception {
        ((NormandyApplication) context).initApp();
        OfflineManager2 manager = ViewModule.getInstance().getOfflineManager();
        manager.refresh("1");
        OfflineAreaInfo city = area(manager, "西城区");
        final byte[] whole = get(server + "/1/" + URLEncoder.encode("西城区", "UTF-8"));
        assertEquals(city.getTotalSize(), whole.length);
        // the package comes through a link that sends half of it, then waits while the network goes
        final CountDownLatch gone = new CountDownLatch(1);
        HttpServer link = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        link.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, whole.length);
                exchange.getResponseBody().write(whole, 0, whole.length / 2);
                exchange.getResponseBody().flush();
                try {
                    gone.await();
                    exchange.getResponseBody().write(whole, whole.length / 2, whole.length - whole.length / 2);
                } catch (Exception e) {
                    // the app hung up
                }
                exchange.close();
            }
        });
        link.start();
        System.setProperty("uu.server", "http://127.0.0.1:" + link.getAddress().getPort());
        manager.refresh("1");
        System.setProperty("uu.server", server);
        File temp = new File(manager.getDownloadFile(city).getPath());
        manager.download(city);
        for (int i = 0; i < 200 && temp.length() < whole.length / 2; i++) {
            Thread.sleep(25);
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        gone.countDown();
        Thread.sleep(500);
        link.stop(0);
        assertEquals(whole.length / 2, temp.length());
        assertNull(manager.getCompleteInfo());

        // back on the network the download goes on from there
        shadowOf(connectivity).setActiveNetworkInfo(network);
        manager.refresh("1");
        manager.download(city);
        downloaded(manager);
        assertArrayEquals(whole, Files.readAllBytes(new File(temp.getPath().replace("_temp", "")).toPath()));

        // a restart: the map anew over the app's files, then the main screen's start work
        File root = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        ViewModule.getInstance().init(context, new File(root, "map").getPath());
        MainBusiness.splashDelay = Integer.MAX_VALUE;
        Robolectric.buildActivity(MainActivity.class).setup();
        manager = ViewModule.getInstance().getOfflineManager();
        downloaded(manager);
        TileKey key = tiananmen();
        byte[] online = get(server + key.toPrefixedKey("/map/tile/2"));
        byte[] offline = new TileLoader(manager).loadTile(key);
        assertTrue(online.length > 0 && offline.length - online.length <= 1);
        assertArrayEquals(online, Arrays.copyOf(offline, online.length));
        // the map takes the tile from the package
        assertArrayEquals(offline, DataManager.mapDownload.encode(key));
    }

    @Test
    public void aDeletedAreaLosesItsFilesAndIndex() throws Exception {
        String path = Files.createTempDirectory("offline").toString();
        OfflineManager2 manager = new OfflineManager2(path);
        manager.refresh("1");
        OfflineAreaInfo city = area(manager, "西城区");
        manager.download(city);
        downloaded(manager);
        TileKey key = tiananmen();
        assertFalse(manager.queryAreas(key).isEmpty());

        manager.deleteArea(city);
        assertTrue(manager.queryAreas(key).isEmpty());
        assertNull(new TileLoader(manager).loadTile(key));
        assertFalse(new File(path + "/1/北京市/西城区").exists());
        assertNull(manager.getCompleteInfo());
    }
}
