/*
 * Follows the vehicle along the current route from each matched position update and keeps guidance
 * flags derived from it. loadRoute must run before update, which does nothing without a route.
 * Each update first decides whether the position is on the route, then updates tracking and the
 * off-route count. Next it projects the position onto the current link to publish remaining link
 * and route distance and time. Last, it sets the near-destination, turn-ahead and ended flags.
 * isOnLinkSegment moves linkIndex and linkOffset forward as a side effect, and reset clears all
 * state including the route.
 */
package com.uu.guide.business.route;

import android.graphics.PointF;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoLine;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.guide.bean.DriveAllRouteInfo;
import com.uu.guide.bean.DriveRoute;
import com.uu.guide.bean.DriveRouteCalcInfo;
import com.uu.guide.bean.GuidePoint;
import com.uu.guide.bean.LinkInfo;
import com.uu.guide.bean.RestRouteGuideProxy;
import com.uu.guide.bean.UFOInfo;
import com.uu.guide.util.BasicLibrary;

import java.util.ArrayList;

/**
 * 功能说明：路线track类
 * 
 */
class RouteTracker {
	
	private static final RouteTracker INSTANCE = new RouteTracker();
	
	private boolean onRoute = false; // 是否在路线上 
	private boolean tracking = false; // 正在导航是true
	/**
	 * Set by update the first time a position is on the route, and cleared only by reset. While it
	 * is false, the anchor is the first shape point and the 58 distance test decides when tracking
	 * stops.
	 */
	private boolean simulating = false; // 正在模拟导航是true
	private boolean offPath = false;
	private boolean nearDestination = false; //距离最后一个诱导点比较近或者距离终点比较近的时候为true
	private boolean turnAhead = false; // 快到下一个link的时候为true 包含路线规划时的onRoute=true 和 false情况
	private boolean routeEnded = false;
	private boolean finished = false; //终点时使用的标志

	/**
	 * 连续匹配标识 大于0即表示已经开始同向行驶
	 */
	private int matchCount = 0;
	/**
	 * Link, and segment offset within it, where the position was last found. Searches in
	 * isOnLinkSegment start here, so they never move back along the route.
	 */
	private int linkIndex = 0;
	private int linkOffset = 0;
	
	// 下面几个变量是用于判断偏航的
	private short offRouteCount;
	/**
	 * timing and startTimeMillis measure how long positions have been unmatched. offRouteCount
	 * counts updates spent off the route while tracking.
	 */
	private boolean timing;
	private long startTimeMillis;

	private GeoPoint anchorPoint = new GeoPoint(0, 0);	//行程的初始起点(路线规划时)
	private GeoPoint lastPoint = new GeoPoint(0, 0);	//最后匹配的GPS点
	
	private DriveRoute route = null;

	public static RouteTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * 更新路线
	 */
	public final void loadRoute() {
		route = DriveRouteStore.getInstance().getCurrentRoute();
	}

