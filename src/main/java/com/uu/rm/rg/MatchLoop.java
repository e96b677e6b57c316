/*
 * Runs RgMatcher.matchNext repeatedly until the matcher's stopped flag is set. Any Throwable is
 * logged and swallowed, so a failing step does not end the loop.
 */
package com.uu.rm.rg;

import android.util.Log;

import com.uu.common.log.SimpleLog;

public class MatchLoop implements Runnable {
	RgMatcher matcher;
	Marker holder = null;

	public MatchLoop(RgMatcher matcher) {
		this.matcher = matcher;
	}

	@Override
	public void run() {
		// Clearing the flag here means a stop requested before the thread starts is ignored.
		this.matcher.stopped = false;

		do {
			try {
				if (this.matcher.stopped)
					break;
				this.matcher.matchNext();
			} catch (Throwable exc) {
				SimpleLog.log("navcore", Log.getStackTraceString(exc));
			}
		} while (true);

		SimpleLog.log("navcore", "RG路线匹配线程关闭！"); // Thread finished
	}
}
