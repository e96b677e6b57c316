/*
 * Holds a matched position on the road network and moves it forward: the segment, the shape-point
 * index, the offset inside that shape segment, an interpolated point and a heading. snapToRoad
 * chooses the link that follows currentPos's segment. A single outgoing link is taken directly;
 * otherwise the links are ranked by bearing difference, optionally filtered through an RgMatcher.
 * A connector built by buildConnector replaces the chosen link whenever it has length. The
 * position then either advances into the new segment or is placed at its far end.
 */
package com.uu.rm.matching;

import android.location.Location;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.log.SimpleLog;
import com.uu.rm.cache.RouteLink;
import com.uu.rm.rg.RgMatcher;
import com.uu.rm.branch.RouteSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoadMatcher {

    /**
     * Sorts candidates by ascending bearing difference; Collections.sort is stable, so ties keep
     * their collection order.
     */
    public static Comparator<Candidate> candidateOrder = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            Candidate c1 = (Candidate) o1;
            Candidate c2 = (Candidate) o2;
            return c1.distance > c2.distance ? 1 : (c1.distance < c2.distance ? -1 : 0);
        }
    };

    public float interpolatedX = -1;

    public float interpolatedY = -1;

    /**
     * Distance already covered inside the shape segment at segmentIndex, measured from the point
     * where that segment is entered.
     */
    public short offset;

    public short heading;

    public Location location;

    public short segmentIndex;

    public RouteSegment segment;

    private void collectCandidates(RoadMatcher currentPos, RouteLink link, boolean segmentOrder, List<RouteLink> nextLinks, List<Candidate> candidates) {
        RouteSegment ss;
        Candidate candidate;

        // Takes the incoming bearing on the shape segment that reaches the junction: index
        // xs.length-2 when travelling forward, and index 1 (angles[0]) when travelling backward.
        short bearing = currentPos.segment.getBearing(
                segmentOrder ? (short) (link.xs.length - 2) : 1);
        for (int i = 0; i < nextLinks.size(); ++i) {
            candidate = new Candidate();

            ss = new RouteSegment();
            RouteLink nextLink = nextLinks.get(i);
            ss.road = nextLink;
            // Defaults to backward orientation, which suits a next link that ends at the junction
            // node; the branches below switch it to forward when the link starts there.
            ss.startIndex = (short) (nextLink.xs.length - 1);
            ss.endIndex = 0;

            boolean valNodePoint = false;
            if (segmentOrder) {
                if (link.endNode.equals(nextLink.startNode)) {
                    ss.endIndex = (short) (nextLink.xs.length - 1);
                    ss.startIndex = (short) 0;
                    valNodePoint = true;
                } else if (link.endNode.equals(nextLink.endNode)) {
                    valNodePoint = false;
                } else {
                    // A link that shares no node with the junction is logged and left out of the
                    // candidates.
                    SimpleLog.log("rmcore", "跨路口时候进入道路末点和脱出道路起点不是一个Node");
                    continue;
                }
            } else {
                if (link.startNode.equals(nextLink.startNode)) {
                    ss.endIndex = (short) (nextLink.xs.length - 1);
                    ss.startIndex = (short) 0;
                    valNodePoint = true;
                } else if (link.startNode.equals(nextLink.endNode)) {
                    valNodePoint = false;
                } else {
                    SimpleLog.log("rmcore", "跨路口时候进入道路末点和脱出道路起点不是一个Node");
                    continue;
                }
            }
            // Compares the incoming bearing with the outgoing bearing at the junction end of the
            // candidate, and stores the absolute normalized difference as the candidate's
            // distance.
            short candBearing = (short)GEOHelper.normalizeLongitudeDiff(bearing, valNodePoint ? ss.getBearing((short)0) : ss.getBearing((short)(nextLink.xs.length - 1)));
            candidate.distance = (short) Math.abs(candBearing);

            candidate.segment = ss;
            candidates.add(candidate);
        }

    }

    /**
     * Moves this position onto the link that follows the segment of currentPos,
     * at most (advance - currentAdvance) along it.
     */
    public final void snapToRoad(RoadMatcher currentPos, int currentAdvance, int advance, RgMatcher MatcherCond) {
        RouteSegment possibleSegment = null;
        final RouteLink currentLink = currentPos.segment.road;
        // True when travelling forward, which makes endNode the junction; otherwise startNode is
        // the junction.
        boolean segmentOrder = currentPos.segment.startIndex < currentPos.segment.endIndex;
        List<RouteLink> nextLinks = currentPos.segment.getLinks();
        // The label lets a match found through MatcherCond skip the ranking fallback further down.
        candidateSearch:
        if (nextLinks.size() == 1) {
            possibleSegment = new RouteSegment();
            RouteLink nextLink = nextLinks.get(0);
            possibleSegment.road = nextLink;

            // With exactly one next link, a connector of nonzero length is used as a two-point
            // segment 0..1; otherwise the link's orientation comes from the node it shares with
            // the current link.
            RouteLink connector = currentLink.buildConnector(segmentOrder, nextLink);
            if (connector == null || connector.length == 0) {
                if (segmentOrder) {
                    if (currentLink.endNode.equals(nextLink.startNode)) {
                        possibleSegment.startIndex = (short) 0;
                        possibleSegment.endIndex = (short) (nextLink.xs.length - 1);
                    } else if (currentLink.endNode.equals(nextLink.endNode)) {
                        possibleSegment.endIndex = (short) 0;
                        possibleSegment.startIndex = (short) (nextLink.xs.length - 1);
                    } else {
                        SimpleLog.log("rmcore", "跨路口时候进入道路末点和脱出道路起点不是一个Node");
                        // With no shared node nothing is snapped, and this position keeps its
                        // previous state.
                        possibleSegment = null;
                    }
                } else {
                    if (currentLink.startNode.equals(nextLink.startNode)) {
                        possibleSegment.startIndex = (short) 0;
                        possibleSegment.endIndex = (short) (nextLink.xs.length - 1);
                    } else if (currentLink.startNode.equals(nextLink.endNode)) {
                        possibleSegment.endIndex = (short) 0;
                        possibleSegment.startIndex = (short) (nextLink.xs.length - 1);
                    } else {
                        SimpleLog.log("rmcore", "跨路口时候进入道路末点和脱出道路起点不是一个Node");
                        possibleSegment = null;
                    }
                }
            } else {
                possibleSegment.road = connector;
                possibleSegment.startIndex = (short) 0;
                possibleSegment.endIndex = (short) 1;
            }
        }
        else
        {
            List<Candidate> candidates = new ArrayList<Candidate>();
            collectCandidates(currentPos, currentLink, segmentOrder, nextLinks, candidates);
            Collections.sort(candidates, candidateOrder);

            if(MatcherCond != null) {

                // The first candidate in bearing order that matchPosition accepts decides the
                // result: above 60 it gives no segment, otherwise it is taken. If no candidate is
                // accepted, the ranking below runs instead.
                for (int i = 0; i < candidates.size(); i++) {
                    if (MatcherCond.matchPosition(candidates.get(i).segment.road,
                          candidates.get(i).segment.startIndex < candidates.get(i).segment.endIndex, false)) {
                        if(candidates.get(i).distance > 60) {
                            possibleSegment = null;
                        } else {
                            possibleSegment = candidates.get(i).segment;
                            RouteLink connector = currentLink.buildConnector(segmentOrder, possibleSegment.road);
                            if (connector != null && connector.length != 0) {
                                possibleSegment.road = connector;
                                possibleSegment.startIndex = (short) 0;
                                possibleSegment.endIndex = (short) 1;
                            }
                        }
                        break candidateSearch;
                    }
                }

            }

            // Zero or one remaining candidate gives no segment here.
            if (candidates.size() <= 1) {
                possibleSegment = null;
            } else {
                Candidate first = candidates.get(0);
                Candidate second = candidates.get(1);
//  若最优候选与当前道路不同级，而次优候选同级且角度差相近，则同级道路优先
                if (first.segment.road.getRoadClass() != currentLink.getRoadClass()
						&& (second.segment.road.getRoadClass() == currentLink.getRoadClass())
                        && (second.distance - first.distance < 20) ) {
                    possibleSegment = second.segment;
                } else if (first.distance < 100) {
                    possibleSegment = first.segment;
                } else {
                    possibleSegment = null;
                }

            }
            // Applies the same connector substitution as the single-link branch.
            if (possibleSegment != null && possibleSegment.road != null) {
                RouteLink connector = currentLink.buildConnector(segmentOrder, possibleSegment.road);
                if (connector != null && connector.length != 0) {
                    possibleSegment.road = connector;
                    possibleSegment.startIndex = (short) 0;
                    possibleSegment.endIndex = (short) 1;
                }
            }
        }
        if (possibleSegment != null) {
            // A temporary start position at the entry end of the new segment with offset 0: index
            // 0 going forward, the last point going backward.
            RoadMatcher dupPos = new RoadMatcher();
            dupPos.segment = possibleSegment;
            dupPos.segmentIndex = (short) 0;
            if (possibleSegment.startIndex > possibleSegment.endIndex) {
                dupPos.segmentIndex = (short) (possibleSegment.road.xs.length - 1);
            }

            // If the road takes up the rest of the distance, the position advances inside it;
            // otherwise it is put at the far end. For example, with currentAdvance 30 and advance
            // 100, a road of 90 gives advance(dupPos, 70), while a road of 50 gives the far end.
            if (possibleSegment.road.length + currentAdvance > advance) {
                advance(dupPos, advance - currentAdvance);
            } else {
                segment = possibleSegment;
                if (possibleSegment.startIndex < possibleSegment.endIndex) {
                    // At the forward far end the position sits on the last point, inside the last
                    // shape segment, with an offset equal to that segment's full length.
                    interpolatedX = possibleSegment.road.xs[(short) (possibleSegment.road.xs.length - 1)];
                    interpolatedY = possibleSegment.road.ys[(short) (possibleSegment.road.xs.length - 1)];
                    heading = possibleSegment.getBearing((short)(possibleSegment.road.xs.length - 2));
                    offset = (short) (possibleSegment.road.lengths[(short) (possibleSegment.road.xs.length - 2)]);
                    segmentIndex = (short) (possibleSegment.road.xs.length - 2);
                } else {
                    // At the backward far end the position sits on point 0 with segmentIndex 1, so
                    // the offset is the full length of shape segment 0.
                    interpolatedX = possibleSegment.road.xs[(short) 0];
                    interpolatedY = possibleSegment.road.ys[(short) 0];
                    heading = possibleSegment.getBearing((short) (1));
                    offset = possibleSegment.road.lengths[(short) 0];
                    segmentIndex = (short) 1;
                }
            }
        }
    }

    /**
     * Places this position dist further than pos along the segment of pos,
     * in its direction of travel.
     *
     * @param pos
     * @param dist
     */
    public final void advance(RoadMatcher pos, int dist) {
        short segLength;
        float factor;
        // Adds up shape-segment lengths from pos until the total minus pos.offset reaches dist,
        // then interpolates inside that shape segment. Example: lengths {10,20}, segmentIndex 0,
        // offset 4, dist 15 stops at i=1 with factor (20-11)/20=0.45 and offset 9. If dist runs
        // past the link's end, neither loop returns and this position is left unchanged.
        if (pos.segment.startIndex < pos.segment.endIndex) {
            segLength = 0;
            for (int i = (int) pos.segmentIndex, l = pos.segment.road.xs.length - 1; i < l; ++i) {
                segLength += pos.segment.road.lengths[i];
                if (segLength - pos.offset >= dist) {
                    if (i == (int) pos.segmentIndex)
                        factor = (float) (pos.offset + dist) / (float) pos.segment.road.lengths[i];
                    else
                        factor = (float) (pos.segment.road.lengths[i] - (segLength - pos.offset - dist)) / (float) pos.segment.road.lengths[i];

                    interpolatedX = pos.segment.road.xs[i] + factor * (pos.segment.road.xs[i+1]-pos.segment.road.xs[i]);
                    interpolatedY = pos.segment.road.ys[i] + factor * (pos.segment.road.ys[i+1]-pos.segment.road.ys[i]);
                    heading = pos.segment.getBearing((short)i);
                    offset = (short) (pos.segment.road.lengths[i] - (segLength - pos.offset - dist));
                    segmentIndex = (short) i;
                    segment = new RouteSegment();
                    // This position and pos then share one RouteSegment, so the endIndex written
                    // next is seen through pos as well.
                    segment = pos.segment;
                    // Extends the segment to the link's last point in the travel direction.
                    segment.endIndex = (short) (pos.segment.road.xs.length - 1);
                    return;
                }
            }
        } else {
            segLength = 0;
            // Shape segment i is walked from point i+1 toward point i, so the result records
            // segmentIndex i+1 and takes its heading from getBearing(i+1), which reads angles[i].
            for (int i = pos.segmentIndex - 1; i >= 0; --i) {
                segLength += pos.segment.road.lengths[i];
                if (segLength - pos.offset >= dist) {
                    if (i == (int) pos.segmentIndex - 1)
                        factor = (float) (pos.offset + dist) / (float) pos.segment.road.lengths[i];
                    else
                        factor = (float) (pos.segment.road.lengths[i] - (segLength - pos.offset - dist)) / (float) pos.segment.road.lengths[i];

                    interpolatedX = pos.segment.road.xs[i + 1] + factor * (pos.segment.road.xs[i]-pos.segment.road.xs[i+1]);
                    interpolatedY = pos.segment.road.ys[i + 1] + factor * (pos.segment.road.ys[i]-pos.segment.road.ys[i+1]);
                    heading = pos.segment.getBearing((short)(i+1));
                    offset = (short) (pos.segment.road.lengths[i] - (segLength - pos.offset - dist));
                    segmentIndex = (short) (i + 1);
                    segment = new RouteSegment();
                    segment = pos.segment;
                    segment.endIndex = (short) 0;
                    return;
                }
            }
        }
    }

    /**
     * Here distance holds a bearing difference rather than a length; candidateOrder and the
     * thresholds 20, 60 and 100 in snapToRoad compare against it.
     */
    class Candidate {
        short distance;

        RouteSegment segment;
    }
}
