/*
 * Adds icon, label, size and styling state to an Element, with checks that tell a drawer which
 * optional parts are set.
 */
package com.uu.view.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Marker extends Element
{
	public boolean selected ;
	public int textureIndex = -1;
	public String label = null;
	
	public short width;
	public short height;
	
	public float scale;
	public StyleManager.RgbColor fillColor;
	public StyleManager.RgbColor strokeColor;
	
	
	int zOrder;
	byte kind;
	int sortKey;
	public int rank;
	public Bitmap icon;
	
	public Marker() {
		
	}
	
	public Marker(byte color ) {
		selected = true;
	}

	/**
	 * The drawable must be a BitmapDrawable, or the cast throws.
	 */
	public Marker(Drawable myDrawable){
		icon = ((BitmapDrawable) myDrawable).getBitmap();
	}
	
	/**
	 * A textureIndex of -1 or 0 both mean there is no texture.
	 */
	public final boolean hasTexture() {
		return textureIndex != -1 && textureIndex != 0;
	}
	
	public final boolean hasFill() {
		return fillColor != null;
	}
	
	public final boolean hasStroke() {
		return strokeColor != null;
	}
	
}
