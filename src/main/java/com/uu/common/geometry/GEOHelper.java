/*
 * Static helpers for two kinds of coordinates: integer geographic units for distance, bearing and
 * rectangles, and float planar points for bounding and union rectangles, closest point on a
 * segment and azimuth. The static initializer fills COS_TABLE, which getDefaultCos and
 * getCosLatitude read. destinationPoint combines bearing, the table value, the unit size and
 * closestPointOnSegment to step along a segment. The same initializer loads the native library
 * that backs decrypt.
 */
package com.uu.common.geometry;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry helpers. Geographic coordinates are integers in units of 1/2560 arc second.
 */
public class GEOHelper {
	
	// 30 * cos(degree) for every whole degree from 0 to 90
	public static final double[] COS_TABLE = new double[91];
	
	static {
		// A failed native load is only printed, so the class still initializes and only the native
		// decrypt is affected.
		try {
			System.loadLibrary("sdk_decrypt");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		// The index is whole degrees; for example COS_TABLE[60] = 30 * 0.5 = 15, and COS_TABLE[0]
		// = 30, the same value getUnitSize returns.
		for (int i = 0; i <= 90; i ++) {                   
	    	  COS_TABLE[i] =  30 * Math.cos( i * Math.PI / 180.0 );   
		}               
	}
	
	public enum Direction {
	     IN, LEFT, RIGHT, TOP, BUTTOM
	}
	
	/**
	 * Always reads the entry for 38 degrees, 30 * cos(38°) ≈ 23.64; the clamping never changes
	 * that index.
	 */
	public static double getDefaultCos() {
		int iLatitude =  Math.round(38);
		if ( iLatitude < 0 )   
		    iLatitude = 0;   
		
	    if(iLatitude >= COS_TABLE.length)
	    {
	    	iLatitude = COS_TABLE.length - 1;
	    }
	     
        return COS_TABLE[iLatitude];   
	}
	
	public static double getCosLatitude(int y) {
		// Integer division truncates toward zero to whole degrees before rounding. For example, y
		// = 367,718,400 (39.9°) gives 143,640 and then 39, so the result is COS_TABLE[39] ≈ 23.31.
		// abs folds southern latitudes onto the same entries, and anything past 90° clamps to 90.
		int iLatitude =  Math.abs( Math.round ( (y / 2560/3600) ) );   
		if ( iLatitude < 0 )   
		    iLatitude = 0;   
		
	    if(iLatitude >= COS_TABLE.length)
	    {
	    	iLatitude = COS_TABLE.length - 1;
	    }
	     
        return COS_TABLE[iLatitude];           
	}
	
	public static double getUnitSize() {
		return 30;
	}
	
	/**
	 * With an empty list the sentinels survive, and the result is the inverted rectangle (100000,
	 * 100000, -100000, -100000); points are expected to lie within ±100000.
	 */
	public static RectF boundingRect(List<PointF> points) {
		float minX = 100000;
		float maxX = -100000;
		float minY = 100000;
		float maxY = -100000;
		for (PointF point : points) {
			if (point.x < minX) {
				minX = point.x;
			}
			if(point.x > maxX) {
				maxX = point.x;
			}
			if (point.y < minY) {
				minY = point.y;
			}
			if(point.y > maxY ) {
				maxY = point.y;
			}
		}
		return new RectF(minX,minY,maxX ,maxY);
	}
	
	/**
	 * Same scan as boundingRect, applied to the left, top, right and bottom edges, with the same
	 * result for an empty list.
	 */
	public static RectF unionRect(List<RectF> rects) {
		float minX = 100000;
		float maxX = -100000;
		float minY = 100000;
		float maxY = -100000;
		for (RectF rect : rects) {
			if (rect.left < minX) {
				minX = rect.left;
			}
			if (rect.right > maxX) {
				maxX = rect.right;
			}
			if (rect.top < minY) {
				minY = rect.top;
			}
			if (rect.bottom > maxY) {
				maxY = rect.bottom;
			}
		}
		return new RectF(minX, minY, maxX, maxY);
	}

	
	
	/**
	 * Maps Unicode full-width forms. The ideographic space U+3000 becomes a plain space, and
	 * U+FF01 to U+FF5E shift down by 0xFEE0 to ASCII 33 to 126, so 'Ａ' (65313) becomes 'A' (65).
	 * Other characters pass through unchanged.
	 */
	public static String toHalfWidth(String src) {
		char[] cArr = src.toCharArray();
		for (int i = 0; i < cArr.length; i ++) {
			if (cArr[i] == 12288) {
				cArr[i] = (char) 32;
				continue;
			}
			if (cArr[i] > 65280 && cArr[i] < 65375) {
				cArr[i] = (char) (cArr[i] - 65248);
			}
		}
		return new String(cArr);
	}
	
	private static float radToDeg(float rad) {
		return (float) (rad / Math.PI * 180);
	}
	
	// Great-circle distance in meters (haversine formula).
	public static double distance(int startLon,int startLat,int endLon,int endLat) {
		// Each input is divided by 3600 and 2560 into degrees, then converted to radians; R is the
		// equatorial radius in meters. Example: latitude 0 to 9,216,000 on one meridian is one
		// degree, giving about 6378137 × 0.017453 ≈ 111,319 m.
		double R = 6378137;
		double lon1 = toRadians(((double)startLon/(double)3600/(double)2560));
        double lat1 = toRadians(((double)startLat/(double)3600/(double)2560));
        double lon2 = toRadians(((double)endLon/ (double)3600/(double)2560));
        double lat2 = toRadians(((double)endLat/ (double)3600/(double)2560));
            
        double dLat = lat1 - lat2;
        double dLon = lon1 - lon2;
        
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin(dLon / 2), 2);
        
        double c = 2 * Math.asin(Math.sqrt(a));
        
        double d = R * c;
        
        return d;
	}
	
