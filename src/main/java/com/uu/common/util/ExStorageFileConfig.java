package com.uu.common.util;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD卡上的文件路径，由 CommonModule.initialize 设置根目录
 */
public class ExStorageFileConfig {

    public static String rootPath; // 根目录
    public static String dataPath; // 数据目录
    public static String ttsRootDir; // 语音文件目录，assets 的 resource/tts/ 拷贝到这里

    public static void setRootDir(String rootDir) {
        rootPath = rootDir;
        dataPath = rootDir + File.separator + "data";
        ttsRootDir = rootDir + File.separator + "tts";
    }

    // 普通话语音库
    public static String getPthVoicePath() {
        return ttsRootDir + File.separator + "pth.dat";
    }

    // 粤语语音库
    public static String getYyVoicePath() {
        return ttsRootDir + File.separator + "yy.dat";
    }

    // 提示音 12.wav, 13.wav, 15.wav 所在目录
    public static String getTtsDirPath() {
        return ttsRootDir;
    }

    // 缓存目录，不存在时创建
    public static String getCacheDir() {
        File dir = new File(rootPath, "cache");
        dir.mkdirs();
        return dir.getPath();
    }

    // 外部存储上的数据目录，以分隔符结尾
    public static String getDataDirPath() {
        return dataPath + File.separator;
    }

    // 本机的全局配置 {"android": {"violation": 违章城市数据的版本, ...}}
    public static String getGlobalConfigPath() {
        return rootPath + File.separator + "config" + File.separator + "global_config.json";
    }

    // 随应用发布的全局配置（assets 的 swap/global_config），由调用者关闭
    public static InputStream openAssetGlobalConfig(Activity activity) throws IOException {
        return activity.getAssets().open("swap" + File.separator + "global_config");
    }
}
