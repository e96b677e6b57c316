/*
 * Asks the service to send a captcha to a mobile number and returns the serie string from the
 * reply; PhoneBindTask sends a serie parameter alongside mobile and captcha.
 */
package com.uu.account;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

class CaptchaRequestTask extends IContentStringRequest {

	final GravatarService service;
	final String mobile;
	
	CaptchaRequestTask(GravatarService _service, String _mobile) {
		this.service = _service;
		this.mobile = _mobile;
	}
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		// Null unless the status is 200 and serie is present and not JSON null; a body that is not
		// a JSON object makes the cast throw.
		if (code == HttpURLConnection.HTTP_OK) {
			JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
			if (!obj.isNull("serie")) {
				return obj.getString("serie");
			}
		}
		return null;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception{
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/mobile/captcha");
		request.setMethod(2);
		request.setHeaders(this.service.addDefaultHeaders(null));
		JSONObject params = new JSONObject();
		RequireManager.putParam("mobile", mobile, params);
		request.setParams(params);
		return request;
	}
	
}
