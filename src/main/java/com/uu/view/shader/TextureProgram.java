/*
 * Builds the shader used to draw bitmaps as textured quads or as points. It resolves per-vertex
 * position, texture-coordinate and offset attributes and enables their arrays. It also resolves
 * the zoom and draw-type uniforms. Any location returning -1 stops setup with RuntimeException.
 */
package com.uu.view.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.uu.view.ShaderUtil;

/**
 * 画相应的bitmap程序
 * 
 * 
 */
public class TextureProgram extends ShaderProgram {

	/** 顶点位置 */
	public int positionHandle;

	/** 纹理坐标 */
	public int textureCoordHandle;

	/** 偏移 */
	public int offsetHandle;

	/** 缩放 */
	public int zoomHandle;
	
	/** 绘制类型，纹理或者点 */
	public int typeHandle;

	/**
	 * Must run with a current GL context. The super.init call supplies programId and the inherited
	 * uniforms before these lookups use them.
	 */
	public final void bindLocations(Resources resources) {
		super.init("vertex/pointwithtexture.sh", "frag/texture.sh",
				resources);

		this.positionHandle = GLES20.glGetAttribLocation(this.programId,
				"vPosition");
		ShaderUtil.checkGlError("maPositionHandle");
		if (this.positionHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for maPositionHandle");
		}
		GLES20.glEnableVertexAttribArray(this.positionHandle);
		// iType selects between the two draw kinds listed in TextureType.
		this.typeHandle = GLES20.glGetUniformLocation(this.programId,
				"iType");
		ShaderUtil.checkGlError("miTypeHandle");
		if (this.typeHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for miTypeHandle");
		}
		this.zoomHandle = GLES20.glGetUniformLocation(this.programId,
				"fZoom");
		if (this.zoomHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mfZoomHandle");
		}
		// Texture coordinates, like positions and offsets, are per-vertex, so each gets its array
		// enabled right after the lookup succeeds.
		this.textureCoordHandle = GLES20.glGetAttribLocation(this.programId,
				"textureCoord");
		ShaderUtil.checkGlError("maTextureHandle");
		if (this.textureCoordHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for maTextureHandle");
		}
		GLES20.glEnableVertexAttribArray(this.textureCoordHandle);
		this.offsetHandle = GLES20.glGetAttribLocation(this.programId,
				"vOffset");
		ShaderUtil.checkGlError("maOffsetHandle");
		if (this.offsetHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for maOffsetHandle");
		}
		GLES20.glEnableVertexAttribArray(this.offsetHandle);

	}

	/**
	 * These are integer codes for the draw-type uniform: 0 draws points and 1 draws textures.
	 */
	public static class TextureType {
		/** 点形式 */
		public static int pointType = 0x0;
		/** 纹理形式 */
		public static int textureType = 0x1;
	}
}
