/*
 * Builds the polygon shader from its vertex source and the shared solid-colour fragment source,
 * then resolves one per-vertex position attribute and one colour uniform.
 */
package com.uu.view.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.uu.view.ShaderUtil;

/**
 * 画多边形程序
 * 
 * 
 */
public class PolygonProgram extends ShaderProgram {

	/** 顶点位置 */
	public int positionHandle;

	/** 颜色 */
	public int colorHandle;


	public final void bindLocations(Resources resources) {
		super.init("vertex/polygonwithsolidcolor.sh", "frag/solidcolor.sh",
				resources);

		this.positionHandle = GLES20.glGetAttribLocation(this.programId,
				"vPosition");
		ShaderUtil.checkGlError("maPositionHandle");
		if (this.positionHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for maPositionHandle");
		}
		// The array is enabled only after the -1 check, so an invalid index never reaches
		// glEnableVertexAttribArray.
		GLES20.glEnableVertexAttribArray(this.positionHandle);
		this.colorHandle = GLES20.glGetUniformLocation(this.programId, "vColor");
		ShaderUtil.checkGlError("mvColorHandle");
		if (this.colorHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mvColorHandle");
		}

	}
}
