package com.uu.account.beans;

/**
 * 密码登录请求：UU号或手机号，加密码
 */
public class AccountLoginReq extends AccountClientReq {
    private String userId;
    private String mobile;
    private String password;

    public AccountLoginReq() {
        super("password");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
