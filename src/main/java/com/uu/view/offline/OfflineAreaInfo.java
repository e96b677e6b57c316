package com.uu.view.offline;

import java.util.List;

/**
 * 离线区域信息：省份或城市，其数据包的大小与下载进度
 */
public class OfflineAreaInfo {

    private String name;
    private String parentName;
    private int totalSize;
    private int downloadedSize;
    private List<OfflineAreaInfo> children;
    // 1 temp, 2 complete, 3 new
    private int state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public List<OfflineAreaInfo> getChildren() {
        return children;
    }

    public void setChildren(List<OfflineAreaInfo> children) {
        this.children = children;
    }

    public void setState(int state) {
        this.state = state;
    }

    // The package's name on the server, the area's name.
    public String getFileName() {
        return name;
    }
}
