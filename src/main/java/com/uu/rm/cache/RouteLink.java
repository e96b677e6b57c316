/*
 * Holds a road link inside a map block: polyline points in block-local coordinates, an angle and a
 * length for each segment, packed attribute bits, and the nodes at each end. The getters decode
 * fixed bit ranges of flags and levelBits, and synthetic links, the connectors built by
 * buildConnector, return fixed values instead. getLinkedSegments walks to the neighbouring links
 * at one end, and equals and hashCode compare links by key.
 */
package com.uu.rm.cache;

import android.graphics.Point;
import android.graphics.PointF;

import com.uu.common.geometry.GEOHelper;

import java.util.ArrayList;
import java.util.List;

public class RouteLink {
	/**
	 * Links at the chosen node are filtered by decoded type: type 4 is skipped, type 1 is always
	 * kept, type 3 only when it starts at this node, and type 2 is never kept.
	 */
	public final List<RouteLink> getLinkedSegments(boolean isForward) {
		List<RouteLink> segments = new ArrayList<RouteLink>();
		
		//如果是合成link, 只有一条
		if (synthetic) {
			segments.add(partner);
		} 
		else 
		{
			PathSegments node = isForward ? endNode : startNode;
			List<RouteLink> links = node.getSegments();
			
			for (int i = 0; i < links.size(); ++i) {
				RouteLink link = links.get(i);
				if (link.getType() == 4) {
					continue;
				}
				
				if (link.getType() == 1) {
					segments.add(link);
				}
				if (link.getType() == 3 
						&& link.startNode.equals(node)) {
					segments.add(link);
				}
			}
		}
		
		return segments;
	}
	
	public final boolean isOneWay() {
		// Bit 23 marks a one-way link; getLaneType reads the same bit as backward.
		return GEOHelper.extractBits(flags, 23, 23) == 1;
	}
	
	public final int getRoadClass() {
		return synthetic ? 4 : GEOHelper.extractBits(flags, 25, 29);
	}

	public final byte getLaneType() {
		byte forward = 0;
		byte backward = 0;
		byte bothways = 0;
		byte laneType = 0;
		
		if (!synthetic) {
			forward = (byte) GEOHelper.extractBits(this.flags, 24, 24);
			backward = (byte) GEOHelper.extractBits(this.flags, 23, 23);
			bothways = (byte) GEOHelper.extractBits(this.flags, 22, 22); 
			
			// Bits are tested in the order 24, 23, 22, so the first one set wins: flags with bits
			// 24 and 22 set give 3. With none set, or for a synthetic link, the result is 0.
			if (forward == 1) {
				laneType = 3;
			}
			else if (backward == 1) {
				laneType = 2;
			}
			else if (bothways == 1) {
				laneType = 1;
			}
		}
		return laneType;
	}
	
	public final int getLevel() {
		return synthetic ? 6 : GEOHelper.extractBits(this.levelBits, 4, 7);
	}
	
	public final byte getType() {
		// The two top bits map as 0 to 1, 1 to 3, 2 to 2 and 3 to 4.
		byte atype = (byte) GEOHelper.extractBits(this.flags, 30, 31);
		return (byte) (atype == 0 ? 1
				: (atype == 1 ? 3 
						: (atype == 2 ? 2 
								: (atype == 3 ? 4 : atype))));
	}

