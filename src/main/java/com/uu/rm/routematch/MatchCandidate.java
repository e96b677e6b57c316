/*
 * Mutable holder that pairs a raw location with a reliability (-1 until set), match degree,
 * timestamp and distance.
 */
package com.uu.rm.routematch;

import com.uu.common.beans.LocationInt;

public class MatchCandidate {
  
	public boolean onRoad;
	
	public LocationInt location;//此关联原始位置
	public byte reliability=(byte)-1;//可信度 
	public byte matchDegree;
	public long timestamp;
	public float distance;
	
	
}
