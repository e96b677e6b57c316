/*
 * One possible projection of a fix onto a route segment, with the scores used to rank it. It also
 * measures how far the route travels from the previous match, which is reached through
 * link.routeData.
 */
package com.uu.rm.candidate;

import com.uu.rm.branch.RouteSegment;

import java.util.Comparator;

public class Hypothesis {
    public RouteSegment link;//当前点对应的RouteSegment
    public short pos;//当前点投影点所对应link.road中的几何位置索引
    public short offset;//投影点到pos处节点的距离
    public short angle;//当前点方位角与路段方位角的差
    public float distance;//匹配的垂线距离
    public float projX, projY;//投影点坐标
    public byte score;//该候选在路段上的评分
    public byte rank;//对应该点的最终匹配评分
    public boolean filtered;//评分不足或排名靠后时被标记

    /**
     * Zero means not yet computed; scoreCandidate and selectResult call computeLength only in that
     * case.
     */
    public int length;//上一匹配点到当前点的行程长度

    /**
     * Sorts by rank, not score, highest first. Equal ranks compare as 0, so Collections.sort keeps
     * their earlier order.
     */
    public static Comparator<Hypothesis> SCORE_ORDER = new Comparator() {//评分排序，降序，优先级由高到低
        @Override
        public final int compare(Object obj, Object obj2) {
            Hypothesis c1 = (Hypothesis) obj;
            Hypothesis c2 = (Hypothesis) obj2;
            if (c1.rank < c2.rank) {
                return 1;
            }
            return c1.rank > c2.rank ? -1 : 0;
        }
    };

    /**
     * Equality depends only on link. The argument is cast without a type check, so it must be a
     * Hypothesis.
     */
    @Override
    public boolean equals(Object o) {
        return link.equals(((Hypothesis) o).link);
    }

    public final void computeLength(){
        int totalLength = 0;
        int reverseLength = 0;
        if (link.routeData == null) {//若无上一个匹配的点
            totalLength = 0;//则认为当前的距离从0开始计算
        }
        else if (link.road.equals(link.routeData.link.road)
                && ((link.startIndex < link.endIndex && link.routeData.link.startIndex < link.routeData.link.endIndex)
                || (link.startIndex > link.endIndex && link.routeData.link.startIndex > link.routeData.link.endIndex))) //如果两个RouteSegment匹配在同一条ROAD上且方向相同
        {
            // Same road, same direction: the gap is the difference of the two remaining lengths,
            // e.g. 300 and 120 give 180.
            int start = link.routeData.link.remainingLength(link.routeData.pos, link.routeData.offset);
            int end = link.remainingLength(pos, offset);
            totalLength = start - end;//计算两个点的距离
        } else {
            int start = link.routeData.link.remainingLength(link.routeData.pos, link.routeData.offset);
            int end = link.remainingLength(pos, offset);
            RouteSegment seg = link;//当前点
            // Adds the full length of each road walked back along reverse, but not the final link
            // of the chain, whose reverse is null.
            while (seg.reverse != null && seg.reverse.reverse != null)
            {
                seg = seg.reverse;
                reverseLength += seg.road.length;//累加中间经过的路段长度
            }
            // E.g. road length 500, end 200, start 80 and 300 in between give 680.
            totalLength = link.road.length - end + start + reverseLength;
        }
        length = totalLength;
    }
}
