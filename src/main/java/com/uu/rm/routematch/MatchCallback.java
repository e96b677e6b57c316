/*
 * Empty callback type; RoadMatcher only checks whether one was given.
 */
package com.uu.rm.routematch;

public interface MatchCallback {
}
