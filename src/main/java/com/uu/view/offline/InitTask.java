/*
 * Runnable that, holding the class-wide lock on OfflineManager2, points the manager's cache
 * directory at the stored string as a version and then switches its offline data to that version,
 * printing any exception.
 */
package com.uu.view.offline;

/**
 * 初始化任务
 */
class InitTask implements Runnable {
    final OfflineManager2 manager;
    
    final String path;
    
    InitTask(OfflineManager2 manager, String path) {
        this.manager = manager;
        this.path = path;
    }
    
    @Override
    public void run() {
        synchronized (OfflineManager2.class) {
            OfflineManager2 target = this.manager;
            String version = this.path;
            try {
                OfflineManager2.resetCachePath(target, version);
                target.switchVersion(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