	/**
	 * x is read as longitude and y as latitude.
	 */
	public static double distance(Point ptA,Point ptB) {
		return distance(ptA.x,ptA.y,ptB.x,ptB.y);
	}
    
	public static double distance(GeoPoint ptA,GeoPoint ptB) {
		return distance(ptA.longitude,ptA.latitude,ptB.longitude,ptB.latitude);
	}

    
    /**
     * Each segment's bearing is truncated to whole degrees, then B minus A is wrapped into [-180,
     * 180]. Example: A at 350° and B at 10° gives 10 - 350 = -340, wrapped to 20.
     */
    public static int angleBetween(GeoPoint ptA,GeoPoint ptA1,GeoPoint ptB,GeoPoint ptB1){
    	float fBearingA = bearing(ptA.longitude,ptA.latitude,ptA1.longitude,ptA1.latitude);
    	float fBearingB = bearing(ptB.longitude,ptB.latitude,ptB1.longitude,ptB1.latitude);
    	int nBearingA = (int)radToDeg(fBearingA);
    	int nBearingB = (int)radToDeg(fBearingB);
    	return GEOHelper.normalizeLongitudeDiff(nBearingA, nBearingB);
    }
    
    /**
     * Wraps only once, so the two inputs must lie within 540 of each other; a difference of
     * exactly ±180 is returned as is.
     */
    public static int normalizeLongitudeDiff (int lon0, int lon1) {
		int diff = lon1 - lon0;
		if (diff > 180) {
			diff -= 360;
		} else if (diff < -180) {
			diff += 360;
		}
		return diff;
	}
    
    
    // Bearing from start to end in radians, in [0, 2*PI).
    public static float bearing(int startLon,int startLat,int endLon,int endLat) {
    	float bearing = 0;
    	// m runs linearly from 6378137 at the equator to 6356725 at 90°. y and x are the north and
    	// east offsets, scaled by m and, for x, also by cos(latitude); only their ratio matters to
    	// atan2.
    	double m = 6356725 + 21412*(90 - (double)startLat/(double)3600/(double)2560) / 90;
    	float y = (float) ( m * ((double)endLat/3600/2560-(double)startLat/3600/2560) );
    	float x = (float) ( m * Math.cos(Math.PI*((double)startLat/3600/2560)/(double)180) * ((double)endLon/3600/2560-(double)startLon/3600/2560));
    	// atan2 is measured counterclockwise from east, so π/2 minus it is measured clockwise from
    	// north. Due north gives 0, due east π/2, and due west π/2 - π = -π/2, wrapped to 3π/2.
    	// Identical points give atan2(0, 0) = 0, hence π/2.
    	bearing =  (float) ( Math.PI / 2.0 - Math.atan2(y, x) );
    	if (bearing >= Math.PI * 2) {
    		bearing =(float) (bearing - Math.PI * 2);
    	} else if (bearing < 0) {
    		bearing =(float) (bearing + Math.PI * 2);
    	}
    	return bearing;
    }
    
