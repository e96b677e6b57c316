package com.uu.common.util;

import java.io.File;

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
}
