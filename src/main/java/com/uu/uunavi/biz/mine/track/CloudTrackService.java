package com.uu.uunavi.biz.mine.track;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.uu.account.AccountModule;
import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.uunavi.biz.bo.TrackPointBo;
import com.uu.uunavi.biz.bo.UserTrackBo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 足迹线：我的轨迹记下的定位点（&lt;dataPath&gt;/track.db 的 track_node 表，见 TrackNode）按记录
 * 的先后连成线——相隔超过十分钟的另起一条——收进本机 &lt;dataPath&gt;/usertrack.db 的 user_track 表，
 * 归当时的账号（未登录为 ""，登录后第一次同步时归入该账号）；已登录账号的足迹线由
 * CloudDataSynServer 与云端同步。
 */
public class CloudTrackService {

    private static final int STATUS_SYNCED = 0;
    private static final int STATUS_NEW = 1;
    private static final int STATUS_CHANGED = 2;

    // fixes further apart than this start a new track, milliseconds
    private static final long GAP = 10 * 60 * 1000;

    private static final String COLUMNS = "track_no, name, points, status, time";

    private static DatabaseHelper helper;
    private static String helperPath;

    private static String currentAccount() {
        String uid = AccountModule.getInstance().getUid();
        return uid == null ? "" : uid;
    }

    // The open database of the data directory, created with its table on first use; null when it can't be opened.
    private static SQLiteDatabase database() {
        String path = ExStorageFileConfig.dataPath + File.separator + "usertrack.db";
        if (helper == null || !path.equals(helperPath)) {
            if (helper != null) {
                helper.close();
            }
            helper = new DatabaseHelper(path, new DatabaseHelper.IDatabaseListener() {
                @Override
                public void onDatabaseCreate(SQLiteDatabase db) {
                    db.execSQL("create table if not exists user_track(track_no TEXT not null, account TEXT not null, name TEXT,"
                            + " points TEXT, status INTEGER, time INTEGER, primary key (track_no, account))");
                }
            });
            helperPath = path;
        }
        return helper.open(CommonModule.getInstance().getContext(), true) ? helper.getDatabase() : null;
    }

    // points as stored and sent: [[latitude, longitude, direction], ...]
    public static String toJson(List<TrackPointBo> points) {
        JSONArray array = new JSONArray();
        for (TrackPointBo point : points) {
            array.put(new JSONArray().put(point.getPoint().latitude).put(point.getPoint().longitude).put(point.getDirection()));
        }
        return array.toString();
    }

