/*
 * Turns queued map-match candidates into Android locations for a listener and, between fixes,
 * dead-reckons along the road. submit feeds a 100-slot fair queue, and the worker thread calls
 * step, which polls that queue for nextWait milliseconds. A candidate becomes a located
 * RoadMatcher, which is published only when its distance differs enough from what was already
 * predicted. A timed-out poll instead calls predictPosition, which moves lastMatch forward by
 * estimatedSpeed × frequency × accumulatedTime. requestStop and reset end the worker; listener,
 * mode and frequency are written by callers and read by the worker.
 */
package com.uu.rm.matching;

import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.uu.common.beans.LocationInt;
import com.uu.common.log.SimpleLog;
import com.uu.rm.candidate.Candidate;
import com.uu.rm.candidate.Hypothesis;
import com.uu.rm.rg.RgMatcher;
import com.uu.rm.log.MatchLogWriter;
import com.uu.rm.cache.RouteLink;
import com.uu.rm.routematch.ListenerEntry;
import com.uu.rm.routematch.MatchState;
import com.uu.rm.routematch.MatchingModle;
import com.uu.rm.branch.RouteSegment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LocationMatcher {

	public MatcherThread thread = null; // 效果器设备线程
	/**
	 * put in submit blocks while 100 candidates are waiting.
	 */
	ArrayBlockingQueue<Candidate> requests = new ArrayBlockingQueue<Candidate>(
			100, true); // 待匹配队列，公平模式--遵循FIFO
	LocationListener listener = null;
	/**
	 * Multiplies estimatedSpeed both in the wait formula and in the predicted distance; it is set
	 * from each submitted candidate.
	 */
	int frequency = 1;
	MatchingModle mode = MatchingModle.car; // 模型
	/**
	 * Minimum output spacing for the current step, and the value searchRange is reset to.
	 */
	private int baseInterval;
	private int minimumInterval;
	public MatchLogWriter callback = null;

	// 匹配定位的工具
	public LocationMatcher(ListenerEntry entry) {
		// Negative intervals are clamped to 0. The worker starts at once and blocks in poll,
		// because nextWait begins at Long.MAX_VALUE.
		this.minimumInterval = entry.interval;
		// 将监听器注入匹配器，效果器线程启动
		if (this.minimumInterval < 0)
			this.minimumInterval = 0;
		this.listener = entry.listener;// 监听器赋值
		this.thread = new MatcherThread(this);// 地图匹配器线程建立

		// 地图匹配器线程启动
		thread.start();
	}

	// 地图匹配器获取候选和匹配结果
	public final void submit(Candidate candidate, MatchingModle mode) {
		// frequency and mode are shared with the worker thread and replaced on every submission,
		// so a step uses the values submitted last.
		this.frequency = candidate.location.frequency;
		this.mode = mode;
		try {
			// If interrupted while the queue is full, the candidate is dropped after logging.
			this.requests.put(candidate);
		} catch (InterruptedException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		}
	}

	// 更新监听器和最小间距
	public final void applyConfig(ListenerEntry entry) {

		this.minimumInterval = entry.interval;
		if (this.minimumInterval < 0)
			this.minimumInterval = 0;
		this.listener = entry.listener; // 最新的监听器

	}

	/**
	 * Returns 1 when the matched segment is terminal, else 0; this byte drives onRoad and the
	 * choice of a long or short timeout.
	 */
	private static byte terminalFlag(RoadMatcher lastMatch) {
		return (byte) (lastMatch.segment.isTerminal() ? 1 : 0);
	}

	// 效果器单步动作
	public final void step() {
		try {
			// A null result means the wait elapsed with no candidate, which leads to a prediction
			// below.
			Candidate candidate = requests.poll(this.nextWait, TimeUnit.MILLISECONDS); // 阻塞
			if (stopRequest.equals(candidate)) {
				thread.stopped = true;
			} else {
				// Copying here lets an interval set by applyConfig apply from this step on.
				this.baseInterval = this.minimumInterval;
				RoadMatcher matched = null;
				if (candidate != null) {
					matched = new RoadMatcher();
					matched.location = candidate.matchResult.location.toLocation();

					// candidate.index picks the chosen hypothesis; its link, position and
					// projected point become the match.
					Hypothesis bestMatch = candidate.hypotheses
							.get(candidate.index);

					matched.offset = bestMatch.offset; // 偏移量
					matched.segment = bestMatch.link; // 分段路径
					matched.segmentIndex = bestMatch.pos; // shape点索引
					matched.interpolatedX = bestMatch.projX; // 投影x坐标
					matched.interpolatedY = bestMatch.projY; // 投影y坐标
					matched.heading = (short) candidate.matchResult.location.toLocation()
							.getBearing();

					MatchingModle MatchingModle = mode; // 请求的匹配模型

					// The predicted positions rebuild the same extras keys.
					Bundle evals = new Bundle(); // 存储键/值映射，返回定位及匹配点信息
					evals.putByte("reliability",
							candidate.matchResult.reliability); // 匹配可靠性
					evals.putByte("matchdegree", candidate.matchResult.matchDegree); // 匹配度
					evals.putByte("fow",
							(byte) (candidate.hypotheses
									.get(candidate.index).link.road
									.getRoadClass()));
					evals.putByte("nrc", (byte) (candidate.hypotheses
							.get(candidate.index).link.road.getLevel()));
					evals.putByte("construct",
							candidate.hypotheses.get(candidate.index).link.road
									.getLaneType());
					evals.putInt("frequency", candidate.location.frequency);
					evals.putString("modle", MatchingModle.toString());
					evals.putBoolean("onRoad", true);

					matched.location.setExtras(evals); // 设置一组可选的额外状态

					matched.location.setProvider(candidate.location.provider);
					matched.location.setSpeed(candidate.location.speed);
					matched.location.setAccuracy(candidate.location.accuracy);
				}

				if (matched != null) {
					// 定位器学到的匹配等级和速度
					int learnedRank = -1;

					// The first match takes the raw speed. Later matches average with the previous
					// match's speed, e.g. 10 and 14 m/s give 12 m/s.
					if (this.lastMatch == null) {
						this.estimatedSpeed = matched.location.getSpeed(); // 速度
						learnedRank = matched.segment.road.getLevel(); // 导航等级
					}
					// 与上次匹配的速度取平均
					if (this.lastMatch != null) {
						this.estimatedSpeed = (this.lastMatch.location.getSpeed() + matched.location
								.getSpeed()) / 2f;
						learnedRank = matched.segment.road.getLevel();
					}
					// onRoad still holds the previous step's terminal flag here. Speeds are in
					// m/s, so 150 / 3.6 ≈ 41.7 m/s. For example, 12 m/s (43.2 km/h) on a level 1
					// road is under 45 km/h, so it becomes 55 km/h ≈ 15.3 m/s.
					if (onRoad == 1) {
						if (learnedRank == 0) // 高速
						{
							if (this.estimatedSpeed > (150 / 3.6)) {
								this.estimatedSpeed = 150.0f/ 3.6f;//km/h
								
							} else if (this.estimatedSpeed < (80 / 3.6)) {
								this.estimatedSpeed = 100.0f/ 3.6f;//km/h
								
							}
						} else if (learnedRank == 2) // 快速路
						{
							if (this.estimatedSpeed > (100 / 3.6)) {
								this.estimatedSpeed = 100.0f/ 3.6f;//km/h
								
							} else if (this.estimatedSpeed < (60 / 3.6))
							{
								this.estimatedSpeed = 70.0f/ 3.6f;//km/h
								
							}
						}  else // 普通低速路,街道等
						{
							if (this.estimatedSpeed < (45 / 3.6)) {
								this.estimatedSpeed =55.0f/ 3.6f;//km/h
								
							} else if (this.estimatedSpeed > (70 / 3.6)) {
								this.estimatedSpeed = 70.0f/ 3.6f;//km/h
								
							}
						}
					}
				}

				// matched:定位器匹配上了
				if (matched == null) // --> abnormal cases
				{
					// Prediction runs only while the accumulated time is within timeout; past it
					// nothing is published and only the wait is recomputed below.
					if (accumulatedTime <= timeout) {
						matched = predictPosition(); // 依据速度，采样率计算下一点
						this.searchRange = this.baseInterval;
						// With no prediction, no listener or a global pause, the worker waits for
						// the next real candidate, and the timing updates below are skipped.
						if (matched == null || this.listener == null
								|| com.uu.rm.routematch.RoadMatcher.paused) {
							this.nextWait = Long.MAX_VALUE;
							return;
						}
						this.listener.onLocationChanged(matched.location);
						com.uu.rm.routematch.RoadMatcher.lastLocation = matched.location;
					}
				} else {
					int candidateInterval;
					// The first match has no prediction to compare against, so its interval is 0.
					// Later matches use the hypothesis length, computed lazily while it is still
					// 0.
					if (this.lastMatch == null) {
						candidateInterval = 0;// 距离
					} else {
						Hypothesis theBest = candidate.hypotheses
								.get(candidate.index);
						if (theBest.length == 0)
							theBest.computeLength();
						candidateInterval = theBest.length;
					}
					// 候选间距与已预测距离之差，在阈值内时不输出新位置，只调整下次搜索距离
					int distanceDelta = candidateInterval - this.pendingDistance;
					int threshold = this.searchRange;
					// A negative delta means the fix lies behind the prediction. One-way roads
					// never jump back, levels 0 and 2 tolerate 100, and other roads tolerate
					// baseInterval × 5 held to 20..50, e.g. 3 gives 15, raised to 20.
					if (distanceDelta < 0) {
						int level = matched.segment.road.getLevel();
						if (matched.segment.road.isOneWay()) {
							threshold = Integer.MAX_VALUE;
						} else if (level != 2 && level != 0) {
							threshold = this.baseInterval * 5;
							if (threshold < 20) {
								threshold = 20;
							} else if (threshold > 50) {
								threshold = 50;
							}
						} else {
							threshold = 100;
						}
					}
					// Within tolerance no location is sent and searchRange absorbs the delta, e.g.
					// a candidate of 25 against a prediction of 30 gives −5, so searchRange grows
					// by 5.
					if (Math.abs(distanceDelta) < threshold && this.lastMatch != null) {
						this.searchRange -= distanceDelta;
					} else {
						// 更新记录,瞬间移动
						if (this.listener != null && !com.uu.rm.routematch.RoadMatcher.paused) {
							this.listener.onLocationChanged(matched.location);
							com.uu.rm.routematch.RoadMatcher.lastLocation = matched.location;
						}
						this.searchRange = this.baseInterval;
					}
					// Published or not, the real match replaces lastMatch and restarts dead
					// reckoning from zero time and distance.
					this.accumulatedTime = 0L;
					this.pendingDistance = 0; // 预测距离每次都会清零
					this.lastMatch = matched;
				}
				RoadMatcher lastMatch = this.lastMatch;
				int distanceGap = this.searchRange;
				// The latest match's terminal flag sets how long prediction may run: 1,800,000 ms
				// when 1, otherwise 2100 ms, or 3000 ms on level 0 roads.
				this.onRoad = terminalFlag(lastMatch);
				if (this.onRoad == 1) { // 放大匹配间隔
					this.timeout = 1800000L;
				} else {
					this.timeout = 2100L;
					if (lastMatch != null && lastMatch.segment != null
							&& lastMatch.segment.road.getLevel() == 0){
						this.timeout = 3000L;
					}
				}

				// This is the time needed to cover searchRange at the estimated speed: 20 m at 15
				// m/s with frequency 1 gives 1333 ms. It is added to accumulatedTime before the
				// wait, so the next prediction already counts it.
				long t = (long) (distanceGap * 1000 / (this.estimatedSpeed * this.frequency));
				this.accumulatedTime += t; // 校准累加时间
				// 超过超时则停止发布预测位置
				if (t <= 0 || this.accumulatedTime > this.timeout) {
					this.nextWait = Long.MAX_VALUE;
				} else {
					this.nextWait = t;
				}
			}
		} catch (InterruptedException e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		}
	}
    float 	estimatedSpeed = 0 ;   //当前融合速度
	long accumulatedTime = 0; // 时间累积值，记录飞了多久时间
	long timeout = 2100;
	long nextWait = Long.MAX_VALUE;
	byte onRoad;
	RoadMatcher lastMatch = null; // 最新匹配结果
	int pendingDistance = 0; // 待预测距离，即未匹配距离
	/**
	 * Initialized while baseInterval is still 0, so it starts at 0 until a step or reset assigns
	 * it.
	 */
	int searchRange = this.baseInterval;

	public RgMatcher routeState = null; // 路线匹配器

	/**
	 * Builds a predicted match from lastMatch, which it dereferences at once, so a real match must
	 * exist first. It returns null when the walk finds no segment or leaves terminal segments.
	 */
	private RoadMatcher predictPosition() {
		RoadMatcher current = new RoadMatcher(); // 判定当前匹配坐标

		int availableLength = this.lastMatch.segment.remainingLength(
				this.lastMatch.segmentIndex, this.lastMatch.offset); // 链路剩余长度

		{ // calculate predicted moving distance
			// Rounded distance travelled since the last real match, e.g. 15 m/s × 1 × 1333 ms /
			// 1000 + 0.5 gives 20.
			this.pendingDistance = (int) (this.estimatedSpeed * this.frequency * this.accumulatedTime / 1000.0 + 0.5);
		}

		if (onRoad == 1) {
			RoadMatcher previous = this.lastMatch;
			int distance = this.pendingDistance;
			{
				RoadMatcher matched = new RoadMatcher();
				// When the prediction overruns the current link, the walk follows successor links
				// while each has exactly one continuation, subtracting their lengths.
				if (availableLength < distance) {
					RouteSegment extended = new RouteSegment();
					RouteSegment upward = previous.segment; // up-link record.
					distance -= availableLength; // 预测距离大于剩余距离
					while (true) {
						List<RouteLink> branch = upward.getLinks();
						if (branch.size() == 1) {
							RouteLink leg = branch.get(0); // a leg after arc.
							extended = new RouteSegment();
							extended.road = leg;
							// Synthetic links are oriented by their reversed flag. Other links are
							// oriented by which end node the next link shares, so travel continues
							// away from the junction.
							if (upward.road.synthetic) {
								if (upward.road.reversed) {
									extended.startIndex = 0;
									extended.endIndex = (short) (leg.xs.length - 1);
								} else {
									extended.startIndex = (short) (leg.xs.length - 1);
									extended.endIndex = 0;
								}
							}
							// arcLink is forward
							else if (upward.startIndex < upward.endIndex) {
								if (upward.road.endNode.equals(leg.startNode)) {
									extended.startIndex = 0;
									extended.endIndex = (short) (leg.xs.length - 1);
								} else if (upward.road.endNode.equals(leg.endNode)) {
									extended.startIndex = (short) (leg.xs.length - 1);
									extended.endIndex = 0;
								}
							}
							// arcLink is backward
							else {
								if (upward.road.startNode.equals(leg.startNode)) {
									extended.startIndex = 0;
									extended.endIndex = (short) (leg.xs.length - 1);
								} else if (upward.road.startNode
										.equals(leg.endNode)) {
									extended.startIndex = (short) (leg.xs.length - 1);
									extended.endIndex = 0;
								}
							}
							// trace forward
							if (leg.length > distance) {
								matched.segment = extended;
								matched.segmentIndex = 0;
								if (extended.startIndex > extended.endIndex)
									matched.segmentIndex = (short) (extended.road.xs.length - 1);
								break;
							} else {
								distance -= leg.length;
								upward = extended;
								continue;
							}
						} else {
							// At a fork or dead end the walk stops at the start of the current
							// segment, and advance applies the leftover distance from there.
							matched.segment = upward;
							matched.segmentIndex = 0;
							if (upward.startIndex > upward.endIndex)
								matched.segmentIndex = (short) (upward.road.xs.length - 1);
							break;
						}
					} // end 追踪
				}

				 else {
					matched = previous;
				}
				current.advance(matched, distance); // advance

				// 返回空位置
				if (current.segment == null	|| terminalFlag(current) != 1) {
					this.onRoad = 0;
					return null;
				}

			}
		} else {
			// Off terminal segments, an overrun on a non-synthetic road is resolved by snapToRoad
			// with the route matcher; otherwise the match just advances.
			if (availableLength < this.pendingDistance
					&& !this.lastMatch.segment.road.synthetic) {
				current.snapToRoad(this.lastMatch, availableLength,
						this.pendingDistance, this.routeState);
			} else {
				current.advance(this.lastMatch, this.pendingDistance); // advance
			}
		}
		RoadMatcher matched = null;
		if (current.segment == null) // null if any step above is not correct.
		{
			matched = null;
		} else {
			matched = current;
			Point point;
			MatchingModle mode = this.mode;
			RoadMatcher last = this.lastMatch;

			matched.location = new Location("gps");
			point = matched.segment.road.tile.toPoint(matched.interpolatedX,
					matched.interpolatedY);

			// Tile points are in units of 1/(3600 × 2560) degree, so x = 1,069,056,000 gives
			// 116.0°.
			matched.location.setLongitude(point.x / 3600.0 / 2560.0); // longitude=x/3600/2560
			matched.location.setLatitude(point.y / 3600.0 / 2560.0); // latitude=y/3600/2560

			matched.location.setBearing(matched.heading);

			Bundle evals = new Bundle();
			evals.putByte("fow", (byte) matched.segment.road.getRoadClass());
			evals.putByte("nrc", (byte) matched.segment.road.getLevel());
			evals.putByte("construct", matched.segment.road.getLaneType());
			evals.putString("modle", mode.toString());
			evals.putBoolean("onRoad", true);

			// Reliability, match degree, frequency, provider, speed and accuracy are inherited
			// only when the last real match carried extras.
			Bundle extras = last.location.getExtras();
			if (extras != null) {
				evals.putByte("reliability", extras.getByte("reliability"));
				evals.putByte("matchdegree", extras.getByte("matchdegree"));
				evals.putInt("frequency", extras.getInt("frequency"));
				evals.putBoolean("routeprepared", RgMatcher.onRoute);
				matched.location.setProvider(last.location.getProvider());
				matched.location.setSpeed(last.location.getSpeed());
				matched.location.setAccuracy(last.location.getAccuracy());
			}
			matched.location.setExtras(evals);

			// Predictions on terminal segments are also cached in MatchState; a failure there is
			// logged and does not stop the return.
			if (this.onRoad == 1) {
				try {
					LocationInt li = new LocationInt(matched.location);
					MatchState.cache.put(li);
				} catch (Throwable t) {
					SimpleLog.log("sunmap", Log.getStackTraceString(t));
				}
			}
		}

		return matched;
	}

	/**
	 * Sentinel candidate: when step takes it, the worker stops instead of matching.
	 */
	private static final Candidate stopRequest = new Candidate();

	public final void requestStop() {
		try {
			if (this.thread != null) {
				// Pending candidates are discarded so the sentinel is taken next; put also wakes a
				// worker blocked in poll.
				this.requests.clear();
				this.requests.put(stopRequest);
				this.nextWait = 10L;
			}
		} catch (Exception e) {
			SimpleLog.log("sunmap", Log.getStackTraceString(e));
		}
	}

	public final void reset() {
		// The old worker waits on the old queue: stop it before starting the new one.
		this.thread.stopped = true;
		// Interrupting a worker blocked in poll makes step catch InterruptedException and return,
		// after which its loop sees stopped.
		this.thread.interrupt();
		this.requests.clear();
		this.requests = new ArrayBlockingQueue<Candidate>(100, true);
		// Matching state goes back to construction values, except that searchRange takes the
		// current baseInterval.
		this.frequency = 1;
		this.accumulatedTime = 0L;
		this.timeout = 2100L;
		this.nextWait = Long.MAX_VALUE;
		this.lastMatch = null;
		this.pendingDistance = 0;
		this.searchRange = this.baseInterval;
		this.onRoad = 0;
		this.estimatedSpeed= 0;
		this.thread = null;
		this.thread = new MatcherThread(this);
		this.thread.start();
	}

}
