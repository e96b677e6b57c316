/*
 * Plain holder of coordinate arrays, colors and per-line parameters.
 */
package com.uu.view.datamanage;

import java.util.ArrayList;

public class LineGraphicData {
    public float[] xCoords;
    public float[] yCoords;
    public int[] colors;

    public ArrayList<LineGraphicParams> lines;
}
