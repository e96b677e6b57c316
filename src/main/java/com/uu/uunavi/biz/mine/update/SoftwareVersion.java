package com.uu.uunavi.biz.mine.update;

/**
 * 服务器上最新的软件版本
 */
public class SoftwareVersion {

    private String version; // 版本名，如 "2.2.0"
    private String description; // 新版本的说明

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }
}
