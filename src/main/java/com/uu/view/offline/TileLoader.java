/*
 * Loads one tile's bytes from the offline files. It asks OfflineManager2 for the index entries
 * covering the tile, opens each entry's cache file in turn, decodes with TileDecoder and returns
 * the first non-null result, closing stream and file after each try. Null means no entry matched
 * or none yielded data.
 */
package com.uu.view.offline;

import com.uu.common.util.BlockedInputStream;
import com.uu.view.datamanage.TileKey;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TileLoader {

	private TileDecoder decoder;
	private ReadWriteLock lock;
	private OfflineManager2 source;

	public TileLoader(OfflineManager2 source) {
		this.lock = new ReentrantReadWriteLock();
		this.decoder = new TileDecoder();
		this.source = source;
	}

	// 加载离线格子
	public final byte[] loadTile(TileKey key) {
		lock.readLock().lock();

		try {
		    // 查询离线区域,在哪个文件中
			List<IndexEntry> entries = source.queryAreas(key);

			// 没在离线包里，返回null
			if (entries!=null && !entries.isEmpty()) {
				for (IndexEntry entry : entries) {
					CacheFile file = CacheFile.getInstance(entry.getPath());
					// Opens a fresh reader at the start of the file; the close in finally ends it
					// and drops the handle from CacheFile's registry.
					file.openStreams(2);

					BlockedInputStream stream = new BlockedInputStream(file.getInputStream());
					try {
						byte[] data = TileDecoder.decode(stream, entry, key);

						if (data != null) {
							return data;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						file.close();
					}
				}
			}
		} finally {
			lock.readLock().unlock();
		}

		return null;
	}

}
