package com.uu.account.beans;

/**
 * 一项认证：审核状态及其照片
 */
public class AccountAuthenInfo {
    private int status;
    private AccountAuthenPhotoInfo photoInfo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public AccountAuthenPhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public void setPhotoInfo(AccountAuthenPhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }
}
