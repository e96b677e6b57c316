/*
 * Asks the account service for the uucode bound to a mobile number, given a source code, a serie
 * and a captcha. buildRequest builds the call from AccountApi's base URL and default headers plus
 * four form parameters, and parseResponse turns the reply into the uucode string or null.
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

class FindUucodeRequest extends IContentStringRequest {
		final AccountApi accountApi;
		final int source;
		final String mobile, serie, captcha;
		
		FindUucodeRequest(AccountApi accountApi0, int source0, String mobile0, String serie0, String captcha0) {
			accountApi = accountApi0;
			source = source0;
			mobile = mobile0;
			serie = serie0;
			captcha = captcha0;
		}
		@Override
		public final Object parseResponse(int statusCode, String content)
				throws Exception {
			// Only status 200 is parsed. Any other status, or a body whose uucode is missing or
			// JSON null, yields null. The cast throws ClassCastException if the body is not a JSON
			// object.
			switch (statusCode) {
			case HttpStatus.SC_OK:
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
			requestInfo.setUrl(accountApi.getBaseUrl() + "/accounts/get_mobile_binded_uucode");
			requestInfo.setMethod(2);
			requestInfo.setHeaders(accountApi.addDefaultHeaders((ArrayList<Header>)null));
			List<NameValuePair> parms = new ArrayList<NameValuePair>();
			// The int is sent as text, so source 3 becomes "3".
			parms.add(new BasicNameValuePair("source", String.valueOf(source)));
			parms.add(new BasicNameValuePair("mobile", mobile));
			parms.add(new BasicNameValuePair("serie", serie));
			parms.add(new BasicNameValuePair("captcha", captcha));
			requestInfo.setParams(parms);
			return requestInfo;
		}
	}
