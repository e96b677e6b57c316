package com.uu.view;

import android.util.Log;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.util.ServerAddress;
import com.uu.view.datamanage.DataLayer;
import com.uu.view.datamanage.DataManager;
import com.uu.view.datamanage.LockableLayer;
import com.uu.view.datamanage.ParseManager;
import com.uu.view.datamanage.TileDownloader;
import com.uu.view.datamanage.TileKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one kind of tile: from the local store when it is there, else (map tiles) from an offline
 * package, else downloaded from the map server (GET /map/tile/{type}/{level}/{column}/{row}) into
 * the store and parsed; the parsed layer goes into the tile cache and the views redraw.
 */
abstract class TileManager implements ParseManager.ParseCallback, TileDownloader.Callback {

    private static String serverUrl;

    private final byte type;
    private final LockableLayer store;

    TileManager(byte type, String rootPath, String folder) {
        this.type = type;
        this.store = new LockableLayer(rootPath + "/" + folder + "/");
    }

    private static synchronized String serverUrl() {
        if (serverUrl == null) {
            serverUrl = ServerAddress.fromAsset("map.properties", "map_url", "https://%s%s.mapservice.example");
        }
        return serverUrl;
    }

    // The tile's layer from its bytes.
    abstract DataLayer read(TileKey key, byte[] data);

    // A tile that is not stored may be in an offline package.
    byte[] readOffline(TileKey key) {
        return null;
    }

    public final void clear() {
        store.clear();
    }

    // Downloads the tile unless it is stored.
    final void download(TileKey key) {
        if (!store.contains(key)) {
            ViewModule.getInstance().getTileDownloader().enqueue(serverUrl() + key.toPrefixedKey("/map/tile/" + type),
                    type, key, key.getBounds(), key.level, (byte) 0, this);
        }
    }

    @Override
    public final byte[] encode(Object key) {
        byte[] data = null;
        store.lockRead();
        try {
            data = store.readBytes((TileKey) key);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "can't read a stored tile", e);
        } finally {
            store.unlockRead();
        }
        if (data == null) {
            data = readOffline((TileKey) key);
        }
        if (data == null) {
            download((TileKey) key);
        }
        return data;
    }

    @Override
    public final Object decode(byte[] data, Object key) {
        return read((TileKey) key, data);
    }

    @Override
    public final void deliver(Object data, Object key) {
        if (data != null) {
            try {
                DataManager.cache.addCallback((TileKey) key, (DataLayer) data);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "can't keep the tile", e);
            }
            for (GLView view : DataManager.views) {
                view.requestRender();
            }
        }
    }

    private static boolean inView(GeoRect bounds) {
        for (GLView view : DataManager.views) {
            if (GeoRect.intersects(bounds, view.status.screenBounds)) {
                return true;
            }
        }
        return false;
    }

    // Only tiles in view are parsed.
    @Override
    public final int getPriority(GeoRect shape, byte level, byte extra) {
        return inView(shape) ? 0 : -1;
    }

    // Tiles in view download first.
    @Override
    public final int getTileState(GeoRect bounds, byte level, byte orientation) {
        return inView(bounds) ? 0 : 1;
    }

    /**
     * A downloaded tile is stored and parsed.
     */
    @Override
    public final Object decode(InputStream stream, Object tag, String url) {
        if (stream == null) {
            return null;
        }
        TileKey key = (TileKey) tag;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            store.lockWrite();
            try {
                store.writeBytes(key, bytes.toByteArray());
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "can't store a downloaded tile", e);
            } finally {
                store.unlockWrite();
            }
            ViewModule.getInstance().getParseManager().submit(bytes.toByteArray(), type, key, key.getBounds(), key.level,
                    ParseManager.LoadState.Remote, this);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "can't keep a downloaded tile", e);
        }
        return null;
    }

    @Override
    public final void onComplete(String url, byte level, boolean success) {
    }
}
