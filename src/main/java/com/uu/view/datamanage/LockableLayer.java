/*
 * Map data store guarded by a fair read-write lock: many readers or one writer, granted roughly in
 * arrival order. Callers must pair each lock call with its unlock on the same thread.
 */
package com.uu.view.datamanage;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 带读写锁的地图数据存储。
 */
public class LockableLayer extends MapDataStore {
    /**
     * 锁定图层。
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock(true);

    public LockableLayer(String logPath) {
        super(logPath);
    }

    public final void lockWrite() {
        rwLock.writeLock().lock();
    }

    public final void unlockWrite() {
        rwLock.writeLock().unlock();
    }

    public final void lockRead() {
        rwLock.readLock().lock();
    }

    public final void unlockRead() {
        rwLock.readLock().unlock();
    }
}
