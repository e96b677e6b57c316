package com.uu.account.beans;

/**
 * 认证照片：上传后的地址及照片类别
 */
public class AccountAuthenPhotoInfo {
    private String source;
    private int code;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
