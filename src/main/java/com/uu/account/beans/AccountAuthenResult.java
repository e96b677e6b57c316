package com.uu.account.beans;

import java.util.List;

/**
 * 认证查询结果：HTTP 状态及各项认证
 */
public class AccountAuthenResult {
    private int statusCode;
    private List<AccountAuthenInfo> authenInfos;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public List<AccountAuthenInfo> getAuthenInfos() {
        return authenInfos;
    }

    public void setAuthenInfos(List<AccountAuthenInfo> authenInfos) {
        this.authenInfos = authenInfos;
    }
}
