/*
 * Performs the token calls against the account server: password login, two captcha logins and
 * access-token refresh. Each method builds an anonymous request that posts form fields to
 * /oauth/2.0/token and parses the JSON reply into an AccountLoginResult. It then converts the
 * transport result code into an AccountResultCode, through toResultCode and a 403 rule, and wraps
 * both in a ContentResult. The methods keep no state between calls. The base URL is read from
 * AccountConfig each time a request is built.
 */
package com.uu.account.server;

import android.text.TextUtils;

import com.uu.account.beans.AccountLoginReq;
import com.uu.account.beans.AccountLoginResult;
import com.uu.account.beans.AccountRefreshAccessTokenReq;
import com.uu.account.beans.AccountVerifyCodeLoginReq;
import com.uu.account.config.AccountConfig;
import com.uu.account.util.FormParams;
import com.uu.common.json.JsonHelper;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestContentResult;
import com.uu.common.network.RequestInfo;
import com.uu.common.network.ResultCode;
import com.uu.common.network.SafeRequest;
import com.uu.common.network.UnprocessableEntity;
import com.uu.common.util.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class LoginRequest extends SafeRequest {
	/**
	 * Looked up on every request build, so the first call loads AccountConfig if nothing has yet.
	 */
	protected static String getAccountUrl()
	{
		return AccountConfig.getInstance().getAccountUrl();
	}

	/**
	 * 执行登录请求
	 * 
	 * @param request
	 *            登录参数
	 * @return 登录请求返回的结果
	 */
	public final ContentResult<AccountLoginResult> login(final AccountLoginReq request) {
		// Read after the call for the parsed content, the transport code and any
		// unprocessable-entity details.
		RequestContentResult<AccountLoginResult> requestResult = new RequestContentResult<AccountLoginResult>();

		// 组装登录请求并执行
		executeContentRequest(new IContentStringRequest<AccountLoginResult>() {

			@Override
			public final AccountLoginResult parseResponse(int code, String result) throws Exception {

				AccountLoginResult loginResult = null;

				JSONObject json = JsonHelper.parseObject(result);

				if (json != null) {
					loginResult = new AccountLoginResult();

					loginResult.setUserId(JsonHelper.getString(json, "userid", ""));
					loginResult.setAccessToken(JsonHelper.getString(json, "access_token", ""));
					loginResult.setRefreshToken(JsonHelper.getString(json, "refresh_token", ""));
				}

				return loginResult;
			}

			@Override
			public final RequestInfo createRequestInfo() throws Exception {

				RequestInfo requestInfo = new RequestInfo();

				// All four methods post to this one token endpoint; only the form fields differ.
				String url = LoginRequest.getAccountUrl() + "/oauth/2.0/token";

				requestInfo.setUrl(url);
				JsonBuilder jsonBuilder = new JsonBuilder();
				jsonBuilder.put("client_id", request.getClientId());
				jsonBuilder.put("client_secret", request.getClientSecret());
				jsonBuilder.put("grant_type", request.getGrantType());
				// Sends the user id under "userid" when one is set, otherwise the mobile under
				// "mobile". For example, userId "" with mobile "m1" sends mobile=m1.
				jsonBuilder.put(TextUtils.isEmpty(request.getUserId())?"mobile":"userid", TextUtils.isEmpty(request.getUserId())?request.getMobile():request.getUserId());
				jsonBuilder.put("password", request.getPassword());
				jsonBuilder.put("force_refresh", request.isForceRefresh());
				
				// FormParams leaves out fields with an empty name or value, and fields that cannot
				// be read as strings. So an unset password or mobile is simply not posted.
				List<NameValuePair> formParams = FormParams.toNameValuePairs(jsonBuilder.build());
				requestInfo.setParams(formParams);
				requestInfo.setMethod(2);

				requestInfo.setHeaders(LoginRequest.this.addDefaultHeaders((ArrayList) null));

				return requestInfo;
			}
		}, requestResult);

		// Content is copied whether or not the call succeeded, so callers must check getResultCode
		// before using it.
		ContentResult<AccountLoginResult> result = new ContentResult<AccountLoginResult>();
		result.content = requestResult.getContent();

		// toResultCode fills a sub code and message only from a reported-account validation error.
		// The 403 branch below can then override both.
		AccountResultCode accountResultCode = 
			LoginRequest.toResultCode(requestResult.getResultCode(), requestResult.getUnprocessableEntity());

		final int FORBIDDEN = 403;
		// 登录校验状态异常，校验失败
		if (FORBIDDEN == requestResult.getResultCode().getCode()) {
			accountResultCode.setSubCode(-1);
			accountResultCode.setMessage("帐号或密码错误");
		}
		
		// In every case this ends equal to the transport code, since toResultCode already stored
		// the same value.
		accountResultCode.setCode(requestResult.getResultCode().getCode());
		result.resultCode = accountResultCode;
		
		return result;
	}
	
	/**
	 * 执行验证码登录请求
	 * 
	 * @param request
	 *            登录参数
	 * @return 登录请求返回的结果
	 */
	public final ContentResult<AccountLoginResult> loginByCaptcha(
			final AccountVerifyCodeLoginReq request) {
		// Same flow as login, but the form carries mobile, captcha and serie instead of a user id
		// and password. It keeps the caller's grant type and force_refresh.
		RequestContentResult<AccountLoginResult> requestResult = new RequestContentResult<AccountLoginResult>();

		// 组装登录请求并执行
		executeContentRequest(new IContentStringRequest<AccountLoginResult>() {

			@Override
			public final AccountLoginResult parseResponse(int code, String result) throws Exception {

				AccountLoginResult loginResult = null;

				JSONObject json = JsonHelper.parseObject(result);
				
				if (json != null) {
					loginResult = new AccountLoginResult();

					loginResult.setUserId(JsonHelper.getString(json, "userid", ""));
					loginResult.setAccessToken(JsonHelper.getString(json, "access_token", ""));
					loginResult.setRefreshToken(JsonHelper.getString(json, "refresh_token", ""));
				}

				return loginResult;
			}

			@Override
			public final RequestInfo createRequestInfo() throws Exception {

				RequestInfo requestInfo = new RequestInfo();

				String url = LoginRequest.getAccountUrl() + "/oauth/2.0/token";

				requestInfo.setUrl(url);
				JsonBuilder jsonBuilder = new JsonBuilder();
				jsonBuilder.put("client_id", request.getClientId());
				jsonBuilder.put("client_secret", request.getClientSecret());
				jsonBuilder.put("grant_type", request.getGrantType());
				jsonBuilder.put("force_refresh", request.isForceRefresh());
				// Captcha form fields; an empty captcha or serie is dropped by FormParams.
				jsonBuilder.put("mobile", request.getMobile());
				jsonBuilder.put("captcha", request.getCaptcha());
				jsonBuilder.put("serie", request.getSerie());
				
				List<NameValuePair> formParams = FormParams.toNameValuePairs(jsonBuilder.build());
				requestInfo.setParams(formParams);
				requestInfo.setMethod(2);

				requestInfo.setHeaders(LoginRequest.this.addDefaultHeaders((ArrayList) null));

				return requestInfo;
			}
		}, requestResult);

		ContentResult<AccountLoginResult> result = new ContentResult<AccountLoginResult>();
		result.content = requestResult.getContent();
		
		AccountResultCode accountResultCode = 
			LoginRequest.toResultCode(requestResult.getResultCode(), requestResult.getUnprocessableEntity());

		final int FORBIDDEN = 403;
		// 登录校验状态异常，校验失败
		if (FORBIDDEN == requestResult.getResultCode().getCode()) {
			accountResultCode.setSubCode(-1);
			accountResultCode.setMessage("帐号或密码错误");
		}
		
		accountResultCode.setCode(requestResult.getResultCode().getCode());
		result.resultCode = accountResultCode;
		
		return result;
	}
	
	/**
	 * 执行手机验证码登录请求
	 * 
	 * @param request
	 *            登录参数
	 * @return 登录请求返回的结果
	 */
	public final ContentResult<AccountLoginResult> loginByMobileCaptcha(
			final AccountVerifyCodeLoginReq request) {
		// Like loginByCaptcha, except the grant type is fixed rather than taken from the request,
		// and no force_refresh field is sent.
		RequestContentResult<AccountLoginResult> requestResult = new RequestContentResult<AccountLoginResult>();

		// 组装登录请求并执行
		executeContentRequest(new IContentStringRequest<AccountLoginResult>() {

			@Override
			public final AccountLoginResult parseResponse(int code, String result) throws Exception {

				AccountLoginResult loginResult = null;

				JSONObject json = JsonHelper.parseObject(result);

				if (json != null) {
					loginResult = new AccountLoginResult();

					loginResult.setUserId(JsonHelper.getString(json, "userid", ""));
					loginResult.setAccessToken(JsonHelper.getString(json, "access_token", ""));
					loginResult.setRefreshToken(JsonHelper.getString(json, "refresh_token", ""));
				}

				return loginResult;
			}

			@Override
			public final RequestInfo createRequestInfo() throws Exception {

				RequestInfo requestInfo = new RequestInfo();

				String url = LoginRequest.getAccountUrl() + "/oauth/2.0/token";

				requestInfo.setUrl(url);
				JsonBuilder jsonBuilder = new JsonBuilder();
				jsonBuilder.put("client_id", request.getClientId());
				jsonBuilder.put("client_secret", request.getClientSecret());
				// request.getGrantType() is ignored here; this fixed value is always posted.
				jsonBuilder.put("grant_type", "mobile_login_captcha");
				jsonBuilder.put("mobile", request.getMobile());
				jsonBuilder.put("captcha", request.getCaptcha());
				jsonBuilder.put("serie", request.getSerie());

				List<NameValuePair> formParams = FormParams.toNameValuePairs(jsonBuilder.build());
				requestInfo.setParams(formParams);
				requestInfo.setMethod(2);

				requestInfo.setHeaders(LoginRequest.this.addDefaultHeaders((ArrayList) null));

				return requestInfo;
			}
		}, requestResult);

		ContentResult<AccountLoginResult> result = new ContentResult<AccountLoginResult>();
		result.content = requestResult.getContent();

		AccountResultCode accountResultCode = 
			LoginRequest.toResultCode(requestResult.getResultCode(), requestResult.getUnprocessableEntity());

		final int FORBIDDEN = 403;
		// 登录校验状态异常，校验失败
		if (FORBIDDEN == requestResult.getResultCode().getCode()) {
			accountResultCode.setSubCode(-1);
			accountResultCode.setMessage("帐号或密码错误");
		}
		
		accountResultCode.setCode(requestResult.getResultCode().getCode());
		result.resultCode = accountResultCode;
		
		return result;
	}

	/**
	 * 执行刷新访问Token请求
	 * 
	 * @param request
	 *            刷新Token参数
	 * @return 返回的结果
	 */
	public final ContentResult<AccountLoginResult> refreshAccessToken(final AccountRefreshAccessTokenReq request) {

		// Exchanges a refresh token for new tokens. The reply is parsed exactly as for login, so a
		// missing refresh_token key yields an empty string.
		RequestContentResult<AccountLoginResult> requestResult = new RequestContentResult<AccountLoginResult>();

		// 组装刷新Token请求并执行
		executeContentRequest(new IContentStringRequest<AccountLoginResult>() {

			@Override
			public final AccountLoginResult parseResponse(int code, String result) throws Exception {

				AccountLoginResult loginResult = null;

				JSONObject json = JsonHelper.parseObject(result);

				if (json != null) {
					loginResult = new AccountLoginResult();

					loginResult.setUserId(JsonHelper.getString(json, "userid", ""));
					loginResult.setAccessToken(JsonHelper.getString(json, "access_token", ""));
					loginResult.setRefreshToken(JsonHelper.getString(json, "refresh_token", ""));
				}

				return loginResult;
			}

			@Override
			public final RequestInfo createRequestInfo() throws Exception {
				RequestInfo requestInfo = new RequestInfo();

				String url = LoginRequest.getAccountUrl() + "/oauth/2.0/token";
				requestInfo.setUrl(url);

				JsonBuilder jsonBuilder = new JsonBuilder();
				jsonBuilder.put("client_id", request.getClientId());
				jsonBuilder.put("client_secret", request.getClientSecret());
				jsonBuilder.put("grant_type", request.getGrantType());
				// The caller's grant type is sent as given, and the refresh token under
				// refresh_token.
				jsonBuilder.put("refresh_token", request.getRefreshToken());

				List<NameValuePair> formParams = FormParams.toNameValuePairs(jsonBuilder.build());
				requestInfo.setParams(formParams);
				requestInfo.setMethod(2);
				requestInfo.setHeaders(LoginRequest.this.addDefaultHeaders((ArrayList) null));
				
				return requestInfo;
			}
		}, requestResult);

		ContentResult<AccountLoginResult> result = new ContentResult<AccountLoginResult>();
		result.content = requestResult.getContent();

		AccountResultCode accountResultCode = 
			LoginRequest.toResultCode(requestResult.getResultCode(), requestResult.getUnprocessableEntity());

		
		final int FORBIDDEN = 403;
		// 登录校验状态异常，校验失败
		if (FORBIDDEN == requestResult.getResultCode().getCode()) {
			// Unlike the three login methods, a 403 here stores 403 itself as the sub code, not
			// -1. Callers can therefore tell a refused refresh from a wrong password by sub code.
			accountResultCode.setSubCode(FORBIDDEN);
			accountResultCode.setMessage("帐号或密码错误");
		}
		
		accountResultCode.setCode(requestResult.getResultCode().getCode());
		result.resultCode = accountResultCode;
		
		return result;
	}

	/**
	 * Starts from the transport code, with sub code 0 and no message. It scans the errors only for
	 * an unprocessable-entity result with a non-empty error list. Any valid error with code
	 * "reported" on field "access" sets sub code -3 and the fixed message, and further matches
	 * repeat the same values. All other errors change nothing.
	 */
	private static AccountResultCode toResultCode(ResultCode resultCode,
			UnprocessableEntity entity) {

		AccountResultCode accountCode = new AccountResultCode();
		accountCode.setCode(resultCode.getCode());

		if (resultCode.isUnprocessableEntity() && entity != null
				&& entity.getErrors() != null
				&& entity.getErrors().length > 0) {
			for (UnprocessableEntity.Error err : entity.getErrors()) {
				if (err.isValid()) {
					if (err.getCode().equals("reported") && err.getField().equals("access")) {
						accountCode.setSubCode(-3);
						accountCode.setMessage("你被举报了，暂时不能登录");
					}
				}
			}
		}

		return accountCode;
	}
}
