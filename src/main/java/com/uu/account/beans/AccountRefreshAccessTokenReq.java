package com.uu.account.beans;

/**
 * 刷新访问令牌的请求
 */
public class AccountRefreshAccessTokenReq extends AccountClientReq {
    private String uuAccount;
    private String accessToken;
    private String refreshToken;

    public AccountRefreshAccessTokenReq() {
        super("refresh_token");
    }

    public void setUuAccount(String uuAccount) {
        this.uuAccount = uuAccount;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
