package com.uu.uunavi.config;

import com.uu.common.util.ExStorageFileConfig;

import java.io.File;

/**
 * 应用数据文件的目录，在 ExStorageFileConfig 的数据目录下，不存在时建立；以分隔符结尾
 */
public class FileConfig {

    private static String dir(String name) {
        File dir = new File(ExStorageFileConfig.dataPath, name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    // 违章查询的省市数据
    public static String getViolationDataDir() {
        return dir("violation");
    }

    // 天气查询的省市数据
    public static String getWeatherDataDir() {
        return dir("weather");
    }
}
