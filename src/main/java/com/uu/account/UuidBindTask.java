/*
 * Sends a uuid to /user/uuid with the service's default headers and returns null whatever the
 * reply.
 */
package com.uu.account;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import org.json.JSONObject;

class UuidBindTask extends IContentStringRequest {
		
	final GravatarService service;
	final String uuid;

	UuidBindTask(GravatarService _service, String _uuid) {
		this.service = _service;
		this.uuid = _uuid;
	}

	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		return null;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception{
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/uuid");
		request.setMethod(1);
		request.setHeaders(this.service.addDefaultHeaders(null));
		JSONObject params = new JSONObject();
		// The uuid is placed in the body with no empty check, unlike the optional fields of the
		// upload tasks.
		RequireManager.putParam("uuid", uuid, params);
		request.setParams(params);
		return request;
	}
	
}
