/*
 * Keeps the blocks around the current position loaded for route matching. loadAround works out the
 * 3x3 block neighbourhood of a location, refreshes the timestamps of blocks already cached, and
 * evicts idle blocks outside the neighbourhood. It loads the remaining blocks from
 * MatchPrefetcher.store or, failing that, queues a download with mapData as callback. The cache is
 * a static map from GridKey to BlockIndex that PathSegments reads through getCached.
 */
package com.uu.rm.cache;

import android.util.Log;

import com.uu.common.beans.LocationInt;
import com.uu.common.log.SimpleLog;
import com.uu.rm.mapdata.block.MapBlockReader;
import com.uu.rm.config.ServerConfig;
import com.uu.rm.routematch.RouteMatchConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RouteLoader {

	public BlockIndex current;
	public MatchPrefetcher mapData = new MatchPrefetcher();
	/**
	 * Only blocks whose MatchedBlock has been built are stored, so getCached callers can use
	 * matched directly.
	 */
	public static Map<GridKey, BlockIndex> cache = new HashMap<GridKey, BlockIndex>();

	private int cacheLimit = 15;
	private Lock lock = new ReentrantLock();

	public final void loadAround(LocationInt location) throws IOException {

		lock.lock();

		try {
			int x = location.longitudeRaw;
			int y = location.latitudeRaw;

			// The centre block comes first, then the eight neighbours around it, so the block
			// holding the location loads first.
			List<BlockIndex> ts = new ArrayList<BlockIndex>();
			BlockIndex t = BlockIndex.fromPosition(x, y);
			BlockIndex tlt = new BlockIndex(t.xIndex - 1, t.yIndex + 1);
			BlockIndex lt = new BlockIndex(t.xIndex - 1, t.yIndex);
			BlockIndex lbt = new BlockIndex(t.xIndex - 1, t.yIndex - 1);
			BlockIndex bt = new BlockIndex(t.xIndex, t.yIndex - 1);
			BlockIndex rbt = new BlockIndex(t.xIndex + 1, t.yIndex - 1);
			BlockIndex rt = new BlockIndex(t.xIndex + 1, t.yIndex);
			BlockIndex rtt = new BlockIndex(t.xIndex + 1, t.yIndex + 1);
			BlockIndex tt = new BlockIndex(t.xIndex, t.yIndex + 1);

			ts.add(t);
			ts.add(tlt);
			ts.add(lt);
			ts.add(lbt);
			ts.add(bt);
			ts.add(rbt);
			ts.add(rt);
			ts.add(rtt);
			ts.add(tt);

			List<BlockIndex> news = filterUncached(ts);
			if(news.size() > 0){
				// Eviction runs only when more than 15 cells are cached. It removes only cells
				// outside the 3x3 block that are idle longer than RouteMatchConfig.DEF_DEADLOCK_CHECK_INTERVAL,
				// so the cache can stay above the limit.
				if(cache.size() > cacheLimit){
					List<BlockIndex> currents = findStale(ts);
					evict(currents);
				}

				for(BlockIndex t1 : news){

					MapBlockReader reader = null;
					// Reading runs inside the lock, so other callers of this loader wait for local
					// reads to finish.
					reader = MatchPrefetcher.store.load(t1);

					if (reader != null) {
						MatchedBlock block = new MatchedBlock(t1);
						block.load(reader);
						t1.matched = block;
						t1.timestamp = System.currentTimeMillis();
						GridKey gk = new GridKey();
						gk.setGridX(t1.xIndex);
						gk.setGridY(t1.yIndex);

						cache.put(gk, t1);
					} else {
						// A block still downloading is queued again on each call; DownloadManager
						// merges it by URL and refreshes its expiry time.
						String url = ServerConfig.getInstance().getBaseUrl() + "/soul/map/match/" + t1.getUrl();
						DownloadManager.getInstance().addTask(url, t1, t1.getBounds(), mapData);
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged; blocks after the failing one in news are not tried on this
			// call.
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		} finally {
			lock.unlock();
		}
	}

	private static List<BlockIndex> filterUncached(List<BlockIndex> ts){

    	List<BlockIndex> currents = new ArrayList<BlockIndex>();
    	for(BlockIndex t : ts){
    		// containsValue compares through BlockIndex.equals and scans every entry. A hit
    		// refreshes the stored block's timestamp so it is not evicted as idle.
    		if(!cache.containsValue(t)){
    			currents.add(t);
    		}else{
    			GridKey gk = new GridKey();
    			gk.setGridX(t.xIndex);
    			gk.setGridY(t.yIndex);
    			BlockIndex temp = cache.get(gk);
    			temp.timestamp = System.currentTimeMillis();
    		}
    	}
    	return currents;
    }

	private static List<BlockIndex> findStale(List<BlockIndex> ts){

		List<BlockIndex> currents = new ArrayList<BlockIndex>();
		Iterator<Map.Entry<GridKey, BlockIndex>> it = cache.entrySet().iterator();
    	long current = System.currentTimeMillis();

		while(it.hasNext()){
			Map.Entry<GridKey, BlockIndex> temp = it.next();
			BlockIndex t = temp.getValue();
			// Blocks in the current 3x3 are never stale, whatever their timestamp.
			if(!ts.contains(t) && (current - t.timestamp) > RouteMatchConfig.DEF_DEADLOCK_CHECK_INTERVAL){
				currents.add(t);
			}
		}
		return currents;
	}

    private static void evict(List<BlockIndex> ts){

    	for(int i = 0; i < ts.size(); i++){
    		BlockIndex t = ts.get(i);
    		GridKey gk = new GridKey();
    		gk.setGridX(t.xIndex);
    		gk.setGridY(t.yIndex);
    		cache.remove(gk);
    	}
    }

    /**
     * Returns null when the block is not cached.
     */
    public static BlockIndex getCached(short x, short y){

    	GridKey gk = new GridKey();
    	gk.setGridX(x);
    	gk.setGridY(y);
    	return cache.get(gk);
    }
}