	/**
	 * 更新track信息
	 * @param p
	 */
	public final void update(UFOInfo p) {
		
		if (route == null)
			return;

		// 判断是否在路线上
		if (onRoute ? ((p.getMatchType() == 3)
						|| ((p.getMatchType() == 2) && (!isOnLinkSegment(p) && (BasicLibrary.distance(
								p.getPoint().longitude, p.getPoint().latitude, lastPoint.longitude, lastPoint.latitude) > 20)))
						|| ((p.getMatchType() == 0) && (BasicLibrary.distance(p.getPoint().longitude, p.getPoint().latitude, lastPoint.longitude,
								lastPoint.latitude) > 20)) || ((p.getMatchType() == 1) && !isOnLinkSegment(p)))
				: ((p.getMatchType() == 1) && isOnLinkSegment(p))) {
			// On the route, leaving needs one of: matchType 3; type 0 more than 20 from lastPoint;
			// type 2 off the link and more than 20 away; or type 1 off the link. Off the route,
			// only a type 1 position on a link rejoins. Each switch restarts matchCount at 1,
			// otherwise it counts consecutive updates in the same state.
			onRoute = !onRoute;
			matchCount = 1;
		} else {
			matchCount++;
		}

		// 初始化偏航计时
		if (p.isMatched()) {
			timing = false;
			startTimeMillis = 0;
		} else if (!timing) {
			timing = true;
			startTimeMillis = System.currentTimeMillis();
		}

		// 取出行程的初始起点(路线规划时)
		if (!simulating) {
			ArrayList<GeoPoint> shapePoints = route.getShapePoints();
			if (shapePoints.size() > 0) {
				anchorPoint.set(shapePoints.get(0));
			}
		}

		// 判断是否跟踪路线
		if (tracking) {
			if (!onRoute) {
				// Tracking stops in three cases: never on route and more than 58 from the first
				// shape point; unmatched for over 2000 ms and more than 74 from the anchor; or
				// matched but off route on more than 4 updates and more than 48 away.
				if (!simulating) {
					if (BasicLibrary.distance(p.getPoint().longitude, p.getPoint().latitude, anchorPoint.longitude,
							anchorPoint.latitude) > 58) {
						offRouteCount++;
						tracking = false;
					}
				} else if (timing) {
					if (((System.currentTimeMillis() - startTimeMillis) > 2000L)
							&& BasicLibrary.distance(p.getPoint().longitude, p.getPoint().latitude, anchorPoint.longitude, anchorPoint.latitude) > 74) {
						offRouteCount++;
						tracking = false;
					}
				} else {
					offRouteCount++;
					if (offRouteCount > 4) {
						if (BasicLibrary.distance(p.getPoint().longitude, p.getPoint().latitude, anchorPoint.longitude, anchorPoint.latitude) > 48) {
							tracking = false;
						}
					}
				}
			}
		} else if (onRoute) {
			tracking = true;
			offRouteCount = 0;
		}

		// 设置当前link及link offset
		if (onRoute) {
			ArrayList<LinkInfo> links = route.getLinks();
			int linkNum = links.size();
			if (linkIndex < linkNum) {
				LinkInfo lk = links.get(linkIndex);								
				ArrayList<GeoPoint> shapePoints = route.getShapePoints();
				// The size check keeps p2 inside the list. n is the projection of the position
				// onto segment p1-p2.
				int shapeIndex = lk.getShapeStart() + linkOffset;
				if (shapeIndex < (shapePoints.size() - 1)) {
					// 最近点
					GeoPoint p1 = shapePoints.get(shapeIndex);
					GeoPoint p2 = shapePoints.get(shapeIndex + 1);
					GeoPoint n = BasicLibrary.nearestPoint(p1, p2, p.getPoint());

					// 计算剩余link距离
					int dist = 0;
					if ((linkIndex == (linkNum - 1)) && (linkOffset >= (lk.getShapeCount() - 2))) {
						// 如果是最后一个link的最后一个shape点
						int dst = BasicLibrary.distance(p.getPoint().longitude, p.getPoint().latitude, p2.longitude, p2.latitude);
						dist = lk.getEndDistance() - dst;
					} else {
						// Length along the link up to n: whole segments before linkOffset plus n's
						// distance from p1. It is then shifted by getEndDistance minus getLength,
						// so 5000 - 300 + 120 gives 4820, and is clamped at 0.
						dist = BasicLibrary.distance(n.longitude, n.latitude, p1.longitude, p1.latitude);
						for (int i = lk.getShapeStart(); i < lk.getShapeStart() + linkOffset; i++) {
							p1 = shapePoints.get(i);
							p2 = shapePoints.get(i + 1);
							dist += BasicLibrary.distance(p1.longitude, p1.latitude, p2.longitude, p2.latitude);
						}
						dist = lk.getEndDistance() - lk.getLength() + dist;
					}
					if (dist < 0)
						dist = 0;
					// 设置剩余link距离
					SimpleGuideProxy.setLinkDistance(dist);
					
					//设置当前位置为go点
					route.setGoPoint(n);

					// 计算剩余路线距离及时间
					final RestRouteGuideProxy restRoutePrx = SimpleGuideProxy.getRestRoute();
					DriveAllRouteInfo allDriverRouteInfo = route.getAllRouteInfo();
					// The total minus dist, clamped at 0. A new proxy is published only when
					// BasicLibrary.isDistanceChanged accepts the change.
					int restDistance = allDriverRouteInfo.getTotalDistance() - dist;
					if (restDistance < 0)
						restDistance = 0;

					// 刷新剩余距离、剩余时间
					if (BasicLibrary.isDistanceChanged(restRoutePrx.getDistance(), restDistance)) {

						RestRouteGuideProxy restRouteInfo = new RestRouteGuideProxy();
						restRouteInfo.reset();
						restRouteInfo.setRestDistance(restDistance);
						// Remaining time is scaled linearly from the whole route. Example: total
						// 10000, 600 s, remaining 2500 gives 150 s. The proxy is only replaced
						// when isDistanceChanged accepts the change.
						int restTime = (int) ((restDistance / (float) allDriverRouteInfo.getTotalDistance())
								* allDriverRouteInfo.getTotalTime());
						restRouteInfo.setRestTime(restTime);
						SimpleGuideProxy.setRestRoute(restRouteInfo);
						RouteGuideNotifier.getInstance().notifyRestRoute(restRouteInfo);
					}
				}
			}
		}

		// 是否偏离路线
		if (simulating) {
			if (!onRoute) {
				// offPath needs more than two consecutive off-route updates and a position more
				// than 10 from the last type 1 point. Any on-route update clears it.
				if (!offPath && matchCount > 2)
					if (BasicLibrary.distance(p.getPoint().longitude, p.getPoint().latitude, lastPoint.longitude,
							lastPoint.latitude) > 10) {
						offPath = true;
					}
			} else {
				offPath = false;
			}
		}

		// 是否快到目的地了
		if (!nearDestination) {
			// nearDestination is cleared only by reset, and positions with nrc 0 or 2 never set
			// it. On route the test is a rest distance under 1000. Off route it is a straight
			// distance under 1000 to the calculation end point, with a positive warn length.
			if (p.getNrc() == 0 || p.getNrc() == 2) {
				// nothing
			} else {
				// 快到最后一个插入点的时候为true
				ArrayList<GuidePoint> throughPoints = route.getGuidePoints();
				if (onRoute) {
					if (SimpleGuideProxy.getRestRoute().getDistance() < 1000) {
						nearDestination = true;
					}
				} else if (throughPoints.size() > 0) {
					DriveRouteCalcInfo driveCalcRouteInfo = DriveRouteManager
							.getInstance().getCurrentCalc();
					int dd = BasicLibrary.distance(p.getPoint().longitude, p.getPoint().latitude,
							driveCalcRouteInfo.getEndPoint().longitude,
							driveCalcRouteInfo.getEndPoint().latitude);

					if (route.getAllRouteInfo().getWarnLength() > 0
							&& dd < 1000) {
						nearDestination = true;
					}
				}

			}
		}

		// 判断是否快开始转弯了
		turnAhead = false;
		// 快到最后一个插入点的时候为true
		ArrayList<GuidePoint> throughPoints = route.getGuidePoints();
		// Recomputed every update. On route it is set only at the last guide point, when the rest
		// distance is below the warn length. Off route, with a start type other than 1, it is set
		// when the position is nearer the end than the last guide point plus the warn length: 1000
		// < 800 + 300 sets it.
		if (onRoute) {
			int lastIndex = throughPoints.size() - 1;
			int curId = SimpleGuideProxy.getCurrentIndex();
			// 已到最后一个插入点时才判断
			if (lastIndex >= 0 && curId == lastIndex) {
				int warnviodelength = route.getAllRouteInfo().getWarnLength();
				// 路段预警长度大于0,且还没到预警点
				int dstTrun = SimpleGuideProxy.getRestRoute().getDistance();
				if (warnviodelength > 0
						&& dstTrun < warnviodelength) {
					turnAhead = true;
				}
			} 
		} else {
			if(route.getStartType() != 1){//起点不是在路线上
				if(throughPoints.size()>0){
					GuidePoint viadest = throughPoints.get(throughPoints.size()-1);
					DriveRouteCalcInfo driveCalcRouteInfo = DriveRouteManager.getInstance().getCurrentCalc();
					int dd = BasicLibrary.distance(p.getPoint().longitude,p.getPoint().latitude,driveCalcRouteInfo.getEndPoint().longitude,driveCalcRouteInfo.getEndPoint().latitude);
					int ddViaDest = BasicLibrary.distance(viadest.getPoint().longitude,viadest.getPoint().latitude,driveCalcRouteInfo.getEndPoint().longitude,driveCalcRouteInfo.getEndPoint().latitude);
					int warnviodelength=route.getAllRouteInfo().getWarnLength();//路段预警长度
					if(warnviodelength>0 && (dd < ddViaDest+warnviodelength)){
						turnAhead = true;
					}
				}
			}
		}

		// 引导是否完成
		if (tracking)
			routeEnded = false;
		else
			routeEnded = true;

		// 在路线上时更新起点
		if (onRoute) {
			// On route the anchor follows the position, so off-route distances are measured from
			// the last on-route point.
			anchorPoint.set(p.getPoint());
			simulating = true;
		}

		// lastPoint follows only type 1 positions, so the 20 and 10 distance tests compare against
		// the last such point.
		if (p.getMatchType() == 1)
			lastPoint.set(p.getPoint());

		// 重置标记
		if (routeEnded) {
			// routeEnded is the inverse of tracking. Once it is set, on-route state is dropped, so
			// the next update must rejoin through the type 1 rule.
			onRoute = false;
			matchCount = 0;
			lastPoint = new GeoPoint(0, 0);
		}

	}

