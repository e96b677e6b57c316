package com.uu.view;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.rm.dataprefetch.IPrefetch;
import com.uu.view.datamanage.DataLayer;
import com.uu.view.datamanage.TeleMapLayer;
import com.uu.view.datamanage.TileKey;
import com.uu.view.offline.TileLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The map tiles (type 2). Road matching also has it fetch the tiles ahead of the vehicle.
 */
public class MapDownload extends TileManager implements IPrefetch {

    private final TileLoader offline = new TileLoader(ViewModule.getInstance().getOfflineManager());

    public MapDownload(String rootPath) {
        super((byte) 2, rootPath, "map");
    }

    @Override
    byte[] readOffline(TileKey key) {
        return offline.loadTile(key);
    }

    @Override
    DataLayer read(TileKey key, byte[] data) {
        TeleMapLayer layer = new TeleMapLayer(key);
        layer.load(new DataInputStream(new ByteArrayInputStream(data)));
        return layer;
    }

    // The finest tiles over the area are downloaded into the store.
    @Override
    public void prefetchTile(GeoRect bounds) {
        TileKey southWest = TileKey.fromGeoPointAtLevel((byte) 0, bounds.getLeftBottom());
        TileKey northEast = TileKey.fromGeoPointAtLevel((byte) 0, bounds.getRightTop());
        for (int column = southWest.column; column <= northEast.column; column++) {
            for (int row = southWest.row; row <= northEast.row; row++) {
                TileKey key = new TileKey();
                key.column = column;
                key.row = row;
                download(key);
            }
        }
    }

    // Downloads for tiles not in view wait behind those in view, so there are none to cancel.
    @Override
    public void flushPending(boolean isInterrupted) {
    }
}
