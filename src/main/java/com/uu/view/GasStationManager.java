package com.uu.view;

import com.uu.view.datamanage.DataLayer;
import com.uu.view.datamanage.TeleGasStation;
import com.uu.view.datamanage.TileKey;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The gas station tiles (type 4).
 */
public class GasStationManager extends TileManager {

    public GasStationManager(String rootPath) {
        super((byte) 4, rootPath, "gas");
    }

    @Override
    DataLayer read(TileKey key, byte[] data) {
        TeleGasStation layer = new TeleGasStation(key);
        layer.loadData(new DataInputStream(new ByteArrayInputStream(data)));
        return layer;
    }
}
