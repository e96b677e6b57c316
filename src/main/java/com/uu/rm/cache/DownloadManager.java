/*
 * Queues map-block downloads, merges requests for the same URL, and feeds them one at a time to a
 * single background worker. Callers add tasks with addTask, and scheduleNext ranks every task
 * through its callbacks, drops rejected or expired ones, and puts the best-ranked task on
 * pendingQueue. The worker takes that task, fetches the URL outside the lock, passes the body to
 * each callback's parse, then reschedules under the lock. The tasks list and the scheduled flag
 * are shared with the worker and are only touched while holding lock; start must run before
 * anything is downloaded.
 */
package com.uu.rm.cache;

import android.util.Log;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.log.SimpleLog;
import com.uu.common.network.connect.ConnectionRequestBuilder;
import com.uu.common.network.connect.ConnectionResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadManager {

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to other threads.
     */
    private static volatile DownloadManager instance;
    private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    /**
     * Holds at most the one task chosen by scheduleNext, which only adds when the queue is empty;
     * take blocks the worker until then.
     */
    private ArrayBlockingQueue<DownloadTask> pendingQueue = new ArrayBlockingQueue<DownloadTask>(2, true);
    private Lock lock = new ReentrantLock();
    /**
     * True while a task has been handed to the worker and more work may follow; addTask only
     * starts scheduling when it is false.
     */
    private boolean scheduled = false;
    Thread thread;

    private DownloadManager() {}

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public interface DownloadCallback {
        /**
         * Lower ranks are downloaded first; -1 rejects the task for this callback.
         */
        int rank(GeoRect bounds, byte level);
        /**
         * Also called with a null stream when the task is dropped for this callback instead of
         * downloaded.
         */
        Object parse(InputStream stream, String url);
    }

    public final void start() {
    	// Only the first call creates the worker; the worker clears thread when it stops, so a
    	// later call can start a new one.
    	if (thread == null) {
    		thread = new Thread(new DownloadWorker(), "DownloadManagerThread");
    		thread.start();
    	}
    }

    private class DownloadTask {
        public byte kind;
        public String url;
        public Object param;
        public byte level;
        public GeoRect bounds;
        public List<DownloadCallback> callbacks = new ArrayList<DownloadCallback>();
        public byte status = -1;
        public int priority;
        public long addedTime;

        public DownloadTask(String u, Object p, GeoRect b, DownloadCallback c) {
            this.url = u;
            this.kind = 1;
            callbacks.add(c);
            this.param = p;
            this.bounds = b;
            this.status = -1;
            // Every task starts with kind 1 and level 2, so duplicate detection here compares
            // URLs, ignoring case.
            this.level = 2;
        }

        @Override
        public boolean equals(Object o) {
            DownloadTask ptr = (DownloadTask) o;
            // Same test as the duplicate check in addTask; tasks.remove(task) in the worker relies
            // on it.
            return url.equalsIgnoreCase(ptr.url) && kind == ptr.kind;
        }
    }

    private static Comparator<DownloadTask> PRIORITY_ORDER =
            new Comparator<DownloadTask>() {
                public int compare(
                        DownloadTask arg0, DownloadTask arg1) {
                    // Ascending by priority, so after sorting the smallest rank sits at index 0.
                    return arg0.priority > arg1.priority ? 1 : (arg0.priority < arg1.priority ?
                            -1 : 0);
                }
            };

    public final void addTask(String u, Object p, GeoRect b, DownloadCallback c) {
        lock.lock();
        try {
            DownloadTask task = new DownloadTask(u, p, b, c);
            long time = System.currentTimeMillis();
            task.addedTime = time;
            for (DownloadTask t : tasks) {
                // A repeated URL joins the existing task: the new callback is added once and the
                // timestamp is refreshed, which restarts the expiry check in scheduleNext.
                if (t.url.equalsIgnoreCase(task.url)
                        && t.kind == task.kind) {

                    if (!t.callbacks.contains(task.callbacks.get(0))) {
                        t.callbacks.add(task.callbacks.get(0));
                    }
                    t.addedTime = task.addedTime;
                    return;
                }
            }

            tasks.add(task);
            Log.e("sunmap_download", "add task !!! = " + u);

            // Only starts a round when none is pending; otherwise the worker picks the new task up
            // when it calls scheduleNext after its current download.
            if (!scheduled) {
                scheduleNext();
            }
        } catch (Exception e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Must be called with lock held. Nothing is chosen while a task still sits in pendingQueue.
     */
    private void scheduleNext() {
        if (tasks.size() > 0 && pendingQueue.size() == 0) {
            ListIterator<DownloadTask> tvIterator = tasks.listIterator();
            while (tvIterator.hasNext()) {
                DownloadTask task = tvIterator.next();
                int priority = Integer.MAX_VALUE;
                Iterator<DownloadCallback> cit = task.callbacks.iterator();
                while (cit.hasNext()) {
                    DownloadCallback c = cit.next();
                    // Example: callbacks ranking 4 and 2 give the task priority 2, which puts it
                    // ahead of a task at 3.
                    int rank = c.rank(task.bounds, task.level);

                    // drop the callback when it rejects the task
                    if (rank == -1) {
                        // The rejecting callback is told through a null stream before it is
                        // detached.
                        c.parse(null, task.url);
                        cit.remove();
                        continue;
                    }

                    // keep the lowest rank as the task's priority
                    priority = rank < priority ? rank : priority;
                }

                if (task.callbacks.isEmpty()) {
                    // remove it if no listeners
                    tvIterator.remove();
                }
                else {
                    task.priority = priority;
                    long currentTime = System.currentTimeMillis();
                    // Whole minutes since the task was last added: 5 minutes 59 seconds gives 5
                    // and keeps the task, while 6 minutes drops it.
                    long intervals = (currentTime - task.addedTime)/1000/60;
                    if (intervals > 5) {
                        if (task.callbacks != null) {
                            List<DownloadCallback> callbacksTemp = task.callbacks;
                            Iterator<DownloadCallback> cit1 = callbacksTemp.iterator();
                            while (cit1.hasNext()) {
                                DownloadCallback c = cit1.next();
                                // Every remaining callback gets a null stream so it can stop
                                // waiting.
                                c.parse(null, task.url);
                            }
                            tvIterator.remove();
                        }
                    }
                }
            }

            // anything left?  otherwise stop scheduling
            if (tasks.size() > 0) {
                scheduled = true;
                Collections.sort(tasks, PRIORITY_ORDER);
                // The task stays in tasks while queued, so repeats of its URL still merge into it.
                pendingQueue.add(tasks.get(0));
            } else {
                scheduled = false;
            }
        } else {
            // Also reached when the queue already holds a task.
            scheduled = false;
        }
    }

    /**
     * p must not be null. Only the first matching task is removed, together with all its
     * callbacks, and parse is not called.
     */
    public final void removeTask(Object p, DownloadCallback c) {
        lock.lock();
        try {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask t = tasks.get(i);
                if (t.callbacks.contains(c) && p.equals(t.param)) {
                    tasks.remove(i);
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private class DownloadWorker implements Runnable {
        @Override
        public void run() {

            int retryCount = 0;
            while (true) {
                try {
                    DownloadTask task = pendingQueue.take();
                    // A task whose url is "over" ends the loop and lets start create a new worker.
                    if (task.url.equals("over")) {
                    	thread = null;
                        break;
                    }

                    final boolean[] ok = new boolean[1];
                    List<DownloadCallback> callbacks;
                    lock.lock();
                    try {
                        // The copy is taken under the lock so addTask can add callbacks during the
                        // download; those late callbacks stay on the task for a later round.
                        callbacks = new ArrayList<DownloadCallback>(task.callbacks);
                    } finally {
                        lock.unlock();
                    }

                    Object p = task.param;
                    final String url = task.url;
                    // Several callbacks share one fully buffered body; mark at position 0 and
                    // reset rewind it so each parse reads from the start.
                    if (callbacks.size() > 1) {
                        ConnectionResult result = new ConnectionRequestBuilder()
                                .setUrl(url).useGet().build().execute();
                        if (result.isSuccess()) {
                            byte[] data = result.getBytes();
                            ByteArrayInputStream bais = new ByteArrayInputStream(data);
                            bais.mark(0);
                            for (int i = 0; i < callbacks.size(); i++) {
                                bais.reset();
                                callbacks.get(i).parse(bais, url);
                            }
                            List<DownloadCallback> temp = callbacks;
                            for (int i = 0; i < temp.size(); i++) {
                                DownloadCallback c = temp.get(i);
                            }

                            ok[0] = true;
                        } else {
                            ok[0] = false;
                        }

                    } else {

                        // With a single callback the body is streamed straight to its parse
                        // without buffering.
                        ConnectionResult result = new ConnectionRequestBuilder()
                                .setUrl(url).useGet().build().execute();
                        if (result.isSuccess()) {
                            for (final DownloadCallback callback : callbacks) {
                                result.readStream(new ConnectionResult.StreamHandler() {
                                    @Override
                                    public final void onStream(InputStream input) {
                                        callback.parse(input, url);
                                    }
                                });
                            }

                            ok[0] = true;
                        } else {
                            ok[0] = false;
                        }
                    }

                    lock.lock();
                    try {
                        if (ok[0]) {
                            // Only callbacks that received data are removed, and the task leaves
                            // tasks once none remain. On failure the task stays and is ranked
                            // again.
                            task.callbacks.removeAll(callbacks);
                            if (task.callbacks.isEmpty())
                                tasks.remove(task);
                        }

                        scheduleNext();

                    } finally {
                        lock.unlock();
                    }

                    // Three failures in a row pause the worker for 15 seconds before the next
                    // attempt; any success resets the count.
                    if (!ok[0]) {
                        retryCount++;
                        if (retryCount >= 3) {
                            Thread.sleep(15000);
                            retryCount = 0;
                        }
                    } else {
                        retryCount = 0;
                    }
                } catch (Exception e) {
                	SimpleLog.log("sunmap", "Net request error!!!!");
                    try {
                        // Any exception, including one thrown by parse, pauses the worker for 5
                        // seconds and then schedules again so the queue keeps moving.
                        Thread.sleep(5000);
                        retryCount = 0;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    lock.lock();
                    try {
                        scheduleNext();
                    } finally {
                        lock.unlock();
                    }
                }
            }
        }
    }
}
