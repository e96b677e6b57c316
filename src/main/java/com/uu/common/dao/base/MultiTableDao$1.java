package com.uu.common.dao.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * This no-op listener still makes openWritable stamp the database version.
 */
class MultiTableDao$1 implements DatabaseHelper.IDatabaseListener {
    MultiTableDao$1() {
    }

    @Override
    public final void onDatabaseCreate(SQLiteDatabase database) {
    }
}
