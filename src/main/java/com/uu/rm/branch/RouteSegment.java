/*
 * Models a directed stretch of one road link, whose travel direction is given by the order of its
 * shape-point indices: startIndex below endIndex runs forward along the link, and startIndex above
 * endIndex runs backward. Bearing lookup, next-link lookup, remaining length and the terminal test
 * all branch on that comparison. Because equals and hashCode depend only on road and direction,
 * mergeRange can widen one segment to take in the range of an equal one.
 */
package com.uu.rm.branch;

import com.uu.rm.cache.RouteLink;
import com.uu.rm.cache.RouteLoader;
import com.uu.rm.candidate.Hypothesis;

import java.util.ArrayList;
import java.util.List;

public class RouteSegment {

	public boolean closed;
		
	public RouteLink road;
	
	public int weight;
	
	public RouteSegment reverse;
	
	public short startIndex;
	
	public short endIndex;

	public Hypothesis routeData;

	@Override
	public boolean equals(Object o) {
		RouteSegment e = (RouteSegment)o;
		// A segment whose startIndex equals endIndex fits neither direction clause, so it is equal
		// to no segment, itself included.
		return road.equals(e.road)
				&& ((startIndex < endIndex && e.startIndex < e.endIndex) || (startIndex > endIndex && e.startIndex > e.endIndex));
	}

	@Override
	public int hashCode() {
		return road.hashCode();
	}

	public final void mergeRange(RouteSegment e) {
		// Widens the range outward in the travel direction; for example, forward 2..5 merged with
		// 1..4 gives 1..5.
		if (startIndex < endIndex) {
			startIndex = (short)Math.min(startIndex, e.startIndex);
			endIndex = (short)Math.max(endIndex, e.endIndex);
		} 
		else {
			startIndex = (short)Math.max(startIndex, e.startIndex);
			endIndex = (short)Math.min(endIndex, e.endIndex);
		}
	}
	
	/**
	 * Whether the road's block is still loaded, so that matching can go on from it.
	 */
	public final boolean isValid() {
		return RouteLoader.cache.containsValue(road.tile);
	}

	public final short getBearing(short segmentIndex) {
		short bearing = 0;
		// Backward travel reads the angle of the shape segment that ends at segmentIndex. On type
		// 1 roads it turns that angle by 180 and wraps it, so 270 becomes 90. When startIndex
		// equals endIndex the result is 0.
		if (startIndex > endIndex) {
			if (road.getType() == 1) {
				bearing = (short)(road.angles[segmentIndex - 1] + 180);
				bearing = (short)(bearing % 360);
			}
			else {
				bearing = (short)road.angles[segmentIndex - 1];
			}
		} 
		else if (startIndex < endIndex) {
			bearing = (short)road.angles[segmentIndex];
		}
		return bearing;
	}
	
	public final List<RouteLink> getLinks() {
		List<RouteLink> links = new ArrayList<RouteLink>();
		
		if (startIndex < endIndex) {
			links = road.getLinkedSegments(true);
		} 
		else {
			links = road.getLinkedSegments(false);
		}
		
		return links;
	}

	/**
	 * Forward travel sums lengths[index..end], backward travel sums lengths[0..index-1], and
	 * offset is then taken off the total.
	 */
	public final int remainingLength(short index, int offset) {
		int length = 0;
		if (startIndex < endIndex) {
			for (int i = index; i < road.lengths.length; i++) {
				length += road.lengths[i];
			}
		} 
		else {
			for (int i = index; i > 0; i--) {
				length += road.lengths[i - 1];
			}
		}

		length -= offset;
		return length;
	}
	
	/**
	 * Returns true if the road is one-way, or if its only link in the travel direction is one-way.
	 */
	public final boolean isTerminal() {
		boolean terminal = false;
		if (road.isOneWay()) {
			terminal = true;
		}
		else if (startIndex < endIndex) {
			List<RouteLink> links = road.getLinkedSegments(true);
			if (links.size() == 1) {
				RouteLink link = (RouteLink)links.get(0);
				if (link.isOneWay()) {
					terminal = true;
				}
			}
		} 
		else {
			List<RouteLink> links = road.getLinkedSegments(false);
			if (links.size() == 1) {
				RouteLink link = (RouteLink)links.get(0);
				if (link.isOneWay()) {
					terminal = true;
				}
			}
		}

		return terminal;
	}
}
