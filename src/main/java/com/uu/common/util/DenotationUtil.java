package com.uu.common.util;

/**
 * 常用符号
 */
public class DenotationUtil {
    public static final String EMPTY = "";
    public static final String PATH_SEPARATOR = "/";
    public static final String separator = PATH_SEPARATOR;
    public static final String pathSeparator = PATH_SEPARATOR;
    public static final String c = PATH_SEPARATOR;
    public static final String assetRootDir = EMPTY; // assets 根目录
}
