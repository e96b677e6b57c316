package com.uu.uunavi.biz.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条足迹线：一次连续记录的定位点。编号是它第一个点的时间（毫秒）；状态 0 已同步，1 新加，
 * 2 已改（待同步到云端）。
 */
public class UserTrackBo {

    private String trackNo;
    private String name;
    private List<TrackPointBo> trackPoints = new ArrayList<TrackPointBo>();
    private int status;
    private long time; // 最后一个点的时间，毫秒

    public String getTrackNo() {
        return trackNo;
    }

    public void setTrackNo(String trackNo) {
        this.trackNo = trackNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TrackPointBo> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(List<TrackPointBo> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
