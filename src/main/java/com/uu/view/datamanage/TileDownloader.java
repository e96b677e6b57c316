/*
 * Queues tile downloads and runs them one at a time on a single worker thread. enqueue merges
 * requests with the same URL and type into one DownloadTask that collects callbacks. dispatch,
 * which every caller invokes under lock, drops tasks that no callback still wants or that have
 * waited too long, sorts the rest by rank and hands the lowest-ranked task to readyQueue. The
 * worker fetches that task, lets each callback decode the bytes, and calls dispatch again. While
 * scheduled is true, enqueue does not dispatch, so only one task is handed off at a time.
 */
package com.uu.view.datamanage;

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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TileDownloader {

	/**
	 * Sorts ascending, so the task with the lowest rank is downloaded first.
	 */
	private static Comparator<DownloadTask> priorityComparator = new Comparator<DownloadTask>() {
		public int compare(DownloadTask lhs, DownloadTask rhs) {
			return lhs.rank > rhs.rank ? 1 : lhs.rank < rhs.rank ? -1 : 0;
		}
	};
	
	/**
	 * Guarded by lock. A task stays here while it downloads and leaves only once all its callbacks
	 * are served or dropped.
	 */
	private List<DownloadTask> pending = new ArrayList<DownloadTask>();
	/**
	 * dispatch adds to this queue only when it is empty, and the worker blocks on take.
	 */
	private ArrayBlockingQueue<DownloadTask> readyQueue = new ArrayBlockingQueue<DownloadTask>(2, true);
	private Lock lock = new ReentrantLock();
	
	private boolean scheduled = false;
	
	Thread worker;
	
	/**
	 * getTileState returns a rank, where lower means sooner and -1 means the tile is no longer
	 * wanted. decode may receive a null stream when a task is abandoned.
	 */
	public interface Callback {
		void onComplete(final String url, byte level, boolean success);
		Object decode(final InputStream stream, final Object tag, final String filePath);
		int getTileState(GeoRect bounds, byte level, byte orientation);
	};
	
	private class DownloadTask {
		public String url;
		public List<Callback> callbacks = new ArrayList<Callback>();
		public byte type;
		public Object tag;
		public GeoRect bounds;
		/**
		 * Holds the level argument of enqueue and is passed to getTileState.
		 */
		public byte priority = -1;
		public byte channel;
		public int rank;
		public long timestamp;
		
		public DownloadTask(String url, byte type, Object tag, GeoRect bounds, byte priority, byte channel, Callback callback) {
			this.url = url;
			this.type = type;
			callbacks.add(callback);
			this.tag = tag;
			this.bounds = bounds;
			this.priority = priority;
			this.channel = channel;
		}

		/**
		 * Matching is by case-insensitive URL plus type, which is also what pending.remove relies
		 * on.
		 */
		@Override
		public boolean equals(Object object) {
			DownloadTask task = (DownloadTask) object;
			return url.equalsIgnoreCase(task.url) && type == task.type;
		}
	}
	
	/**
	 * A worker that has exited through the "over" task sets worker to null, so start can launch a
	 * new one.
	 */
	public final void start() {
		if (worker == null) {
			worker = new Thread(new DownloadWorker(), "DownloadManagerThread");
			worker.start();
		}
	}
	
	/**
	 *  添加一个数据下载任务
	 * @param url 资源文件地址
	 * @param type  任务类型
	 * @param tag   反查标签
	 * @param bounds   包含地理范围
	 * @param level    显示级别
	 * @param channel   通道号
	 * @param callback   下载完成回调
	 */
	public final void enqueue(String url, byte type, Object tag, GeoRect bounds, byte level, byte channel, Callback callback) {
		lock.lock();
		try {
			DownloadTask newTask = new DownloadTask(url, type, tag, bounds, level, channel, callback);
			newTask.timestamp = System.currentTimeMillis();
			
			// A duplicate request adds its callback once and refreshes the timestamp, which
			// restarts the expiry clock.
			for (DownloadTask task : pending) {
				if (task.url.equalsIgnoreCase(newTask.url) && task.type == newTask.type) {
					if (task.callbacks.contains(newTask.callbacks.get(0)) == false) {
						task.callbacks.add(newTask.callbacks.get(0));
					}
					
					task.timestamp = newTask.timestamp;
					return;
				}
			}
			
			pending.add(newTask);
			
			if (type == 1) {
				Log.e("sunmap_download", "add task !!! = " + url);
			}
			
			if (!scheduled) {
				dispatch();
			}
		} catch (Exception e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e)); 
			return;
		} finally {
			lock.unlock();
		}
	}
	
	private void dispatch() {
		// Each callback reporting -1 is sent decode(null) and a failed onComplete, then detached.
		// A task's rank is the lowest state among its remaining callbacks; for example, states 3
		// and 1 give rank 1.
		if (pending.size() > 0 && readyQueue.size() == 0) {
			for (Iterator<DownloadTask> iterator = pending.listIterator(); iterator.hasNext();) {
				DownloadTask task = iterator.next();
				int rank = Integer.MAX_VALUE;
				for (Iterator<Callback> iterator1 = task.callbacks.iterator(); iterator1.hasNext();) {
					Callback callback = iterator1.next();
					
					int level = callback.getTileState(task.bounds, task.priority, task.channel);
					if (level == -1) {
						callback.decode(null, task.tag, task.url);
						callback.onComplete(task.url, task.channel, false);
						iterator1.remove();
						continue;
					}
					
					if (level < rank) {
						rank = level;
					}
				}
				
				if (task.callbacks.isEmpty()) {
					iterator.remove();
				} else {
					task.rank = rank;
					
					// Elapsed time is counted in whole minutes. A task last requested 330 seconds
					// ago counts as 5 minutes and is kept, while one at 360 seconds counts as 6
					// and is failed and removed.
					long elapsed = (System.currentTimeMillis() - task.timestamp) / 1000 / 60;
					if (elapsed > 5 || task.callbacks == null) {
						for (Iterator<Callback>iterator1 = task.callbacks.iterator(); iterator1.hasNext(); ) {
							Callback callback = iterator1.next();
							callback.decode(null, task.tag, task.url);
							callback.onComplete(task.url, task.channel, false);
						}
						
						iterator.remove();
					}
				}
			}
			
			if (pending.size() > 0) {
				scheduled = true;
				Collections.sort(pending, priorityComparator);
				readyQueue.add(pending.get(0));
				return;
			}
		}
		
		scheduled = false;
	}

	/**
	 * tag must be non-null. The whole task is removed, together with any other callbacks it
	 * carries. If that task is already queued or downloading, the worker still finishes it.
	 */
	public final void cancel(Object tag, Callback callback) {
		lock.lock();
		try {
			for (int i = 0; i < pending.size(); i++) {
				DownloadTask task = (DownloadTask) pending.get(i);
				if (task.callbacks.contains(callback) && tag.equals(task.tag)) {
					pending.remove(i);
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
			
			int count = 0;
			
			while (true) {
				
				try {
					DownloadTask task = readyQueue.take();
					
					if (task.url.equals("over")) {
						worker = null;
						return;
					}
					
					String url = task.url;
					final boolean[] complete = new boolean[1];
					
					final Object tag = task.tag;
					
					final List<Callback> taken;
					lock.lock();
					try {
						// Callbacks are copied under lock so enqueue can keep adding to the task
						// during the download. Callbacks added meanwhile survive removeAll below,
						// which keeps the task pending for another round.
						taken = new ArrayList<Callback>(task.callbacks);
					} finally {
						lock.unlock();
					}
					
					if (taken.size() > 1) {
						ConnectionResult result = new ConnectionRequestBuilder().setUrl(url).useGet().build().execute();
						
						if (result.isSuccess()) {
							byte[] bytes = result.getBytes();
							ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
							// mark(0) records position 0, and each reset rewinds there, so every
							// callback decodes the full byte array.
							inputStream.mark(0);
							
							for (int i = 0; i < taken.size(); i++) {
								inputStream.reset();
								taken.get(i).decode(inputStream, tag, url);
							}
							
							List<Callback> callbacks = taken;
							for (int i = 0; i < callbacks.size(); i++) {
								callbacks.get(i).onComplete(task.url, task.channel, true);
							}
							
							complete[0] = true;
						} else {
							complete[0] = false;
						}
					} else {
						// With a single callback, the response is streamed straight into decode
						// instead of being buffered.
						ConnectionResult result = new ConnectionRequestBuilder().setUrl(url).useGet().build().execute();
						
						if (result.isSuccess()) {
							for (final Callback callback : taken) {
								result.readStream(new ConnectionResult.StreamHandler() {
									
									@Override
									public void onStream(InputStream inputStream) {
										callback.decode(inputStream, tag, url);
										callback.onComplete(task.url, task.channel, true);
									}
								});
							}
							
							complete[0] = true;
						} else {
							complete[0] = false;
						}
					}
					
					lock.lock();
					try {
						if (complete[0]) {
							// On failure the task keeps all its callbacks and stays pending, so
							// the next dispatch can retry it.
							task.callbacks.removeAll(taken);
							if (task.callbacks.isEmpty()) {
								pending.remove(task);
							}
						}
						
						dispatch();
					} finally {
						lock.unlock();
					}
					 
					if (complete[0]) {
						count = 0;
					} else {
						count++;
						
						// After three failures in a row, the worker pauses 15 seconds before
						// trying again.
						if (count >= 3) {
							Thread.sleep(15 * 1000);
							count = 0;
						}
					}
				} catch (Exception e) {
					SimpleLog.log("sunmap", "Net request error!!!!");
					// Any exception pauses the worker 5 seconds, resets the failure count and
					// re-dispatches, so the loop never dies on an error.
					try {
						Thread.sleep(5 * 1000);
						count = 0;
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					lock.lock();
					try {
						dispatch();
					} finally {
						lock.unlock();
					}
				}
			}
		}
	}
}
