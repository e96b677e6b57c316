/*
 * Registers an account from a mobile number, a serie and a captcha, and returns the new uucode.
 * The constructor sets every field, buildRequest sends them as form parameters to join_by_mobile,
 * and parseResponse reads the reply.
 */
package com.uu.account;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;
import com.uu.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

class RegisterByMobileRequest extends IContentStringRequest {
		final AccountApi accountApi;
		final String mobile, password, serie, captcha;
		
		RegisterByMobileRequest(AccountApi accountApi0, String mobile0, String serie0, String captcha0) {
			accountApi = accountApi0;
			mobile = mobile0;
			password = null;
			serie = serie0;
			captcha = captcha0;
		}
		
		@Override
		public final Object parseResponse(int statusCode, String content)
				throws Exception {
			// Success here is 201 Created, unlike the 200 the captcha requests expect. Any other
			// status, or a missing or null uucode, gives null, and a body that is not a JSON
			// object throws on the cast.
			switch (statusCode) {
			case HttpStatus.SC_CREATED:
			JSONTokener jsonTokener = new JSONTokener(content);
			JSONObject jo = (JSONObject) jsonTokener.nextValue();
			// 解析uucode
			if (!jo.isNull("uucode"))
				return jo.getString("uucode");
			break;
			}
			return null;
		}

		@Override
		public final RequestInfo buildRequest() throws Exception {
			RequestInfo requestInfo = new RequestInfo();
			requestInfo.setUrl(accountApi.getBaseUrl() + "/accounts/join_by_mobile");
			requestInfo.setMethod(2);
			requestInfo.setHeaders(accountApi.addDefaultHeaders((ArrayList<Header>)null));
			// Parameters go in the order mobile, then password when it is non-empty, then serie,
			// then captcha.
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			parms.add(new BasicNameValuePair("mobile", mobile));
			if(ValueUtil.isNotEmpty(password)) {
				parms.add(new BasicNameValuePair("password", password));
			}
			parms.add(new BasicNameValuePair("serie", serie));
			parms.add(new BasicNameValuePair("captcha", captcha));
			requestInfo.setParams(parms);
			return requestInfo;
		}
	}
