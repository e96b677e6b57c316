package com.uu.view;

/**
 * 工具类。它等同于Android生成的R类，为该项目提供所需的资源的引用。
 * 
 * 
 */
public final class R {

	/**
	 * 字符串ID表
	 * 
	 * 
	 */
	public static final class string {
		
	}
	
	/**
	 * 图片ID表
	 *
	 *
	 */
	public static final class drawable {
	}
}
