package com.uu.guide.server.bean;

import com.uu.common.geometry.bean.GeoPoint;
import com.uu.common.geometry.bean.GeoRect;

/**
 * 路口放大图：对应的指令码、大小、中心与范围、道路线与环岛
 */
public class BroadenMapGuideInfo {

    // code: bit 7 a roundabout follows; bits 0-6 the guide point's code
    private static final int ROUND_ABOUT = 0x80;
    private static final int CODE = 0x7F;

    private short code;
    // metres
    private int width;
    private int height;
    private GeoPoint center;
    private BroadenMapLink[] links;
    private BroadenMapRoundAbout roundAbout;
    private GeoRect bounds;
    private int maxDistance;
    private int nearDistance;

    public short getCode() {
        return (short) (code & CODE);
    }

    public void setCode(short code) {
        this.code = code;
    }

    public boolean hasRoundAbout() {
        return (code & ROUND_ABOUT) != 0;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }

    public BroadenMapLink[] getLinks() {
        return links;
    }

    public void setLinks(BroadenMapLink[] links) {
        this.links = links;
    }

    public BroadenMapRoundAbout getRoundAbout() {
        return roundAbout;
    }

    public void setRoundAbout(BroadenMapRoundAbout roundAbout) {
        this.roundAbout = roundAbout;
    }

    public GeoRect getBounds() {
        return bounds;
    }

    public void setBounds(GeoRect bounds) {
        this.bounds = bounds;
    }

    // not in the reply: always 0
    public int getMaxDistance() {
        return maxDistance;
    }

    // not in the reply: always 0
    public int getNearDistance() {
        return nearDistance;
    }
}
