/*
 * Builds the polyline shader and resolves its locations. Position and offset are per-vertex
 * attributes whose arrays are enabled once found, and zoom and colour are uniforms. Any lookup
 * returning -1 throws RuntimeException.
 */
package com.uu.view.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.uu.view.ShaderUtil;

/**
 * 画折线程序
 * 
 * 
 */
public class PolylineProgram extends ShaderProgram {

	/** 缩放 */
	public int zoomHandle;

	/** 颜色 */
	public int colorHandle;

	/** 偏移 */
	public int offsetHandle;

	/** 顶点位置 */
	public int positionHandle;

	public final void bindLocations(Resources resources) {
		super.init("vertex/polylinewithsolidcolor.sh", "frag/solidcolor.sh",
				resources);

		this.positionHandle = GLES20.glGetAttribLocation(this.programId,
				"vPosition");
		ShaderUtil.checkGlError("maPositionHandle");
		if (this.positionHandle == -1) {

			throw new RuntimeException(
					"Could not get attrib location for maPositionHandle");
		}
		GLES20.glEnableVertexAttribArray(this.positionHandle);
		// Zoom is a single uniform for the whole draw, unlike the per-vertex position and offset.
		this.zoomHandle = GLES20.glGetUniformLocation(this.programId,
				"fZoom");
		if (this.zoomHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mfZoomHandle");
		}
		this.colorHandle = GLES20.glGetUniformLocation(this.programId, "vColor");
		ShaderUtil.checkGlError("mvColorHandle");
		if (this.colorHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mvColorHandle");
		}
		// The offset is a second per-vertex attribute paired with vPosition. Both arrays must be
		// enabled before drawing reads them.
		this.offsetHandle = GLES20.glGetAttribLocation(this.programId,
				"vOffset");
		ShaderUtil.checkGlError("maOffsetHandle");
		if (this.offsetHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for maOffsetHandle");
		}
		GLES20.glEnableVertexAttribArray(this.offsetHandle);

	}
}
