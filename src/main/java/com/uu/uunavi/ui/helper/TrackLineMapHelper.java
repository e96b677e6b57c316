package com.uu.uunavi.ui.helper;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoPoint;
import com.uu.uunavi.biz.bo.TrackPointBo;
import com.uu.uunavi.biz.bo.UserTrackBo;
import com.uu.uunavi.biz.mine.track.CloudTrackService;
import com.uu.uunavi.ui.TrackLineMapActivity;
import com.uu.uunavi.ui.vo.MarkDataVo;
import com.uu.view.SimpleIconOverlay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 足迹线地图：读出一条足迹线交给界面画；线上每个定位点一个方向箭头，放大后长的线段中间也加上
 * 箭头。
 */
public class TrackLineMapHelper {

    // a leg at least this long on the screen gets an arrow at its middle, pixels
    private static final double LEG_ARROW_LENGTH = 120;

    private final TrackLineMapActivity activity;
    private final List<TrackPointBo> trackPoints = new ArrayList<TrackPointBo>();
    // the legs, by their end point's index, given a middle arrow in the overlay
    private final Set<Integer> arrowedLegs = new HashSet<Integer>();
    private SimpleIconOverlay arrowOverlay;

    public TrackLineMapHelper(TrackLineMapActivity activity) {
        this.activity = activity;
    }

    // The points of the track shown; empty for none.
    public List<TrackPointBo> getTrackPoints() {
        return trackPoints;
    }

    /**
     * Reads the track and has the screen draw it; a track no longer stored is drawn from the
     * points the list had.
     */
    public void loadTrack(String trackNo) {
        UserTrackBo track = CloudTrackService.getTrack(trackNo);
        if (track == null) {
            for (UserTrackBo listed : MarkDataVo.SaveCollectionData.getUserTracks()) {
                if (listed.getTrackNo().equals(trackNo)) {
                    track = listed;
                }
            }
        }
        trackPoints.clear();
        if (track == null) {
            return;
        }
        trackPoints.addAll(track.getTrackPoints());
        int[] longitudes = new int[trackPoints.size()];
        int[] latitudes = new int[trackPoints.size()];
        for (int i = 0; i < trackPoints.size(); i++) {
            longitudes[i] = trackPoints.get(i).getPoint().longitude;
            latitudes[i] = trackPoints.get(i).getPoint().latitude;
        }
        activity.showTrackLine(longitudes, latitudes, track);
    }

    /**
     * Adds to the overlay an arrow at the middle of each leg long enough on the screen at this
     * zoom, once a leg; returns how many leg arrows the overlay holds, or count when there is no
     * overlay yet.
     */
    public int updateIcons(double zoom, int count, SimpleIconOverlay overlay) {
        if (overlay == null) {
            return count;
        }
        if (overlay != arrowOverlay) {
            arrowOverlay = overlay;
            arrowedLegs.clear();
        }
        // metres a pixel, the inverse of GLView.zoomOf
        double level = 156543.03392 / Math.pow(2, zoom);
        boolean added = false;
        for (int i = 1; i < trackPoints.size(); i++) {
            GeoPoint from = trackPoints.get(i - 1).getPoint();
            GeoPoint to = trackPoints.get(i).getPoint();
            if (!arrowedLegs.contains(i) && GEOHelper.distance(from, to) / level >= LEG_ARROW_LENGTH) {
                GeoPoint middle = new GeoPoint(from.latitude / 2 + to.latitude / 2, from.longitude / 2 + to.longitude / 2);
                overlay.addIcon(middle, GEOHelper.bearing(from.longitude, from.latitude, to.longitude, to.latitude));
                arrowedLegs.add(i);
                added = true;
            }
        }
        if (added) {
            activity.refreshMapView();
        }
        return arrowedLegs.size();
    }
}
