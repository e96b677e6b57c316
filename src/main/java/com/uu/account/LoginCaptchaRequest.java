/*
 * Requests a login captcha for a mobile number and returns the serie the service sends back. A
 * value under the same name, serie, is sent with a captcha by FindUucodeRequest and
 * RegisterByMobileRequest.
 */
package com.uu.account;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

class LoginCaptchaRequest extends IContentStringRequest {
		final AccountApi accountApi;
		final String mobile;
		
		LoginCaptchaRequest(AccountApi accountApi0, String mobile0) {
			accountApi = accountApi0;
			mobile = mobile0;
		}
		
		@Override
		public final Object parseResponse(int statusCode, String content) throws Exception {
			// Only a 200 reply is read. Other statuses, or a missing or JSON-null serie, give
			// null, and a body that is not a JSON object throws on the cast.
			switch (statusCode) {
			case HttpStatus.SC_OK:
			JSONTokener jsonTokener = new JSONTokener(content);
			JSONObject jo = (JSONObject) jsonTokener.nextValue();
			// 解析serie
			if (!jo.isNull("serie"))
				return jo.getString("serie");
			break;
			}
			return null;
		}

		@Override
		public final RequestInfo buildRequest() throws Exception {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.setUrl(accountApi.getBaseUrl() + "/accounts/send_login_mobile_captcha");
			requestInfo.setMethod(2);
			requestInfo.setHeaders(accountApi.addDefaultHeaders((ArrayList<Header>)null));
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("mobile", mobile));
			requestInfo.setParams(parms);
			return requestInfo;
		}
	}
