package com.uu.uunavi.util;

import com.uu.common.log.SimpleLog;

/**
 * 界面层的日志
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        SimpleLog.log(tag, msg);
    }
}
