package com.uu.common.util;

public class ValueUtil {

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }
}
