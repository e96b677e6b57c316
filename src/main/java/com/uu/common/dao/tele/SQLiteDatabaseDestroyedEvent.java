/*
 * Closes each dropped value; any value that is not a DatabaseHelper throws ClassCastException.
 */
package com.uu.common.dao.tele;

import com.uu.common.dao.base.DatabaseHelper;

public class SQLiteDatabaseDestroyedEvent implements DestroyedEvent {

    @Override
    public final void onDestroyed(Object e) {
        ((DatabaseHelper) e).close();

    }
}
