/*
 * Drives a simulated trip along the current route. A background thread calls advance every 400 ms,
 * turns the resulting UFOInfo into an Android Location with extras, and feeds it to
 * RouteMatchModule. advance walks the route's shape points with three running counters, so each
 * tick moves a fixed distance along the polyline and crosses segment ends as needed. state is
 * shared between callers and the thread: 1 runs, 2 pauses the thread without ending it, and 0
 * makes it leave its loop and stop route matching.
 */
package com.uu.guide.business.route;

import android.location.Location;
import android.os.Bundle;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.LinkInfo;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.util.BasicLibrary;
import com.uu.rm.RouteMatchModule;

import java.util.ArrayList;

/**
 *功能说明：路线模拟导航类
 * 
 */
public class RouteSimulator
{

	private static final RouteSimulator INSTANCE = new RouteSimulator();
	/**
	 * Volatile because the simulator thread polls it while other threads change it through start,
	 * pause, resume and reset.
	 */
	private volatile int state = 0;
	private int segmentIndex;
	private int linkIndex;
	/**
	 * Summed length of the fully passed segments. lastAccumulated is the distance along the route
	 * reached at the previous tick, and carryDistance is the part of it inside the current
	 * segment.
	 */
	private int accumulatedLength;
	private int lastAccumulated;
	private int carryDistance;
	private UFOInfo simulatedInfo;
	private int speed;
	private DriveRoute route = null;
	private static SimulatorThread simulatorThread;
	String simLock = "SIM_LOCK";

	public static RouteSimulator getInstance() {
		return INSTANCE;
	}

	/**
	 * 状态标记
	 */
	public final int getState() {
		return state;
	}

	/**
	 * 开始模拟导航
	 */
	public final void start(int mode) {
		if (state == 1)
			return;
		// A paused run is reset completely, so the next run starts again from the first shape
		// point.
		if (state == 2)
			reset();

		// The simulator thread holds simLock for its whole run. A start after reset therefore
		// waits here until the old thread has seen state 0 and stopped route matching.
		synchronized (simLock) {
			DriveRouteStore.getInstance().switchMode(mode);
			route = DriveRouteStore.getInstance().getCurrentRoute();
			state = 1;
			simulatorThread = new SimulatorThread();
			simulatorThread.setName("simulatorGuideThread");
			simulatorThread.start();
		}
	}

	/**
	 * 暂停
	 */
	public final void pause() {
		state = 2;
	}

	/**
	 * 恢复
	 */
	public final void resume() {
		state = 1;
	}

	/**
	 * 重置
	 */
	public final void reset() {
		segmentIndex = 0;
		linkIndex = 0;
		accumulatedLength = 0;
		lastAccumulated = 0;
		carryDistance = 0;
		state = 0;
		simulatedInfo = new UFOInfo();
	}

	/**
	 * 模拟导航是否在运行
	 */
	public final boolean isRunning() {
		return state != 0;
	}

	/**
	 * 模拟的速度
	 * @param speed
	 */
	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * 获取当前速度
	 */
	public final int getSpeed() {
		return speed;
	}

