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
	 * Single shared notifier created on first use under the class lock.
	 */
	private static volatile RouteGuideNotifier instance;
	/**
	 * Every read and change of this list happens while holding the list itself as the lock.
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
	public final void addObserver( RouteGuideObserver observer )
	{
		// Duplicates are found with equals(), so an observer registered twice still receives each
		// event once.
		synchronized( observers)
		{
			if( !observers.contains( observer ) )
				observers.add( observer  );
		}
	}
	public final void removeObserver(  RouteGuideObserver observer )
	{
		synchronized( observers)
		{
			observers.remove( observer );
		}
	}
	/**
	 * Callbacks run on the caller's thread while the observer lock is held. Because the lock is
	 * reentrant, an observer that adds or removes observers inside a callback modifies the list
	 * during iteration, which makes the iterator throw ConcurrentModificationException. A slow
	 * callback also blocks every other notify and registration.
	 */
	public final void notifyRouteChanged(SimpleGuideProxy state)
	{
		SimpleGuideProxy.sent(state);
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.c(state);
			}
		}
	}
	public final void notifyRouteRefresh()
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.c();
			}
		}
	}
	public final void notifyStateChanged(boolean running)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.a(running);
			}
		}
	}
	public final void notifyIndexChanged(int index)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.b(index);
			}
		}
	}
	public final void notifyArrived()
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.d();
			}
		}
	}
	public final void notifyFinished()
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.e();
			}
		}
	}
	public final void notifyFlagsChanged(boolean gpsChanged, boolean onRoute)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.a(gpsChanged, onRoute);
			}
		}
	}
	public final void notifyFlagChanged(boolean onRoute)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.b(onRoute);
			}
		}
	}
	public final void notifyRestRoute(RestRouteGuideProxy proxy)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				obs.a(proxy);
			}
		}
	}

	public final void notifyEEyePoint(GeoPoint location)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				// Event-camera events reach only observers that also implement EEyeGuideObserver;
				// all others are skipped.
				if (obs instanceof EEyeGuideObserver) {
					( (EEyeGuideObserver) obs ).a(location );
				}
			}
		}
	}

	public final void notifyEEyeIndex(int eeyeType, int eeyeSpeed)
	{
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if (obs instanceof EEyeGuideObserver) {
					( (EEyeGuideObserver) obs ).a( eeyeType,eeyeSpeed );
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
					( (EEyeGuideObserver) obs ).a( info );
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
					( (EEyeGuideObserver) obs ).a( range );
				}
			}
		}
	}

	public final void notifyExpresswayEnter(SimpleGuideProxy proxy)
	{
		synchronized( observers )
		{
			for (  RouteGuideObserver obs : observers )
			{
				// Expressway events reach only ExpresswayGuideObserver implementations.
				if ((obs instanceof ExpresswayGuideObserver))
					((ExpresswayGuideObserver)obs).a(proxy);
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
					((ExpresswayGuideObserver)obs).a();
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
					((ExpresswayGuideObserver)obs).b(proxy);
			}
		}
	}

	public final void notifyExpresswayEnd() {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof ExpresswayGuideObserver))
					((ExpresswayGuideObserver)obs).b();
			}
		}
	}

	public final void notifyBroaderMap(BroaderMapGuideProxy state) {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				// Map events reach only BroaderGuideObserver implementations.
				if ((obs instanceof BroaderGuideObserver))
					((BroaderGuideObserver)obs).a(state);
			}
		}
	}

	public final void notifyBroaderMapIndex(BroaderMapGuideProxy state, int index) {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof BroaderGuideObserver))
					((BroaderGuideObserver)obs).a(state, index);
			}
		}
	}

	public final void notifyBroaderMapUpdate(BroaderMapGuideProxy state) {
		synchronized( observers )
		{
			for ( RouteGuideObserver obs : observers )
			{
				if ((obs instanceof BroaderGuideObserver))
					((BroaderGuideObserver)obs).b(state);
			}
		}
	}

}
