/*
 * Asks the service for a random uucode with a call to /accounts/random that carries no parameters.
 * The reply is read only on 201 Created and yields the uucode or null.
 */
package com.uu.account;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONObject;
import org.json.JSONTokener;

class RandomUucodeRequest extends IContentStringRequest {
	/**
	 * Not set in this class, so it must be assigned before buildRequest, which uses it for the URL
	 * and the headers.
	 */
	AccountApi accountApi;

	@Override
	public final Object parseResponse(int statusCode, String content)
			throws Exception {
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
		requestInfo.setUrl(accountApi.getBaseUrl() + "/accounts/random");
		requestInfo.setMethod(2);
		requestInfo.setHeaders(accountApi.addDefaultHeaders((ArrayList<Header>) null));
		return requestInfo;
	}
}
