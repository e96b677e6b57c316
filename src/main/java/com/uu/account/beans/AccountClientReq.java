package com.uu.account.beans;

/**
 * What every token request carries: the app's client credentials, made by sign() from the app
 * key and secret, and the grant type.
 */
public abstract class AccountClientReq {
    private String appKey;
    private String appSecret;
    private String clientId;
    private String clientSecret;
    private final String grantType;
    private boolean forceRefresh;

    AccountClientReq(String grantType) {
        this.grantType = grantType;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void sign() {
        clientId = appKey;
        clientSecret = appSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGrantType() {
        return grantType;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
