package com.uu.common.dao.base;

import android.database.sqlite.SQLiteDatabase;

/**
 * Passing any listener, even this empty one, makes openWritable stamp the version.
 */
class DaoBase$1 implements DatabaseHelper.IDatabaseListener {
    DaoBase$1() {
    }

    @Override
    public final void onDatabaseCreate(SQLiteDatabase database) {
    }
}
