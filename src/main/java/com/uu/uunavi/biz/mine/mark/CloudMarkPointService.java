package com.uu.uunavi.biz.mine.mark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.uu.account.AccountModule;
import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.bo.UserMarkPointInfoBo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 标记点：各账号的标记点存于本机 &lt;dataPath&gt;/markpoint.db 的 mark_point 表，未登录时的属于账号 ""，
 * 登录后第一次同步时归入该账号；已登录账号的改动由 CloudDataSynServer 与云端同步。
 */
public class CloudMarkPointService {

    private static final int STATUS_SYNCED = 0;
    private static final int STATUS_NEW = 1;
    private static final int STATUS_CHANGED = 2;
    private static final int STATUS_DELETED = 8;

    private static final String COLUMNS = "id, name, address, phone, description, latitude, longitude, type, status, time";

    private static DatabaseHelper helper;
    private static String helperPath;

    // The account whose points are shown: the signed-in user, or "" for none.
    private static String currentAccount() {
        String uid = AccountModule.getInstance().getUid();
        return uid == null ? "" : uid;
    }

    // The open database of the data directory, created with its table on first use; null when it can't be opened.
    private static SQLiteDatabase database() {
        String path = ExStorageFileConfig.dataPath + File.separator + "markpoint.db";
        if (helper == null || !path.equals(helperPath)) {
            if (helper != null) {
                SQLiteDatabase old = helper.getDatabase();
                if (old != null) {
                    old.close();
                }
            }
            helper = new DatabaseHelper(path, new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists mark_point(id TEXT primary key, account TEXT not null, name TEXT,"
                            + " address TEXT, phone TEXT, description TEXT, latitude INTEGER, longitude INTEGER, type INTEGER,"
                            + " status INTEGER, time INTEGER)");
                }
            });
            helperPath = path;
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    private static List<UserMarkPointInfoBo> read(Cursor cursor) {
        List<UserMarkPointInfoBo> list = new ArrayList<UserMarkPointInfoBo>();
        try {
            while (cursor.moveToNext()) {
                UserMarkPointInfoBo point = new UserMarkPointInfoBo();
                point.setId(cursor.getString(0));
                point.setName(cursor.getString(1));
                point.setAddress(cursor.getString(2));
                point.setPhone(cursor.getString(3));
                point.setDescription(cursor.getString(4));
                point.setPoint(new GeoPoint(cursor.getInt(5), cursor.getInt(6)));
                point.setType(cursor.getInt(7));
                point.setStatus(cursor.getInt(8));
                point.setTime(cursor.getLong(9));
                list.add(point);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 当前账号的标记点，新的在前
     */
    public static synchronized List<UserMarkPointInfoBo> getMarkPoints() {
        SQLiteDatabase db = database();
        if (db == null) {
            return new ArrayList<UserMarkPointInfoBo>();
        }
        return read(db.rawQuery("select " + COLUMNS + " from mark_point where account = ? and status != ? order by time desc",
                new String[]{currentAccount(), String.valueOf(STATUS_DELETED)}));
    }

    public static synchronized int getMarkPointCount() {
        return getMarkPoints().size();
    }

    /**
     * 还没同步到云端的标记点数：当前账号的改动，及未登录时存下、尚未归入账号的
     */
    public static synchronized int getUnsyncedCount() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select count(*) from mark_point where account in (?, '') and status != ?",
                new String[]{currentAccount(), String.valueOf(STATUS_SYNCED)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 存一个标记点：没有 id 的是新的，给它 id；有 id 的改写当前账号的那一个。false：没能存下。
     */
    public static synchronized boolean saveMarkPoint(UserMarkPointInfoBo point) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        point.setTime(System.currentTimeMillis());
        if (point.getId() == null) {
            point.setId(UUID.randomUUID().toString());
            point.setStatus(STATUS_NEW);
            db.execSQL("insert into mark_point(" + COLUMNS + ", account) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{point.getId(), point.getName(), point.getAddress(), point.getPhone(), point.getDescription(),
                            point.getPoint().latitude, point.getPoint().longitude, point.getType(), point.getStatus(),
                            point.getTime(), currentAccount()});
            return true;
        }
        // a point never synced stays new
        SQLiteStatement statement = db.compileStatement("update mark_point set name = ?, address = ?, phone = ?, description = ?, time = ?,"
                        + " status = case status when ? then ? else ? end where id = ? and account = ?");
        Object[] args = new Object[]{point.getName(), point.getAddress(), point.getPhone(), point.getDescription(), point.getTime(),
                        STATUS_NEW, STATUS_NEW, STATUS_CHANGED, point.getId(), currentAccount()};
        try {
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return statement.executeUpdateDelete() > 0;
        } finally {
            statement.close();
        }
    }

    // The point's rows in the account: by its id, or by its name when it has none.
    private static String which(UserMarkPointInfoBo point) {
        return point.getId() != null ? "id = ? and account = ?" : "name = ? and account = ?";
    }

    private static String[] whichArgs(UserMarkPointInfoBo point) {
        return new String[]{point.getId() != null ? point.getId() : point.getName(), currentAccount()};
    }

    /**
     * 删除已登录账号的标记点：记为已删，下一次同步时从云端删去
     */
    public static synchronized boolean deleteCloudMarkPoint(UserMarkPointInfoBo point) {
        SQLiteDatabase db = database();
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("status", STATUS_DELETED);
        values.put("time", System.currentTimeMillis());
        return db.update("mark_point", values, which(point), whichArgs(point)) > 0;
    }

    /**
     * 从本机删去当前账号的标记点
     */
    public static synchronized boolean deleteLocalMarkPoint(UserMarkPointInfoBo point) {
        SQLiteDatabase db = database();
        return db != null && db.delete("mark_point", which(point), whichArgs(point)) > 0;
    }

    /**
     * 该账号还没同步到云端的改动；未登录时存下的标记点先归入该账号
     */
    public static synchronized List<UserMarkPointInfoBo> getChangedMarkPoints(String account) {
        SQLiteDatabase db = database();
        if (db == null) {
            return new ArrayList<UserMarkPointInfoBo>();
        }
        db.execSQL("update mark_point set account = ? where account = ''", new Object[]{account});
        return read(db.rawQuery("select " + COLUMNS + " from mark_point where account = ? and status != ?",
                new String[]{account, String.valueOf(STATUS_SYNCED)}));
    }

    /**
     * 写入一次同步的结果：送出的改动在送出后没再变的记为已同步（删除的去掉），其余已同步的标记点换成
     * 云端的；同步期间又改过的留待下次同步。
     *
     * @param sent   同步时送出的改动
     * @param server 云端回答的该账号的全部标记点
     */
    public static synchronized void applySync(String account, List<UserMarkPointInfoBo> sent, List<UserMarkPointInfoBo> server) {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (UserMarkPointInfoBo point : sent) {
                Object[] args = {point.getId(), account, point.getStatus(), point.getTime()};
                if (point.getStatus() == STATUS_DELETED) {
                    db.execSQL("delete from mark_point where id = ? and account = ? and status = ? and time = ?", args);
                } else {
                    db.execSQL("update mark_point set status = " + STATUS_SYNCED
                            + " where id = ? and account = ? and status = ? and time = ?", args);
                }
            }
            db.execSQL("delete from mark_point where account = ? and status = ?", new Object[]{account, STATUS_SYNCED});
            for (UserMarkPointInfoBo point : server) {
                db.execSQL("insert or ignore into mark_point(" + COLUMNS + ", account) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{point.getId(), point.getName(), point.getAddress(), point.getPhone(), point.getDescription(),
                                point.getPoint().latitude, point.getPoint().longitude, point.getType(), STATUS_SYNCED,
                                point.getTime(), account});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
