package com.uu.guide.business.overspeed;

/**
 * 各级道路的提醒速度（公里/小时），0 为不提醒
 */
public class PromptSpeed {

    public int expressRoadSpeed;
    public int nationAndProvinceRoadSpeed;
    public int cityRoadSpeed;
    public int otherRoadSpeed;
}
