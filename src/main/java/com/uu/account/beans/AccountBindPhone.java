package com.uu.account.beans;

/**
 * 绑定的手机号及其是否已验证
 */
public class AccountBindPhone {
    private String mobile;
    private boolean verified;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
