/*
 * Fills polygons for a tile. build takes every BytePairTable among the items and copies its point
 * pairs into one shared vertex array of x, y, z, with z left at 0. It fan-triangulates each path
 * from its first vertex, then draw renders the resulting index list as GL triangles. Items of
 * other types are ignored. The buffers are set only by build, so draw relies on an earlier build.
 */
package com.uu.view.datamanage.label;

import android.opengl.GLES20;

import com.uu.common.util.BufferHelper;
import com.uu.view.DrawParams;
import com.uu.view.datamanage.TileKey;
import com.uu.view.model.Slot;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

/**
 * Java中多边形图层的封装
 *
 */
public class PolygonLayer extends RenderLayer {
    public Slot polygon;

    /** 顶点的数量 */
    private int vertexCount;

    /** 索引的数量 */
    private int indexCount;

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;

    public PolygonLayer(TileKey source) {
        super(source);
    }

    /**
     * 多边形图层的绘制
     */
    public final void draw(DrawParams drawParams) {
        GLES20.glVertexAttribPointer(drawParams.polygon.positionLoc, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
    }

    /**
     * 多边形绘制
     */
    @Override
    public final void build(short renderLevel, List<LayerItem> items) {
        this.layerLevel = renderLevel;

        // count the vertex and index array first
        vertexCount = 0;
        indexCount = 0;
        for (LayerItem item : items) {
            if (item instanceof BytePairTable) {
                BytePairTable path = (BytePairTable) item;
                // A path of n points adds n vertices and n-2 triangles; for example, 5 points add
                // 9 indices.
                vertexCount += path.keys.length;
                indexCount += (path.keys.length - 2) * 3;
            }
        }

        // pickup the vertex and rebuild index array
        float[] vertexArray = new float[vertexCount * 3];
        short[] indexArray = new short[indexCount];
        int vi = 0;// vertex index
        int ii = 0;// element index
        int pi = 0;// path index
        for (LayerItem item : items) {
            // 对于所有的路径都记录额外的顶点数据
            if (item instanceof BytePairTable) {
                BytePairTable path = (BytePairTable) item;
                //填充顶点数组
                for (int pj = 0; pj < path.keys.length; pj++) {
                    vertexArray[vi * 3] = path.keys[pj];
                    // y is multiplied by 0.846, and z stays 0 from the array's initial value.
                    vertexArray[vi * 3 + 1] = path.values[pj] * 0.846F;
                    vi++;
                }
                //填充索引数组	
                for (int pj = 2; pj < path.keys.length; pj++) {
                    // pi shifts the path's local indices into the shared array; a 4-point path
                    // starting at vertex 4 gives triangles (4,6,5) and (4,7,6).
                    indexArray[ii++] = (short) pi;
                    indexArray[ii++] = (short) (pj + pi);
                    indexArray[ii++] = (short) (pj - 1 + pi);
                }
                //pi 记录已填充的顶点偏移
                pi += path.keys.length;
            }
        }

        // rebuild the buffers of the layer
        vertexBuffer = BufferHelper.toFloatBuffer(vertexArray, vertexBuffer);
        indexBuffer = BufferHelper.toShortBuffer(indexArray, indexBuffer);
    }
}
