/*
 * Runs a single background thread that waits on a queue of integer commands and calls the
 * listener's onIdle after a short quiet period. Value 1 arms a 30-second check, and 0 disarms it
 * and restores the 3-minute wait. The thread exits when the long wait passes with nothing queued,
 * and enqueue restarts it on demand.
 */
package com.uu.view.offline;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 离线工作者
 *
 */
public class OfflineWorker {
    
    private LinkedBlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();
    
    private Thread thd;
    
    private WorkerLoop worker;
    
    private Listener listener; 
    
    public final void enqueue(int value) {
        // Sharing the class lock with the worker's exit check means each value is either seen by
        // the running thread or queued after that thread cleared thd, in which case a new thread
        // starts.
        synchronized (OfflineWorker.class) {
            if (thd == null || !thd.isAlive()) {
                worker = new WorkerLoop();
                thd = new Thread(worker, "VPDProcess");
                thd.start();
            }
            queue.offer(value);
        }
    }
    
    public final void setListener(Listener listener) {
        this.listener = listener;
    }
    
    private class WorkerLoop implements Runnable {
        
        @Override
        public void run() {
            int timeout = 1000 * 60 * 3;
            boolean regularCheck = false;
            while (true) {
                try {
                    while (true) {
                        Integer i = queue.poll(timeout, TimeUnit.MILLISECONDS);
                        if (i == null) {
                            // Example: after enqueue(1) and 30 quiet seconds, onIdle fires once
                            // and the wait returns to 3 minutes; 3 further quiet minutes end the
                            // thread.
                            if (regularCheck) {
                                break;
                            }
                            synchronized (OfflineWorker.class) {
                                if (queue.isEmpty()) {
                                    thd = null;
                                    return;
                                }
                            }
                        } else {
                            // 0: 恢复长等待; 1: 短等待超时后回调空闲
                            switch (i.intValue()) {
                                case 0:
                                    timeout = 1000 * 60 * 3;
                                    regularCheck = false;
                                    break;
                                case 1:
                                    regularCheck = true;
                                    timeout = 1000 * 30;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    regularCheck = false;
                    timeout = 1000 * 60 * 3;
                    
                    Listener l = listener;
                    if (l != null) {
                        l.onIdle();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /** 即将空闲事件接口 */
    interface Listener {
        
        void onIdle();
        
    }
}
