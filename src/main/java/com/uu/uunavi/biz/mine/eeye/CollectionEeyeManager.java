package com.uu.uunavi.biz.mine.eeye;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.business.eeye.EEyeGuideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户自己收藏的电子眼：存于 &lt;dataPath&gt;/user_eeye.db，交给电子眼播报（来源 2，用户添加）
 */
public class CollectionEeyeManager {

    private static final CollectionEeyeManager instance = new CollectionEeyeManager();

    private DatabaseHelper helper;

    public static CollectionEeyeManager getInstance() {
        return instance;
    }

    // The open database, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(ExStorageFileConfig.dataPath + File.separator + "user_eeye.db", new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists user_eeye(lon INTEGER, lat INTEGER, heading INTEGER,"
                            + " type INTEGER, speed_limit INTEGER, primary key(lon, lat))");
                }
            });
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    /**
     * 收藏的电子眼，先加的在前
     */
    public synchronized List<EEyeInfo> getEEyes() {
        List<EEyeInfo> eyes = new ArrayList<EEyeInfo>();
        SQLiteDatabase db = database();
        if (db == null) {
            return eyes;
        }
        Cursor cursor = db.rawQuery("select lon, lat, heading, type, speed_limit from user_eeye order by rowid", null);
        try {
            while (cursor.moveToNext()) {
                EEyeInfo eye = new EEyeInfo();
                eye.setPoint(new GeoPoint(cursor.getInt(1), cursor.getInt(0)));
                eye.setHeading(cursor.getInt(2));
                eye.setType(cursor.getInt(3));
                eye.setSpeedLimit(cursor.getInt(4));
                eye.setSource(2);
                eyes.add(eye);
            }
        } finally {
            cursor.close();
        }
        return eyes;
    }

    /**
     * 启动时把收藏的电子眼交给电子眼播报
     */
    public void load() {
        EEyeGuideManager.getInstance().updateEEyeLists(getEEyes(), null);
    }

    /**
     * 在某点收藏一个电子眼；该点已有的被替换
     */
    public synchronized EEyeInfo add(GeoPoint point, int heading, int type, int speedLimit) {
        EEyeInfo eye = new EEyeInfo();
        eye.setPoint(new GeoPoint(point));
        eye.setHeading(heading);
        eye.setType(type);
        eye.setSpeedLimit(speedLimit);
        eye.setSource(2);
        SQLiteDatabase db = database();
        if (db != null) {
            db.execSQL("insert or replace into user_eeye(lon, lat, heading, type, speed_limit) values (?, ?, ?, ?, ?)",
                    new Object[]{point.longitude, point.latitude, heading, type, speedLimit});
        }
        EEyeGuideManager.getInstance().removeEEye(eye);
        EEyeGuideManager.getInstance().addEEye(eye);
        return eye;
    }

    public synchronized void delete(EEyeInfo eye) {
        SQLiteDatabase db = database();
        if (db != null) {
            db.execSQL("delete from user_eeye where lon = ? and lat = ?",
                    new Object[]{eye.getPoint().longitude, eye.getPoint().latitude});
        }
        EEyeGuideManager.getInstance().removeEEye(eye);
    }
}
