/*
 * Reads the account's bound mobile number and its verified flag from /user/mobile and returns them
 * as an AccountBindPhone; PhoneBindTask posts to the same path.
 */
package com.uu.account;

import com.uu.account.beans.AccountBindPhone;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

class PhoneFetchTask extends IContentStringRequest {

	final GravatarService service;
	
	PhoneFetchTask(GravatarService _service){
		this.service = _service;
	}
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		// A non-200 status yields an empty AccountBindPhone rather than null; on 200 the mobile
		// may be absent or null, but verified must be present or getBoolean throws.
		AccountBindPhone phone = new AccountBindPhone();
		if (code == HttpURLConnection.HTTP_OK) {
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
		request.setMethod(3);
		request.setHeaders(this.service.addDefaultHeaders(null));
		return request;
	}
	
}