	/**
	 * 是否接近下一个诱导点（或目的地）
	 */
	public final boolean isNearDestination() {
		return nearDestination;
	}

	/**
	 * 前方是否有转弯（或快速路入口）
	 */
	public final boolean isTurnAhead() {
		return turnAhead;
	}

	/**
	 * 是否完成了导航
	 */
	public final boolean isRouteEnded() {
		// Both flags stay true until clearEndFlags or reset, although update rewrites routeEnded
		// on each call.
		return finished | routeEnded;
	}


	// 终点时使用的标志
	public final boolean isFinished() {
		return this.finished;
	}
	
	public final void clearEndFlags(){
		this.routeEnded=false;
		this.finished=false;
	}
	
	public final void setFinished(){
		this.finished=true;
	}

	/**
	 * 重置
	 */
	public final void reset() {
		onRoute = false;
		tracking = false;
		simulating = false;
		offPath = false;
		nearDestination = false;
		turnAhead = false;
		routeEnded = false;
		finished = false;

		matchCount = 0;
		linkIndex = 0;
		linkOffset = 0;

		route = null;

		timing = false;
		offRouteCount = 0;
		startTimeMillis = 0;

		anchorPoint = new GeoPoint(0, 0);
		lastPoint = new GeoPoint(0, 0);
	}

