package com.uu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

/**
 * The map's icons by id, read from the assets icon/<id>.png. One set serves day and night and the
 * alternate icon mode.
 */
public class ResourceLoader {

    private static final ResourceLoader instance = new ResourceLoader();

    private final SparseArray<Bitmap> icons = new SparseArray<Bitmap>();

    public static ResourceLoader getInstance() {
        return instance;
    }

    public synchronized void reset() {
        icons.clear();
    }

    public void loadIcons(Context context, boolean dayMode) {
        loadIcons(context, dayMode, false);
    }

    public synchronized void loadIcons(Context context, boolean dayMode, boolean alternate) {
        if (icons.size() > 0) {
            return;
        }
        try {
            for (String name : context.getAssets().list("icon")) {
                InputStream in = context.getAssets().open("icon/" + name);
                icons.put(Integer.parseInt(name.substring(0, name.indexOf('.'))), BitmapFactory.decodeStream(in));
                in.close();
            }
        } catch (IOException e) {
            Log.e(ResourceLoader.class.getSimpleName(), "can't load the icons", e);
        }
    }

    public synchronized Bitmap getIcon(int id) {
        return icons.get(id);
    }
}
