package com.uu.view;

import com.uu.view.datamanage.DataLayer;
import com.uu.view.datamanage.TeleEEyeLayer;
import com.uu.view.datamanage.TileKey;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * The e-eye (speed camera) tiles (type 3).
 */
public class EEyeManager extends TileManager {

    public EEyeManager(String rootPath) {
        super((byte) 3, rootPath, "eeye");
    }

    @Override
    DataLayer read(TileKey key, byte[] data) {
        TeleEEyeLayer layer = new TeleEEyeLayer(key);
        layer.parseFeatures(new DataInputStream(new ByteArrayInputStream(data)));
        return layer;
    }
}
