/*
 * Builds the circle shader from its vertex source and the shared solid-colour fragment source. It
 * then looks up the locations the drawing code sets: uniforms for the centre, point count, radius
 * and colour, plus one per-vertex corner-index attribute. A name the linked program does not
 * expose returns -1 and raises RuntimeException, so setup stops at the first missing variable.
 */
package com.uu.view.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.uu.view.ShaderUtil;

/**
 * 画圆程序
 * 
 * 
 */
public class CircleProgram extends ShaderProgram {

	/** 圆心坐标 */
	public int circleCenterHandle;

	/** 分成多少份 */
	public int countHandle;

	/** 半径 */
	public int radiusHandle;

	/** 边顶点索引 */
	public int cornerIndexHandle;

	/** 颜色 */
	public int colorHandle;

	/**
	 * Must run with a current GL context. init comes first because every lookup below reads the
	 * programId it assigns, and init also resolves the inherited matrix, centre, angle and start
	 * uniforms.
	 */
	public final void bindLocations(Resources resources) {
		super.init("vertex/circlewithsolidcolor.sh", "frag/solidcolor.sh",
				resources);

		this.countHandle = GLES20.glGetUniformLocation(this.programId,
				"iCount");
		ShaderUtil.checkGlError("miCountHangle");
		if (this.countHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for miCountHangle");
		}
		this.radiusHandle = GLES20.glGetUniformLocation(this.programId,
				"fRadius");
		ShaderUtil.checkGlError("mfRadiusHandle");
		if (this.radiusHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mfRadiusHandle");
		}
		// The corner index is fetched with glGetAttribLocation because it varies per vertex. Its
		// array is enabled right after the check, so setup only turns it on once the location is
		// known to be valid.
		this.cornerIndexHandle = GLES20.glGetAttribLocation(this.programId,
				"fCornerIndex");
		ShaderUtil.checkGlError("miCornerIndexHandle");
		if (this.cornerIndexHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for miCornerIndexHandle");
		}
		GLES20.glEnableVertexAttribArray(this.cornerIndexHandle);
		this.circleCenterHandle = GLES20.glGetUniformLocation(this.programId,
				"vCircleCenter");
		ShaderUtil.checkGlError("mvCircleCenterHandle");
		if (this.circleCenterHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mvCircleCenterHandle");
		}
		this.colorHandle = GLES20.glGetUniformLocation(this.programId, "vColor");
		ShaderUtil.checkGlError("mvColorHandle");
		if (this.colorHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mvColorHandle");
		}

	}
}
