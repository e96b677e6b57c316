/*
 * Draws polygon layers from the inherited PolygonLayer buffers. setData loads items and styles,
 * builds the fill, triangulation and outline buffers, then drops the intermediate arrays; draw
 * emits one triangle strip.
 */
package com.uu.view.datamanage;

import com.uu.view.DrawParams;
import com.uu.view.datamanage.label.LayerItem;
import com.uu.view.model.StyleLayer;

import java.util.Comparator;
import java.util.List;

import static android.opengl.GLES20.*;

/** 多边形渲染器
 *  用于多边形(包含要素)渲染
 */
public class PolygonRenderer extends PolygonLayer {
	/**
	 * Sorts ascending by zIndex, so lower layers come first.
	 */
	public static Comparator<PolygonRenderer> zOrderComparator = new Comparator<PolygonRenderer>() {
		
		@Override
		public final int compare(PolygonRenderer a, PolygonRenderer b) {
			return a.zIndex > b.zIndex ? 1 : a.zIndex < b.zIndex ? -1 : 0;
		}
	};
	
	public boolean selected;
	
	public PolygonRenderer(TileKey source) {
		super(source);
		selected = false;
	}
	
	@Override
	public final void draw(DrawParams params, float bold) {
		if(fillBuffer == null) {
			return;
		}
		
		// bold is passed unscaled here, unlike LineRenderer's halved, scaled width.
		glUniform1f(params.lineShader.widthHandle, bold);			
		glVertexAttribPointer(params.lineShader.positionHandle, 3, GL_FLOAT, false, 12, fillBuffer);
		glVertexAttribPointer(params.lineShader.offsetHandle, 3, GL_FLOAT, false, 12, outlineBuffer);
		
		glDrawArrays(GL_TRIANGLE_STRIP, 0, vertexCount);
	}
	
	public final void setData(short layerIndex, List<LayerItem> pl, List<StyleLayer> fl) {
		layerLevel = layerIndex;
		features = fl;
		setPolygons(pl);
		
		buildFillBuffer();
		triangulate();
		buildOutlineBuffer();
		// The arrays are dropped only after all three build steps that read them.
		ringSizes = null;
		xs = null;
		ys = null;
		triangleX = null;
		triangleY = null;
	}
}
