/*
 * Plain integer width and height pair.
 */
package com.uu.view.model;

public class Size {
	public int width;
	public int height;
}
