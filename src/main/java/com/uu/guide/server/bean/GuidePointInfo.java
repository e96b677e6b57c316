package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoPoint;

/**
 * 引导点：指令码、到本点的形状点与距离、时间，以及按标志位附带的语音、文本、放大图、简导航、
 * 路名、警示信息
 */
public class GuidePointInfo {

    // flags: bits 0-1 the warning count; bits 8-14 the sections that follow
    private static final int VOICE_GUIDES = 0x100;
    private static final int GUIDE_TEXT = 0x200;
    private static final int BROADEN_MAP = 0x400;
    private static final int SIMPLE_GUIDES = 0x800;
    private static final int ROAD_NAME = 0x1000;
    private static final int BITMAP_BROADEN_MAP = 0x2000;
    private static final int WARN_ICONS = 0x4000;

    private int flags;
    private short actionType;
    // metres from the previous guide point, along shapePoints
    private int distance;
    // seconds from the previous guide point
    private short time;
    private short roadType;
    // from the previous guide point to this one, which is the last
    private GeoPoint[] shapePoints;
    private VoiceGuideInfo[] voiceGuides;
    private String guideText;
    private BroadenMapGuideInfo broadenMap;
    private SimpleGuideInfo[] simpleGuides;
    private short simpleGuideCode;
    private String roadName;
    private String streetName;
    private BitmapBroadenMap bitmapBroadenMap;
    private short[] warnings;
    private WarnIconInfo[] warnIcons;
    private short[] linkPointOffsets;
    private int roadInfoType;
    private String roadInfoName;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasVoiceGuides() {
        return (flags & VOICE_GUIDES) != 0;
    }

    public boolean hasGuideText() {
        return (flags & GUIDE_TEXT) != 0;
    }

    public boolean hasBroadenMap() {
        return (flags & BROADEN_MAP) != 0;
    }

    public boolean hasSimpleGuides() {
        return (flags & SIMPLE_GUIDES) != 0;
    }

    public boolean hasRoadName() {
        return (flags & ROAD_NAME) != 0;
    }

    public boolean hasBitmapBroadenMap() {
        return (flags & BITMAP_BROADEN_MAP) != 0;
    }

    public boolean hasWarnIcons() {
        return (flags & WARN_ICONS) != 0;
    }

    public short getActionType() {
        return actionType;
    }

    public void setActionType(short actionType) {
        this.actionType = actionType;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public short getTime() {
        return time;
    }

    public void setTime(short time) {
        this.time = time;
    }

    public short getRoadType() {
        return roadType;
    }

    public void setRoadType(short roadType) {
        this.roadType = roadType;
    }

    public GeoPoint[] getShapePoints() {
        return shapePoints;
    }

    public void setShapePoints(GeoPoint[] shapePoints) {
        this.shapePoints = shapePoints;
    }

    public VoiceGuideInfo[] getVoiceGuides() {
        return voiceGuides;
    }

    public void setVoiceGuides(VoiceGuideInfo[] voiceGuides) {
        this.voiceGuides = voiceGuides;
    }

    public void setGuideText(String guideText) {
        this.guideText = guideText;
    }

    public BroadenMapGuideInfo getBroadenMap() {
        return broadenMap;
    }

    public void setBroadenMap(BroadenMapGuideInfo broadenMap) {
        this.broadenMap = broadenMap;
    }

    public SimpleGuideInfo[] getSimpleGuides() {
        return simpleGuides;
    }

    public void setSimpleGuides(SimpleGuideInfo[] simpleGuides) {
        this.simpleGuides = simpleGuides;
    }

    public void setSimpleGuideCode(short simpleGuideCode) {
        this.simpleGuideCode = simpleGuideCode;
    }

    public String getRoadName() {
        return roadName;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setBitmapBroadenMap(BitmapBroadenMap bitmapBroadenMap) {
        this.bitmapBroadenMap = bitmapBroadenMap;
    }

    public void setWarnings(short[] warnings) {
        this.warnings = warnings;
    }

    public WarnIconInfo[] getWarnIcons() {
        return warnIcons;
    }

    public void setWarnIcons(WarnIconInfo[] warnIcons) {
        this.warnIcons = warnIcons;
    }

    // not in the reply: always null
    public short[] getLinkPointOffsets() {
        return linkPointOffsets;
    }

    // not in the reply: always false
    public boolean hasRoadInfo() {
        return roadInfoName != null;
    }

    public int getRoadInfoType() {
        return roadInfoType;
    }

    public String getRoadInfoName() {
        return roadInfoName;
    }
}
