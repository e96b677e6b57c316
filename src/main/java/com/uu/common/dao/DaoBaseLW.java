package com.uu.common.dao;

import com.uu.common.dao.base.DatabaseHelper;

/**
 * 用于数据库基础锁
 * <p>
 * DaoBaseLW -> Dao Base with locker and with Sqlite Helper Wrapper
 */
public class DaoBaseLW {


    /**
     * Each instance builds its own locker, so its locks cover only this object.
     */
    protected DaoLocker locker = new DaoLocker(this); // 数据库锁

    /**
     * SQLite辅助类
     */
    protected DatabaseHelper sqliteHelper = null;

}
