/*
 * Keeps two versions in the config database, data_version for the downloaded packages and
 * manage_info_version for the area metadata, and supplies that metadata. When the requested
 * version differs from the recorded one, loadManageInfo downloads and parses fresh metadata, saves
 * it to the file store and records its version. Otherwise it returns the copy in memory or parses
 * the stored file, falling back to the network.
 */
package com.uu.view.offline;

import android.util.Log;

import com.uu.common.log.SimpleLog;

/**
 * 离线版本管理器
 *
 */
public class OfflineRepository {
    
    private OfflineInfoParser parser; 
    
    private MetaDataFetcher remoteLoader;
    
    private VersionFileStore fileStore;
    
    private OfflineConfigDb config;
    
    private OfflineManageInfo manageInfo;
    
    /**
     * Set by loadManageInfo before fetchRemoteInfo runs; fetchRemoteInfo uses it as the version to
     * download and record.
     */
    private String currentVersion = "";
    
    public OfflineRepository(String path) {
        this.config = new OfflineConfigDb(path);
        this.parser = new OfflineInfoParser();
        this.remoteLoader = new MetaDataFetcher();
        this.fileStore = new VersionFileStore(path);
    }
    
    /**
     * 加载管理信息
     * @param version 版本号
     * @return 管理信息
     */
    public final OfflineManageInfo loadManageInfo(String version) {
        // 获得当前版本
        this.config.open(true);
        // An unset key reads as an empty string, so the first call with any non-empty version
        // fetches from the network.
        currentVersion = this.config.getValue("manage_info_version");
        this.config.close();

        boolean needUpdate = false;
        if (!currentVersion.equals(version)) {
            currentVersion = version;
            needUpdate = true;
        }
        if (needUpdate) {
            // A failed fetch stores null here and records no version, so the next call with the
            // same version fetches again.
            this.manageInfo = fetchRemoteInfo();
        } else if (this.manageInfo == null) {
            this.manageInfo = loadLocalInfo();
        }
        return this.manageInfo;
    }
    
    /**
     * 获得数据版本
     * @return 数据版本
     */
    public final String getDataVersion() {
        this.config.open(false);
        try {
            return this.config.getValue("data_version");
        } finally {
            this.config.close();
        }
    }
    
    /**
     * 设置数据版本
     * @param version 版本
     */
    public final void setDataVersion(String version) {
        this.config.open(true);
        this.config.setValue("data_version", version);
        this.config.close();
    }
    
    /**
     * 加载存储得新信息
     * @return 管理信息
     */
    private OfflineManageInfo fetchRemoteInfo() {
        OfflineManageInfo temp_offlineManageInfo = null;
        String json = MetaDataFetcher.fetchMetaData(currentVersion);
        if (json != null) {
            temp_offlineManageInfo = OfflineInfoParser.parseManageInfo(json);
            // Only metadata that parses is saved and has its version recorded; if saving throws,
            // the parsed result is still returned.
            if (temp_offlineManageInfo != null) {
                try {
                    // 持久化管理信息
                    fileStore.write(json);
                    // 记录管理信息版本
                    this.config.open(true);
                    this.config.setValue("manage_info_version", currentVersion);
                    this.config.close();
                } catch (Exception e) {
                    SimpleLog.log("offline",Log.getStackTraceString(e));
                }
            }
        }
        return temp_offlineManageInfo;
    }
    
    /**
     * 加载本地数据
     * @return 管理信息
     */
    private OfflineManageInfo loadLocalInfo() {
        OfflineManageInfo offlineManageInfo = null;
        try {
            // 获取本地数据并解析
            offlineManageInfo = OfflineInfoParser.parseManageInfo(fileStore.read());
            // An empty or unparsable stored file falls back to the network.
            if (offlineManageInfo == null) {
                // 获取远程数据
                offlineManageInfo = fetchRemoteInfo();
            }
        } catch (Exception e) {
            SimpleLog.log("offline",Log.getStackTraceString(e));
        }
        return offlineManageInfo;
    }
    
}
