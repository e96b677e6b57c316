/*
 * Asks /user/password_set whether the account has a password and returns the answer as a Boolean.
 */
package com.uu.account;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

class PasswordSetFetchTask extends IContentStringRequest {

	final GravatarService service;
	
	PasswordSetFetchTask(GravatarService _service) {
		this.service = _service;
	}
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		// Defaults to false, so a non-200 status or a missing or JSON-null password_set reads as
		// no password; a value getBoolean cannot read as a boolean throws.
		boolean pswdSet = false;
		if (code == HttpURLConnection.HTTP_OK) {
			JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
			if(!obj.isNull("password_set")) {
				pswdSet = obj.getBoolean("password_set");
			}
		}
		return Boolean.valueOf(pswdSet);
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception{
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/password_set");
		request.setMethod(3);
		request.setHeaders(this.service.addDefaultHeaders(null));
		return request;
	}
	
}
