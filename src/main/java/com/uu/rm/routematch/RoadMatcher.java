/*
 * Takes Android locations from a bounded queue on a dedicated thread and picks an effective
 * matching mode from the requested mode and the detected motion state. GPS fixes are road-matched
 * only in car or bus mode, then the result is delivered to listeners and queued for data prefetch.
 * MatchingThread calls processLocation once per queued location until stop() enqueues a sentinel.
 * Additions, removals and notification loops over the listener list hold a static ReentrantLock.
 * setRoute installs an RgMatcher that the match strategy and each listener's combiner share.
 */
package com.uu.rm.routematch;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.log.SimpleLog;
import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.rm.behavior.BehaviorDetector;
import com.uu.rm.behavior.BehaviorDetector.MotionState;
import com.uu.rm.cache.RouteLink;
import com.uu.rm.cache.RouteLoader;
import com.uu.rm.candidate.Candidate;
import com.uu.rm.candidate.Hypothesis;
import com.uu.rm.candidate.RouteMatcher;
import com.uu.rm.dataprefetch.DataPrefetch;
import com.uu.rm.dataprefetch.PrefetchThread;
import com.uu.rm.branch.BranchSearch;
import com.uu.rm.log.LogReceiver;
import com.uu.rm.log.MatchLogWriter;
import com.uu.rm.rg.Marker;
import com.uu.rm.rg.RgMatcher;
import com.uu.rm.matching.LocationMatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RoadMatcher {
	
	private Context mContext;
	/**
	 * Collection of {@link LocationListener}.
	 */
	private List<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

	/**
	 * Queue of incoming locations.
	 */
	public ArrayBlockingQueue<Location> locationQueue = new ArrayBlockingQueue<Location>(
			1000, true);

	/**
	 * Thread that dispatches locations.
	 */
	public MatchingThread matchingThread = null;

	/**
	 * Callback passed in by the creator.
	 */
	private MatchCallback matchCallback;
	/**
	 * Route matching strategy.
	 */
	private RouteMatcher matchStrategy = new RouteMatcher(
			RouteMatcher.Mode.gps);

	/**
	 * Last matched candidate.
	 */
	private Candidate lastMatch = null;

	/**
	 * True if logging is enabled, meaning all matched candidates are
	 * forwarded to a logging stream as a side mode.
	 */
	public boolean recordEnabled;

	/**
	 * Logger instance, only non-null when logging is enabled.
	 */
	public MatchLogWriter trackRecorder = null;

	/**
	 * Static, so it is shared by every instance; while true, processLocation still matches,
	 * records and prefetches but skips listener delivery.
	 */
	public static boolean paused = false;
	// 当前匹配状态
	public static MatchingModle currentMode = MatchingModle.walk;
	/**
	 * Motion state from the latest processLocation; matchLocation reads it so a long time gap
	 * while stopped does not start a new session.
	 */
	public static BehaviorDetector.MotionState lastStatus;
	/**
	 * Shared lock that guards the listener list.
	 */
	private static Lock sharedLock = new ReentrantLock();

	/**
	 * Static and created only by the first constructor, so every instance shares one loader; reset
	 * clears its current entry and the static cache.
	 */
	public static RouteLoader cache=null;//缓存
	/**
	 * Last location handed straight to a listener's onLocationChanged, not one that went through a
	 * combiner.
	 */
	public static Location lastLocation;
	///路线匹配，保存状态
	private RgMatcher route = null;
	/**
	 * Set by a GPS-provider location and cleared by any other provider; while it is false, the
	 * next GPS location is delivered without the accuracy, speed and bearing checks.
	 */
	private boolean lastGpsFix= false;
	private BranchSearch candidateFilter = new BranchSearch();

	/**
	 * The requested matching state, as per last setMode.
	 */
	private MatchingModle requestedMode = MatchingModle.auto;
	private Marker pathTracker = null;
	private RouteLink statusHolder = null;
	/**
	 * Compared by reference in processLocation, so only this exact object, put by stop(), ends the
	 * matching loop.
	 */
	private Location sentinelLocation = new Location("over");
	
	/**
	 * The matching thread starts here and blocks on the queue until the first location arrives.
	 */
	public RoadMatcher(Context context,MatchCallback mCallback) {
		super();
		mContext = context;
		matchCallback= mCallback;

		if(cache==null)cache= new RouteLoader();
		// Start the matching thread.
		matchingThread = new MatchingThread(this);
		matchingThread.start();
	}

	/**
	 * Set the matching strategy state.
	 * 
	 * @param mode
	 *            the requested mode.
	 */
	public final void setMode(MatchingModle mode) {
		// bus and auto are only resolved per location in processLocation; until then currentMode
		// starts as walk, e.g. setMode(auto) leaves currentMode walk.
		this.requestedMode = mode;
		currentMode = mode;
		if(requestedMode == MatchingModle.bus || requestedMode == MatchingModle.auto){
			currentMode = MatchingModle.walk;
		}
		SimpleLog.log("navcore","设置的模式为："+mode.toString());
	}

	/**
	 * Match the next queued location.
	 */
	protected final void processLocation() {
		String provider = "";
		LocationInt rawLocation = null;
		// Stays without a matchResult unless matchLocation runs and selects one, which the later
		// delivery and prefetch steps test.
		Candidate likelyLocation = new Candidate();
		try {

			// Blocks until a location is queued; an interrupt from reset lands in the catch below
			// with rawLocation still null, so the call returns.
			Location location = locationQueue.take();
			provider = location.getProvider();

			// Check for the sentinel used to stop this thread. If present
			// exit.
			if (sentinelLocation == location) {
				matchingThread.stopped = true;
				return;
			}
			Bundle extras = location.getExtras();

			rawLocation = new LocationInt(location);
			likelyLocation.location = rawLocation;
			// Distance and time since the last match.
			if (lastMatch != null) {
				// Distance from the last match goes into flagsRaw and the time difference into
				// receivedAt; matchLocation tests these against DEF_ALL_MAX_DIS and
				// DEF_ROUTE_MAX_DIS. Example: a 600 jump exceeds 500 and can start a new session.
				int distance = (int) GEOHelper.distance(rawLocation.longitudeRaw, rawLocation.latitudeRaw
						,lastMatch.location.longitudeRaw, lastMatch.location.latitudeRaw);
				rawLocation.flagsRaw = distance;
				rawLocation.receivedAt = rawLocation.time - lastMatch.location.time;
			}
			
			// In a stopped state the previous mode is kept, so a car drive that pauses stays car.
			// Example: auto with a state other than walk or stop resolves to car.
			MatchingModle mode = requestedMode;
			MotionState status = BehaviorDetector.instance.getState();
			if(requestedMode == MatchingModle.bus){
				if(status == MotionState.walk){
					mode = MatchingModle.walk;
				}else if(status == MotionState.stopStatus){
					mode = currentMode;
				}else{
					mode = MatchingModle.bus;
				}
			}else if(requestedMode == MatchingModle.auto){
				if(status == MotionState.walk){
					mode = MatchingModle.walk;
				}else if(status == MotionState.stopStatus){
					mode = currentMode;
				}else{
					mode = MatchingModle.car;
				}
			}
			lastStatus = status;
			currentMode = mode;
			// Road matching only while driving or riding a bus.
			if(currentMode == MatchingModle.car&&lastStatus!=MotionState.stopStatus)	{
				matchLocation(provider, rawLocation, likelyLocation);
			}
			else if (currentMode != MatchingModle.walk) {
				if(currentMode == MatchingModle.bus&&lastStatus!=MotionState.stopStatus)
				{
					matchLocation(provider, rawLocation, likelyLocation);
				}
			} 

			// The route is told the matched road and its direction: forward when the link's
			// startIndex is below its endIndex.
			if (route != null) {
				if (likelyLocation.matchResult != null) {
					Hypothesis h = likelyLocation.hypotheses.get(likelyLocation.index);
					boolean b =	h.link.startIndex<h.link.endIndex ;
					route.markPosition(h.link.road,b);
				} 
			}
				// Every processed location is written, matched or not; an unmatched one is written
				// with road key 0. trackRecorder must be set whenever recordEnabled is true.
				if (recordEnabled) {
					if (likelyLocation.matchResult != null) {
						Hypothesis h = likelyLocation.hypotheses.get(likelyLocation.index);
					trackRecorder.writeMatch(rawLocation, extras,
								likelyLocation, currentMode,
								provider, h.link.road.key);
					} else {
						trackRecorder.writeMatch(rawLocation, extras,
								likelyLocation, currentMode,
								provider, 0L);
					}
				}
			boolean flag= LogReceiver.running;
			if(!flag && matchCallback!=null) {
				// The converted location is not used further.
				if (likelyLocation.matchResult != null && likelyLocation.matchResult.location!=null){
					likelyLocation.matchResult.location.toLocation(); 
				}else if(rawLocation.provider!=null){
					rawLocation.toLocation();
				}
			}

			// Location used to decide whether listeners are notified.
			Location loc3;
			// The delivery check uses the matched location when one exists, else the raw one.
			if (likelyLocation.matchResult != null){
				loc3=  likelyLocation.matchResult.location.toLocation(); 
			}else{
				loc3=  likelyLocation.location.toLocation();
			}
			// Example: a GPS location with accuracy 60, after an earlier GPS fix, fails the check;
			// so does a non-GPS location with latitude 0. A car in the stopped state is always
			// held back.
			boolean availableGpsFix = false;
			if(currentMode == MatchingModle.car&&lastStatus==MotionState.stopStatus){
				availableGpsFix = false;
			}else if(lastGpsFix==false&&loc3.getProvider().equals(LocationInt.providerGps)){
				lastGpsFix = true;// 是否收到GPS固定标示
				availableGpsFix = true;
			}else{
				
				if(!loc3.getProvider().equals(LocationInt.providerGps)){
					lastGpsFix = false;// 是否收到GPS固定标示
				}
				if((loc3.getAccuracy()>50||!loc3.hasSpeed()||!loc3.hasBearing())&&loc3.getProvider().equals(LocationInt.providerGps)){
					availableGpsFix = false;
				}else if((loc3.getLatitude() == 0 || loc3.getLongitude() == 0)&&!loc3.getProvider().equals(LocationInt.providerGps)){
					availableGpsFix = false;
				}else{
					availableGpsFix = true;
				}
			}
			
			// Returning here skips both listener delivery and prefetch for this location.
			if(!availableGpsFix)return;
		} catch (Throwable t) {
			// Throwables are logged and not rethrown, so the delivery step below still runs once
			// the raw location was read; before that there is nothing to deliver.
			SimpleLog.log("navcore",Log.getStackTraceString(t));
			if (rawLocation == null) {
				return;
			}
		}
		if(!paused){
			sharedLock.lock();
			try {
				// The listener location is built from the raw position; match details travel only
				// in the extras, and the original provider string is restored.
				Location loc = rawLocation.toLocation();
				Bundle bundle = new Bundle();
				if(likelyLocation.matchResult != null){
					bundle.putByte("reliability", likelyLocation.matchResult.reliability);
					bundle.putByte("matchdegree", likelyLocation.matchResult.matchDegree);
					// Road class, level and lane type come from the selected hypothesis and are
					// narrowed to bytes.
					bundle.putByte("fow", (byte)likelyLocation.hypotheses.get(likelyLocation.index).link.road.getRoadClass());
					bundle.putByte("nrc", (byte)likelyLocation.hypotheses.get(likelyLocation.index).link.road.getLevel());
					bundle.putByte("construct", likelyLocation.hypotheses.get(likelyLocation.index).link.road.getLaneType());
					bundle.putBoolean("onRoad", true);
					bundle.putBoolean("routeprepared",RgMatcher.onRoute);
					
				}else{
					bundle.putBoolean("onRoad", false);
				}
				bundle.putInt("frequency", likelyLocation.location.frequency);
				bundle.putString("modle",currentMode.toString());
				loc.setExtras(bundle);
				loc.setProvider(provider);
				BehaviorDetector.instance.setLastLocation(loc);
				
				// An entry whose combiner is set gets the matched candidate; otherwise it gets the
				// raw location directly. addListener always creates a combiner, so in practice the
				// direct path is taken when nothing matched.
				Iterator<ListenerEntry> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					ListenerEntry listener = iterator.next();
					if (listener.combiner != null
							&& likelyLocation.matchResult != null) {

						listener.combiner.submit(likelyLocation, currentMode);

					} else { //LocationListenerEx
						listener.listener.onLocationChanged(loc);
						lastLocation = loc;

					}
				}
			} finally {
				sharedLock.unlock();
			}
		}
		// The matched segment is queued for prefetch; with an active route, cancelled holds
		// RgMatcher's answer for that road and direction.
		if (likelyLocation.matchResult != null) {
			PrefetchThread.PrefetchRequest request = new PrefetchThread.PrefetchRequest();

			request.location= likelyLocation.location.toLocation(); 
			request.kind = likelyLocation.matchResult.reliability;
			request.segment = likelyLocation.hypotheses.get(likelyLocation.index).link;
			if (route != null) {
				boolean b =request.segment.startIndex<request.segment.endIndex ;
				
			request.cancelled = route.matchPosition(request.segment.road, b ,
					false);
			}
			DataPrefetch.prefetchQueue.add(request);
		}
	}

	/**
	 * Runs only for provider "gps" with accuracy below DEF_GPS_ACCURACY (100) and simplifyWKB and
	 * routeIndex not -1; otherwise history and lastMatch stay unchanged. Up to two passes: the
	 * loop stops after the first unless navigating and the result falls below the threshold.
	 */
	private void matchLocation(String provider,LocationInt location, Candidate estimate) throws IOException {
		if(!(location.accuracy < RouteMatchConfig.DEF_GPS_ACCURACY && location.simplifyWKB != -1 && location.routeIndex != -1) || !provider.equals("gps")){
			return;
		}
		cache.loadAround(location);
		int twice =0;
		for (twice=0; twice <2; twice++) { // first try and give one more chance 尝试if..else 两种情况加载地图匹配，失败后判断是否加载一次，
			boolean newSession = false;  // Describes a sub-journey that can be matched  描述子匹配的旅程
			// The stopped-state test applies only to the time gap, not the distance jump, since &&
			// binds before ||; a gap starts a new session only if the last history entry has no
			// valid selected link.
			if (matchStrategy.history.size() == 0) {
				newSession = true;    
			} else if (location.flagsRaw > RouteMatchConfig.DEF_ALL_MAX_DIS ||
					location.receivedAt / 1000 > RouteMatchConfig.DEF_ROUTE_MAX_DIS&&lastStatus!=MotionState.stopStatus){ 
				//两次定位距离或时间相差过大
				if (matchStrategy.history.size() > 0
						&& matchStrategy.history.get(matchStrategy.history
								.size() - 1).index >= 0) {
					newSession = !matchStrategy.history
							.get(matchStrategy.history.size() - 1).hypotheses
							.get(matchStrategy.history.get(matchStrategy.history.size() - 1).index)
							.link.isValid();
				} else {
					newSession = true;
				}
			}
			candidateFilter.matchRoutes(newSession, location, lastMatch);

			// More than 250 branches forces the search to restart as a new session, bounding the
			// candidate set.
			if (!newSession && candidateFilter.branches.size() > 250) {
				candidateFilter.matchRoutes(true, location,lastMatch);
				newSession=true;
			}
			estimate.hypotheses = matchStrategy.matchCandidates(location,
					candidateFilter.branches, lastMatch, newSession);

			// Not navigating, the pair is (75, 23); navigating, both values are 55. The second
			// value is the one isAboveThreshold checks.
			byte heading = RouteMatchConfig.DEF_DEFAULT_BEARING;
			byte speed = RouteMatchConfig.DEF_SPEED;
			
			if (matchStrategy.navigating) {
				heading = RouteMatchConfig.DEF_DEFAULT_SPEED;
				speed = RouteMatchConfig.DEF_BEARING;
			}
			
			TwoTuple threshold = Tuple
					.of((byte) heading, (byte) speed);
			estimate.matchResult = matchStrategy.selectResult(newSession, estimate,
					lastMatch, threshold);
			boolean twiceMatch = RouteMatcher
					.isAboveThreshold(estimate, (Byte) threshold.second);
			if (!matchStrategy.navigating || twiceMatch) {
				matchStrategy.setNavigating(estimate, twiceMatch);
				break;
			} else {
				matchStrategy.setNavigating(estimate, twiceMatch);
			}
		}	
		
		// History and lastMatch receive the result of the final pass.
		matchStrategy.pushHistory(estimate);
		lastMatch = estimate;
	}
	

	/**
	 * An entry is found by equals on its listener; if several match, the last one wins, and its
	 * thresholds reset to 6 and 5 with interval 5. A new entry gets the same values and is
	 * appended under the lock.
	 */
	public final void addListener(LocationListener listener) {
		ListenerEntry existingListener = null;
		for (int i = 0; i < listeners.size(); i++) {
			if (listeners.get(i).listener.equals(listener))
				existingListener = listeners.get(i);
		}
		if (existingListener != null) {
			existingListener.listener = listener;
			existingListener.thresholdTime = 6;
			existingListener.thresholdDistance = 5;
			existingListener.interval = existingListener.thresholdDistance;
			if (existingListener.combiner != null)
				existingListener.combiner.applyConfig(existingListener);
			else
				existingListener.combiner = new LocationMatcher(existingListener);

			return;
		}

		ListenerEntry entry = new ListenerEntry();
		entry.listener = listener;
		entry.thresholdTime = 6;
		entry.thresholdDistance = 5;
		entry.interval = entry.thresholdDistance;
		entry.combiner = new LocationMatcher(entry);
		sharedLock.lock();
		try {
			listeners.add(entry);
		} finally {
			sharedLock.unlock();
		}
	}

	/**
	 * Returning right after remove ends the for-each loop, which would otherwise keep iterating a
	 * list changed under it.
	 */
	public final void removeListener(LocationListener listener) {
		sharedLock.lock();
		try {
			for (ListenerEntry entry : listeners) {
				if (listener.equals(entry.listener)) {
					entry.combiner.requestStop();
					entry.combiner = null;
					listeners.remove(entry);
					return;
				}
			}
		} finally {
			sharedLock.unlock();
		}
	}

	/**
	 * Set the paused flag.
	 * 
	 * @param pause
	 *            whether to send out locations to listeners.
	 */
	public static void setPaused(boolean pause) {
		// Static, so it pauses delivery for every instance.
		paused = pause;
	}

	
	/**
	 * Any existing route state is cleared first from the filter and the combiners. A null list
	 * also clears the prefetch route, and a list of two or more points installs a new RgMatcher
	 * for both. A shorter list installs nothing.
	 */
	public final void setRoute(List<Point> route) {
		if (this.route != null) {
			this.route.setRoute(null);
			matchStrategy.setFilter(null);
			sharedLock.lock();
			try {
				for (ListenerEntry entry : listeners) {
					if (entry.combiner != null) {
						entry.combiner.routeState = null;
					}
				}
			} finally {
				sharedLock.unlock();
			}
		}
		if (route == null) {
			matchStrategy.setFilter(null);
			sharedLock.lock();
			try {
				for (ListenerEntry entry : listeners) {
					if (entry.combiner != null) {
						entry.combiner.routeState = null;
					}
				}
			} finally {
				sharedLock.unlock();
			}
			this.route = null;
			DataPrefetch.prefetchQueue.setRoute(route);
			SimpleLog.log("navcore","路线为null");
		} else {
			
			if (route.size() >= 2) {
				this.route = new RgMatcher(mContext);
				this.route.setRoute(route);
				matchStrategy.setFilter(this.route);
				sharedLock.lock();
				try {
					for (ListenerEntry entry : listeners) {
						if (entry.combiner != null) {
							entry.combiner.routeState = this.route;
						}
					}
				} finally {
					sharedLock.unlock();
				}
				if (this.route.routePath != null) {
					DataPrefetch.prefetchQueue.setRoute(route);
				} 
			}
		}
	}

	/**
	 * Returns the internal list itself, not a copy, and takes no lock.
	 */
	public final List<ListenerEntry> getListeners() {
		return listeners;
	}

	/**
	 * Skips the queue and matching: the location is converted through LocationInt, keeps its
	 * original extras, and is delivered on the caller's thread.
	 */
	public final void notifyLocation(Location location) {
		Location rawLocation = null;
		LocationInt l = new LocationInt(location);
		Bundle extras = location.getExtras();
		// Prepare location. 
		// Deliver raw locations.
		
		rawLocation = l.toLocation();
		if(extras!=null)
			rawLocation.setExtras(extras);

		sharedLock.lock();
		try {
			for (ListenerEntry entry : listeners) {
				entry.listener.onLocationChanged(rawLocation);
			}
		} finally {
			sharedLock.unlock();
		}
	}



	/**
	 * The old queue is emptied and replaced, the old thread is flagged and interrupted out of
	 * take(), and a fresh thread starts after all matching state is rebuilt. Listeners and the
	 * route are kept.
	 */
	public final void reset() {
		locationQueue.clear();;
		locationQueue = new ArrayBlockingQueue<Location>(
				1000, true);
		// The old thread waits on the old queue: stop it before starting the new one.
		matchingThread.stopped = true;
		matchingThread.interrupt();
		// Start the matching thread.
		matchingThread = new MatchingThread(this);
		
		cache.current=null;
		RouteLoader.cache.clear();
		matchStrategy = null;
		matchStrategy = new RouteMatcher(RouteMatcher.Mode.gps);
		lastMatch=null;
		lastGpsFix= false;
		candidateFilter.reset(); 
		candidateFilter = new BranchSearch();
		matchingThread.start();
	}
	/**
	 * Forwards status changes to every listener under the shared lock.
	 */
	public final void notifyStatusChanged(String provider, int status,
			Bundle extras) {
		sharedLock.lock();
		try {
			for (ListenerEntry entry : listeners) {
				entry.listener.onStatusChanged(provider, status, extras);
			}
		} finally {
			sharedLock.unlock();
		}
	}

	/**
	 * Pending locations are discarded first, so the sentinel is the next one taken and the loop
	 * stops without matching them.
	 */
	public final void stop() {
		locationQueue.clear();
		try {
			locationQueue.put(sentinelLocation);
		} catch (InterruptedException e) {
			SimpleLog.log("navcore",Log.getStackTraceString(e));
		}
	}

	/**
	 * Forwards provider-disabled events to every listener under the shared lock.
	 */
	public final void notifyProviderDisabled(String provider) {
		sharedLock.lock();
		try {
			for (ListenerEntry entry : listeners) {
				entry.listener.onProviderDisabled(provider);
			}
		} finally {
			sharedLock.unlock();
		}
	}

	/**
	 * Forwards provider-enabled events to every listener under the shared lock.
	 */
	public final void notifyProviderEnabled(String provider) {
		sharedLock.lock();
		try {
			for (ListenerEntry entry : listeners) {
				entry.listener.onProviderEnabled(provider);
			}
		} finally {
			sharedLock.unlock();
		}
	}
}