	/**
	 * 开始track
	 */
	public final void startTracking() {
		tracking = true;
	}

	/**
	 * 是否在路线上
	 */
	public final boolean isOnRoute() {
		return onRoute;
	}

	/**
	 * 判断是否在某个link上
	 * @param p
	 */
	private boolean isOnLinkSegment(UFOInfo p) {
		boolean onSeg = false;
		// Local copies let the search start at the stored position while the fields change only on
		// a hit. Links after the first are searched from offset 0.
		int linkIndex = this.linkIndex;
		int linkOffset = this.linkOffset;
		GeoPoint curPos = p.getPoint();

		// 取当前路线所有的link
		ArrayList<LinkInfo> links = route.getLinks();

		// 取所有的shape
		ArrayList<GeoPoint> shapeList = route.getShapePoints();

		int linkNum = links.size();
		for (int i = linkIndex; i < linkNum; i++) {
			LinkInfo lk = links.get(i);
			int shapeStart = lk.getShapeStart(); // 当前link第一个shape点index
			int shapeNum = lk.getShapeCount(); // 当前link拥有shape点的个数

			// An exact hit on the last shape point of the link whose getIndex equals the final
			// link index selects its last segment without a line test.
			if ((lk.getIndex() == (linkNum - 1)) && (shapeNum >= 2)
					&& (shapeList != null) && (shapeList.size() >= (shapeStart + shapeNum))
					&& shapeList.get(shapeStart
							+ shapeNum - 1).equals(curPos)) {
				onSeg = true;
				this.linkIndex = i;
				this.linkOffset = shapeNum - 2;
				break;
			}

			// link上的起始shape点
			GeoPoint from = null;

			// 判断该link上的点是否在当前shape点内的直线上
			for (int j = linkOffset; j < shapeNum; j++) {
				if (shapeList == null || shapeList.size() == 0)
					break;

				if ((j < (shapeNum - 1)) && (shapeList.size() > (shapeStart + j + 1))) {
					if (from == null)
						from = shapeList.get(shapeStart + j);

					// A segment is skipped while to lies within 700 on both axes of from. from
					// holds the first visited point or the start of the last tested segment. Once
					// the gap is wider, only the segment ending at to is tested.
					GeoPoint to = shapeList.get(shapeStart + j + 1);

					// 两点距离过近时跳过
					if ((Math.abs(from.longitude - to.longitude) < 700) && (Math.abs(from.latitude - to.latitude) < 700)) {
						continue;
					}

					// 上一个shape点
					from = shapeList.get(shapeStart + j);

					GeoLine line = new GeoLine(from, to);
					onSeg = isOnSegment(line, p.getPoint());
					if (onSeg) {
						this.linkIndex = i;
						this.linkOffset = j;
						break;
					}
				}
			}

			if (onSeg)
				break;
			linkOffset = 0;
		}
		return onSeg;
	}