	public final RouteLink buildConnector(boolean reverse, RouteLink target) {
		//only construct connectors for official links
		RouteLink connector = synthetic ? null : new RouteLink();
		
		if (connector != null) {
			PathSegments thisNode, otherNode;
			PointF thisPoint = new PointF(), otherPoint = new PointF();
			boolean pickStart;

			// reverse picks this link's end point and end node, otherwise its start. The target is
			// joined at its start when the chosen node equals the target's start node, else at its
			// end.
			if (reverse) {
				thisNode = endNode;
				thisPoint.x = xs[xs.length - 1];
				thisPoint.y = ys[ys.length - 1];
				pickStart = endNode.equals(target.startNode);
			}
			else {
				thisNode = startNode;
				thisPoint.x = xs[0];
				thisPoint.y = ys[0];
				pickStart = startNode.equals(target.startNode);
			}
			if (pickStart) {
				otherNode = target.startNode;
				otherPoint.x = target.xs[0];
				otherPoint.y = target.ys[0];
			}
			else {
				otherNode = target.endNode;
				otherPoint.x = target.xs[target.xs.length - 1];
				otherPoint.y = target.ys[target.ys.length - 1];
			}
			
			// When the links are in different blocks, this point goes through the shared
			// coordinate space into the target block's local coordinates, so both ends use one
			// frame.
			if (!tile.equals(target.tile)) {
				Point thisPointExt = tile.toPoint(thisPoint.x, thisPoint.y);
				PointF thisPointExtF = target.tile.toPointF(thisPointExt.x, 
						thisPointExt.y);
				thisPoint.x = thisPointExtF.x;
				thisPoint.y = thisPointExtF.y;
			}

			// Ends closer than one unit on both axes need no connector, and null is returned.
			if (Math.abs(thisPoint.x - otherPoint.x) < 1.0F && 
					Math.abs(thisPoint.y - otherPoint.y) < 1.0F) {
				connector = null;
			}
			else {
				connector.synthetic = true;
				connector.tile = target.tile;
				connector.key = target.key;
				
				//gather segment information
				connector.xs = new float[2];
				connector.xs[0] = thisPoint.x;
				connector.xs[1] = otherPoint.x;
				connector.ys = new float[2];
				connector.ys[0] = thisPoint.y;
				connector.ys[1] = otherPoint.y;
				
				//calculate segment geometry
				connector.angles = new short[1];
				connector.lengths = new short[1];
				double dx = connector.xs[1] - connector.xs[0];
				double dy = connector.ys[1] - connector.ys[0];
				// Euclidean distance times tileScale, rounded by adding 0.5 and truncating: a
				// 3-by-4 offset gives 5 × tileScale + 0.5 cast to short.
				connector.lengths[0] = 
					(short) (Math.sqrt(dx * dx + dy * dy) * 
							MatchPrefetcher.tileScale + 0.5);
				connector.length = connector.lengths[0];
				// 0 degrees points along +y and 90 along +x: dx=1, dy=0 gives 90; dx=0, dy=-1
				// gives 180; dx=-1, dy=0 gives -90, which is shifted to 270.
				connector.angles[0] = 
					(short)((-Math.atan2(dy, dx) + Math.PI / 2.0) * 
							180.0 / Math.PI); //degree
				if (connector.angles[0] < 0) {
					connector.angles[0] += 360;
				}
				if (connector.angles[0] >= 360) {
					connector.angles[0] -= 360;
				}

				//attach node pointers
				connector.partner = target;
				// reversed records whether the connector ends at the target's start.
				connector.reversed = pickStart;
				connector.startNode = thisNode;
				connector.endNode = otherNode;
			}
		}
		
		return connector;
	}
	
	@Override
	public boolean equals(Object obj) {
		// obj must be a non-null RouteLink. Real links match by key alone, connectors also need
		// equal length and first angle, and a real link never equals a connector.
		RouteLink b = (RouteLink) obj;
		if (!synthetic && !b.synthetic) {
			return key == b.key;
		}
		else if (synthetic && b.synthetic) {
			return key == b.key && length == b.length && angles[0] == b.angles[0];
		}
		else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// (int)(key << 32) is always 0, so the hash is the key's high 32 bits; equal keys still
		// give equal hashes, as equals needs.
		return (int)(key >> 32) + (int)(key << 32);
	}

	public float[] xs;
	public float[] ys;
	/**
	 * One angle and one length per segment between consecutive points.
	 */
	public short[] angles;
	public short[] lengths;
	public int length;
	public byte levelBits;
	public BlockIndex tile;
	public long key;
	/**
	 * buildConnector sets this to the real link that the connector leads to.
	 */
	public RouteLink partner;
	public PathSegments startNode;
	public PathSegments endNode;
	public boolean reversed;
	public int flags;
	public boolean synthetic = false;
}
