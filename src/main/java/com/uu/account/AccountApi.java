/*
 * Builds the account HTTP layer. One shared AccountApi reads the service base URL from
 * AccountConfig once, and static helpers put app credentials onto request beans and then sign
 * them. Request classes in this package call getBaseUrl and addDefaultHeaders on it to build their
 * URLs and headers.
 */
package com.uu.account;

import com.uu.account.config.AccountConfig;
import com.uu.account.beans.AccountClientReq;
import com.uu.account.beans.AccountLoginReq;
import com.uu.account.beans.AccountRefreshAccessTokenReq;
import com.uu.account.beans.AccountVerifyCodeLoginReq;
import com.uu.account.server.BaseAccountRequest;

/**
 * 账号体系的HTTP接口请求类，基于BaseAccountRequest进行扩展
 */
public class AccountApi extends BaseAccountRequest {
	/**
	 * Created when the class loads; getInstance returns this same object on every call.
	 */
	private static AccountApi instance = new AccountApi();

	protected String baseUrl = null;

	public static AccountApi getInstance() {
		return instance;
	}
	
	@Override
	protected final String getBaseUrl() {
		// The lock is on the class, and AccountConfig is read only on the first call. Later
		// changes to the configured URL are not picked up by this instance.
		synchronized (AccountApi.class) {
			if(baseUrl == null) {
				baseUrl = AccountConfig.getInstance().getAccountUrl();
			}
		}
		return baseUrl;
	}

	public static void applyAppKey(AccountClientReq req) {
		String[] appKey = new String[] { "YOUR_APP_KEY", "YOUR_APP_SECRET"};
		req.setAppKey(appKey[0]);
		req.setAppSecret(appKey[1]);
		req.sign();
	}
	
	/**
	 * The pair's key becomes the app key and its value the app secret; sign is called only after
	 * both are set.
	 */
	public static void applyLoginCredentials(AccountLoginReq req, TokenPair credentials) {
		req.setAppKey(credentials.getKey());
		req.setAppSecret(credentials.getValue());
		req.sign();
	}

	public static void applyAppKey(AccountVerifyCodeLoginReq req) {
		String[] appKey = new String[] { "YOUR_APP_KEY", "YOUR_APP_SECRET"};
		req.setAppKey(appKey[0]);
		req.setAppSecret(appKey[1]);
		req.sign();
	}
	
	public static void applyVerifyCodeCredentials(AccountVerifyCodeLoginReq req, TokenPair credentials) {
		req.setAppKey(credentials.getKey());
		req.setAppSecret(credentials.getValue());
		req.sign();
	}
	
	/**
	 * Only builds the request, with the app's key; nothing is sent here.
	 */
	public static AccountRefreshAccessTokenReq createRefreshTokenRequest(String uuAccount, String accessToken, String refreshToken) {
		AccountRefreshAccessTokenReq req = new AccountRefreshAccessTokenReq();
		applyAppKey(req);
		req.setUuAccount(uuAccount);
		req.setAccessToken(accessToken);
		req.setRefreshToken(refreshToken);
		return req;
	}
}
