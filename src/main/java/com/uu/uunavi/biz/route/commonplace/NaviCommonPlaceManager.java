package com.uu.uunavi.biz.route.commonplace;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.uu.account.AccountModule;
import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.util.ExStorageFileConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用地点（地址簿）：各账号的常用地点存于本机 &lt;dataPath&gt;/commonplace.db 的 common_place 表，
 * 未登录时的属于账号 ""；已登录账号的改动由 CloudDataSynServer 与云端同步。
 */
public class NaviCommonPlaceManager {

    private static final int STATUS_SYNCED = 0;
    private static final int STATUS_DELETED = 8;

    private static final String COLUMNS = "id, type, name, address, latitude, longitude, status, time";

    private static final NaviCommonPlaceManager instance = new NaviCommonPlaceManager();

    private DatabaseHelper helper;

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

    // The open database, created with its table on first use; null when it can't be opened.
    private SQLiteDatabase database() {
        if (helper == null) {
            helper = new DatabaseHelper(ExStorageFileConfig.dataPath + File.separator + "commonplace.db", new DatabaseHelper.IDatabaseListener() {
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
    public synchronized void d() {
        places.clear();
        SQLiteDatabase db = database();
        if (db != null) {
            places.addAll(read(db.rawQuery("select " + COLUMNS + " from common_place where account = ? and status != ? order by type, time",
                    new String[]{currentAccount(), String.valueOf(STATUS_DELETED)})));
        }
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
            d();
        }
    }
}
