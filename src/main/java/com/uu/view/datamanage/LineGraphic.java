package com.uu.view.datamanage;

import com.uu.common.geometry.GEOHelper;
import com.uu.common.geometry.bean.GeoRect;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A line drawn over the map (a track), cut into parts of up to PART points so that only the parts
 * in view are drawn.
 */
public class LineGraphic {
    private static final int PART = 64;

    public ArrayList<LineGraphicParams> paramsList = new ArrayList<LineGraphicParams>();
    public int[] longitudes = new int[0];
    public int[] latitudes = new int[0];
    /** how many input points each point stands for */
    public int[] segmentLengths = new int[0];
    public GeoRect[] partBounds = new GeoRect[0];
    public int[] partPointCounts = new int[0];
    public int[] partLengths = new int[0];

    public void setCoordinates(int[] x, int[] y) {
        longitudes = x;
        latitudes = y;
        segmentLengths = new int[x.length];
        Arrays.fill(segmentLengths, 1);
        int parts = (x.length + PART - 1) / PART;
        partBounds = new GeoRect[parts];
        partPointCounts = new int[parts];
        partLengths = new int[parts];
        for (int i = 0; i < parts; i++) {
            partPointCounts[i] = Math.min(PART, x.length - i * PART);
            partLengths[i] = partPointCounts[i];
            partBounds[i] = GEOHelper.boundsOf(x, y, i * PART, partPointCounts[i]);
        }
    }

    public void setParams(ArrayList<LineGraphicParams> params) {
        paramsList = params;
    }
}
