/*
 * Runs submitted parse jobs one at a time on a single background thread. submit records a task,
 * merging requests that share key and type. dispatch picks the open task with the lowest callback
 * priority and puts it on readyQueue. The worker then encodes bytes if none were given, decodes
 * with the first callback and delivers the result to every callback. lock guards tasks, busy and
 * each task's callback list, and readyQueue holds at most one task because dispatch only adds to
 * an empty queue. start must be called before anything is processed.
 */
package com.uu.view.datamanage;

import android.util.Log;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.log.SimpleLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ParseManager {
    /**
     * How submitted data arrived. Failure cancels a matching pending task, and Remote replaces its
     * data and makes it eligible again.
     */
    public enum LoadState {
        /**
         * 数据来源于本地
         */
        Local,
        /**
         * 数据来源于网络
         */
        Remote,
        /**
         * 数据加载失败
         */
        Failure
    }

    /**
     * One unit of work, identified by key and type. timestamp is refreshed by each matching submit
     * and expires the task after about six minutes of no new requests. done marks a task whose
     * encode returned null, which dispatch then skips.
     */
    private class ParseTask {
        public List<ParseCallback> callbacks = new ArrayList<ParseCallback>(2);
        public byte[] data;
        public Object key;
        public byte type;
        public byte level = -1;
        public LoadState state;
        public long timestamp;
        public boolean done;
        public GeoRect rect;
        public byte extra;

        public ParseTask(byte[] raw, byte dataType, Object k, GeoRect shape,
                byte useLevel, byte extra, LoadState loadState, ParseCallback cb) {
            this.data = raw;
            this.key = k;
            this.type = dataType;
            if (cb != null) {
                this.callbacks.add(cb);
            }
            this.state = loadState;
            this.timestamp = System.currentTimeMillis();
            this.done = false;
            this.rect = shape;
            this.level = useLevel;
            this.extra = extra;
        }

        /**
         * Matches on key and type only, which is what tasks.remove(task) in the worker relies on.
         */
        @Override
        public boolean equals(Object o) {
            ParseTask t = (ParseTask) o;
            return this.key.equals(t.key) && this.type == t.type;
        }
    }

    /**
     * encode supplies bytes when a task has none, decode turns bytes into a result, deliver hands
     * it over, and getPriority gives a cost where lower runs first and -1 withdraws the callback.
     */
    public interface ParseCallback {
        public byte[] encode(Object key);

        public Object decode(byte[] data, Object key);

        public void deliver(Object data, Object key);

        public int getPriority(GeoRect shape, byte useLevel, byte extra);
    }

    private class ParseWorker implements Runnable {
        @Override
        public void run() {
            while (true) {
                ParseTask task = null;
                try {
                    // Blocks until dispatch supplies a task. Receiving POISON_TASK clears thread
                    // and ends the loop, so a later start can create a new worker.
                    task = readyQueue.take();
                    if (task == POISON_TASK) {
                        thread = null;
                        break;
                    }

                    List<ParseCallback> cbs;
                    lock.lock();
                    try {
                        // Callbacks are copied under the lock so encode, decode and deliver run
                        // without holding it while submit or cancel change the list.
                        cbs = new ArrayList<ParseCallback>(task.callbacks);
                    } finally {
                        lock.unlock();
                    }

                    if (task.data == null) {
                        // Only the first callback encodes and decodes; the rest just receive the
                        // result.
                        task.data = cbs.get(0).encode(task.key);
                    }

                    if (task.data != null) {
                        task.done = false;
                        Object result = cbs.get(0).decode(task.data,
                                task.key);
                        lock.lock();
                        try {
                            // Copied again after decoding so callbacks that joined during decode
                            // also receive the result.
                            cbs = new ArrayList<ParseCallback>(task.callbacks);
                        } finally {
                            lock.unlock();
                        }
                        for (int i = 0; i < cbs.size(); i++) {
                            cbs.get(i).deliver(result, task.key);
                        }
                    } else {
                        // A task with no bytes is marked done and stays in tasks with only its
                        // first callback notified. A later Remote submit with data clears done so
                        // it can run again.
                        task.done = true;
                        cbs.get(0).deliver(null, task.key);
                    }

                    lock.lock();
                    try {
                        if (!task.done) {
                            tasks.remove(task);
                        }
                        // Picking the next task here, after each job, keeps the queue moving
                        // without waiting for another submit.
                        dispatch();
                    } finally {
                        lock.unlock();
                    }
                } catch (Exception e) {
                    SimpleLog.log("sunmap", Log.getStackTraceString(e));
                    // The failed task is dropped, so it is not picked again; the next one is
                    // dispatched.
                    lock.lock();
                    try {
                        tasks.remove(task);
                        dispatch();
                    } finally {
                        lock.unlock();
                    }
                }
            }
        }
    }

    private List<ParseTask> tasks = new ArrayList<ParseTask>();

    /**
     * Fair blocking handoff to the worker; dispatch keeps it at no more than one waiting task.
     */
    private ArrayBlockingQueue<ParseTask> readyQueue = new ArrayBlockingQueue<ParseTask>(
            2, true);

    Thread thread;

    private Lock lock = new ReentrantLock();

    /**
     * True while a task has been handed to the worker. submit only calls dispatch when this is
     * false, and the worker's own dispatch resets it when nothing is left to run.
     */
    private boolean busy = false;

    static ParseTask POISON_TASK;

    public final void start() {
        if (this.thread == null) {
            this.thread = new Thread(new ParseWorker(), "ParseManagerThread");
            this.thread.start();
            POISON_TASK = new ParseTask(null, (byte) -1, null, null, (byte) -1,
                    (byte) -1, null, null);
        }
    }

    /**
     * A new task always gets extra set to 1. For a matching key and type, Failure removes the
     * existing task and the new callback is not added. Otherwise the timestamp is refreshed and
     * the callback is added if absent. Remote also swaps in the new data and re-arms the task.
     */
    public final void submit(byte[] data, byte type, Object key, GeoRect shape,
            byte levelId, LoadState loadState, ParseCallback cb) {
        this.lock.lock();
        try {
            ParseTask newTask = new ParseTask(data, type, key, shape, levelId,
                    (byte) 1, loadState, cb);
            for (int i = 0; i < tasks.size(); i++) {
                ParseTask task = tasks.get(i);
                if (task.key.equals(newTask.key) && task.type == newTask.type) {
                    if (newTask.state.equals(LoadState.Failure)) {
                        tasks.remove(i);
                        return;
                    }
                    task.timestamp = System.currentTimeMillis();
                    if (!task.callbacks.contains(newTask.callbacks.get(0))) {
                        task.callbacks.add(newTask.callbacks.get(0));
                    }
                    if (newTask.state.equals(LoadState.Remote)) {
                        task.data = newTask.data;
                        task.done = false;
                        if (!busy) {
                            dispatch();
                        }
                    }
                    return;
                }
            }
            tasks.add(newTask);
            if (!busy) {
                dispatch();
            }
        } catch (Exception e) {
            SimpleLog.log("sunmap", Log.getStackTraceString(e));
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * When cb is the only callback of the task with taskKey, the whole task is removed. When the
     * task has several callbacks, only cb is detached. It stops at the first match, and a task
     * already handed to the worker still runs.
     */
    public final void cancel(Object taskKey, ParseCallback cb) {
        lock.lock();
        try {
            for (int i = 0; i < tasks.size(); i++) {
                ParseTask task = tasks.get(i);
                int count = task.callbacks.size();
                if (count == 1 && task.callbacks.contains(cb)
                        && taskKey.equals(task.key)) {
                    tasks.remove(i);
                    break;
                }
                boolean exist = false;
                if (count > 1) {
                    for (int j = 0; j < count; j++) {
                        ParseCallback callback = task.callbacks.get(j);
                        if (callback.equals(cb) && taskKey.equals(task.key)) {
                            exist = true;
                            task.callbacks.remove(cb);
                            break;
                        }
                    }
                }
                if (exist) {
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Must be called with lock held, as all callers do. It costs each open task by its cheapest
     * callback, drops callbacks reporting -1, and removes tasks that are stale or left without
     * callbacks. It then queues the cheapest task, and ties go to the earlier task in the list.
     */
    private void dispatch() {
        if (tasks.size() > 0 && readyQueue.size() == 0) {
            int taskIndex = -1;
            int bestCost = Integer.MAX_VALUE;

            for (int i = 0; i < tasks.size(); i++) {
                ParseTask task = tasks.get(i);
                // Done tasks are skipped before the age check, so they never expire here.
                if (task.done) {
                    continue;
                }

                int minCost = Integer.MAX_VALUE;
                for (int j = 0; j < task.callbacks.size(); j++) {
                    int cost = task.callbacks.get(j).getPriority(task.rect,
                            task.level, task.extra);
                    if (cost == -1) {
                        task.callbacks.remove(j);
                        j--;
                    } else {
                        minCost = minCost > cost ? cost : minCost;
                    }
                }

                long era = System.currentTimeMillis();
                // Age in whole minutes. 5 min 59 s gives 5 and the task is kept, while 6 min gives
                // 6 and it is removed.
                long duration = (era - task.timestamp) / 1000 / 60;

                if (duration > 5 || task.callbacks.size() == 0) {
                    tasks.remove(i);
                    i--;
                } else if (bestCost > minCost) {
                    bestCost = minCost;
                    taskIndex = i;
                }
            }
            // If every remaining cost is Integer.MAX_VALUE nothing is queued and busy becomes
            // false.
            if (bestCost != Integer.MAX_VALUE) {
                busy = true;
                readyQueue.add(tasks.get(taskIndex));
                return;
            }
        }
        busy = false;
    }
}
