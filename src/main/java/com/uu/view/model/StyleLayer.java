/*
 * An Element style carrying alpha, line width, fill color and draw counts, which uploads either
 * its fill color or its inherited color to a GLES20 uniform.
 */
package com.uu.view.model;

import android.opengl.GLES20;

import com.uu.common.log.SimpleLog;

public class StyleLayer extends Element 
{
	float alpha;
	float lineWidth;
	
	public StyleManager.RgbColor fillColor;
	byte mode;
    int count;
    int index2;
    
    short style;
	
    
    public final float getAlpha() {
		return alpha;
	}
    
    public final float getLineWidth() {
		return lineWidth;
	}

	public final int getCount() {
		return count;
	}
	
	/**
	 * Returns index2, not the inherited Element index.
	 */
	public final int getIndex() {
		return index2;
	}
	
	/**
	 * OpenGL设置绘制颜色
	 * @param shaderId  uniform位置
	 * @param fill   true : fillColor, false: color
	 * @return 是否设置成功
	 */
	public final boolean applyColor(int shaderId, boolean fill) {
		// Channels from 0 to 255 are divided by 255, so red 128 gives about 0.502, and alpha is
		// fixed at 1. A null color returns false without touching the uniform, and only a null
		// stroke color is logged.
		if (fill) {
			if (fillColor == null) {
				return false;
			}
			
			GLES20.glUniform4f(shaderId, (float) fillColor.red / 255, (float) fillColor.green / 255, (float) fillColor.blue / 255, 1);
		} else {
			if (color == null) {
				SimpleLog.log("sunmap", "color错误！");
				return false;
			}
			
			GLES20.glUniform4f(shaderId, (float) color.red / 255, (float) color.green / 255, (float) color.blue / 255, 1);
		}
				
		return true;
	}
}
