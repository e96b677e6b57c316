/*
 * Runs LocationMatcher.step in a loop on a named thread until stopped is set, which happens on the
 * stop sentinel or a reset.
 */
package com.uu.rm.matching;

import com.uu.common.log.SimpleLog;

public class MatcherThread extends Thread implements Runnable {
	/**
	 * 地图匹配器
	 */
	LocationMatcher matcher = null;
	boolean stopped = false;

	/**
	 * 类：MatcherThread:负责执行地图匹配工作
	 */

	public MatcherThread(LocationMatcher matcher) {
		super("EffectDeviceThread");
		this.matcher = matcher;
	}

	@Override
	public void start() {
		super.start();// 地图匹配器效果设备器启动
	}

	@Override
	public void run() {
		while (!stopped) {
			matcher.step();
		}
		SimpleLog.log("sunmap", "效果器线程结束");
	}
}
