/*
 * Keeps one shared list of RouteGuideObserver listeners and broadcasts guidance events to them:
 * route changes, arrival, reroute start and result, and calculation results. Each notify method
 * loops over the list under its lock and calls the matching callback directly on the caller's
 * thread, such as RouteGuideManager's worker. EEye, expressway and broader-map events are filtered
 * with instanceof, so only observers implementing the matching sub-interface receive them.
 */
package com.uu.guide.business.route;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.guide.bean.EEyeInfo;
import com.uu.guide.bean.RestRouteGuideProxy;

import java.util.LinkedList;
import java.util.List;

/**
 *路线导航告知
 */

public class RouteGuideNotifier {
	/**
	 * volatile so the double-checked lock in getInstance does not hand another thread a partly
	 * built instance.
	 */
	private static volatile RouteGuideNotifier instance;
	/**
	 * Also serves as the lock; every add, remove and notify holds it, so events are delivered one
	 * at a time.
	 */
	private List<RouteGuideObserver> observers = new LinkedList< RouteGuideObserver >();

	private RouteGuideNotifier()
	{}
	public static RouteGuideNotifier getInstance(){
		if(instance==null){
			synchronized (RouteGuideNotifier.class) {
				if(instance==null){
					instance= new RouteGuideNotifier();
				}
			}
		}
		return instance;
	}
	/**
	 * An observer already present by equals() is ignored, so each observer gets one call per
	 * event.
	 */
	public final void addObserver( RouteGuideObserver observer )
	{
		synchronized( observers)
		{
			if( !observers.contains( observer ) )
				observers.add( observer  );
		}
	}
	/**
	 * Removing an absent observer does nothing.
	 */
	public final void removeObserver(  RouteGuideObserver observer )
	{
		synchronized( observers)
		{
			observers.remove( observer );
		}
	}
	/**
	 * Passes the state to SimpleGuideProxy.sent before any observer sees it.
	 */
	public final void notifyRouteChanged(SimpleGuideProxy state)
	{
		SimpleGuideProxy.sent(state);
		synchronized( observers )
		{
			// The lock is reentrant, so a callback that adds or removes an observer changes the
			// list inside this loop and LinkedList's iterator throws
			// ConcurrentModificationException.
			for ( RouteGuideObserver obs : observers )
			{
				obs.onGuideChanged(state);
			}
		}
	}
	public final void notifyRouteRefresh()
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onGuideRefresh();
			}
		}
	}
	public final void notifyRouteCalculated(boolean success)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onRouteCalculated(success);
			}
		}
	}
	public final void notifyIndexChanged(int index)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onGuideIndexChanged(index);
			}
		}
	}
	public final void notifyArrived()
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onArrived();
			}
		}
	}
	public final void notifyRerouteStarted()
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onRerouteStarted();
			}
		}
	}
	public final void notifyRerouted(boolean success, boolean background)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onRerouted(success, background);
			}
		}
	}
	public final void notifyBackgroundCalculated(boolean success)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onBackgroundCalculated(success);
			}
		}
	}
	public final void notifyRestRoute(RestRouteGuideProxy proxy)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.onRestRouteChanged(proxy);
			}
		}
	}

	/**
	 * EEye events reach only observers that also implement EEyeGuideObserver; plain
	 * RouteGuideObservers are skipped.
	 */
	public final void notifyEEyePoint(GeoPoint location)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if (obs instanceof EEyeGuideObserver) {
					( (EEyeGuideObserver) obs ).onEEyePoint(location );
				}
			}
		}
	}

	public final void notifyEEyeDistance(int eeyeType, int distance)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if (obs instanceof EEyeGuideObserver) {
					( (EEyeGuideObserver) obs ).onEEyeDistance( eeyeType,distance );
				}
			}
		}
	}

	public final void notifyEEyeInfo(EEyeInfo info)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if (obs instanceof EEyeGuideObserver) {
					( (EEyeGuideObserver) obs ).onEEyeInfo( info );
				}
			}
		}
	}

	public final void notifyEEyeRange(int range)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if (obs instanceof EEyeGuideObserver) {
					( (EEyeGuideObserver) obs ).onEEyeRangeEnded( range );
				}
			}
		}
	}

	/**
	 * Expressway events go only to ExpresswayGuideObserver implementations.
	 */
	public final void notifyExpresswayEnter(SimpleGuideProxy proxy)
	{
		synchronized( observers )
		{
			for (  RouteGuideObserver obs : observers )
			{
				if ((obs instanceof ExpresswayGuideObserver))
					((ExpresswayGuideObserver)obs).onExpresswayEntranceAhead(proxy);
			}
		}
	}

	public final void notifyExpresswayStart()
	{
		synchronized( observers )
		{
			for (  RouteGuideObserver obs : observers )
			{
				if ((obs instanceof ExpresswayGuideObserver))
					((ExpresswayGuideObserver)obs).onExpresswayEntered();
			}
		}
	}

	public final void notifyExpresswayChanged(SimpleGuideProxy proxy)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof ExpresswayGuideObserver))
					((ExpresswayGuideObserver)obs).onExpresswayExitAhead(proxy);
			}
		}
	}

	public final void notifyExpresswayEnd() {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof ExpresswayGuideObserver))
					((ExpresswayGuideObserver)obs).onExpresswayLeft();
			}
		}
	}

	/**
	 * Broader-map events go only to BroaderGuideObserver implementations; the three notify methods
	 * call the started, progress and ended callbacks in turn.
	 */
	public final void notifyBroaderMap(BroaderMapGuideProxy state) {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof BroaderGuideObserver))
					((BroaderGuideObserver)obs).onBroaderMapStarted(state);
			}
		}
	}

	public final void notifyBroaderMapIndex(BroaderMapGuideProxy state, int index) {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof BroaderGuideObserver))
					((BroaderGuideObserver)obs).onBroaderMapProgress(state, index);
			}
		}
	}

	public final void notifyBroaderMapUpdate(BroaderMapGuideProxy state) {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof BroaderGuideObserver))
					((BroaderGuideObserver)obs).onBroaderMapEnded(state);
			}
		}
	}

}
