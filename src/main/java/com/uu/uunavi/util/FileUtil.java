package com.uu.uunavi.util;

/**
 * 文件路径的处理
 */
public class FileUtil {

    private static final String FILE_SCHEME = "file://";

    // An image loader uri "file:///sdcard/a.jpg" gives the path "/sdcard/a.jpg"; a path stays as it is.
    public static String toFilePath(String uri) {
        if (uri != null && uri.startsWith(FILE_SCHEME)) {
            return uri.substring(FILE_SCHEME.length());
        }
        return uri;
    }
}
