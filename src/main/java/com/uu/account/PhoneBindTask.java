/*
 * Binds a mobile number to the account by posting it to /user/mobile with the serie and captcha
 * values, and returns the bound number and verified flag as an AccountBindPhone.
 */
package com.uu.account;

import com.uu.account.beans.AccountBindPhone;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;
import com.uu.common.util.ValueUtil;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

class PhoneBindTask extends IContentStringRequest {
		
	final GravatarService service;
	final String mobile;
	final String serie;
	final String captcha;
	final String password;

	PhoneBindTask(GravatarService _service, String _mobile, String _serie,String _captcha){
		this.service = _service;
		this.mobile = _mobile;
		this.serie = _serie;
		this.captcha = _captcha;
		// This constructor leaves password null, so the body built below carries only mobile,
		// serie and captcha.
		this.password = null;
	}

	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		AccountBindPhone phone = new AccountBindPhone();
		// Only 201 Created is parsed; other statuses return an empty AccountBindPhone rather than
		// null, and a 201 body must contain verified or getBoolean throws.
		if (code == HttpURLConnection.HTTP_CREATED) {
			JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
			if(!obj.isNull("mobile")){
				phone.setMobile(obj.getString("mobile"));
			}
			phone.setVerified(obj.getBoolean("verified"));
		}
		return phone;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception{
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/mobile");
		request.setMethod(2);
		request.setHeaders(this.service.addDefaultHeaders(null));
		JSONObject params = new JSONObject();
		RequireManager.putParam("mobile", mobile, params);
		RequireManager.putParam("serie", serie, params);
		RequireManager.putParam("captcha", captcha, params);
		if(ValueUtil.isNotEmpty(password)) {
			RequireManager.putParam("password", password, params);
		}
		request.setParams(params);
		return request;
	}

}
