/*
 * Describes a path as parallel arrays of link indexes and block coordinates, which are resolved to
 * RouteLinks through RouteLoader's static cache.
 */
package com.uu.rm.cache;

import java.util.ArrayList;
import java.util.List;

public class PathSegments {

	public short[] segmentIndexes;
	public short[] blockX;
	public short[] blockY;
	public boolean closed;

	public final List<RouteLink> getSegments() {
		List<RouteLink> segments = new ArrayList<RouteLink>();
		BlockIndex block = null;
		for(int i = 0; i < segmentIndexes.length; i++){
			try{	
				short index = segmentIndexes[i];
				// The cache is queried only when the block differs from the previous entry;
				// entries in an uncached block are skipped.
				if(i <= 0 || blockX[i] != blockX[i - 1] || blockY[i] != blockY[i - 1]){
					block = null;
					block = RouteLoader.getCached(blockX[i], blockY[i]);
				}
				if(block != null){
					segments.add(block.matched.segments.get(index));
				}
			}catch(Exception e){
				String str = "blockIndexX = " + blockX[i] + ", blockIndexY = " + blockY[i];
			}
		}

		return segments;
	}

	@Override
	public boolean equals(Object o){
		PathSegments ps = (PathSegments) o;
		boolean result = false;
		// closed is not compared, and blockX and blockY are read up to the length of
		// segmentIndexes.
		if(segmentIndexes.length == ps.segmentIndexes.length){
			for(int i = 0; i < segmentIndexes.length; i++){
				if(segmentIndexes[i] != ps.segmentIndexes[i] || blockX[i] != ps.blockX[i] || blockY[i] != ps.blockY[i]){
					return false;
				}
			}
			result = true;
		}
		return result;
	}
}
