package com.uu.common.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.uu.common.CommonModule;
import com.uu.common.dao.base.DatabaseHelper;
import com.uu.common.dao.tele.SQLiteMap;
import com.uu.common.dao.tele.ViewShardProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void databaseHelperRunsTheCreateCallbackOnce() {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger created = new AtomicInteger();
        DatabaseHelper.IDatabaseListener listener = new DatabaseHelper.IDatabaseListener() {
            @Override
            public void onDatabaseCreate(SQLiteDatabase database) {
                created.incrementAndGet();
                database.execSQL("create table t(v INTEGER)");
            }
        };
        DatabaseHelper helper = new DatabaseHelper("helper.db", listener);
        assertTrue(helper.open(context, true));
        helper.getDatabase().execSQL("insert into t values(7)");
        helper.close();

        DatabaseHelper again = new DatabaseHelper("helper.db", listener);
        assertTrue(again.open(context, true));
        assertEquals(1, created.get());
        assertEquals(7, android.database.DatabaseUtils.longForQuery(again.getDatabase(), "select v from t", null));
        again.close();
    }

    @Test
    public void databaseHelperRetriesACreateThatFailedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger created = new AtomicInteger();
        DatabaseHelper helper = new DatabaseHelper("retried.db", new DatabaseHelper.IDatabaseListener() {
            @Override
            public void onDatabaseCreate(SQLiteDatabase database) {
                if (created.incrementAndGet() == 1) {
                    throw new IllegalStateException("first create fails");
                }
                database.execSQL("create table t(v INTEGER)");
            }
        });
        assertTrue(helper.open(context, true));
        assertEquals(2, created.get());
        helper.close();
    }

    @Test
    public void sqliteMapKeepsBlobsAcrossShards() {
        Context context = RuntimeEnvironment.getApplication();
        CommonModule.getInstance().initialize(context, context.getFilesDir().getPath(), "navi", "1.0", "uuid");
        String root = new File(context.getFilesDir(), "shards").getPath() + "/";
        SQLiteMap map = new SQLiteMap(new ViewShardProxy(root));

        byte[] near = {1, 2, 3};
        byte[] far = {4, 5};
        byte[] third = {6};
        assertTrue(map.saveBlob("0.12339.7660", near, false));
        assertTrue(map.saveBlob("0.1.2", far, false));
        assertTrue(map.saveBlob("0.5000.5000", third, true));
        // a fourth shard closes the oldest one, which must open again on demand
        assertTrue(map.saveBlob("0.9000.9000", third, false));

        assertArrayEquals(near, map.loadBlob("0.12339.7660"));
        assertArrayEquals(far, map.loadBlob("0.1.2"));
        assertTrue(map.hasBlob("0.1.2"));
        assertFalse(map.hasBlob("0.12001.7001"));
        // a key saved again takes the new value
        assertTrue(map.saveBlob("0.1.2", third, false));
        assertArrayEquals(third, map.loadBlob("0.1.2"));
        for (String shard : new String[]{"0.12.7", "0.0.0", "0.5.5", "0.9.9"}) {
            assertTrue(shard, new File(root + shard).exists());
        }

        assertTrue(map.deleteShards(root));
        assertEquals(0, new File(root).list().length);
        assertNull(map.loadBlob("0.1.2"));
    }
}