	public static double toRadians(double degrees) {
		return Math.PI*degrees/180.0;
	}

	
	// Foot of the perpendicular from c onto segment ab, clamped to the segment;
	// the flag is false when it had to be clamped or ab is a single point.
	public static TwoTuple<PointF,Boolean> closestPointOnSegment(PointF a,PointF b,PointF c) {
		PointF ptD = new PointF();
		boolean bPtInSegment = true;
		if (a.x == b.x && a.y == b.y) {
			bPtInSegment = false;
			ptD.x = a.x; ptD.y = a.y;
		} else {
			// Vertical and horizontal segments are projected directly, which keeps a zero or
			// infinite slope out of the general case.
			if (a.x == b.x) {
				ptD.x = a.x ;
				ptD.y = c.y;
			} else if (a.y == b.y) {
				ptD.x = c.x;
				ptD.y = a.y;
			} else {
				// Intersects line AB (slope k) with the perpendicular through c (slope -1/k).
				// Example: a(0,0), b(4,4), c(4,0) give k = 1, bAB = 0, bCD = 4 and x = 4 / 2 = 2,
				// so the foot is (2,2), inside the segment.
				double k = (b.y - a.y )/(double)(b.x - a.x);
				double kCD = -1/k;
				double bAB = a.y - k*a.x;
				double bCD = c.y - kCD*c.x;
				double x = (bCD-bAB)/(k-kCD);
				ptD.x = (float) x;
				ptD.y = (float) (k*x + bAB);
			}
		   
			// Clamps on each axis in turn: a foot past either endpoint moves to that endpoint and
			// clears the flag.
			if (a.x < b.x) {
				if (ptD.x > b.x) {
					bPtInSegment = false; ptD.x = b.x; ptD.y = b.y;
				}
				if (ptD.x < a.x) {
					bPtInSegment = false; ptD.x = a.x; ptD.y = a.y;
				}
			}
			if (a.x > b.x) {
				if (ptD.x < b.x) {
					bPtInSegment = false; ptD.x = b.x; ptD.y = b.y;
				}
				if (ptD.x > a.x) {
					bPtInSegment = false; ptD.x = a.x; ptD.y = a.y;
				} 
			}
			if (a.y < b.y) {
				if (ptD.y > b.y) {
					bPtInSegment = false; ptD.x = b.x; ptD.y = b.y;
				}
				if (ptD.y < a.y) {
					bPtInSegment = false; ptD.x = a.x; ptD.y = a.y;
				}
			}
			if (a.y > b.y) {
				if (ptD.y < b.y) {
					bPtInSegment = false; ptD.x = b.x; ptD.y = b.y;
				}
				if (ptD.y > a.y) {
					bPtInSegment = false; ptD.x = a.x; ptD.y = a.y;
				} 
			}
		}  
		return Tuple.of(ptD, bPtInSegment);
		
	}
	
