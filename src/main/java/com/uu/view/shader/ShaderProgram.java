/*
 * Base for the concrete shader programs. Subclasses call init from their own setup to compile,
 * link and resolve the shared uMVPMatrix, vCenter, fAngle and vStart uniforms, and then add their
 * own lookups. A static record of the program last passed to glUseProgram lets activate skip
 * redundant switches across all instances.
 */
package com.uu.view.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.uu.view.ShaderUtil;

/**
 * 着色程序类。它提供了一部分具体着色程序的抽象实现。
 * 
 * 
 */
public class ShaderProgram {

	/** 当前程序 */
	public static Integer currentProgram;

	/** 模型矩阵 */
	public float[] modelMatrix;

	/** 视角矩阵 */
	public float[] viewMatrix;

	/** 投影矩阵 */
	public float[] projectionMatrix;

	/** 模型视角投影矩阵 */
	public float[] mvpMatrix;

	/** 模型视角投影矩阵句柄 */
	public int mvpMatrixHandle;

	/** 程序 */
	public int programId;

	/** 中心点 */
	public int centerHandle;

	/** 角度 */
	public int angleHandle;

	/** 起点 */
	public int startHandle;

	/**
	 * Each array holds 16 floats, one 4x4 matrix, so callers fill them in place rather than
	 * allocating per frame.
	 */
	public ShaderProgram() {

		this.modelMatrix = new float[16];
		this.viewMatrix = new float[16];
		this.projectionMatrix = new float[16];
		this.mvpMatrix = new float[16];
	}

	/**
	 * 初始化着色程序
	 * 
	 * @param vertexFileName
	 *            顶点文件名
	 * @param fragmentFileName
	 *            片段文件名
	 * @param resources
	 */
	protected final void init(String vertexFileName,
			String fragmentFileName, Resources resources) {
		// Both shader files are loaded before the program is created, and the resulting handle is
		// what every later location lookup queries.
		int program = ShaderUtil.createProgram(
				ShaderUtil.loadShaderFile(vertexFileName,
						resources), ShaderUtil.loadShaderFile(
						fragmentFileName, resources));
		this.programId = program;

		this.mvpMatrixHandle = GLES20.glGetUniformLocation(this.programId,
				"uMVPMatrix");
		ShaderUtil.checkGlError("muMVPMatrixHandle");
		if (this.mvpMatrixHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for uMVPMatrix");
		}
		this.centerHandle = GLES20.glGetUniformLocation(this.programId,
				"vCenter");
		ShaderUtil.checkGlError("maCenterHandle");
		if (this.centerHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mvCenterHandle");
		}
		this.angleHandle = GLES20.glGetUniformLocation(this.programId,
				"fAngle");
		ShaderUtil.checkGlError("maAngleHandle");
		if (this.angleHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for mfAngleHandle");
		}
		this.startHandle = GLES20.glGetUniformLocation(this.programId,
				"vStart");
		ShaderUtil.checkGlError("maStartHandle");
		if (this.startHandle == -1) {
			throw new RuntimeException(
					"Could not get attrib location for maStartHandle");
		}
	}

	/** 启用该程序；若它已是当前程序则返回false */
	public final boolean activate() {
		// The null test must come first: comparing a null Integer with an int would unbox it and
		// throw NullPointerException.
		if (currentProgram != null && currentProgram == this.programId) {
			return false;
		}
		GLES20.glUseProgram(this.programId);
		// Shared by every instance. Anything that binds a program outside activate, or a recreated
		// GL context, leaves this stale until resetCurrentProgram is called.
		currentProgram = Integer.valueOf(this.programId);
		return true;
	}

	/** 重置当前着色程序 */
	public static void resetCurrentProgram() {
		// Clearing the cache makes the next activate call issue glUseProgram again, whichever
		// program it is on.
		currentProgram = null;
	}
}
