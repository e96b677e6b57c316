/*
 * Turns a fix and nearby chains of route segments into ranked hypotheses and picks one as the
 * matched position. matchCandidates derives a heading from recent history. For each chain it then
 * projects the fix onto every segment piece (createHypothesis), keeps the chain's best one, blends
 * it with earlier scores (scoreCandidate) and merges duplicates. selectResult sorts by rank, marks
 * weak hypotheses, chooses an index and builds a MatchCandidate; pushHistory appends the fix for
 * later calls. The cache is cleared at the start of each matchCandidates call, while history and
 * navigating persist across calls.
 */
package com.uu.rm.candidate;

import android.graphics.Point;
import android.graphics.PointF;

import com.uu.common.beans.LocationInt;
import com.uu.common.geometry.GEOHelper;
import com.uu.common.util.tuple.ThreeTuple;
import com.uu.common.util.tuple.Tuple;
import com.uu.common.util.tuple.TwoTuple;
import com.uu.rm.cache.MatchPrefetcher;
import com.uu.rm.cache.RouteLink;
import com.uu.rm.branch.RouteSegment;
import com.uu.rm.rg.RgMatcher;
import com.uu.rm.routematch.MatchCandidate;
import com.uu.rm.routematch.RouteMatchConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteMatcher {
    /**
     * rg widens the history window to 15 fixes, uses its own per-piece score formula, skips the
     * filter bonus and adds 10 to every rank.
     */
    public enum Mode
    {
        gps,
        rg
    }

    /**
     * Oldest entry first. pushHistory trims it and selectResult clears it when a fix has no
     * hypotheses.
     */
    public List<Candidate> history = new ArrayList<>();//用于存储前面n个点的候选路段的状态，用于下一点候选评分时的参考
    /**
     * Best hypothesis per segment for the current fix, so a segment shared by several chains is
     * projected only once. Later chains get a copy with rank reset.
     */
    private Map<RouteSegment, Hypothesis> cache = new HashMap();
    public boolean straight;//最佳匹配点的角度差小于45度时为true

    public Mode mode = Mode.gps;//判断当前是gps模式还是导航模式

    /**
     * When set and mode is gps, a chain's best hypothesis that lies on its route gains 10 rank.
     */
    private RgMatcher filter = null;

    /**
     * Enables the continuity preference in selectBestIndex; setNavigating clears history when this
     * goes from true to false.
     */
    public boolean navigating = false;

    public RouteMatcher(Mode mode) {
        this.mode = mode;
    }

    /**
     * Returns at most one hypothesis per segment after merging. historyDegreeSum adds the current
     * flagsRaw to the flagsRaw of up to n-1 most recent history entries, where n is 5, or 15 in
     * rg. E.g. with 8 entries and n=5, indexes 7 down to 4 are added.
     */
    public final List<Hypothesis> matchCandidates(LocationInt li, List<List<RouteSegment>> roads, Candidate previousCandidate, boolean self) {
        List<Hypothesis> hypoes = new ArrayList();
        int historyReferenceSize = 5;
        if (mode == Mode.rg) {//导航模式历史参考增大
            historyReferenceSize = 15;
        }
        short heading = 0;
        int historyDegreeSum = li.flagsRaw;
        if (history.size() > 0) {
            for (int i = history.size() - 1; i >= 0 && i > history.size() - historyReferenceSize; i--) { //累加前n个点的flagsRaw
                historyDegreeSum += history.get(i).location.flagsRaw;
            }
            Point prePoint = new Point();
            Point currentPoint = new Point();
            currentPoint.x = li.longitudeRaw;
            currentPoint.y = li.latitudeRaw;
            // Heading runs from the entry n back (or the oldest if there are fewer) to the current
            // fix. It is turned from radians into degrees and truncated to short.
            if (history.size() - historyReferenceSize < 0) {//如果之前点的数量不足设置的point值，则默认以0为起始index
                prePoint.x = history.get(0).location.longitudeRaw;
                prePoint.y = history.get(0).location.latitudeRaw;
            } else {
                prePoint.x = history.get(history.size() - historyReferenceSize).location.longitudeRaw;
                prePoint.y = history.get(history.size() - historyReferenceSize).location.latitudeRaw;//否则取前n个点的位置作为比较点
            }
            heading = (short) (GEOHelper.bearing(prePoint.x, prePoint.y, currentPoint.x, currentPoint.y) * 180.0F / Math.PI);//计算与该点的夹角,方位角
        }
        // With no previous fix or few chains, every chain is scored. Otherwise only chains whose
        // end node lies in a bearing window around the movement from the previous fix are scored.
        if (previousCandidate == null || roads.size() <= RouteMatchConfig.DEF_SCORE_RANGE) {
            collectAll(hypoes, previousCandidate, roads, li, historyDegreeSum, heading, historyReferenceSize, self);
        } else {
            Point p1 = new Point(previousCandidate.location.longitudeRaw, previousCandidate.location.latitudeRaw);//上一个点
            Point p2 = new Point(li.longitudeRaw, li.latitudeRaw);//当前点
            collectNearby(hypoes, previousCandidate, roads, li, historyDegreeSum, heading, GEOHelper.bearing(p1, p2), p1, historyReferenceSize, self);
        }
        return hypoes;
    }

    /**
     * turnDegree receives the history heading and moveDegree the bearing from the previous fix. A
     * chain is kept only when the bearing difference to its last segment's end node lies within
     * the two configured limits, inclusive.
     */
    private void collectNearby(List<Hypothesis> hypoes, Candidate previousCandidate, List<List<RouteSegment>> tileSegments, LocationInt li, int historyDegreeSum, int turnDegree, int moveDegree, Point p1, int historyReferSize, boolean self) {
        // Clearing keeps hypotheses cached for an earlier fix from being reused for this one.
        cache.clear();
        for (int i = 0; i < tileSegments.size(); i++) {//遍历所有的link
            List<RouteSegment> link = tileSegments.get(i);
            RouteSegment last = link.get(link.size() - 1);//对于每一个link取其最后一个元素，用于获取最后一个node
            new Point();
            int nextDegree = GEOHelper.bearing(p1, last.road.tile.toPoint(last.road.xs[last.endIndex], last.road.ys[last.endIndex]));//计算上一个点到该node的方位角
            int headingDiff = GEOHelper.normalizeLongitudeDiff(moveDegree, nextDegree);//获取移动方向与该方位角之间的差异
            if (headingDiff >= RouteMatchConfig.DEF_SCORE_RANGE_MIN && headingDiff <= RouteMatchConfig.DEF_SCORE_RANGE_MAX)//只有角度差异在设定范围内时才处理
            {
                collectFromChain(hypoes, previousCandidate, link, li, historyDegreeSum, turnDegree, historyReferSize, self);
            }
        }
    }


    /**
     * Same as collectNearby but with no direction check on the chains.
     */
    private void collectAll(List<Hypothesis> hypoes, Candidate previousCandidate, List<List<RouteSegment>> tileSegments, LocationInt li, int degreeSum, int heading, int historyReferSize, boolean self) {
        cache.clear();
        for (int i = 0; i < tileSegments.size(); i++) {
            collectFromChain(hypoes, previousCandidate, tileSegments.get(i), li, degreeSum, heading, historyReferSize, self);
        }
    }


    /**
     * Keeps the highest-scoring piece per segment, then the best segment of the chain. Ties go to
     * the later segment because of <=. It ranks that hypothesis and adds it to hypoes, unless an
     * equal link already there ranks at least as high.
     */
    private void collectFromChain(List<Hypothesis> hypoes, Candidate previousCandidate, List<RouteSegment> segs, LocationInt li, int degreeSum, int heading, int historyReferSize, boolean self) {
        Hypothesis selectBestHypo = null;
        PointF node1 = new PointF();
        PointF node2 = new PointF();//新建两个node点，供下一步的投影使用
        for (int i = 0; i < segs.size(); i++) {//遍历所有的segments路段
            Hypothesis roadMatchAim = null;
            RouteSegment seg = segs.get(i);//当前seg段
            if (cache.get(seg) == null) {
                List<Hypothesis> options = new ArrayList();
                short j;//当前节点在数组中的索引值
                // Pieces run in travel direction: forward when startIndex is smaller, otherwise
                // backward. Each piece gets the index of its first node as pos.
                if (seg.startIndex < seg.endIndex) {//正向遍历节点
                    for (j = seg.startIndex; j < seg.endIndex; j++) {
                        // When the previous match lies on this very segment, the first piece
                        // starts at its projection rather than at the node.
                        if (j == seg.startIndex && seg.routeData != null && seg.routeData.link.equals(seg)) {//如果上一个匹配点位于同一seg
                            node1.x = seg.routeData.projX;//第一个node为上一个匹配点的投影点
                            node1.y = seg.routeData.projY;
                        } else {//否则为segment中对应起始位置的node点
                            node1.x = seg.road.xs[j];
                            node1.y = seg.road.ys[j];
                        }
                        node2.x = seg.road.xs[j + 1];//该seg段的下一个node点
                        node2.y = seg.road.ys[j + 1];
                        options.add(createHypothesis(previousCandidate, li, seg, j, node1, node2));//在当前的seg段中创建一个候选点
                    }
                } else {//反向遍历节点
                    for (j = seg.startIndex; j > seg.endIndex; j--) {
                        if (j == seg.startIndex && seg.routeData != null && seg.routeData.link.equals(seg)) {//如果上一个匹配点位于同一seg
                            node1.x = seg.routeData.projX;
                            node1.y = seg.routeData.projY;
                        } else {
                            node1.x = seg.road.xs[j];
                            node1.y = seg.road.ys[j];
                        }
                        node2.x = seg.road.xs[j - 1];//seg中对应的前一个node点
                        node2.y = seg.road.ys[j - 1];
                        options.add(createHypothesis(previousCandidate, li, seg, j, node1, node2));//在当前seg中创建一个候选点进行比较
                    }
                }
                // Strict < keeps the earliest piece on ties. When startIndex equals endIndex there
                // are no pieces, so null is cached and the segment is recomputed on its next
                // lookup.
                for (int idx = 0; idx < options.size(); idx++) {//选出该seg中评分最高的候选
                    if (idx == 0) {
                        roadMatchAim = options.get(idx);
                    } else if (roadMatchAim.score < options.get(idx).score) {
                        roadMatchAim = options.get(idx);
                    }
                }
                cache.put(seg, roadMatchAim);//放入缓存
            } else {
                // A copy, so this chain's link, rank and later merges leave the hypothesis held by
                // another chain unchanged; length starts at 0 again.
                roadMatchAim = new Hypothesis();
                Hypothesis cached = cache.get(seg);
                roadMatchAim.filtered = cached.filtered;//从缓存中拷贝该路段的评分信息
                roadMatchAim.angle = cached.angle;
                roadMatchAim.distance = cached.distance;
                roadMatchAim.pos = cached.pos;
                roadMatchAim.projX = cached.projX;
                roadMatchAim.projY = cached.projY;
                roadMatchAim.offset = cached.offset;
                roadMatchAim.score = cached.score;
                roadMatchAim.rank = 0;
                roadMatchAim.link = seg;
            }
            if (roadMatchAim != null && (selectBestHypo == null || selectBestHypo.score <= roadMatchAim.score)) {
                selectBestHypo = roadMatchAim;//对不同的seg进行横向比较选择出一个最优的候选
            }
        }
        if (selectBestHypo == null) {
            return;
        }
        boolean flag = false;
        // matchPosition is asked with the segment's travel direction.
        if (!(filter == null || mode == Mode.rg)) {//非导航模式下，若最佳候选位于筛选器指定的路线上则加分
            boolean direction = selectBestHypo.link.startIndex < selectBestHypo.link.endIndex;
            if (filter.matchPosition(selectBestHypo.link.road, direction, true)) {
                flag = true;
            }
        }
        scoreCandidate(selectBestHypo, historyReferSize, degreeSum, heading, flag, self);//对选择出的最优候选进行综合评分
        // For an equal link, whichever ranks higher stays and its link calls mergeRange with the
        // other's; ties keep the existing one. An equal-rank hypothesis on the new link's reverse
        // is dropped in favour of the new one.
        for (int i = 0; i < hypoes.size(); i++) {//遍历已有的候选
            Hypothesis existing = hypoes.get(i);
            if (existing.link.equals(selectBestHypo.link)) {//如果已存在相同路段的候选
                if (existing.rank < selectBestHypo.rank) {//新候选评分更高时合并路段信息并移除旧候选
                    selectBestHypo.link.mergeRange(existing.link);
                    hypoes.remove(existing);
                } else {
                    existing.link.mergeRange(selectBestHypo.link);
                }
                break;
            } else if (existing.rank == selectBestHypo.rank && selectBestHypo.link.reverse != null && selectBestHypo.link.reverse.equals(existing.link)) {//评分相同且为当前路段的reverse时移除
                hypoes.remove(existing);
                break;
            }
        }
        // contains uses Hypothesis.equals, so the add is skipped while a hypothesis with an equal
        // link remains.
        if (!hypoes.contains(selectBestHypo)) {
            hypoes.add(selectBestHypo);//若候选点不存在，在选项表中加入
        }
    }

    /**
     * rank blends the hypothesis's own score with the average score of up to historyReferSize
     * earlier matches reached along routeData. Unless isFreeRide, penalties for distance and
     * bearing mismatch are then taken off. Bonuses follow: +10 for a navigation match and +10 in
     * rg mode. The final byte cast wraps values outside -128..127.
     */
    private void scoreCandidate(Hypothesis currentCandidate, int historyReferSize, int degreeSum, int heading, boolean isNavMatched, boolean isFreeRide) {
        double score = 0.0d;
        int scoreCount = 0;
        Hypothesis scoredValidTemp = currentCandidate.link.routeData;
        double latestScore = 0.0d;
        while (scoredValidTemp != null && scoreCount < historyReferSize) {//累加之前匹配点的评分
            latestScore += scoredValidTemp.score;
            scoredValidTemp = scoredValidTemp.link.routeData;
            scoreCount = (byte) (scoreCount + 1);
        }
        // The divisor is at least 2, so a single earlier score counts half. With w =
        // DEF_OVER_ROAD_MAX_DIS, scores 60 and 80 give 70w and a lone 60 gives 30w; the current
        // score gets weight 1-w.
        latestScore = (latestScore / (scoreCount < 2 ? 2 : scoreCount)) * RouteMatchConfig.DEF_OVER_ROAD_MAX_DIS;//历史评分求平均后再乘以比例参数
        score = currentCandidate.score * (1.0d - RouteMatchConfig.DEF_OVER_ROAD_MAX_DIS) + latestScore;//当前候选的评分加上之前n个点的平均评分
        if (!isFreeRide) {
            int accurateDistance = 0;
            int scoreCount2 = 0;
            Hypothesis scoredTailTemp = currentCandidate;
            scoredValidTemp = currentCandidate;
            // Adds each step's travel length, computing it on first use. scoredTailTemp ends at
            // the oldest hypothesis reached, which is the start of the movement bearing.
            while (scoreCount2 < historyReferSize && scoredValidTemp != null) {//在历史参考点数范围内回溯
                if (scoredValidTemp.length == 0) {
                    scoredValidTemp.computeLength();
                }
                accurateDistance += scoredValidTemp.length;//累加各点之间的行程
                RouteSegment headSegment;
                for (headSegment = scoredValidTemp.link; headSegment.reverse != null; headSegment = headSegment.reverse) {
                    //沿reverse链找到最末的路段
                }
                if (headSegment.routeData != null) {
                    RouteSegment prevSegment = headSegment.routeData.link;
                    RouteSegment cuSegment = scoredValidTemp.link;
                }
                scoredTailTemp = scoredValidTemp;
                scoredValidTemp = scoredValidTemp.link.routeData;//取上一个匹配点
                scoreCount2++;
            }
            Point tailPoint = scoredTailTemp.link.road.tile.toPoint(scoredTailTemp.projX, scoredTailTemp.projY);
            Point headPoint = currentCandidate.link.road.tile.toPoint(currentCandidate.projX, currentCandidate.projY);
            short movePhase = (short) (GEOHelper.bearing(tailPoint.x, tailPoint.y, headPoint.x, headPoint.y) * 180.0F / Math.PI);//获取最早参考点到当前点的方位角
            ThreeTuple turnProfile = Tuple.triple(Boolean.valueOf(false), Integer.valueOf(accurateDistance), Short.valueOf(movePhase));
            if (((Boolean) turnProfile.first).booleanValue()) {
                score -= 10.0d;
            }
            float accuracyRate = ((float) ((Integer) turnProfile.second).intValue()) / degreeSum;//行程与参考值之比超出范围且差值大于15时扣分
            // degreeSum is the summed flagsRaw; if it is 0, the float division yields Infinity or
            // NaN instead of throwing.
            if ((accuracyRate < RouteMatchConfig.DEF_DIS_CALC_THESHHOLD || accuracyRate > RouteMatchConfig.DEF_SWITCH_BACK_DIST_CALC) && Math.abs(((Integer) turnProfile.second).intValue() - degreeSum) > 15) {
                score -= 5.0d;
            }
            // Another 5 points come off when the movement bearing from the oldest projection
            // differs from heading by more than DEF_ANGEL_CALC_THESHHOLD.
            if (Math.abs(GEOHelper.normalizeLongitudeDiff(((Short) turnProfile.third).shortValue(), heading)) > RouteMatchConfig.DEF_ANGEL_CALC_THESHHOLD) {
                score -= 5.0d;
            }
        }
        // The int cast drops the fraction first, e.g. 63.8 becomes 63 before any bonus.
        currentCandidate.rank = (byte) ((int) score);
        if (isNavMatched) {
            currentCandidate.rank = (byte) (currentCandidate.rank + 10);
        }
        if (mode == Mode.rg) {
            currentCandidate.rank = (byte) (currentCandidate.rank + 10);
        }
    }
    /**
     * Scores the fix against the piece node1→node2 of segment. distance and offset are scaled by
     * MatchPrefetcher.tileScale, and score uses the rg or gps formula.
     */
    private Hypothesis createHypothesis(Candidate previousCandidate, LocationInt li, RouteSegment segment, short nodeIndex, PointF node1, PointF node2)
    {
        Hypothesis candidate = new Hypothesis();
        candidate.link = segment;
        candidate.pos = nodeIndex;
        PointF original = segment.road.tile.toPointF(li.longitudeRaw, li.latitudeRaw);//获取当前点在平面上的对应点
        TwoTuple projectionDistance = GEOHelper.closestPointOnSegment(node1, node2, original);
        float distance = (float) GEOHelper.distance(original, (PointF) projectionDistance.first);//原始点的平面投影距离
        // When the closest point is not inside the piece, distance grows. It is ×1.1 only if node2
        // is the road's last node and some linked road yields a connector of positive length;
        // otherwise ×1.5. E.g. 20 becomes 22 or 30.
        if (!((Boolean) projectionDistance.second).booleanValue())//不在线段之间
        {
            RouteLink r = segment.road;
            boolean end = r.xs[r.xs.length - 1] == node2.x && r.ys[r.ys.length - 1] == node2.y;//node2是否为道路最后一个节点
            boolean linkWithExtends = false;
            if (end)
            {
                boolean direction = false;
                if (segment.startIndex < segment.endIndex)//正向
                {
                    direction = true;
                }
                List<RouteLink> linked = r.getLinkedSegments(direction);//取出与当前道路相连的道路
                if (linked.size() != 0) {
                    for (int i = 0; i < linked.size(); i++) {
                        RouteLink connector = r.buildConnector(direction, linked.get(i));//获取与该道路相连的连接段
                        if (connector != null && connector.length > 0) {
                            linkWithExtends = true;
                            break;
                        }
                    }
                }
            }
            distance = (float) (distance * (linkWithExtends ? 1.1d : 1.5d));
        }
        TwoTuple projection = Tuple.pair(projectionDistance.first, Float.valueOf(distance));//投影点及投影距离
        candidate.projX = ((PointF) projection.first).x;
        candidate.projY = ((PointF) projection.first).y;
        candidate.distance = (float) (((Float) projection.second).floatValue() * MatchPrefetcher.tileScale);//投影的距离
        // Adding 0.5 before the short cast rounds to the nearest unit.
        candidate.offset = (short) ((GEOHelper.distance((PointF) projection.first, new PointF(segment.road.xs[nodeIndex], segment.road.ys[nodeIndex])) * MatchPrefetcher.tileScale) + 0.5d);//当前节点与该投影点的距离
        short candidateBearing = segment.getBearing(nodeIndex);//获取当前node的方位角
        candidate.angle = (short) GEOHelper.normalizeLongitudeDiff(li.bearing, candidateBearing);//当前点方位角与该节点处路段方位角之差
        if (li.bearing == -1) {//方位角为-1时属于无效值
            if (segment.routeData == null) {//如果还未有上一个匹配点
                candidate.angle = (short) GEOHelper.normalizeLongitudeDiff(0, candidateBearing);//则方位角按0计算
            } else {
                candidate.angle = segment.routeData.angle;//方位角与上一个点的相同
            }
        }
        if (mode == Mode.rg) {
            float distance2 = candidate.distance;
            // Both terms fall linearly as distance and angle grow. A negative distance term forces
            // the score to 0 whatever the angle.
            double distanceFactor = RouteMatchConfig.DEF_DISTANCE_THRESHOLD / RouteMatchConfig.DEF_SEARCH_RANGE;
            double distanceScore2 = RouteMatchConfig.DEF_DISTANCE_THRESHOLD - distance2 * distanceFactor;//距离越小得分越高
            double curveScore = RouteMatchConfig.DEF_DISTANCE_THRESHOLD - Math.abs(candidate.angle) * RouteMatchConfig.DEF_DISTANCE_THRESHOLD / RouteMatchConfig.DEF_SEARCH_RANGE_MIN;//角度差异越小得分越高
            double twoDisScore = RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W1 * distanceScore2;
            candidate.score = (byte) ((int) (curveScore * RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W2 + twoDisScore + 0.0d * RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W3));
            if (distanceScore2 < 0.0d) {
                candidate.score = (byte) 0;
            }
        } else {
            float distance3 = candidate.distance - 0.0f;
            float clampedDistance = distance3 < 0.0f ? 0.0f : distance3;
            short radius = previousCandidate == null || previousCandidate.matchResult == null || previousCandidate.hypotheses.get(previousCandidate.index).link.road.getLevel() != 0 || segment.road.getLevel() != 0 ? RouteMatchConfig.DEF_GRAB_SHORT_RANGE : RouteMatchConfig.DEF_GRAB_LONG_RANGE;//上一点已有匹配结果且两点均为0级路时用长半径，否则用短半径
            // A larger radius gives a smaller penalty per unit of distance, so the same distance
            // scores higher with the long range.
            double distanceFactor2 = RouteMatchConfig.DEF_DISTANCE_THRESHOLD / radius;
            double distanceScore3 = RouteMatchConfig.DEF_DISTANCE_THRESHOLD - clampedDistance * distanceFactor2;//距离评分
            int roadClass = segment.road.getRoadClass();//获取当前点的道路种类
            if (!RgMatcher.onRoute && (roadClass == 6 || roadClass == 17))
            {//不在路线上且道路种类为6或17时扣分
                distanceScore3 -= 5.0d;
            }
            double curveScore2 = RouteMatchConfig.DEF_DISTANCE_THRESHOLD - Math.abs(candidate.angle) * RouteMatchConfig.DEF_DISTANCE_THRESHOLD / RouteMatchConfig.DEF_SEARCH_RANGE_MAX;
            // Below 20 the angle term takes W1 and the distance term W2; otherwise the weights
            // swap.
            if (curveScore2 < 20.0d) {
                candidate.score = (byte) ((int) ((RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W1 * curveScore2) + (RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W2 * distanceScore3) + (0.0d * RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W3)));//角度评分较低时采用该权重组合
            } else {
                candidate.score = (byte) ((int) ((RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W2 * curveScore2) + (RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W1 * distanceScore3) + (0.0d * RouteMatchConfig.DEF_ROAD_CHOOSING_ALOGRITHM_W3)));
            }
            // Speed adjustments by road level apply only outside classes 6 and 17, and several can
            // combine. E.g. level 6 at speed 20 loses 3.
            if (!(roadClass == 6 || roadClass == 17))
            {
                int level = segment.road.getLevel();//道路等级
                if (li.speed > 14.0f && level == 6) {
                    candidate.score = (byte) (candidate.score - 3);
                }
                if (li.speed > 4.0f && (level == 7 || level == 8)) {
                    candidate.score = (byte) (candidate.score - 10);
                }
                if (li.speed >= 25.0f && level == 0 && roadClass == 2) {
                    candidate.score = (byte) (candidate.score + 5);
                }
                if (li.speed >= 16.0f && level == 2 && roadClass == 2) {
                    candidate.score = (byte) (candidate.score + 3);
                }
            }
            // Applied last, so a negative distance term overrides the speed adjustments.
            if (distanceScore3 < 0.0d) {
                candidate.score = (byte) 0;
            }
        }
        return candidate;
    }

    /**
     * A fix without hypotheses is not recorded. In rg mode trimming waits until
     * RgMatcher.matchSucceeded. Otherwise the oldest entries are dropped when history holds more
     * than DEF_TRACK_MAX_DIS, before the new one is added.
     */
    public final void pushHistory(Candidate candidate) {
        if (candidate.hypotheses.size() != 0) {
            if (mode != Mode.rg || RgMatcher.matchSucceeded) {
                for (int i = 0; i < history.size() - RouteMatchConfig.DEF_TRACK_MAX_DIS; i++) {
                    // Clearing these routeData links means later walks back along routeData stop
                    // at the entry that becomes the oldest.
                    for (int j = 0; j < history.get(1).hypotheses.size(); j++) {//断开第二个历史点的候选与更早点的关联
                        Hypothesis hypo = history.get(1).hypotheses.get(j);
                        hypo.link.routeData = null;
                        RouteSegment segment = hypo.link;
                    }
                    history.remove(0);
                }
            }
            history.add(candidate);
        }
    }


    /**
     * Returns null when no hypothesis is acceptable, and straight is reset each call. Hypotheses
     * ranked under matchProfile.second, or beyond position DEF_LINK_COUNT_MAX, are marked filtered
     * but stay in the list. An index is chosen only when the top rank reaches matchProfile.first.
     */
    public final MatchCandidate selectResult(boolean gpsTrace, Candidate currentCandidate, Candidate previousCandidate, TwoTuple<Byte, Byte> matchProfile) {
        straight = false;
        MatchCandidate match = null;
        if (currentCandidate == null || currentCandidate.hypotheses.size() == 0) {
            // The next fix then starts with no reference entries.
            history.clear();
        } else {
            Collections.sort(currentCandidate.hypotheses, Hypothesis.SCORE_ORDER);//选出的点按rank降序排列
            List<Hypothesis> looseHypotheses = currentCandidate.hypotheses;
            byte accurateScoreMin = matchProfile.second.byteValue();
            byte looseScoreMin = matchProfile.first.byteValue();
            for (int i = 0; i < looseHypotheses.size(); i++) {
                if (looseHypotheses.get(i).rank < accurateScoreMin || i > RouteMatchConfig.DEF_LINK_COUNT_MAX)
                {
                    looseHypotheses.get(i).filtered = true;//将评分不足或者排名靠后的候选标记
                }
            }
            int index1 = looseHypotheses.size() == 0 ? -1 : looseHypotheses.get(0).rank < looseScoreMin ? -1 : selectBestIndex(currentCandidate, previousCandidate);//选取最佳匹配点的索引
            currentCandidate.index = (short) index1;
            if (currentCandidate.index >= 0) {//已经选择出的最佳匹配的索引
                Hypothesis selectedHypo = currentCandidate.hypotheses.get(currentCandidate.index);
                // selectBestIndex may choose a lower-ranked entry, so its rank is checked again.
                if (selectedHypo.rank >= matchProfile.first.byteValue()) {
                    match = new MatchCandidate();
                    byte fallbackSpeedByte = RouteMatchConfig.DEF_DEFAULT_SPEED;//只累加不低于该阈值的评分
                    short sampleSize = 0;
                    // E.g. ranks 60, 30 and 10 with a threshold of 20 sum to 90, so a chosen 60
                    // gives reliability 66.
                    for (int i = 0; i < currentCandidate.hypotheses.size(); i++) {//计算候选的总分
                        if (currentCandidate.hypotheses.get(i).rank >= fallbackSpeedByte) {
                            sampleSize = (short) (currentCandidate.hypotheses.get(i).rank + sampleSize);
                        }
                    }
                    match.reliability = sampleSize == 0 ? (byte) 0 : (byte) ((int) (((1.0d * selectedHypo.rank) / sampleSize) * 100.0d));//最佳点的得分占候选总分的百分比
                    match.location = new LocationInt();
                    Point selectedPoint = selectedHypo.link.road.tile.toPoint(selectedHypo.projX, selectedHypo.projY);//选择的点的投影坐标
                    match.location.longitudeRaw = selectedPoint.x;
                    match.location.latitudeRaw = selectedPoint.y;
                    match.location.bearing = selectedHypo.link.getBearing(selectedHypo.pos);
                    match.matchDegree = selectedHypo.rank;
                    match.timestamp = selectedHypo.link.road.key;
                    float distance;
                    // E.g. a length of 150 and receivedAt of 10000 give 15; the same value becomes
                    // the location speed.
                    if (previousCandidate == null || previousCandidate.matchResult == null) {//上一点无匹配结果时速度为0
                        distance = 0.0f;
                    } else {
                        Hypothesis bestHypo = currentCandidate.hypotheses.get(currentCandidate.index);
                        if (bestHypo.length == 0) {
                            bestHypo.computeLength();//如果还未计算length，则计算前一个点到该点经过的距离
                        }
                        distance = (float) (bestHypo.length / (currentCandidate.location.receivedAt / 1000.0d));//行程长度除以时间（秒）
                    }
                    match.distance = distance;
                    match.location.speed = match.distance;
                    match.location.provider = "gps";
                    match.onRoad = gpsTrace;
                    if (Math.abs(selectedHypo.angle) < 45) {//角度差小于45度时视为直行
                        straight = true;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Returns 0 (the top-ranked hypothesis) unless navigating with a valid previous best. In that
     * case, if the top one does not continue from the previous best, the first lower entry whose
     * routeData link equals that best's link wins, unless the top rank exceeds it by more than
     * DEF_DUPLICATE.
     */
    private int selectBestIndex(Candidate currentCandidate, Candidate previousCandidate) {
        int index1 = 0;
        boolean isNavigating = navigating;
        if (previousCandidate != null && previousCandidate.hypotheses.size() != 0 && previousCandidate.index >= 0 && isNavigating) {//如果当前处于导航状态，且上一个候选点存在
            Hypothesis ch1 = currentCandidate.hypotheses.get(0);//评分最高的点
            RouteSegment s1 = ch1.link;
            Hypothesis ch2 = previousCandidate.hypotheses.get(previousCandidate.index);//上一点的最佳匹配
            RouteSegment s2 = ch2.link;
            if (s1.routeData == null)//当前点没有上一个匹配点
            {
                index1 = 0;
            } else if (s1.routeData.equals(ch2)) {//当前点的routeData与之前的点相同
                index1 = 0;
            } else {
                index1 = 1;
                byte lowPriorityScore;
                while (true) {
                    if (index1 >= currentCandidate.hypotheses.size()) {
                        lowPriorityScore = (byte) 0;
                        index1 = 0;
                        break;
                    }
                    Hypothesis cd = currentCandidate.hypotheses.get(index1);//顺序遍历其余候选点
                    if (cd.link.routeData != null && cd.link.routeData.link.equals(s2)) {//如果该候选的上一个匹配路段与上一个点的相同
                        lowPriorityScore = cd.rank;
                        break;//退出遍历
                    }
                    index1++;
                }
                // E.g. with DEF_DUPLICATE at 5, a top rank of 70 against a continuing 68 keeps the
                // continuing one, while 80 returns to index 0. If no continuing entry exists,
                // index stays 0.
                if (lowPriorityScore + RouteMatchConfig.DEF_DUPLICATE < ch1.rank) {//最高分明显更高时仍取第一个
                    index1 = 0;
                }
            }
        }
        return index1;
    }

    /**
     * False when no hypothesis was chosen; otherwise the chosen rank is compared with threshold,
     * inclusive.
     */
    public static boolean isAboveThreshold(Candidate candidate, byte threshold) {
        return candidate.index == -1 ? false : candidate.hypotheses.get(candidate.index).rank >= threshold;
    }

    /**
     * Turning navigation off clears history if it was on and always unsets the current choice, so
     * currentCandidate must then be non-null. Turning it on only sets the flag.
     */
    public final void setNavigating(Candidate currentCandidate, boolean navigating) {
        if (!navigating) {
            if (this.navigating) {
                history.clear();
            }
            currentCandidate.index = -1;
        }
        this.navigating = navigating;
    }

    /**
     * Passing null removes the gps-mode route bonus.
     */
    public final void setFilter(RgMatcher f) {
        this.filter = f;
    }
}
