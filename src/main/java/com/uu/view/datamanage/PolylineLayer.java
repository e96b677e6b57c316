/*
 * Draws one two-point line segment using buffers inherited from the package's PolygonLayer.
 * setLine stores the two endpoints as a single path, then builds the fill buffer, triangulation
 * and outline buffer in that order. draw binds the fill and outline buffers as the polyline
 * shader's position and normal attributes and issues a triangle strip. The color and alpha start
 * at 0, so setColor has to run before the line gets a non-zero color.
 */
package com.uu.view.datamanage;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.uu.view.DrawParams;
import com.uu.view.datamanage.label.FloatPairTable;
import com.uu.view.datamanage.label.LayerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图层，只显示一条线
 *
 */
public class PolylineLayer extends PolygonLayer {
    /** 颜色R分量 */
    private float red = 0.0f;
    /** 颜色G分量 */
    private float green = 0.0f;
    /** 颜色B分量 */
    private float blue = 0.0f;
    /** 透明度 */
    private float alpha = 0.0f;
    
    private List<LayerItem> pathList = new ArrayList<LayerItem>(1);

    public PolylineLayer(TileKey key) {
        super(key);
    }

    /**
     * 设置颜色和透明度
     *
     * @param color 颜色和透明度，是[Android.graphics.Color]对象的值
     */
    public final void setColor(int color) {
        // Each 0–255 channel is scaled to 0..1 for glUniform4f; for example, 0x80FF0000 gives red
        // 1.0, green 0, blue 0 and alpha 128/255 ≈ 0.502.
        this.red = Color.red(color) / 255.0f;
        this.green = Color.green(color) / 255.0f;
        this.blue = Color.blue(color) / 255.0f;
        this.alpha = Color.alpha(color) / 255.0f;
    }

    /**
     * 设置PolylineLayer的形状（一条线包含2个坐标点）
     */
    public final void setLine(PointF bottom, PointF top) {
        // A null endpoint returns early and leaves the previous line and its buffers unchanged.
        if(bottom == null || top == null) {
            return;
        }
        FloatPairTable path = new FloatPairTable();
        float[] xs = new float[2];
        float[] ys = new float[2];
        // Each y is divided by 0.846, so 84.6 becomes 100; the label layers in this document
        // multiply y by the same 0.846.
        xs[0] = bottom.x; ys[0] = bottom.y / 0.846f;
        xs[1] = top.x; ys[1] = top.y / 0.846f;
        path.xs = xs;
        path.ys = ys;
        
        // The list is cleared and reused, so the layer holds exactly one path and any earlier line
        // is replaced.
        pathList.clear();
        pathList.add(path);
        setPolygons(pathList);
        
        // These builds run after setPolygons so they see the new path.
        buildFillBuffer();
        triangulate();
        buildOutlineBuffer();
    }
    
    /**
     * 绘制PolylineLayer
     */
    @Override
    public final void draw(DrawParams drawParams, float lineWidth) {
        if (fillBuffer != null && outlineBuffer != null) {
            // Half the width is scaled by zoom and density before it goes to the shader; width 4
            // at zoom 1.5 and density 2 gives 4/2*1.5*2 = 6.
            double sz = lineWidth / 2.0f * drawParams.zoom * DataManager.density;
            GLES20.glUniform1f(drawParams.polyline.widthLoc, (float) sz);
            GLES20.glUniform4f(drawParams.polyline.colorLoc, red, green, blue, alpha);
            // A stride of 12 bytes means three floats per vertex, for both the position and the
            // normal data.
            GLES20.glVertexAttribPointer(drawParams.polyline.positionLoc, 3, GLES20.GL_FLOAT, false, 12, fillBuffer);
            GLES20.glVertexAttribPointer(drawParams.polyline.normalLoc, 3, GLES20.GL_FLOAT, false, 12, outlineBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        }
    }
}
