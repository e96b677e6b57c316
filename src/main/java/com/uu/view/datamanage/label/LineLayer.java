/*
 * Draws rectangle outlines, and optionally their diagonals, as GL lines in one colour. updateRects
 * projects each StyledRect's corners into a vertex buffer with four vertices per rect, plus a
 * zero-filled second buffer of the same size. draw needs updateRects to have run first with a
 * non-null list. It asks each rect that intersects the view bounds to write its line indices
 * through StyledRect.writeIndices, then sets the offset and colour uniforms and draws.
 */
package com.uu.view.datamanage.label;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.uu.common.geometry.bean.GeoRect;
import com.uu.common.util.BufferHelper;
import com.uu.view.DrawParams;
import com.uu.view.datamanage.TileKey;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.List;

public class LineLayer extends RenderLayer {
	private FloatBuffer vertexBuffer;
	private FloatBuffer auxBuffer;
	private ShortBuffer indexBuffer;
	private short[] indices;
	private List<StyledRect> rects;
	private int color = Color.RED;
	private float lineWidth = 2.0f;

	public LineLayer(TileKey key) {
		super(key);
	}

	public final void updateRects(List<StyledRect> rectList, int color) {
		// A null list is ignored, and the previous rects, colour and buffers stay in use.
		if (rectList != null) {
			this.color = color;
			this.rects = rectList;
			int size = this.rects.size();
			float[] vertices = new float[size * 4 * 3];
			int pos = 0;
			int i = 0;
			while (i < size) {
				GeoRect rect = this.rects.get(i).getRect();
				PointF projLeftBottom = Projection.project(rect.getLeftBottom());
				PointF projRightTop = Projection.project(rect.getRightTop());
				// Vertex order per rect is (left-bottom x, right-top y), (right-top x, right-top
				// y), (right-top x, left-bottom y), (left-bottom x, left-bottom y), so walking
				// 0-1-2-3 traces the outline and 0-2 and 1-3 are the diagonals StyledRect indexes.
				vertices[pos + 0] = projLeftBottom.x;
				vertices[pos + 1] = projRightTop.y;
				pos = pos + 2 + 1;
				vertices[pos + 0] = projRightTop.x;
				vertices[pos + 1] = projRightTop.y;
				pos = pos + 2 + 1;
				vertices[pos + 0] = projRightTop.x;
				vertices[pos + 1] = projLeftBottom.y;
				pos = pos + 2 + 1;
				vertices[pos + 0] = projLeftBottom.x;
				vertices[pos + 1] = projLeftBottom.y;
				pos = pos + 2 + 1;

				i += 1;
			}
			vertexBuffer = BufferHelper.toFloatBuffer(vertices, vertexBuffer);
			auxBuffer = BufferHelper.toFloatBuffer(new float[rects.size() * 4 * 3],
					auxBuffer);
		}
	}

	public final void draw(DrawParams params) {
		if (vertexBuffer == null || auxBuffer == null)
			return;
		int len = this.rects.size();
		// 12 indices per rect is the most writeIndices can write (8 for the border plus 2 for each
		// slash), so the reused array can hold every visible rect.
		if (indices == null || indices.length < len * 3 * 4) {
			indices = new short[len * 3 * 4];
		}
		int totalCount = 0;
		int indexPos = 0;

		// only rects inside the visible bounds contribute line indices
		while (indexPos < len) {
			StyledRect styledRect = this.rects.get(indexPos);
			if (GeoRect.intersects(styledRect.getRect(), params.viewBounds)) {
				// Rect i's vertices start at 4 * i; the returned count advances the write
				// position, so visible rects pack together with no gaps.
				totalCount += styledRect.writeIndices(this.indices, totalCount,
						indexPos * 4);
			}
			indexPos += 1;
		}
		indexBuffer = BufferHelper.obtainShortBuffer(totalCount, this.indexBuffer);
		// The position is reset to 0 so glDrawElements reads the indices from the start.
		indexBuffer.put(indices, 0, totalCount).position(0);

		float deltaX = Projection.columnDelta * 255.0f;
		float deltaY = Projection.rowDelta * 215.73001f;
		GLES20.glUniform3f(params.lineShader.offsetHandle, deltaX, deltaY, 0.0f);
        // Colour channels are scaled from 0-255 to 0-1 for the shader.
        GLES20.glUniform4f(params.lineShader.styleHandle, Color.red(color) / 255f,
                Color.green(color) / 255f, Color.blue(color) / 255f,
                Color.alpha(color) / 255f);
		GLES20.glVertexAttribPointer(params.lineShader.positionHandle, 3, 5126, false, 12, vertexBuffer);
		GLES20.glVertexAttribPointer(params.lineShader.normalHandle, 3, 5126, false, 12, auxBuffer);
		GLES20.glLineWidth(lineWidth);
		GLES20.glDrawElements(1, indexBuffer.capacity(), 5123, indexBuffer);
	}
}
