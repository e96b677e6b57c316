/*
 * Drives route-guidance matching on a background thread. setRoute stores a polyline, fills
 * per-segment bearings and distances, and starts a MatchLoop. matchPosition checks a road link
 * against MatchHistory; when the history runs short of look-ahead, it queues synthetic samples
 * walked along the polyline. matchNext takes those samples, matches them with BranchSearch and
 * RouteMatcher, and appends fully reliable matches to the history. pendingCount follows the queue
 * length, and a (-1, -1) location acts as the stop signal.
 */
package com.uu.rm.rg;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.log.SimpleLog;
import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.rm.branch.BranchSearch;
import com.uu.rm.branch.RouteSegment;
import com.uu.rm.cache.BlockIndex;
import com.uu.rm.cache.RouteLink;
import com.uu.rm.cache.RouteLoader;
import com.uu.rm.candidate.Candidate;
import com.uu.rm.candidate.Hypothesis;
import com.uu.rm.candidate.RouteMatcher;
import com.uu.rm.routematch.RoadMatcher;
import com.uu.rm.routematch.RouteMatchConfig;

import java.io.IOException;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RgMatcher {
	/**
	 * The queue is fair with a capacity of 1000, so put blocks the producer once 1000 samples are
	 * waiting.
	 */
	private ArrayBlockingQueue<LocationInt> locationQueue;
	/**
	 * Incremented after each sample is put and decremented after each take, both under countLock;
	 * matchNext stops when the path is finished and this reaches 1.
	 */
	private int pendingCount;
	private RouteMatcher routeMatcher;
	public RoutePath routePath;
	private Candidate lastResult;

	/**
	 * These flags are static, so every RgMatcher instance shares them.
	 */
	public static boolean matchSucceeded = false;
	public static boolean onRoute = false;
	private static Lock matchLock = new ReentrantLock();
	private static Lock countLock = new ReentrantLock();

	private BranchSearch candidates;
	private Thread matchThread;
	private MatchHistory history;
	/**
	 * The spacing of generated samples along the path: 10 normally, set to 3 only for the short
	 * lead-in in enqueueForDuration.
	 */
	private short stepMeters;
	public boolean stopped;
	RouteSegment lastEdge;
	RouteLink lastPosition;
	Context context;

	public RgMatcher(Context context) {
		this.pendingCount = 0;
		this.routePath = null;
		this.lastResult = null;
		this.matchThread = null;

		this.stepMeters = 10;

		this.context = context;
		this.history = new MatchHistory();

		this.routeMatcher = new RouteMatcher(RouteMatcher.Mode.rg);
		this.candidates = new BranchSearch();

		this.locationQueue = new ArrayBlockingQueue<LocationInt>(1000, true);
	}

	public final void setRoute(List<Point> route) {
		try {
			// A null route stops matching; when nothing is pending, the (-1, -1) sentinel is
			// queued so that a thread blocked in take wakes up and exits.
			if (route == null) {
				this.stopped = true;
				onRoute = false;
				if (this.pendingCount == 0) {
					this.stopped = true;

					LocationInt nullLocation = new LocationInt();
					nullLocation.longitudeRaw = -1;
					nullLocation.latitudeRaw = -1;
					this.locationQueue.put(nullLocation);
				}
			} else {
				// An existing RoutePath is reused, so its segIndex and segOffset cursor carries
				// over to the new points.
				if (this.routePath == null)
					this.routePath = new RoutePath();
				this.routePath.xs = new int[route.size()];
				this.routePath.ys = new int[route.size()];

				for (int i = 0; i < route.size(); i++) {
					Point point = route.get(i);
					this.routePath.xs[i] = point.x;
					this.routePath.ys[i] = point.y;
				}

				// Despite the field name, each entry holds the bearing from point i to point i +
				// 1; generateSamples copies it into each sample's bearing.
				this.routePath.lengths = new float[this.routePath.xs.length - 1];

				for (int i = 0; i < this.routePath.xs.length - 1; i++)
					this.routePath.lengths[i] = GEOHelper.bearing(
							new Point(this.routePath.xs[i], this.routePath.ys[i]),
							new Point(this.routePath.xs[(i + 1)], this.routePath.ys[(i + 1)]));

				this.routePath.computeDistances();

				// Each call starts a new matching thread.
				this.matchThread = new Thread(new MatchLoop(this), "RGRouteMatchThread");
				this.matchThread.setName("RGMatch");

				onRoute = false;
				this.matchThread.start();
			}
		} catch (InterruptedException exc) {
			exc.printStackTrace();
		}
	}

	public final void markPosition(RouteLink routeLink, boolean searchVector) {
		this.history.seek(routeLink, searchVector);
	}

	public final boolean matchPosition(RouteLink routeLink, boolean directionFlag, boolean queue) {
		boolean atRgRoute = false;
		int i = 0;
		// Linear search for the same link with the same direction flag anywhere in the history,
		// not only ahead of the cursor.
		while (i < this.history.points.size()) {
			if (this.history.points.get(i).equals(routeLink) && this.history.flags.get(i) == directionFlag) {
				atRgRoute = true;
				break;
			}
			i++;
		}

		if (atRgRoute) {
			Log.i("rgdebug", "is at rg route" + pendingCount);
		} else {
			Log.i("rgdebug", "is not at rg route" + pendingCount);
		}

		if (queue) {
			if (atRgRoute) {
				onRoute = true;
			}
			// Refilling is considered only when the link differs from the one seen on the previous
			// call.
			if (this.lastPosition == null || !this.lastPosition.equals(routeLink)) {
				this.lastPosition = routeLink;

				matchLock.lock();
				try {
					if (this.pendingCount == 0) {
						int stepsAhead = this.history.sumStepsAhead();

						// Target look-ahead is 3000 for level-0 links and 1500 otherwise. For
						// example, at level 0 with 1200 already ahead, 1800 is queued, which gives
						// 180 samples at a 10 step.
						int padAhead = routeLink.getLevel() == 0 ? 3000 : 1500;

						if (stepsAhead < padAhead)
							enqueueForDuration(padAhead - stepsAhead);
					}
				} finally {
					matchLock.unlock();
				}
			}
		}
		return atRgRoute;
	}

	public final void matchNext() throws IOException, InterruptedException {
		boolean onRgRoute = true;

		Candidate nextResult = new Candidate();

		RoutePath routePath = this.routePath;
		// The path counts as finished only when the cursor sits on the last segment at that
		// segment's truncated length; for example, with distances {40.7, 25.3} that is segIndex 1
		// and segOffset 25.
		if (routePath.segOffset != (short) (int) routePath.distances[(routePath.distances.length - 1)]
				|| routePath.segIndex < routePath.distances.length - 1)
			onRgRoute = false;

		// When the end is reached and only one sample remains counted, the loop is stopped instead
		// of consuming it.
		if ((onRgRoute) && (this.pendingCount == 1)) {
			this.stopped = true;
		} else {
			// Polls quickly until a position has been confirmed on route, then slows to 100 ms per
			// step.
			if (!onRoute) {
				Thread.sleep(5);
			} else {
				Thread.sleep(100);
			}

			LocationInt location;

			try {
				// Blocks until a sample or the stop sentinel arrives.
				location = this.locationQueue.take();

				countLock.lock();
				try {
					this.pendingCount -= 1;
				} finally {
					countLock.unlock();
				}

				if ((location.longitudeRaw == -1) && (location.latitudeRaw == -1)) {
					this.stopped = true;
					return;
				}
			} catch (Throwable exc) {
				SimpleLog.log("navcore", Log.getStackTraceString(exc));
				return;
			}

			nextResult.location = location;
			// With no road cache, the sample is consumed without any matching.
			if (RoadMatcher.cache != null) {
				RoadMatcher.cache.loadAround(location);
				BlockIndex firstBlockIndex = BlockIndex.fromPosition(location.longitudeRaw, location.latitudeRaw);
				// Waits in 500 ms steps until the block containing the location is loaded, giving
				// up early if the history cursor is at its last point.
				while ((!RouteLoader.cache.containsValue(firstBlockIndex)) && (!this.stopped)) {
					if (this.history.index == this.history.points.size() - 1) {
						return;
					}

					Thread.sleep(500);
					RoadMatcher.cache.loadAround(location);
				}
				int attempts = 0;
				// At most two passes; a second pass happens only while navigating and the result
				// stays under the relevance threshold.
				while (true) {
					if (attempts >= 2) {
						break;
					}

					boolean canStart = this.routeMatcher.history.size() == 0;
					this.candidates.matchRoutes(canStart, location, lastResult);

					// More than 200 branches from a continued search forces a fresh start search
					// instead.
					if ((!canStart) && (this.candidates.branches.size() > 200)) {
						canStart = true;
						this.candidates.matchRoutes(true, location, lastResult);
					}

					nextResult.hypotheses = this.routeMatcher.matchCandidates(location, this.candidates.branches,
							this.lastResult, canStart);

					// The threshold pair swaps with the navigating mode; only the second value is
					// tested by isAboveThreshold.
					byte thresholdResolution = RouteMatchConfig.DEF_DEFAULT_BEARING;
					byte thresholdRelevance = RouteMatchConfig.DEF_SPEED;

					if (this.routeMatcher.navigating) {
						thresholdResolution = RouteMatchConfig.DEF_DEFAULT_SPEED;
						thresholdRelevance = RouteMatchConfig.DEF_BEARING;
					}
					TwoTuple<Byte, Byte> thresholds = Tuple.of(thresholdResolution, thresholdRelevance);
					nextResult.matchResult = this.routeMatcher.selectResult(canStart, nextResult, lastResult, thresholds);

					boolean isAbove = RouteMatcher.isAboveThreshold(nextResult, ((Byte) thresholds.second).byteValue());
					if ((this.routeMatcher.navigating) && (!isAbove)) {
						this.routeMatcher.setNavigating(nextResult, isAbove);
						++attempts;
					} else {
						this.routeMatcher.setNavigating(nextResult, isAbove);
						break;
					}
				}
				// Pushed even when no result was selected, so the next search continues from this
				// attempt.
				this.routeMatcher.pushHistory(nextResult);

				if (nextResult.matchResult == null) {
					SimpleLog.log("navcore", "RG路线匹配失败！");
				} else {
					Hypothesis hypothesis = nextResult.hypotheses.get(nextResult.index);
					if (hypothesis.link == null) {
						SimpleLog.log("navcore", "RG路线匹配失败！");
					} else {
						// Only reliability of exactly 100 extends the history; anything lower just
						// clears matchSucceeded.
						if (nextResult.matchResult.reliability == 100) {
							// walk back through the matched hypotheses until the last edge already recorded
							Stack<RouteSegment> branches = new Stack<RouteSegment>();
							RouteSegment reverseEdge = null;
							while (hypothesis != null) {
								RouteSegment edge = hypothesis.link;
								if ((this.lastEdge != null) && (this.lastEdge.equals(edge))) {
									break;
								}
								// Follows the edge's reverse chain, stacking edges that are not
								// already stacked, so that popping later replays them opposite to
								// this walk's order.
								while (edge != null) {
									if ((reverseEdge != null) && (reverseEdge.equals(edge))) {
										edge = edge.reverse;
									} else if (branches.contains(edge)) {
										edge = edge.reverse;
									} else {
										branches.push(edge);
										reverseEdge = edge;
										edge = edge.reverse;
									}
								}
								hypothesis = hypothesis.link.routeData;
							}

							RouteSegment e;
							boolean searchVector;
							while (!branches.empty()) {
								e = branches.pop();

								// The direction flag is true when the segment runs with increasing
								// index.
								searchVector = e.startIndex < e.endIndex;

								this.lastEdge = e;
								RouteLink road = e.road;
								// A road and flag equal to the last stored pair are skipped, so
								// consecutive duplicates never enter the history.
								if (history.points.size() > 0
										&& road.equals(history.points.get(history.points.size() - 1))
										&& searchVector == history.flags.get(history.flags.size() - 1)) {
									continue;
								}
								history.points.add(road);
								history.flags.add(searchVector);
							}
							matchSucceeded = true;
						} else {
							matchSucceeded = false;
						}
					}
				}

				this.lastResult = nextResult;
				if ((this.lastResult.index == -1) && (this.routeMatcher.navigating)) {
					System.out.println();
				}

				this.history.trimHistory();

				// With nothing queued and a one-way last road, another 1500 of samples is queued
				// so that matching keeps advancing.
				if ((this.pendingCount == 0) && (this.history.last() != null) && (this.history.last().isOneWay())) {
					this.enqueueForDuration(1500);
				}

			}
		}
	}

	private void enqueueForDuration(int durationM) {
		// matchLock is reentrant, so matchPosition can call this while it already holds the lock.
		matchLock.lock();
		try {
			int stepCount = durationM / this.stepMeters;

			// When not navigating, five samples at a 3 step (15 in total) are queued first; for
			// example, 1800 then gives 5 short samples plus 180 at 10.
			if (!this.routeMatcher.navigating) {
				this.stepMeters = 3;
				generateSamples(5);
				this.stepMeters = 10;
				stepCount = durationM / this.stepMeters;
			}

			// A duration under 10 yields zero steps and queues nothing more.
			if (stepCount == 0)
				return;

			generateSamples(stepCount);
		} finally {
			matchLock.unlock();
		}
	}

	private void generateSamples(int sampleCount) {
		int sampleIndex = 0;
		LocationInt newSample;
		while (sampleIndex < sampleCount) {
			try {
				RoutePath routePath = this.routePath;
				short stepSize = this.stepMeters;

				newSample = new LocationInt();
				Point point = null;

				// The first sample ever is the route's start point, with flagsRaw 0 and no
				// receivedAt set.
				if (routePath.segIndex == -1) {
					point = new Point();
					point.x = routePath.xs[0];
					point.y = routePath.ys[0];
					routePath.segIndex = 0;
					routePath.segOffset = 0;
					newSample.flagsRaw = 0;
				} else {
					short remaining = stepSize;

					// Consumes whole segments while the step reaches past them. For example, with
					// distances {8, 30}, offset 5 on segment 0 and a step of 10, the 3 left on
					// segment 0 are used up, and the point lands 7/30 of the way along segment 1.
					while (routePath.segIndex < routePath.distances.length) {
						int segLength = (int) routePath.distances[routePath.segIndex];
						if (segLength - routePath.segOffset <= remaining) {
							remaining = (short) (int) (remaining - (routePath.distances[routePath.segIndex] - routePath.segOffset));

							routePath.segOffset = 0;
							routePath.segIndex++;
						} else {
							point = new Point();
							routePath.segOffset = (short) (int) (remaining + routePath.segOffset);

							Point pointA = new Point(routePath.xs[routePath.segIndex], routePath.ys[routePath.segIndex]);
							Point pointB = new Point(routePath.xs[(routePath.segIndex + 1)],
									routePath.ys[(routePath.segIndex + 1)]);

							float ratio = (float) routePath.segOffset / segLength;

							// Adding 0.5 before the int cast rounds half up for positive
							// coordinates.
							point.x = (int) (pointA.x + (pointB.x - pointA.x) * ratio + 0.5D);
							point.y = (int) (pointA.y + (pointB.y - pointA.y) * ratio + 0.5D);

							break;
						}
					}

					// The step ran past the last segment, so the sample is clamped to the final
					// point and the cursor is set to the finished state that matchNext checks.
					if (point == null) {
						routePath.segOffset = (short) (int) routePath.distances[(routePath.distances.length - 1)];
						routePath.segIndex = (routePath.distances.length - 1);

						point = new Point(routePath.xs[(routePath.segIndex + 1)], routePath.ys[(routePath.segIndex + 1)]);
					}

					// flagsRaw carries the step size, and receivedAt is a fixed 1000.
					newSample.flagsRaw = stepSize;
					newSample.receivedAt = 1000L;
				}

				newSample.longitudeRaw = point.x;
				newSample.latitudeRaw = point.y;
				newSample.bearing = (short) (int) routePath.lengths[routePath.segIndex];
				newSample.accuracy = 0;

				// Blocks while the queue holds 1000 samples; the count is raised only after the
				// put succeeds.
				this.locationQueue.put(newSample);

				countLock.lock();
				try {
					this.pendingCount += 1;
				} finally {
					countLock.unlock();
				}

			} catch (Throwable e) {
				// Any failure abandons the remaining samples, and counts already added stay as
				// they are.
				SimpleLog.log("navcore", Log.getStackTraceString(e));
				return;
			}

			sampleIndex++;
		}
	}
}
