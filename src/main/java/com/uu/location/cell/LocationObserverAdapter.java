package com.uu.location.cell;

import com.uu.location.LocationObserver;

public abstract class LocationObserverAdapter implements LocationObserver
{
	/**
	 * Final and empty, so subclasses cannot react to LocationModule.stop.
	 */
	@Override
	public final void onStop() {
	}
}
