package com.uu.guide.server.bean;

/**
 * 引导点的一条语音引导：类型、开始播报的距离、制动系数、圆形热区与播报文本
 */
public class VoiceGuideInfo {

    // sampling: bit 7 a hot area follows; bits 0-6 the brake factor
    private static final int HOT_AREA = 0x80;
    private static final int BRAKE_FACTOR = 0x7F;

    private short guideType;
    // metres before the guide point
    private int maxDistance;
    private short sampling;
    private int hotAreaRadius;
    private int distanceOffset;
    private short inactiveFlag;
    private String voiceText;
    private int speedLimit;
    private int nearDistance;

    public short getGuideType() {
        return guideType;
    }

    public void setGuideType(short guideType) {
        this.guideType = guideType;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setSampling(short sampling) {
        this.sampling = sampling;
    }

    public int getBrakeFactor() {
        return sampling & BRAKE_FACTOR;
    }

    public boolean hasHotArea() {
        return (sampling & HOT_AREA) != 0;
    }

    public void setHotAreaRadius(int hotAreaRadius) {
        this.hotAreaRadius = hotAreaRadius;
    }

    // the hot area's active distance
    public int getDistanceOffset() {
        return distanceOffset;
    }

    public void setDistanceOffset(int distanceOffset) {
        this.distanceOffset = distanceOffset;
    }

    public void setInactiveFlag(short inactiveFlag) {
        this.inactiveFlag = inactiveFlag;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    // not in the reply: always 0
    public int getSpeedLimit() {
        return speedLimit;
    }

    // not in the reply: always 0
    public int getNearDistance() {
        return nearDistance;
    }
}
