/*
 * Caches map-match blocks as blobs in a sharded SQLite map stored in an "mm" folder under the
 * given path, keyed by each block index's key. load rebuilds a MapBlockReader from a stored blob,
 * save writes raw bytes, and clear deletes the shards.
 */
package com.uu.rm.cache;

import android.util.Log;

import com.uu.common.dao.tele.SQLiteMap;
import com.uu.common.dao.tele.ViewShardProxy;
import com.uu.common.log.SimpleLog;
import com.uu.common.util.Closer;
import com.uu.rm.mapdata.block.MapBlockReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class MatchDataStore {
	private String basePath;
	private final SQLiteMap database;

	public MatchDataStore(String path) {
		database = new SQLiteMap(new ViewShardProxy(basePath = path + "/mm/"));
	}

	public final MapBlockReader load(BlockIndex blockid) {
		ByteArrayInputStream baSmapData = null;
		DataInputStream smapData = null;
		MapBlockReader mapBlock = null;
		try {
			mapBlock = new MapBlockReader(blockid);
			byte[] mapdata = database.loadBlob(blockid.key());
			// A missing blob gives null, but an empty blob gives a reader that was never read, so
			// callers see empty entries as present.
			if (mapdata != null) {
				if (mapdata.length > 0) {
					baSmapData = new ByteArrayInputStream(mapdata);
					smapData = new DataInputStream(baSmapData);
					mapBlock.read(smapData);
				}
			}
			else {
				mapBlock = null;
			}
		} catch (Throwable e) {
			mapBlock = null;
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			Closer.closeQuietly(baSmapData, smapData);
		}
		return mapBlock;
	}

	public final void save(BlockIndex blockid, byte[] mapdata, boolean doCompact) throws Exception {
		database.saveBlob(blockid.key(), mapdata, doCompact);
	}	

	public final void clear() {
		database.deleteShards(basePath);
	}
}
