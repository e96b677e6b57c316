/*
 * Fetches the account's bound email and its verified flag from /user/email and returns them as an
 * AccountBindEmail.
 */
package com.uu.account;

import com.uu.account.beans.AccountBindEmail;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

class EmailFetchTask extends IContentStringRequest {

	GravatarService service;
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		// A non-200 status still returns an empty AccountBindEmail, not null.
		AccountBindEmail email = new AccountBindEmail();
		if (code == HttpURLConnection.HTTP_OK) {
			JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
			if(!obj.isNull("email")){
				email.setEmail(obj.getString("email"));
			}
			// verified is read with getBoolean, so a 200 reply lacking it throws instead of
			// returning a partial result.
			email.setVerified(obj.getBoolean("verified"));
		}
		return email;
	}
	
	@Override
	public final RequestInfo getRequestInfo() throws Exception{
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/email");
		request.setMethod(3);
		request.setHeaders(this.service.addDefaultHeaders(null));
		return request;
	}
}
