package com.uu.view.offline;

import java.util.List;

/**
 * 离线管理信息：区域列表
 */
public class OfflineManageInfo {

    private List<OfflineAreaInfo> areaList;

    public List<OfflineAreaInfo> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<OfflineAreaInfo> areaList) {
        this.areaList = areaList;
    }
}
