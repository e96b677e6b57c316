/*
 * Holds one input fix, every hypothesis kept for it, the chosen match and the chosen hypothesis's
 * position in that list.
 */
package com.uu.rm.candidate;

import com.uu.common.beans.LocationInt;
import com.uu.rm.routematch.MatchCandidate;

import java.util.List;

public class Candidate {
    public LocationInt location;//匹配点的输入坐标、速度、方位角度
    public List<Hypothesis> hypotheses;//当前点所有的匹配候选点
    public MatchCandidate matchResult;//当前点的匹配结果
    public short index = -1;//最佳匹配点在候选列表中的顺序号，-1表示无
}
