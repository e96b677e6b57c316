/*
 * Gives DatabaseHelper a creation callback that does nothing with the database.
 */
package com.uu.common.dao.base;

import android.database.sqlite.SQLiteDatabase;

class MultiTableDaoCreateListener implements DatabaseHelper.IDatabaseListener {
    MultiTableDaoCreateListener() {
    }

    @Override
    public final void onDatabaseCreate(SQLiteDatabase database) {
    }
}
