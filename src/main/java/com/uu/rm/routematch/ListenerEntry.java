package com.uu.rm.routematch;

import com.uu.location.LocationListenerEx;
import com.uu.rm.matching.LocationMatcher;

/**
 * Entries added by RoadMatcher always get a combiner; removal sets it to null.
 */
public class ListenerEntry extends LocationListenerEx{
	/**
	 * Combiner that handles match candidates.
	 */
	public LocationMatcher combiner;


}
