/*
 * Holds a route polyline as parallel x/y arrays with per-segment bearings and distances, plus a
 * segIndex/segOffset cursor that sample generation advances; -1 means no sample has been generated
 * yet.
 */
package com.uu.rm.rg;

import android.graphics.Point;

import com.uu.common.geometry.GEOHelper;

public class RoutePath {
	public int[] xs;
	public int[] ys;
	public float[] lengths;
	public double[] distances;
	public int segIndex = -1;
	public short segOffset = 0;

	public final void computeDistances() {
		this.distances = new double[xs.length - 1];

		for (int i = 0; i < xs.length - 1; i++)
			this.distances[i] = GEOHelper.distance(new Point(xs[i], ys[i]), new Point(xs[i + 1], ys[i + 1]));
	}
}
