package com.uu.uunavi.biz.guide.track;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.uu.common.CommonModule;
import com.uu.common.beans.LocationInt;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.location.LocationChangeListener;
import com.uu.uunavi.biz.location.LocationManager;

import java.io.File;

/**
 * 我的轨迹：记录时把每个 GPS 定位点存入本机 &lt;dataPath&gt;/track.db 的 track_node 表
 */
public class TrackNode implements LocationChangeListener {

    private static TrackNode instance;

    private DatabaseHelper helper;

    public static synchronized TrackNode getInstance() {
        if (instance == null) {
            instance = new TrackNode();
        }
        return instance;
    }

    // The open database, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(ExStorageFileConfig.dataPath + File.separator + "track.db", new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists track_node(id INTEGER primary key autoincrement, latitude INTEGER,"
                            + " longitude INTEGER, speed REAL, bearing INTEGER, time INTEGER)");
                }
            });
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    // Records the GPS fixes from now on; starting twice records each fix once.
    public void startRecord() {
        LocationManager.getInstance().removeLocationChangeListener(this);
        LocationManager.getInstance().addLocationChangeListener(this);
    }

    public void stopRecord() {
        LocationManager.getInstance().removeLocationChangeListener(this);
    }

    // Called on the UI thread, one fix at a time.
    @Override
    public void onLocationChanged(Location location) {
        if (!LocationInt.providerGps.equals(location.getProvider())) {
            return;
        }
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        LocationInt fix = new LocationInt(location);
        ContentValues values = new ContentValues();
        values.put("latitude", fix.latitudeRaw);
        values.put("longitude", fix.longitudeRaw);
        values.put("speed", location.getSpeed());
        values.put("bearing", location.getBearing());
        values.put("time", location.getTime());
        db.insert("track_node", null, values);
    }
}
