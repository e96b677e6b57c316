/*
 * Fetches one user's profile from a URL prepared by its owning UserDetailRequest. It uses that
 * owner's default headers and its static parser to build an AccountDetailInfo.
 */
package com.uu.account.server;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.util.ArrayList;

class UserDetailFetchRequest extends IContentStringRequest {

	UserDetailRequest request;

	String url;

	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		return UserDetailRequest.parseUserDetail(result);
	}

	@Override
	public final RequestInfo createRequestInfo() throws Exception {

		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setUrl(url);
		requestInfo.setMethod(3);
		requestInfo.setHeaders(request.addDefaultHeaders((ArrayList) null));

		return requestInfo;
	}

}