    public static List<TrackPointBo> fromJson(JSONArray array) throws JSONException {
        List<TrackPointBo> points = new ArrayList<TrackPointBo>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray point = array.getJSONArray(i);
            points.add(new TrackPointBo(new GeoPoint(point.getInt(0), point.getInt(1)), point.getInt(2)));
        }
        return points;
    }

    private static List<UserTrackBo> read(Cursor cursor) {
        List<UserTrackBo> list = new ArrayList<UserTrackBo>();
        try {
            while (cursor.moveToNext()) {
                UserTrackBo track = new UserTrackBo();
                track.setTrackNo(cursor.getString(0));
                track.setName(cursor.getString(1));
                try {
                    track.setTrackPoints(fromJson(new JSONArray(cursor.getString(2))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                track.setStatus(cursor.getInt(3));
                track.setTime(cursor.getLong(4));
                list.add(track);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static void write(SQLiteDatabase db, UserTrackBo track, String account) {
        db.execSQL("insert or replace into user_track(" + COLUMNS + ", account) values (?, ?, ?, ?, ?, ?)",
                new Object[]{track.getTrackNo(), track.getName(), toJson(track.getTrackPoints()), track.getStatus(),
                        track.getTime(), account});
    }

    /**
     * 把我的轨迹新记下的定位点收进当前账号的足迹线：接着最近一条线的接上，其余另起新线
     */
    public static synchronized void collectRecordedTracks() {
        SQLiteDatabase db = database();
        File nodes = new File(ExStorageFileConfig.dataPath, "track.db");
        if (db == null || !nodes.exists()) {
            return;
        }
        SQLiteDatabase recorded = SQLiteDatabase.openDatabase(nodes.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            Cursor cursor = recorded.rawQuery("select id, latitude, longitude, bearing, time from track_node order by id", null);
            String account = currentAccount();
            List<UserTrackBo> latest = read(db.rawQuery("select " + COLUMNS + " from user_track where account = ? order by time desc limit 1",
                    new String[]{account}));
            UserTrackBo track = latest.isEmpty() ? null : latest.get(0);
            List<UserTrackBo> changed = new ArrayList<UserTrackBo>();
            long lastId = -1;
            try {
                while (cursor.moveToNext()) {
                    lastId = cursor.getLong(0);
                    long time = cursor.getLong(4);
                    if (track == null || time < track.getTime() || time - track.getTime() > GAP) {
                        track = new UserTrackBo();
                        track.setTrackNo(String.valueOf(time));
                        track.setName(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
                        track.setStatus(STATUS_NEW);
                    } else if (track.getStatus() == STATUS_SYNCED) {
                        track.setStatus(STATUS_CHANGED);
                    }
                    track.getTrackPoints().add(new TrackPointBo(new GeoPoint(cursor.getInt(1), cursor.getInt(2)), cursor.getInt(3)));
                    track.setTime(time);
                    if (!changed.contains(track)) {
                        changed.add(track);
                    }
                }
            } finally {
                cursor.close();
            }
            db.beginTransaction();
            try {
                for (UserTrackBo line : changed) {
                    write(db, line, account);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            recorded.execSQL("delete from track_node where id <= ?", new Object[]{lastId});
        } catch (SQLiteException noNodesYet) {
            noNodesYet.printStackTrace();
        } finally {
            recorded.close();
        }
    }

    /**
     * 当前账号的足迹线，新的在前
     */
    public static synchronized List<UserTrackBo> getTracks() {
        SQLiteDatabase db = database();
        if (db == null) {
            return new ArrayList<UserTrackBo>();
        }
        return read(db.rawQuery("select " + COLUMNS + " from user_track where account = ? order by time desc",
                new String[]{currentAccount()}));
    }

    // The current account's track of the number, or null.
    public static synchronized UserTrackBo getTrack(String trackNo) {
        SQLiteDatabase db = database();
        if (db == null) {
            return null;
        }
        List<UserTrackBo> tracks = read(db.rawQuery("select " + COLUMNS + " from user_track where track_no = ? and account = ?",
                new String[]{trackNo, currentAccount()}));
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    /**
     * 还没同步到云端的足迹线数：当前账号的改动，及未登录时记下、尚未归入账号的
     */
    public static synchronized int getUnsyncedCount() {
        SQLiteDatabase db = database();
        if (db == null) {
            return 0;
        }
        Cursor cursor = db.rawQuery("select count(*) from user_track where account in (?, '') and status != ?",
                new String[]{currentAccount(), String.valueOf(STATUS_SYNCED)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 该账号还没同步到云端的足迹线；未登录时记下的先归入该账号
     */
    public static synchronized List<UserTrackBo> getChangedTracks(String account) {
        SQLiteDatabase db = database();
        if (db == null) {
            return new ArrayList<UserTrackBo>();
        }
        db.execSQL("update or ignore user_track set account = ? where account = ''", new Object[]{account});
        return read(db.rawQuery("select " + COLUMNS + " from user_track where account = ? and status != ?",
                new String[]{account, String.valueOf(STATUS_SYNCED)}));
    }

    /**
     * 写入一次同步的结果：送出的足迹线在送出后没再变的记为已同步，其余已同步的换成云端的；
     * 同步期间又接长的留待下次同步。
     *
     * @param sent   同步时送出的足迹线
     * @param server 云端回答的该账号的全部足迹线
     */
    public static synchronized void applySync(String account, List<UserTrackBo> sent, List<UserTrackBo> server) {
        SQLiteDatabase db = database();
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (UserTrackBo track : sent) {
                db.execSQL("update user_track set status = " + STATUS_SYNCED
                                + " where track_no = ? and account = ? and status = ? and time = ?",
                        new Object[]{track.getTrackNo(), account, track.getStatus(), track.getTime()});
            }
            db.execSQL("delete from user_track where account = ? and status = ?", new Object[]{account, STATUS_SYNCED});
            for (UserTrackBo track : server) {
                track.setStatus(STATUS_SYNCED);
                db.execSQL("insert or ignore into user_track(" + COLUMNS + ", account) values (?, ?, ?, ?, ?, ?)",
                        new Object[]{track.getTrackNo(), track.getName(), toJson(track.getTrackPoints()), STATUS_SYNCED,
                                track.getTime(), account});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
