package com.uu.view.datamanage;

/**
 * How a line is drawn, and from which zoom to which.
 */
public class LineGraphicParams {
    public int type;
    public int minZoom;
    public int maxZoom;
    public int color, style, color2, style2;

    // the line's colour and style, and those of its border
    public void setLineStyle(int color, int style, int color2, int style2) {
        this.color = color;
        this.style = style;
        this.color2 = color2;
        this.style2 = style2;
    }

    public void setScaleRange(int minZoom, int maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}
