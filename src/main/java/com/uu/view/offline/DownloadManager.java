/*
 * Downloads offline area files over HTTP on one background thread fed by a task queue. enqueue
 * starts a worker thread if none is alive and queues the task; the worker polls, asks the task's
 * listener whether to start, requests the file from baseUrl with a Range header to resume after
 * the bytes already stored, and hands each chunk to the listener until the stream ends, a StopTask
 * heads the queue, or the listener declines more data. Errors reach the listener as retry, cancel
 * or failure. setBaseUrl must run before tasks are queued, since baseUrl starts empty.
 */
package com.uu.view.offline;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class DownloadManager {

	private DownloadWorker worker;
	private Thread workerThread;
	private LinkedBlockingQueue<DownloadTask> queue;
	private String baseUrl = "";
	private OfflineWorker progress = new OfflineWorker();

	public DownloadManager() {
		this.queue = new LinkedBlockingQueue<DownloadTask>();
		// When the progress object reports idle, the current worker is told to stop and a new
		// worker thread started, under the class monitor shared with enqueue, stop and the
		// worker's exit check.
		progress.setListener(new OfflineWorker.Listener() {
			@Override
			public void onIdle() {
				synchronized (DownloadManager.class) {
					worker.stop();
					worker = new DownloadWorker();
					workerThread = new Thread(worker, "VPDProcess");
					workerThread.start();
				}
			}
		});
	}

	public final void setBaseUrl(String bsName) {
		// The uu.server system property, or the built-in default host when it is unset, then the
		// name between slashes: server "S" and name "city" give "S/city/". A task's file name is
		// appended URL-encoded.
		baseUrl = System.getProperty("uu.server", "https://tiles.example") + "/" + bsName + "/";
	}

	public final void enqueue(DownloadTask task) {
		synchronized (DownloadManager.class) {
			// A worker whose thread has ended after an idle minute or a StopTask is replaced
			// before the task is queued; the class monitor keeps this check from interleaving with
			// the worker's own exit check.
			if (workerThread == null || !workerThread.isAlive()) {
				worker = new DownloadWorker();
				workerThread = new Thread(worker, "VPDProcess");
				workerThread.start();
			}
			queue.offer(task);
		}
	}

	/**
	 * Stops the downloads: the queued tasks are dropped, and a StopTask ends the running one and
	 * then the worker.
	 */
	public final void stop() {
		synchronized (DownloadManager.class) {
			queue.clear();
			queue.offer(new StopTask());
		}
	}

	private class DownloadWorker implements Runnable {

		/**
		 * Read only at the top of the loop, so stop takes effect after the current task finishes
		 * or the next poll returns.
		 */
		private boolean stopped = false;

		public final void stop() {
			stopped = true;
		}

		@Override
		public void run() {
			while (!stopped) {
				HttpURLConnection connection = null;
				DownloadListener listener = null;
				InputStream is = null;
				DownloadTask task = null;
				boolean stop = false;

				try {
					task = queue.poll(60000, TimeUnit.MILLISECONDS);

					// 超时或收到停止任务时，队列为空则结束线程
					if (task == null || task instanceof StopTask) {
						// A second poll under the class monitor lets a task offered by enqueue
						// just before this point still run instead of sitting with no worker; if
						// it returns a normal task, that task is handled and the StopTask is
						// dropped.
						synchronized (DownloadManager.class) {
							task = queue.poll();
							if (task == null || task instanceof StopTask) {
								worker = null;
								workerThread = null;
								break;
							}
						}
					}

					listener = task.listener;

					// A skipped task gets no further callback and nothing is downloaded.
					if (!listener.shouldStart(task)) {
						continue;
					}

					progress.enqueue(1);

					// The bytes already stored are the resume point; when they equal the total,
					// the area is reported finished without a request.
					int start = task.area.getDownloadedSize();
					int end = task.area.getTotalSize();

					if (start == end) {
						listener.onFinish(task);
						continue;
					}

					// 取buffer大小
					int bufLength = 1024;
					byte[] buffer = new byte[bufLength];
					int length = -1;

					// 拼url
					URL downloadUrl = new URL(baseUrl + URLEncoder.encode(task.area.getFileName()));
					connection = (HttpURLConnection) downloadUrl.openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					connection.setReadTimeout(15000);

					// 断点续传
					if (start > 0) {
						// With 400 bytes stored the header is "bytes=400-".
						connection.setRequestProperty("Range", "bytes=" + start + "-");
					}

					connection.connect();
					is = connection.getInputStream();
					// A server that ignores Range answers 200 with the whole file, which would be
					// appended after the stored bytes, so any status but 206 aborts the task; a
					// 200 reply ends in onFailure.
					if (start > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						throw new IllegalStateException("Range not applied, response " + connection.getResponseCode());
					}

					while ((length = is.read(buffer)) != -1) {
						// A StopTask queued by stop ends the download before this chunk; the file
						// keeps what came before it.
						if (queue.peek() instanceof StopTask) {
							listener.onCancel(task);
							stop = true;
							break;
						}
						// A false return ends the download with neither onFinish nor onCancel.
						if (!listener.onData(task, buffer, length)) {
							stop = true;
							break;
						}
						progress.enqueue(2);
					}

					if (!stop) {
						listener.onFinish(task);
					}

				} catch (IOException e) {
					// An IOException while the status is 400 or above, such as a 404 raised by
					// getInputStream, is reported as a retry; errors without such a status are
					// reported as cancelled.
					boolean httpError = false;
					if (connection != null) {
						try {
							httpError = connection.getResponseCode() >= 400;
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (task != null && listener != null) {
						if (httpError) {
							listener.onRetry(task);
						} else {
							listener.onCancel(task);
						}
					}
				} catch (Exception e) {
					// Other exceptions are reported as a retry when the status is above 200, e.g.
					// a listener exception during a 206 download, and otherwise as a failure.
					boolean retry = false;
					if (connection != null) {
						try {
							if (connection.getResponseCode() > 200 && task != null && listener != null) {
								listener.onRetry(task);
								retry = true;
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (!retry) {
						e.printStackTrace();
						if (task != null && listener != null) {
							listener.onFailure(task);
						}
					}
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (connection != null) {
						connection.disconnect();
					}

					// Runs for every pass that reaches the try, including skipped tasks, completed
					// areas and the exiting break.
					progress.enqueue(0);
				}
			}
		}

	}

	/**
	 * Every callback runs on the worker thread; onData returns true to keep reading.
	 */
	public interface DownloadListener {

		boolean shouldStart(DownloadTask task);

		boolean onData(DownloadTask task, byte[] buffer, int length);

		void onFinish(DownloadTask task);

		void onCancel(DownloadTask task);

		void onFailure(DownloadTask task);

		void onRetry(DownloadTask task);

	}

	/**
	 * Queue marker with no area or listener; the worker checks only its type.
	 */
	private class StopTask extends DownloadTask {
	}

}
