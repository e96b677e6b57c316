/*
 * Static predicates that test a guide code for equality with 253, 247 or 248, or for falling in
 * 234–246.
 */
package com.uu.guide.server;

public class GuideCodeChecker {
	/**
	 * 判断是否属于 253 指令
	 * */
	public static boolean isCode253(int guideCode) {
		return guideCode == 253;
	}
	/**
	 * 判断是否属于 247指令
	 * */
	public static boolean isCode247(int guideCode) {
		return guideCode==247;
	}
	/**
	 * 判断是否属于 248指令
	 * */
	public static boolean isCode248(int guideCode) {
		return guideCode==248;
	}
	/**
	 * 判断是否属于 234~246指令
	 * */
	public static boolean isCodeInRange234To246(int guideCode) {
		// Thirteen equality checks, equivalent to 234 <= guideCode <= 246.
		return guideCode==234 || guideCode==235 || guideCode==236 || guideCode==237 || guideCode==238
				|| guideCode==239 || guideCode==240 || guideCode==241 || guideCode==242 || guideCode==243
				|| guideCode==244 || guideCode==245 || guideCode==246;
	}

}