	/**
	 * 沿路线前进一步，更新模拟位置
	 */
	public final boolean advance() {
		boolean moved = false;

		// 路线不存在
		if (route == null)
			return moved;

		// 没有开始启动导航
		if (state != 1)
			return moved;

		// 取路线途经点的list
		ArrayList<GeoPoint> shapePoints = route.getShapePoints();

		// 如果途经没有点，返回
		if (shapePoints == null)
			return moved;

		// 如果途经点的个数少于2个，返回
		int shapeNum = shapePoints.size();
		if (shapeNum < 2)
			return moved;

		// 定义移动的距离
		int movingDistance = (int) ((speed / 3.6f) * 0.4f);

		// movingDistance above is one tick's step: speed 72 gives 72 / 3.6 * 0.4 = 8, which
		// matches the thread's 400 ms sleep if speed is in km/h.
		int balance = 0;
		boolean isFound = false;

		GeoPoint pointStart = null;
		GeoPoint pointEnd = null;
		// At the last shape point the final segment is reused with isFound false, which pins the
		// position to the route end.
		if (segmentIndex == (shapeNum - 1)) {
			pointStart = shapePoints.get(segmentIndex - 1);
			pointEnd = shapePoints.get(segmentIndex);
		} else {
			while (segmentIndex < shapeNum - 1) {
				pointStart = shapePoints.get(segmentIndex);
				pointEnd = shapePoints.get(segmentIndex + 1);

				// 获取当前这几个高级点之间的总距离
				if ((pointStart.longitude != pointEnd.longitude)
						|| (pointStart.latitude != pointEnd.latitude)) {
					balance = BasicLibrary.distance(pointStart.longitude,
							pointStart.latitude, pointEnd.longitude, pointEnd.latitude);
				} else {
					// Identical consecutive points are skipped, so balance is never zero in the
					// interpolation below.
					segmentIndex++;
					continue;
				}

				int newAccuLength = accumulatedLength + balance;
				// Example: accumulatedLength 100, segment 50, lastAccumulated 140, step 20. Since
				// 160 is not below 150, the step shrinks to 10, carry resets and both counters
				// become 150. With a next segment of 30, 160 < 180 leaves carryDistance 10 inside
				// it.
				if ((lastAccumulated + movingDistance) < newAccuLength) {
					carryDistance += movingDistance;
					isFound = true;
					break;
				} else {
					movingDistance -= newAccuLength - lastAccumulated;
					carryDistance = 0;
					accumulatedLength += balance;
					lastAccumulated = accumulatedLength;
				}
				segmentIndex++;
			}
		}

		if ((pointStart != null) && (pointEnd != null)) {
			float angle = BasicLibrary.angle(pointStart.longitude,
					pointStart.latitude, pointEnd.longitude, pointEnd.latitude);

			if (isFound) {
				GeoPoint pointCurrent = new GeoPoint(0, 0);
				// The position is the segment start plus carryDistance/balance of the segment
				// vector, in integer arithmetic. The axis-aligned branches keep one coordinate
				// exact.
				if (pointStart.latitude == pointEnd.latitude) {
					pointCurrent.longitude = pointStart.longitude
							+ ((pointEnd.longitude - pointStart.longitude) * carryDistance)
							/ balance;
					pointCurrent.latitude = pointStart.latitude;
				} else if (pointStart.longitude == pointEnd.longitude) {
					pointCurrent.longitude = pointStart.longitude;
					pointCurrent.latitude = pointStart.latitude
							+ ((pointEnd.latitude - pointStart.latitude) * carryDistance)
							/ balance;
				} else {
					pointCurrent.longitude = pointStart.longitude
							+ ((pointEnd.longitude - pointStart.longitude) * carryDistance)
							/ balance;
					pointCurrent.latitude = pointStart.latitude
							+ ((pointEnd.latitude - pointStart.latitude) * carryDistance)
							/ balance;
				}
				lastAccumulated = accumulatedLength + carryDistance;
				// 取当前路线所有的link
				ArrayList<LinkInfo> links = route.getLinks();
				int linkNum = links.size();
				// Links are skipped forward until one whose shape range reaches past segmentIndex,
				// so linkIndex never moves back here.
				while (linkIndex < linkNum) {
					LinkInfo lk = links.get(linkIndex);
					int shapeNumStart = lk.getShapeStart(); // 当前link第一个shape点index
					int shapeNumInLk = lk.getShapeCount(); // 当前link拥有shape点的个数
					if (shapeNumStart + shapeNumInLk > segmentIndex)
						break;
					linkIndex++;
				}

				simulatedInfo.setMatchType(1);
				simulatedInfo.setPoint(pointCurrent);
				simulatedInfo.setSpeed(((float) (int) (speed / 3.6)));
				simulatedInfo.setNrc((byte) links.get(linkIndex).getNrc());
				simulatedInfo.setFow((byte) 0);
				simulatedInfo.setConstruct((byte) 0);
				simulatedInfo.setBearing(((int) angle));
			} else {
				// Past the route end, the position stays on the last shape point and the last
				// link. It returns false only when the route has no links.
				ArrayList<LinkInfo> links = route.getLinks();
				if ((links == null) || (links.size() <= 0))
					return moved;
				linkIndex = links.size() - 1;
				lastAccumulated = accumulatedLength;
				simulatedInfo.setMatchType(1);
				simulatedInfo.setPoint(new GeoPoint(pointEnd));
				simulatedInfo.setSpeed((float) (int) (speed / 3.6));
				simulatedInfo.setNrc(((byte) links
						.get(linkIndex).getNrc()));
				simulatedInfo.setFow((byte) 0);
				simulatedInfo.setConstruct((byte) 0);
				simulatedInfo.setBearing((int) angle);
			}
			moved = true;
		}
		return moved;
	}

	private RouteSimulator() {
		speed = 0;
		simulatedInfo = new UFOInfo();
	}

	private class SimulatorThread extends Thread {
		private SimulatorThread() {
		}

		@Override
		public void run() {
			synchronized (simLock) {
				try {
					RouteMatchModule.getInstance().start();
					while (true) {
						if (state == 1) {
							advance();
							Location l = new Location("demo");
							l.setLongitude(((double) simulatedInfo.getPoint().longitude / 2560.0)
									/ 3600.0);
							l.setLatitude(((double) simulatedInfo.getPoint().latitude / 2560.0)
									/ 3600.0);
							l.setSpeed(simulatedInfo.getSpeed());
							l.setBearing(simulatedInfo.getBearing());
							Bundle b = new Bundle();
							b.putBoolean("onRoad", true);
							b.putByte("nrc", simulatedInfo.getNrc());
							b.putByte("fow", simulatedInfo.getFow());
							b.putByte("construct", simulatedInfo.getConstruct());
							b.putBoolean("decrypted", true);
							l.setExtras(b);
							RouteMatchModule.getInstance().onLocationChanged(l);
						} else if (state == 0)
							break;

						try {
							sleep(400L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} finally {
					RouteMatchModule.getInstance().stop();
				}

			}
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
		}
	}

}
