/*
 * Holds the index entries of the offline files in memory and answers which entries cover a tile.
 * load replaces the main list from a set of files; loadFile reads another file into a pending list
 * under the lock, and the next query merges pending into the main list when it can take the lock
 * without waiting. removeEntries and query do nothing until load has run, query returning null
 * then.
 */
package com.uu.view.offline;

import android.util.Log;

import com.uu.common.log.SimpleLog;
import com.uu.view.datamanage.TileKey;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OfflineIndex {

	private boolean loaded = false;
	private IndexReader reader = new IndexReader();
	private List<IndexEntry> entries = new ArrayList<IndexEntry>();
	private List<IndexEntry> pending = new ArrayList<IndexEntry>();
	private Lock lock = new ReentrantLock();

	// 加载已有的index文件
	public final void load(List<CacheFile> files) {
		entries.clear();

		if (files != null) {
			for (CacheFile file : files) {
				readInto(file, entries);
			}
		}
		// 设置已加载标志位
		loaded = true;
	}

	// 加载index文件到待合并的pending列表中
	public final boolean loadFile(CacheFile file) {
		lock.lock();

		try {
			return readInto(file, pending);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Tags each parsed entry with the file path so the loader can reopen that file. Returns false
	 * when the file is deleted or parsing throws; the file is closed either way, which also drops
	 * it from CacheFile's registry.
	 */
	private static boolean readInto(CacheFile file, List<IndexEntry> entries) {
		file.openStreams(2);
		try {
			InputStream stream = file.getInputStream();

			if (stream == null) {
				return false;
			}

			List<IndexEntry> read = IndexReader.readEntries(new DataInputStream(stream));

			if (read != null && !read.isEmpty()) {
				for (IndexEntry entry : read) {
					entry.setPath(file.getPath());
				}
				entries.addAll(read);
			}

		} catch (Exception e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
			return false;
		} finally {
			file.close();
		}

		return true;
	}

	// 移除属于指定文件的索引项
	public final void removeEntries(String path) {
		if (!loaded){
			return;
		}
		
		lock.lock();

		try {
			Iterator<IndexEntry> iterator = entries.iterator();
			while (iterator.hasNext()) {
				IndexEntry cur = iterator.next();
				if (path != null && path.equals(cur.getPath())) {
					iterator.remove();
				}
			}
		} finally {
			lock.unlock();
		}
	}

	public final List<IndexEntry> query(TileKey key) {
		if (!loaded){
			return null;
		}

		// 将pending列表合并到entries列表中
		if (!pending.isEmpty() && lock.tryLock()) {
			try {
				entries.addAll(pending);
				pending.clear();
			} finally {
				lock.unlock();
			}
		}

		// entries的key，包括了level和区域，在该范围内，说明在一个离线包之中.
		List<IndexEntry> result = new ArrayList<IndexEntry>();

		lock.lock();
		try {
			for (IndexEntry entry : entries) {
				// Zoom must match and the tile must fall in the inclusive range: an entry at zoom
				// 12 over columns 10 to 19 and rows 5 to 9 matches column 15, row 9 but not row
				// 10. No match gives an empty list.
				if ((entry.getZoom() == key.level) && entry.getRight() >= key.column && entry.getLeft() <= key.column && entry.getBottom() >= key.row
						&& entry.getTop() <= key.row) {
					result.add(entry);
				}
			}
		} finally {
			lock.unlock();
		}

		return result;
	}
}