	private RouteTracker() {
	}
	
	public final int getLinkIndex() {
		return linkIndex;
	}

	public final int getLinkOffset() {
		return linkOffset;
	}

	private boolean isOnSegment(final GeoLine lineSegment, final GeoPoint point) {
		boolean flag = false;

		// 获取弧段起止点
		GeoPoint geoStartPoint = lineSegment.start;
		GeoPoint geoEndPoint = lineSegment.end;

		final PointF startPoint = new PointF(geoStartPoint.longitude, geoStartPoint.latitude);
		final PointF endPoint = new PointF(geoEndPoint.longitude, geoEndPoint.latitude);
		final PointF pointF = new PointF(point.longitude, point.latitude);

		// 返回内容为：垂足，是否在弧段上
		TwoTuple returnVal = GEOHelper.closestPointOnSegment(startPoint, endPoint, pointF);
		// Accept when the foot lies on the segment or within 1 of either end, then reject when the
		// foot is more than 5 from the position. Coordinates are truncated to int for
		// BasicLibrary.distance.
		PointF foot = (PointF) returnVal.first;
		Boolean isOnSegment = (Boolean) returnVal.second;

		// 如果在弧段上
		if (isOnSegment) {
			flag = true;
		}
		// 如果在下端点上（or 重合）
		else if ((BasicLibrary.distance((int) foot.x, (int) foot.y, (int) startPoint.x,	(int) startPoint.y)) <= 1) {
			flag = true;
		}
		// 如果在上端点上
		else if (((BasicLibrary.distance((int) foot.x, (int) foot.y, (int) endPoint.x,	(int) endPoint.y)) <= 1)) {
			flag = true;
		}

		// 最后再检测一下，防止最近点离投影点距离过大
		if (BasicLibrary.distance((int) foot.x, (int) foot.y, (int) pointF.x,
				(int) pointF.y) > 5)
			flag = false;

		return flag;
	}
}
