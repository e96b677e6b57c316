package com.uu.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadModule {

    private static final ThreadModule instance = new ThreadModule();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadModule getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
