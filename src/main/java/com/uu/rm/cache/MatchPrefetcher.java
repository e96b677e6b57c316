/*
 * Fetches map-match tiles on demand and keeps them in a shared MatchDataStore. prefetchTile turns
 * a rectangle's centre into a block index, queues a download when the store lacks that block, and
 * records the block as pending; flushPending cancels every pending download under the same lock.
 * parse receives each downloaded stream, tells test listeners which tile arrived, reads the tile
 * header and body, and saves the body under the header's block. rank orders tiles by distance from
 * the current location.
 */
package com.uu.rm.cache;

import android.graphics.Point;
import android.util.Log;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.log.SimpleLog;
import com.uu.common.util.BlockedDataParser;
import com.uu.common.util.ExStorageFileConfig;
import com.uu.rm.RouteMatchModule;
import com.uu.rm.config.ServerConfig;
import com.uu.rm.dataprefetch.DataPrefetch;
import com.uu.rm.dataprefetch.IPrefetch;
import com.uu.rm.dataprefetch.ITestDataprefetch;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MatchPrefetcher implements DownloadManager.DownloadCallback, IPrefetch {
	/**
	 * Static and replaced by each constructor call, so all instances share the store created last.
	 */
	public static MatchDataStore store;
	private List<BlockIndex> pendingTiles = new ArrayList<BlockIndex>();
	private Lock lock = new ReentrantLock();
	
	/**
	 * RouteLink multiplies tile-coordinate distances by this factor to get connector lengths.
	 */
	public static double tileScale = GEOHelper.getDefaultCos() / 2560.0 * 72000.0 / 255.0;

	public MatchPrefetcher() {
		DataPrefetch.instance.register(this);
		store = new MatchDataStore(ExStorageFileConfig.dataPath + "/sdk");
	}

	private static BlockIndex parseTileHeader(BlockedDataParser pb2Parser) {
		BlockIndex blockid = null;
		boolean incomplete = false;
		try {
			incomplete = true;
			pb2Parser.nextBlock();
			incomplete = false;
			int x = pb2Parser.readInt();
			int y = pb2Parser.readInt();
			blockid = new BlockIndex(x, y);
			// state carries the body length, the block length minus 11; for example, a 1011-byte
			// block gives a 1000-byte body, which parse reads next.
			blockid.state = pb2Parser.getBlockLength() - 11;
		}
		catch (EOFException e) {
			if (incomplete) {
				blockid = null;
			}
		}
		catch (IOException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		}
		return blockid;
	}

	@Override
	public final Object parse(InputStream is, String url) {
		if (url != null) {
			try {
				// The last two path parts give the requested tile's x and y, so a path ending in
				// 12/34 gives tile (12, 34); a parse failure here returns null before the stream
				// is read.
				String[] split = url.split("\\/");
				if (split != null) {
					boolean loaded = is != null;
					BlockIndex requested = new BlockIndex(
							Integer.parseInt(split[split.length - 2]),
							Integer.parseInt(split[split.length - 1]));
					GeoRect bounds = requested.getBounds();
					// iterate over a copy so listeners may change the original list
					List<?> listeners = new ArrayList<Object>(DataPrefetch.instance.testListeners);
					for (int i = 0; i < listeners.size(); ++i) {
						((ITestDataprefetch) listeners.get(i)).onTileFetched(bounds, loaded, false);
					}
				}
			}
			catch (Exception e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
				return null;
			}
		}

		if (is == null) {
			return null;
		}

		BlockedDataParser pb2Parser;
		try {
			pb2Parser = new BlockedDataParser(is);
		}
		catch (Exception e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
			return null;
		}

		try {
			BlockIndex blockid = MatchPrefetcher.parseTileHeader(pb2Parser);
			// Without a readable header, the block index falls back to the URL's last two path
			// parts.
			if (blockid == null) {
				if (url == null) {
					return null;
				}
				String[] split = url.split("\\/");

				if (split != null && split.length >= 2) {
					blockid = new BlockIndex(Integer.parseInt(split[split.length - 2]),
							Integer.parseInt(split[split.length - 1]));
				}
			}

			byte[] mapdata = new byte[blockid.state];
			pb2Parser.readFully(mapdata);

			// A URL that ends with the tile's own URL means the requested tile arrived, and "over"
			// marks that no placeholder is needed.
			if (url.endsWith(blockid.getUrl())) {
				url = "over";
			}
			
			// Existing data is not overwritten, so a block already stored, even as an empty
			// placeholder, keeps its blob.
			if (store.load(blockid) == null) {
				store.save(blockid, mapdata, true);
			}
			// When the URL names another tile, an empty blob is stored under the requested tile.
			// load() still reports it as present, so it is not requested again.
			if (!url.equals("over")) {
				String[] parts = url.split("\\/");
				store.save(new BlockIndex(Integer.parseInt(parts[parts.length - 2]),
						Integer.parseInt(parts[parts.length - 1])), new byte[0], true);
			}
		}
		catch (Exception e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		}
		finally {
			try {
				pb2Parser.close();
			}
			catch (IOException e) {
				SimpleLog.log("sunmap", Log.getStackTraceString(e));
			}
		}
		// parse returns null on every path, so results reach callers only through the store.
		return null;
	}

	@Override
	public final int rank(GeoRect bounds, byte orientation) {
		LocationInt location = RouteMatchModule.getInstance().getCurrentLocation();
		Point point = location != null ? 
				new Point(location.longitudeRaw, location.latitudeRaw)
				: null;
		// The centre is found by halving each edge before adding, which keeps the sum in int
		// range. Without a location, every tile ranks Integer.MAX_VALUE / 2.
		return point != null ? 
				(int) GEOHelper.distance(bounds.getLeft() / 2 + bounds.getRight() / 2, bounds.getBottom() / 2 + bounds.getTop() / 2, point.x, point.y) 
				: Integer.MAX_VALUE / 2;
	}

	@Override
	public final void prefetchTile(GeoRect bounds) {
		BlockIndex blockid = BlockIndex.fromPosition(bounds.getLeft() / 2 + bounds.getRight() / 2, bounds.getBottom() / 2
				+ bounds.getTop() / 2);
		// Stored tiles are not downloaded again, but they are still added to pendingTiles below.
		if (store.load(blockid) == null) {
			StringBuilder url = new StringBuilder();
			url.append(ServerConfig.getInstance().getBaseUrl());
			url.append("/soul/map/match/");
			url.append(blockid.getUrl());
			DownloadManager.getInstance().addTask(url.toString(), blockid,
					blockid.getBounds(), DataPrefetch.instance);
		}
		lock.lock();
		try {
			// Duplicates are skipped, so flushPending removes each block's task once.
			if (!pendingTiles.contains(blockid)) {
				pendingTiles.add(blockid);
			}
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public final void flushPending(boolean isInterrupted) {
		lock.lock();
		try {
			for (int i = 0; i < pendingTiles.size(); ++i) {
				// Removes the task for every pending block, including blocks that were never
				// queued because they were already stored.
				DownloadManager.getInstance().removeTask(pendingTiles.get(i), DataPrefetch.instance);
			}
			pendingTiles.clear();
		}
		finally {
			lock.unlock();
		}
	}
}
