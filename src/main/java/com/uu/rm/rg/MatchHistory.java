/*
 * Keeps matched route links paired, position by position, with a direction flag, plus a cursor
 * index into those pairs. RgMatcher appends pairs after each fully reliable match, seek moves the
 * cursor to the first pair that matches, and sumStepsAhead totals the link lengths beyond the
 * cursor. trimHistory drops the oldest 20 pairs once the cursor passes 50. seek and trimHistory
 * share one static lock across all instances, while RgMatcher reads and appends to the lists
 * directly.
 */
package com.uu.rm.rg;

import com.uu.common.log.SimpleLog;
import com.uu.rm.cache.RouteLink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MatchHistory {
	private static Lock lock = new ReentrantLock();
	public List<RouteLink> points = new ArrayList<RouteLink>();
	public List<Boolean> flags = new ArrayList<Boolean>();
	public int index = 0;

	Marker marker = null;

	/**
	 * Sums lengths from index + 1 up to, but not including, the final point. For example, with 5
	 * points and index 1, it adds points 2 and 3 only.
	 */
	public final int sumStepsAhead() {
		int length = 0;

		int i = index + 1;
		for (; i < points.size() - 1; i++)
			length += points.get(i).length;

		return length;
	}

	public final void trimHistory() {
		lock.lock();
		try {
			List<RouteLink> pointHistory = new ArrayList<RouteLink>();
			List<Boolean> flagHistory = new ArrayList<Boolean>();

			// Lowering index by 20 keeps it on the same pair after the first 20 are cut; for
			// example, 55 becomes 35.
			if (this.index > 50) {
				SimpleLog.log("navcore", "useIndex > 50");
				for (int i = 20; i < this.points.size(); i++)
					pointHistory.add(this.points.get(i));

				for (int i = 20; i < this.flags.size(); i++)
					flagHistory.add(this.flags.get(i));

				this.points = pointHistory;
				this.flags = flagHistory;

				this.index -= 20;
			}
		} finally {
			lock.unlock();
		}
	}

	public final RouteLink last() {
		return this.points == null || this.points.size() == 0 ? null : this.points.get(this.points.size() - 1);
	}

	public final void seek(RouteLink position, boolean flag) {
		lock.lock();
		try {
			// If no pair matches both the link and the flag, index is left unchanged.
			for (int i = 0; i < points.size(); i++)
				if (points.get(i).equals(position) && flags.get(i) == flag) {
					index = i;
					return;
				}
		} finally {
			lock.unlock();
		}

	}
}
