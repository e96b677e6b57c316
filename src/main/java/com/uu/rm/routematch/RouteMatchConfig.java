/*
 * Static tuning values for road matching: search ranges, scoring weights, accuracy and distance
 * gates, threshold bytes, list sizes and intervals. All of them are public and mutable.
 */
package com.uu.rm.routematch;

public class RouteMatchConfig {
	//查询范围
	public static int DEF_SEARCH_RANGE = 20;
	public static int DEF_SEARCH_RANGE_MAX = 180;
	public static int DEF_SEARCH_RANGE_MIN = 30;	
	public static double DEF_DISTANCE_THRESHOLD = 100;
	public static double DEF_ROAD_CHOOSING_ALOGRITHM_W1 = 0.6;	
	public static double DEF_ROAD_CHOOSING_ALOGRITHM_W2 = 0.3;
	public static double DEF_ROAD_CHOOSING_ALOGRITHM_W3 = 0.1;		
	public static int DEF_MAX_NUM = 100;
	/**
	 * matchLocation accepts only fixes with accuracy strictly below this value.
	 */
	public static int DEF_GPS_ACCURACY = 100;
	/**
	 * Paired with DEF_DEFAULT_BEARING (75) as the non-navigating match threshold.
	 */
	public static byte DEF_SPEED = 23;
	public static byte DEF_BEARING = 55;
	public static byte DEF_DEFAULT_BEARING = 75;
	public static byte DEF_DEFAULT_SPEED = 55;
	public static byte DEF_TRACK_MAX_DIS = 10;//轨迹长度
	/**
	 * Compared with the time since the last match divided by 1000.
	 */
	public static int DEF_ROUTE_MAX_DIS = 300;
	/**
	 * A jump above this distance from the last match can open a new matching session.
	 */
	public static int DEF_ALL_MAX_DIS = 500;
	public static double DEF_OVER_ROAD_MAX_DIS = 0.6;
	public static byte DEF_DUPLICATE = 5;
	public static short DEF_GRAB_SHORT_RANGE = 100;
	public static short DEF_GRAB_LONG_RANGE = 300;
	public static short DEF_PER_GRAB_DISTANCE = 10;
	public static double DEF_DIS_CALC_THESHHOLD = 0.6;
	public static double DEF_SWITCH_BACK_DIST_CALC = 1.2;
	public static double DEF_ANGEL_CALC_THESHHOLD = 45;
	public static byte DEF_NAVI_RELIABILITY = 20;
	public static byte DEF_LINK_COUNT_MIN = 2;
	public static byte DEF_LINK_COUNT_MAX = 6;
	public static byte DEF_SCORE_RANGE = 50;
	public static byte DEF_SCORE_RANGE_MIN = -45;
	public static byte DEF_SCORE_RANGE_MAX = 45;
	public static float DEF_SCORE_RANGE_TWICE = 4;	
	public static long DEF_DEADLOCK_CHECK_INTERVAL = 60000; 	
	public static int DEF_NAVI_TRACELIST_MAX = 6000;
	public static int DEF_LAST_TRACELIST_MAX = 2000;
	public static int DEF_MATCH_TRACELIST_MAX = 6000;
	public static int DEF_CHECK_RUNNABLE_INTERVAL = 1000;
}
