/*
 * Runs RoadMatcher.processLocation in an endless loop on a named thread, logging every Throwable
 * and carrying on, until the stopped flag is seen.
 */
package com.uu.rm.routematch;

import android.util.Log;

import com.uu.common.log.SimpleLog;

public class MatchingThread extends Thread implements Runnable {

	com.uu.rm.rg.Marker snapper = null;
	public boolean stopped = false;
	RoadMatcher matcher;

	public MatchingThread(RoadMatcher matcher) {
		super("RoadMatchingThread");
		this.matcher=matcher;
	}


	@Override
	public void run() {
		while (true) {
			try {// Dont exit the processing loop on exceptions.
				// The flag is read only between calls, so a thread blocked in the queue's take()
				// exits after an interrupt or after the next location is taken.
				if(stopped) {
					SimpleLog.info("navcore","rm线程结束");
					return;
				}
				matcher.processLocation();
			} catch (Throwable t) {
				SimpleLog.log("navcore",Log.getStackTraceString(t));
				SimpleLog.log("navcore","MM线程死掉！");
			}
		}
	}
}
