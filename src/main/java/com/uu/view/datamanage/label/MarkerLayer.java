/*
 * Draws a marker shape as a triangle fan whose only vertex attribute is each vertex's index, 0 to
 * capacity-1. The capacity, color, opacity and offset uniforms let the marker shader place the
 * vertices. setCapacity marks the index buffer dirty when the count changes. rebuild recreates the
 * buffer, and it has to run before draw, because draw never rebuilds and the buffer stays null
 * until the first rebuild.
 */
package com.uu.view.datamanage.label;

import android.graphics.Color;
import android.opengl.GLES20;

import com.uu.common.util.BufferHelper;
import com.uu.view.DrawParams;

import java.nio.FloatBuffer;

/**
 * 绘制标识图形
 *
 */
public class MarkerLayer {
    /** 缓冲区索引的数量 */
    private int capacity = 0;

    /** 索引数据 */
    private float[] vertexData = null;

    /** 索引缓冲区 */
    private FloatBuffer buffer = null;

    /** 颜色 */
    private float red = 0.0f;
    private float green = 0.0f;
    private float blue = 0.0f;
    private float alpha = 0.0f;

    /** 偏移 */
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    /** 透明度 */
    private float opacity = 0.0f;

    /** 是否需要重建缓冲区 */
    private boolean dirty = true;
    
    /**
     * 构造方法
     */
    public MarkerLayer() {
        // By default this is 36 indices (6 * 6); draw issues this many vertices.
        capacity = 6 * 6;
    }
    
    /**
     * 设置透明度
     */
    public final void setAlpha(float alpha) {
        // Sent as a separate opacity uniform, independent of the alpha channel that setColor sets.
        opacity = alpha;
    }

    /**
     * 设置偏移量
     */
    public final void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }
    
    /**
     * 绘制[MarkerLayer]
     */
    public final void draw(DrawParams drawParams) {
        GLES20.glUniform4f(drawParams.marker.colorLoc, red, green, blue, alpha);
        GLES20.glUniform1i(drawParams.marker.capacityLoc, capacity);
        GLES20.glUniform1f(drawParams.marker.opacityLoc, opacity);
        GLES20.glUniform3f(drawParams.marker.offsetLoc, offsetX, offsetY, 0);
        // One float per vertex with a 4-byte stride, matching the index values that rebuild
        // writes.
        GLES20.glVertexAttribPointer(drawParams.marker.vertexLoc, 1, GLES20.GL_FLOAT, false, 4, buffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, capacity);
    }

    /**
     * 设置颜色值
     */
    public final void setColor(int color) {
        red = Color.red(color) / 255.0f;
        green = Color.green(color) / 255.0f;
        blue = Color.blue(color) / 255.0f;
        alpha = Color.alpha(color) / 255.0f;
    }

    /**
     * 设置缓冲区索引数量
     */
    public final void setCapacity(int value) {
        // Passing the current value keeps dirty unchanged, so no rebuild is forced.
        if (capacity != value) {
            capacity = value;
            dirty = true;
        }
    }

    /**
     * 重建索引缓冲区
     */
    public final void rebuild() {
        // With a capacity of 0 or less nothing is built, yet dirty is still cleared, so the
        // previous buffer remains.
        if (dirty && capacity > 0) {
            vertexData = new float[capacity];
            for (int i = 0; i < capacity; i++) {
                // Each vertex gets its own index as a float; a capacity of 4 gives 0, 1, 2, 3.
                vertexData[i] = i;
            }
            buffer = BufferHelper.toFloatBuffer(vertexData, buffer);
        }
        dirty = false;
    }
}