	/**
	 * Plain Euclidean distance in whatever units the points carry, at float precision, unlike the
	 * meter results of the integer overloads.
	 */
	public static double distance(PointF a, PointF b) {
		float dist = FloatMath.sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y));
		return dist;
	}
	
	// Bits begin..end of num, shifted down to bit 0.
	public static int extractBits(int num,int begin, int end) {

		// Shifting left drops the bits above end, then an unsigned shift right drops the bits
		// below begin. Example: num 176 (1011 0000) with begin 4 and end 7 shifts left by 24, then
		// right by 28, giving 1011 = 11. Requires 0 ≤ begin ≤ end ≤ 31.
		int sliceLeft = num << (31 - end);
		int sliceRight = sliceLeft >>> (31 - end + begin);

		return sliceRight;

	}
    
    
	public static short bearing(Point ptA,Point ptB) {

		
		
		// pt0 has A's longitude and B's latitude, so A to pt0 is the north-south leg of a right
		// triangle whose hypotenuse is AB.
		Point pt0 = new Point(ptA.x,ptB.y);
		
	      // acos of the leg over the hypotenuse is the angle from the meridian, rounded to the
	      // nearest whole degree by adding 0.5 before truncating.
	      short degre = (short) ((short)(Math.acos(distance(ptA,pt0)/distance(ptA,ptB))/Math.PI*180+0.5));
		
	     int dx = ptB.x-ptA.x;
         int dy = ptB.y-ptA.y;
         
 		// The quadrant adjustment yields degrees clockwise from north; dx > 0 with dy > 0 keeps
 		// the raw angle. Example: A(0,0) and B(100,0) give a leg of 0, acos(0) = 90, and the first
 		// branch gives 180 - 90 = 90.
 		if(dx>=0 && dy<=0) {
 			degre = (short) (180-degre);
 		} else if(dx<=0 && dy<=0) {
 			degre = (short) (180+degre); 			
 		} else if(dx<=0 && dy>=0) {
 			degre = (short) (360-degre); 			
 		}
 		
        return degre;  
	}
   
	// Orders the corners; equal coordinates are widened by 7200 units on each side.
	public static GeoRect normalizedRect(int startLon,int startLat,int endLon,int endLat) {
		
		
		if(startLon >= endLon){
			if(startLon > endLon) {
				int tmp = endLon;
				endLon = startLon;
				startLon = tmp;
			} else {
				int tmp = startLon;
				startLon = startLon - 2 * 3600;
				endLon = tmp + 2 * 3600;
			}
		}
		
		if(startLat >= endLat){
			if(startLat > endLat) {
				int tmp = endLat;
				endLat = startLat;
				startLat = tmp;
			} else {
				int tmp = startLat;
				startLat = tmp - 2 * 3600;
				endLat = tmp + 2 * 3600;
			}
		}
		
		// Example: (10, 5, 10, 8) turns the equal longitudes into -7190 and 7210 and keeps
		// latitudes 5 and 8, giving GeoRect(-7190, 8, 7210, 5), that is minimum longitude, maximum
		// latitude, maximum longitude, minimum latitude.
		GeoRect rcRect = new GeoRect(startLon,endLat,endLon,startLat);
		return rcRect;
	}
	

	// Point at the given distance from a towards b, snapped onto segment ab.
	public static GeoPoint destinationPoint(GeoPoint a,GeoPoint b,int dist) {
		// The bearing is clockwise from north, so sin gives the east component and cos the north
		// component of dist; both are truncated to int.
		float bearing = bearing(a.longitude, a.latitude,b.longitude,b.latitude);
		
		int destPtX = (int) (dist * FloatMath.sin(bearing));
		int destPtY = (int) (dist * FloatMath.cos(bearing));
		// The longitude offset divides by the fixed 38° table value rather than the cosine at a's
		// latitude, and the latitude offset divides by 30. Example: dist 300 due north adds 300 /
		// 30 × 2560 = 25,600 units to the latitude.
		int lon = (int) ((long)destPtX/getDefaultCos() * 2560) + a.longitude;
		int lat = (int) ((long)destPtY / getUnitSize() * 2560) + a.latitude;
		GeoPoint destPt = new GeoPoint(lat,lon);
		// Snapping onto ab in raw units (x longitude, y latitude) means a dist longer than ab
		// returns b.
		TwoTuple<PointF, Boolean> tuple = closestPointOnSegment(new PointF(a.longitude, a.latitude),
				new PointF(b.longitude, b.latitude), new PointF(destPt.longitude, destPt.latitude));
		return new GeoPoint((int) ((PointF) tuple.first).y, (int) ((PointF) tuple.first).x);
	}


    /**
     * Scans count entries from begin, then widens the box by one unit on every side. With count 0
     * the sentinels remain, giving MAX_VALUE - 1 and MIN_VALUE + 1, an inverted rectangle.
     */
    public static GeoRect boundsOf(int[] pointLons,int[] pointLats,int begin,int count) {
    	GeoPoint ptFrom = new GeoPoint(Integer.MAX_VALUE,Integer.MAX_VALUE);
    	GeoPoint ptTo = new GeoPoint(Integer.MIN_VALUE,Integer.MIN_VALUE);

        for (int i = begin; i < begin + count; i++) {
            if (pointLons[i] < ptFrom.longitude )ptFrom.longitude = pointLons[i] ;
            if (pointLons[i] > ptTo.longitude )ptTo.longitude = pointLons[i] ;
            if (pointLats[i] < ptFrom.latitude )ptFrom.latitude = pointLats[i] ;
            if (pointLats[i] > ptTo.latitude )ptTo.latitude = pointLats[i] ;
        }
        ptFrom.longitude--;ptFrom.latitude--; ptTo.longitude++;ptTo.latitude++;
        
        GeoRect rcRect = new GeoRect(ptFrom,ptTo);
        return rcRect;
    }

    /**
     * Same as the array form, over the first end points of the list.
     */
    public static GeoRect boundsOf(ArrayList<GeoPoint> points,int end) {
    	GeoPoint ptFrom = new GeoPoint(Integer.MAX_VALUE,Integer.MAX_VALUE);
    	GeoPoint ptTo = new GeoPoint(Integer.MIN_VALUE,Integer.MIN_VALUE);
    	int i = 0;
        for (i = 0; i < end; i++) {
            if (points.get(i).longitude < ptFrom.longitude )ptFrom.longitude = points.get(i).longitude ;
            if (points.get(i).longitude > ptTo.longitude )ptTo.longitude = points.get(i).longitude ;
            if (points.get(i).latitude < ptFrom.latitude )ptFrom.latitude = points.get(i).latitude ;
            if (points.get(i).latitude > ptTo.latitude )ptTo.latitude = points.get(i).latitude ;
        }
        ptFrom.longitude--;ptFrom.latitude--; ptTo.longitude++;ptTo.latitude++;
        
        GeoRect rcRect = new GeoRect(ptFrom,ptTo);
        return rcRect;
    }
	/**
	 * Returns degrees clockwise from the negative y direction. A point straight toward negative y
	 * gives 360 and identical points give 0. Examples: (0,0) to (1,-1) gives 45, and (0,0) to
	 * (1,1) gives 90 + 45 = 135.
	 */
	public static float azimuth(float x1,float y1,float x2,float y2) {
		float angle = 0;
		float x = x2 - x1;
		float y = y2 - y1;
		if (x == 0) {
			if (y != 0) {
				if (y > 0) {
					angle = 180;
				} else if(y < 0) {
					angle = 360;
				}
			}
		} else if(y == 0) {
			if (x > 0) {
				angle = 90;
			} else if(x < 0) {
				angle = 270;
			}
		} else {             
			if (x > 0) {               
				if (y > 0) {   
					angle = (float)(90 + Math.atan(Math.abs(y / x)) * (180 / Math.PI));
				} else if (y < 0) {                  
					angle = (float)(Math.atan(Math.abs(x / y)) * (180 / Math.PI));
				} 
			} else if(x < 0) {    
				if (y > 0) {
					angle = (float)(180 + Math.atan(Math.abs(x / y)) * (180 / Math.PI));
				} else if(y < 0) {
					angle = (float)(270 + Math.atan(Math.abs(y / x)) * (180 / Math.PI));
				}
			}
		}
		return angle;
	}
	
	
	
	/**
	 * Implemented by the native library loaded in the static initializer; if that load failed,
	 * calling this throws UnsatisfiedLinkError.
	 */
	public static native int[] decrypt(int p, int p2);
}
