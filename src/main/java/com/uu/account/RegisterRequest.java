/*
 * Registers an account by uucode and password, with an optional verify code and key, sending form
 * fields to /accounts/join. The fields are package-private and there is no constructor, so callers
 * in this package fill them, accountApi included, before buildRequest runs.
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

class RegisterRequest extends IContentStringRequest {
String uucode, password, verifyCode, verifyKey;
AccountApi accountApi;
	
	@Override
	public final Object parseResponse(int statusCode, String content)
			throws Exception {
		// Every status, 200 included, returns null; the body is never parsed.
		switch (statusCode) {
			case HttpStatus.SC_OK:
				break;
			}
		return null;
		}

	@Override
	public final RequestInfo buildRequest() throws Exception {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setUrl(accountApi.getBaseUrl() + "/accounts/join");
		requestInfo.setMethod(2);
		requestInfo.setHeaders(accountApi.addDefaultHeaders((ArrayList<Header>)null));
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		parms.add(new BasicNameValuePair("uucode", uucode));
		parms.add(new BasicNameValuePair("password", password));
		// verify_code and verify_key are added only when non-null and non-empty, while uucode and
		// password are always added.
		if (verifyCode != null && !"".equals(verifyCode))
			parms.add(new BasicNameValuePair("verify_code", verifyCode));
		if (verifyKey != null && !"".equals(verifyKey))
			parms.add(new BasicNameValuePair("verify_key", verifyKey));
		requestInfo.setParams(parms);
		return requestInfo;
	}
}
