package com.uu.uunavi.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 界面的后台任务线程池
 */
public class UIThreadPool {

    private static final UIThreadPool instance = new UIThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static UIThreadPool getInstance() {
        return instance;
    }

    public void execute(ThreadPoolRunable runnable) {
        executor.execute(runnable);
    }

    /**
     * 在线程池中运行的任务
     */
    public interface ThreadPoolRunable extends Runnable {
    }
}
