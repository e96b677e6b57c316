package com.uu.guide.util;

/**
 * 测量计算
 */
public class MeasureCalculator {
	
	//系数
	private static final int[] coefficients = new int[]{0x78, 0x50};
	
	/**
	 * 计算长度
	 * @param typeIndex 与第一个系数相乘的倍数
	 * @param pixels 像素数
	 * @return 长度
	 */
	public static int compute(int typeIndex, int pixels) {
		int distance = coefficients[0] * typeIndex * pixels / 1000;
		int moveDistance = pixels * 1053 / 1000;
		return distance + moveDistance;
	}
}
