package com.uu.uunavi.biz.route.commonplace;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.account.AccountModule;
import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.util.ExStorageFileConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 常用地点（地址簿）：各账号的常用地点存于本机 &lt;dataPath&gt;/commonplace.db 的 common_place 表，
 * 未登录时的属于账号 ""；已登录账号的改动由 CloudDataSynServer 与云端同步。
 */
public class NaviCommonPlaceManager {

    /** 常用地点设置里添加的地点的类型（家 1、公司 2 之外的常用地点） */
    public static final int placeType = 3;

    private static final int STATUS_SYNCED = 0;
    private static final int STATUS_NEW = 1;
    private static final int STATUS_CHANGED = 2;
    private static final int STATUS_DELETED = 8;

    private static final String COLUMNS = "id, type, name, address, latitude, longitude, status, time";

    private static final NaviCommonPlaceManager instance = new NaviCommonPlaceManager();

    private DatabaseHelper helper;
    private String helperPath;

    // The signed-in account's places as last loaded, deleted ones left out.
    private final List<NaviPlace> places = new ArrayList<NaviPlace>();

    public static NaviCommonPlaceManager getInstance() {
        return instance;
    }

    // The account whose places are shown: the signed-in user, or "" for none.
    private static String currentAccount() {
        String uid = AccountModule.getInstance().getUid();
        return uid == null ? "" : uid;
    }

    // The open database of the data directory, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        String path = ExStorageFileConfig.dataPath + File.separator + "commonplace.db";
        if (helper == null || !path.equals(helperPath)) {
            if (helper != null) {
                helper.close();
            }
            helperPath = path;
            helper = new DatabaseHelper(path, new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists common_place(id TEXT primary key, account TEXT not null, type INTEGER,"
                            + " name TEXT, address TEXT, latitude INTEGER, longitude INTEGER, status INTEGER, time INTEGER)");
                }
            });
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    private static List<NaviPlace> read(Cursor cursor) {
        List<NaviPlace> list = new ArrayList<NaviPlace>();
        try {
            while (cursor.moveToNext()) {
                list.add(new NaviPlace(cursor.getString(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getLong(7)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 初始化地址簿：打开（必要时建立）常用地点库，读入当前账号的常用地点
     */
    public synchronized void loadPlaces() {
        places.clear();
        SQLiteDatabase db = database();
        if (db != null) {
            places.addAll(read(db.rawQuery("select " + COLUMNS + " from common_place where account = ? and status != ? order by type, time",
                    new String[]{currentAccount(), String.valueOf(STATUS_DELETED)})));
        }
    }

    /**
     * 当前账号的常用地点，重新读入
     */
    public synchronized List<NaviPlace> getPlaces() {
        loadPlaces();
        return new ArrayList<NaviPlace>(places);
    }

    /**
     * 给当前账号添加一个常用地点，待同步到云端。false：没能存下。
     */
    public synchronized boolean addPlace(int type, String name, String address, int latitude, int longitude) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        db.execSQL("insert into common_place(" + COLUMNS + ", account) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{UUID.randomUUID().toString(), type, name, address, latitude, longitude, STATUS_NEW,
                        System.currentTimeMillis(), currentAccount()});
        loadPlaces();
        return true;
    }

    // Marks the place changed (a never-synced one stays new) with the values given.
    private boolean change(NaviPlace place, ContentValues values) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        values.put("status", place.getStatus() == STATUS_NEW ? STATUS_NEW : STATUS_CHANGED);
        values.put("time", System.currentTimeMillis());
        int rows = db.update("common_place", values, "id = ? and account = ?", new String[]{place.getId(), currentAccount()});
        loadPlaces();
        return rows > 0;
    }

    /**
     * 改名：存下地点的新名字，待同步到云端
     */
    public synchronized boolean updatePlace(NaviPlace place) {
        ContentValues values = new ContentValues();
        values.put("name", place.getName());
        return change(place, values);
    }

    /**
     * 重选位置：地点换到新的地址和坐标，名字不变，待同步到云端
     */
    public synchronized boolean relocatePlace(NaviPlace place, String address, int latitude, int longitude) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        return change(place, values);
    }

    /**
     * 删除当前账号的常用地点：未登录时的直接删去，已登录账号的记为已删，下一次同步时从云端删去
     */
    public synchronized boolean deletePlace(int type, String id) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        String account = currentAccount();
        String[] args = {id, String.valueOf(type), account};
        int rows;
        if (account.length() == 0) {
            rows = db.delete("common_place", "id = ? and type = ? and account = ?", args);
        } else {
            ContentValues values = new ContentValues();
            values.put("status", STATUS_DELETED);
            values.put("time", System.currentTimeMillis());
            rows = db.update("common_place", values, "id = ? and type = ? and account = ?", args);
        }
        loadPlaces();
        return rows > 0;
    }

    /**
     * 该账号还没同步到云端的改动（新加、修改、删除的地点）
     */
    public synchronized List<NaviPlace> getChangedPlaces(String account) {
        SQLiteDatabase db = database();
        if (db == null) {
            return new ArrayList<NaviPlace>();
        }
        return read(db.rawQuery("select " + COLUMNS + " from common_place where account = ? and status != ?",
                new String[]{account, String.valueOf(STATUS_SYNCED)}));
    }

    /**
     * 写入一次同步的结果：送出的改动在送出后没再变的记为已同步（删除的去掉），其余已同步的地点换成
     * 云端的；同步期间又改过的地点留待下次同步。是当前账号时重新读入。
     *
     * @param sent   同步时送出的改动
     * @param server 云端回答的该账号的全部地点
     */
    public synchronized void applySync(String account, List<NaviPlace> sent, List<NaviPlace> server) {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (NaviPlace place : sent) {
                Object[] args = {place.getId(), account, place.getStatus(), place.getTime()};
                if (place.getStatus() == STATUS_DELETED) {
                    db.execSQL("delete from common_place where id = ? and account = ? and status = ? and time = ?", args);
                } else {
                    db.execSQL("update common_place set status = " + STATUS_SYNCED
                            + " where id = ? and account = ? and status = ? and time = ?", args);
                }
            }
            db.execSQL("delete from common_place where account = ? and status = ?", new Object[]{account, STATUS_SYNCED});
            for (NaviPlace place : server) {
                db.execSQL("insert or ignore into common_place(" + COLUMNS + ", account) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{place.getId(), place.getType(), place.getName(), place.getAddress(), place.getLatitude(),
                                place.getLongitude(), STATUS_SYNCED, place.getTime(), account});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (account.equals(currentAccount())) {
            loadPlaces();
        }
    }
}
