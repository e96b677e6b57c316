/*
 * Turns a set of polygon rings into fill and outline vertex arrays for a tile render layer.
 * setPolygons flattens each item's coordinates into xs and ys and records each ring's length in
 * ringSizes. triangulate then derives a per-vertex offset into triangleX and triangleY.
 * buildFillBuffer sets vertexCount, which buildOutlineBuffer relies on to size its array, so the
 * calls must run in the order setPolygons, triangulate, buildFillBuffer, buildOutlineBuffer. Both
 * builders emit every vertex twice and add one extra copy at each side of a join between rings.
 */
package com.uu.view.datamanage;

import com.uu.common.geometry.Triangularization;
import com.uu.common.util.BufferHelper;
import com.uu.view.DrawParams;
import com.uu.view.datamanage.label.FloatPairTable;
import com.uu.view.datamanage.label.LayerItem;
import com.uu.view.datamanage.label.RenderLayer;
import com.uu.view.model.StyleLayer;

import java.nio.FloatBuffer;
import java.util.List;

public abstract class PolygonLayer extends RenderLayer {
	List<StyleLayer> features;
	float[] triangleX;
	float[] triangleY;
	
	FloatBuffer fillBuffer;
	FloatBuffer outlineBuffer;
	
	float[] xs;
	float[] ys;
	int vertexCount = 0;
	
	int[] ringSizes;//各环顶点数
	
	boolean dirty = false;
	
	public PolygonLayer(TileKey key) {
		super(key);
	}
	
	protected final void buildFillBuffer() {
		// Each vertex appears twice, and each of the ringSizes.length - 1 joins adds one copy on
		// both sides. For example, rings of 3 and 4 vertices give (7 + 2 - 1) * 2 = 16 vertices:
		// 14 doubled vertices plus 2 join copies.
		vertexCount = (xs.length + ringSizes.length - 1) * 2;
		
		float[] coords = new float[vertexCount * 3];
		int i = 0;
		int j = 0;
		
		for (int n = 0; n < ringSizes.length; n++) {
			for (int m = 0; m < ringSizes[n]; m++) {					
				coords[j++] = xs[m + i];
				coords[j++] = ys[m + i];
				coords[j++] = 0;
				coords[j++] = xs[m + i];
				coords[j++] = ys[m + i];
				coords[j++] = 0;
				
				// The extra copy goes on the first vertex of every ring except the first, and on
				// the last vertex of every ring except the last.
				if ((n != 0 && m == 0) || ((n != ringSizes.length - 1) && m == ringSizes[n] - 1)) {
					coords[j++] = xs[m + i];
					coords[j++] = ys[m + i];
					coords[j++] = 0;
				}
			}
			
			i += ringSizes[n];
		}
		
		fillBuffer = BufferHelper.toFloatBuffer(coords, fillBuffer);
	}
	
	/**
	 * Uses only the triangulated offsets. Each vertex is emitted first negated and then as is,
	 * both divided by the source's pixelSize. The join copies follow the same pattern as
	 * buildFillBuffer, so the vertexCount * 3 slots from the last buildFillBuffer call are filled
	 * exactly.
	 */
	protected void buildOutlineBuffer() {
		final float[] coords = new float[vertexCount * 3];
		final double resolution = source.pixelSize();
		
		int i = 0;
		int j = 0;
		
		for (int n = 0; n < ringSizes.length; n++) {
			for (int m = 0; m < ringSizes[n]; m++) {
				if (n != 0 && m == 0) {
					coords[j++] = (float) (-triangleX[m + i] / resolution);
					coords[j++] = (float) (-triangleY[m + i] / resolution);
					coords[j++] = 0;
				}
				
				coords[j++] = (float) (-triangleX[m + i] / resolution);
				coords[j++] = (float) (-triangleY[m + i] / resolution);
				coords[j++] = 0;
				coords[j++] = (float) (triangleX[m + i] / resolution);
				coords[j++] = (float) (triangleY[m + i] / resolution);
				coords[j++] = 0;
				
				if ((n != ringSizes.length - 1) && m == ringSizes[n] - 1) {
					coords[j++] = (float) (triangleX[m + i] / resolution);
					coords[j++] = (float) (triangleY[m + i] / resolution);
					coords[j++] = 0;
				}
			}			
			
			i += ringSizes[n];
		}
		
		outlineBuffer = BufferHelper.toFloatBuffer(coords, outlineBuffer);
	}

	/**
	 * Every item must be a FloatPairTable whose ys is at least as long as its xs. The local
	 * vertexCount only sizes the new arrays and leaves the field untouched.
	 */
	protected final void setPolygons(List<LayerItem> items) {
		int size = items.size();
		int vertexCount = 0;
		
		for (int i = 0; i < size; i++) {
			FloatPairTable table = (FloatPairTable) items.get(i);
			vertexCount += table.xs.length;
		}
		
		xs = new float[vertexCount];
		ys = new float[vertexCount];
		
		ringSizes = new int[size];
		int n = 0;
		
		for (int m = 0; m < size; m++) {
			FloatPairTable table = (FloatPairTable) items.get(m);
			
			for (int i = 0; i < table.xs.length; i++) {
				xs[n] = table.xs[i];
				// y values are scaled by 0.846 as they are copied, so later steps work on the
				// scaled values.
				ys[n] = table.ys[i] * 0.846F;
				n++;
			}
			
			ringSizes[m] = table.xs.length;
		}
	}
	
	/**
	 * point indexes into the flattened arrays and advances across all rings. Each ring gets a
	 * START offset, MID offsets for its interior vertices, and an END offset, which assumes at
	 * least two vertices per ring.
	 */
	protected final void triangulate() {
		triangleX = new float[xs.length];
		triangleY = new float[xs.length];
		
		int point = 0;
		
		for (int i = 0; i < ringSizes.length; i++) {
			int len = ringSizes[i];
			
			float[] value = Triangularization.computeOffset(point, xs, ys, 1, Triangularization.PointPositionType.START);
			triangleX[point] = value[0];
			triangleY[point] = value[1];
			point++;
			
			for (int j = 1; j < len - 1; j++) {
				value = Triangularization.computeOffset(point, xs, ys, 1, Triangularization.PointPositionType.MID);
				triangleX[point] = value[0];
				triangleY[point] = value[1];
				point++;
			}
			
			value = Triangularization.computeOffset(point, xs, ys, 1, Triangularization.PointPositionType.END);
			triangleX[point] = value[0];
			triangleY[point] = value[1];
			point++;
		}
	}
	
	/**
	 * Picks the entry of features that the shared renderer matches to this resolution.
	 */
	public final StyleLayer pickFeature(double resolution) {
		return DataManager.renderer.findStyleAtScale(features, resolution);
	}

	public abstract void draw(DrawParams params, float alpha);
}
