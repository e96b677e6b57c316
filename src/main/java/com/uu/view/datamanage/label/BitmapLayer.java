/*
 * Draws a set of rectangles as textured quads that all sample one bitmap texture, using OpenGL ES
 * 2.0. setRects turns the rectangles into position, zero-normal and texture-coordinate buffers,
 * with four vertices per rect. It reads the provider's level, so setScaleProvider must be called
 * before it. draw builds a triangle index buffer only for the rect numbers it is given, and
 * rebuilds it only when that list or the geometry changed. It creates and uploads the texture when
 * none exists or DataManager.loadCount has moved on, then sets the offset and scale uniforms and
 * issues the draw.
 */
package com.uu.view.datamanage.label;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.uu.common.util.BufferHelper;
import com.uu.view.DrawParams;
import com.uu.view.datamanage.DataManager;
import com.uu.view.datamanage.LevelManage;
import com.uu.view.datamanage.TileKey;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BitmapLayer {
    private FloatBuffer texCoords;
    private FloatBuffer positions;
    private FloatBuffer normals;
    private int width = 0;
    private int height = 0;
    private Buffer pixels;
    /**
     * Number of rects held in the vertex buffers; it stays 0 until setRects gets a non-empty list,
     * and draw does nothing while it is 0.
     */
    private int count = 0;
    private int textureId = 0;
    /**
     * Value of DataManager.loadCount when the texture id was last generated; a mismatch makes draw
     * generate and upload a new texture.
     */
    private int textureVersion = 0;
    private Bitmap.Config format;
    private int maxLevel = 0;
    private ShortBuffer indexBuffer;
    private boolean textureDirty = false;
    /**
     * Set when the geometry or the requested rect list changed, so draw must rebuild indexBuffer.
     */
    private boolean dirty = false;
    /**
     * Rect numbers used to build the current indexBuffer, compared entry by entry in draw.
     */
    private List<Integer> lastIndices = new ArrayList<Integer>();
    private TileKey scaleProvider = null;

    public BitmapLayer(int width, int height, Bitmap.Config format, Buffer pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.format = format;
    }

    public final void setScaleProvider(TileKey scaleProvider) {
        this.scaleProvider = scaleProvider;
    }

    public final void setRects(List<RectF> rectList) {
        if (rectList.size() > 0) {
        	// maxLevel is the last entry of the returned levels and later divides the scale
        	// uniform in draw.
        	int[] levels = LevelManage.getLevels(this.scaleProvider.level);
            this.maxLevel = levels[(levels.length - 1)];
            // True on the first call (count starts at 0) and whenever the rect count changes; only
            // then are the normal and texture-coordinate buffers rebuilt, since their contents
            // depend on count alone.
            boolean newAdded = count != rectList.size();
            count = rectList.size();
            int i = 0;
            float[] vertices = new float[count * 4 * 3];
            // Each rect adds 4 vertices of 3 floats with z left at 0, in the order left-bottom,
            // right-bottom, left-top, right-top; the i++ plus i += 2 steps move 3 floats per
            // vertex, so rect j starts at float 12 * j.
            for (int j = 0; j < count; j++) {
                RectF rect = rectList.get(j);
                vertices[(i + 0)] = rect.left;
                vertices[(i + 1)] = rect.bottom;
                i++;
                i += 2;
                vertices[(i + 0)] = rect.right;
                vertices[(i + 1)] = rect.bottom;
                i++;
                i += 2;
                vertices[(i + 0)] = rect.left;
                vertices[(i + 1)] = rect.top;
                i++;
                i += 2;
                vertices[(i + 0)] = rect.right;
                vertices[(i + 1)] = rect.top;
                i++;
                i += 2;
            }
            
            this.positions = BufferHelper.toFloatBuffer(vertices, this.positions);
           
            if (newAdded) {
                // Normals are all zero, 12 floats per rect.
                this.normals = BufferHelper.toFloatBuffer(new float[(4 * (count * 3))], this.normals);
                int k = 0;
                vertices = new float[8 * count];
                // Texture coordinates per rect are (0,1), (1,1), (0,0), (1,0), matching the vertex
                // order, so the bottom edge gets v = 1 and the top edge v = 0.
                for (int n = 0; n < count; n++) {
                    vertices[(k + 0)] = 0.0F;
                    k++;
                    vertices[(k + 0)] = 1.0F;
                    k++;
                    vertices[(k + 0)] = 1.0F;
                    k++;
                    vertices[(k + 0)] = 1.0F;
                    k++;
                    vertices[(k + 0)] = 0.0F;
                    k++;
                    vertices[(k + 0)] = 0.0F;
                    k++;
                    vertices[(k + 0)] = 1.0F;
                    k++;
                    vertices[(k + 0)] = 0.0F;
                    k++;
                }
                this.texCoords = BufferHelper.toFloatBuffer(vertices, this.texCoords);
            }
            dirty = true;
        }
    }

    public final void draw(DrawParams drawParams, List<Integer> rectIndice) {
        if (count <= 0) {
            return;
        }
        int indexCount = 6 * rectIndice.size();
        // When nothing else has marked the index buffer stale, the requested rect numbers are
        // compared with the last ones; a size difference or any differing entry forces a rebuild.
        if (!dirty) {
            int lastSize = lastIndices.size();
            if (lastSize == rectIndice.size()) {
                for (int i = 0; i < lastSize; i++) {
                    if (!lastIndices.get(i).equals(rectIndice.get(i))) {
                        dirty = true;
                        break;
                    }
                }
            } else {
                dirty = true;
            }
        }
        if (dirty) {
            // two triangles per rect
            short[] indices = new short[indexCount];
            int pos = 0;
            Iterator<Integer> iterator = rectIndice.iterator();
            while (iterator.hasNext()) {
                // Rect n owns vertices 4n to 4n+3 and becomes triangles (4n, 4n+1, 4n+2) and
                // (4n+1, 4n+2, 4n+3), so rect 2 yields 8, 9, 10, 9, 10, 11; an empty list yields
                // an empty index buffer.
                int base = iterator.next().intValue() * 4;
                indices[pos] = ((short)base);
                indices[pos + 1] = ((short)(base + 1));
                indices[pos + 2] = ((short)(base + 2));
                indices[pos + 3] = ((short)(base + 1));
                indices[pos + 4] = ((short)(base + 2));
                indices[pos + 5] = ((short)(base + 3));
                pos += 6;
            }
            indexBuffer = BufferHelper.toShortBuffer(indices, indexBuffer);
            lastIndices.clear();
            lastIndices.addAll(rectIndice);
            dirty = false;
        }
        // A new texture id is generated when none exists yet or DataManager.loadCount changed
        // since the last one, and textureDirty then forces the pixel upload below.
        if ((textureId == 0) || (textureVersion != DataManager.loadCount)) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            textureDirty = true;
            textureVersion = DataManager.loadCount;
        }
        GLES20.glBindTexture(3553, this.textureId);
        if (textureDirty) {
            textureDirty = false;
            GLES20.glTexParameterf(3553, 10241, 9729.0F);
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            // glTexImage2D reads from the buffer's current position, so the buffer is rewound
            // before every upload.
            pixels.position(0);
            // The upload format follows the bitmap config: ARGB_4444 as packed 4444 shorts,
            // RGB_565 as packed 565 shorts without alpha, and any other config as RGBA unsigned
            // bytes.
            if (format == Bitmap.Config.ARGB_4444) {
                GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 32819, pixels);
            } else if (format == Bitmap.Config.RGB_565) {
                GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 33635, pixels);
            } else {
                GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, pixels);
            }
        }
        float f1 = 255.0F * scaleProvider.columnDelta(drawParams);
        float f2 = 215.73001F * scaleProvider.rowDelta(drawParams);
        GLES20.glUniform3f(drawParams.textureShader.offsetHandle, f1, f2, 0.0F);
        // The scale uniform is drawParams.scale times DataManager.density over maxLevel; for
        // example, scale 2, density 1.5 and maxLevel 3 give 1.0.
        double d = drawParams.scale * DataManager.density / maxLevel;
        GLES20.glUniform1f(drawParams.textureShader.scaleHandle, (float)d);
        // A stride of 12 bytes is 3 floats per vertex; texture coordinates use 2 floats, with a
        // stride of 8.
        GLES20.glVertexAttribPointer(drawParams.textureShader.positionHandle, 3, 5126, false, 12, positions);
        GLES20.glVertexAttribPointer(drawParams.textureShader.normalHandle, 3, 5126, false, 12, normals);
        GLES20.glVertexAttribPointer(drawParams.textureShader.styleHandle, 2, 5126, false, 8, texCoords);
        GLES20.glDrawElements(4, indexBuffer.capacity(), 5123, indexBuffer);
    }
}
