/*
 * Sends the chosen certification photos to the board server's /user/certifications path. It
 * reports success only when the server replies 204.
 */
package com.uu.account.server;

import com.uu.account.beans.AccountAuthenPhotoInfo;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CertificationSubmitRequest extends IContentStringRequest
{

	@SuppressWarnings("unchecked")
	List photos;

	AuthorizedRequest authRequest;

	@Override
	public final Object parseResponse(int code, String resultString) throws Exception
	{
		return code == 204;
	}

	@Override
	public final RequestInfo createRequestInfo() throws Exception
	{
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setUrl(authRequest.getBaseUrl() + "/user/certifications");
		// Method code 2 here, while the query on the same path uses 3.
		requestInfo.setMethod(2);

		JSONArray photos_array = new JSONArray();

		// photos must be non-null. Each entry becomes {"source": ..., "code": ...}, and an empty
		// list sends {"photos": []}.
		for (AccountAuthenPhotoInfo photo : (List<AccountAuthenPhotoInfo>) photos)
		{
			JSONObject sourceValue = new JSONObject();
			sourceValue.put("source", photo.getSource());
			sourceValue.put("code", photo.getCode());
			photos_array.put(sourceValue);
		}

		JSONObject content = new JSONObject();
		content.put("photos", photos_array);

		requestInfo.setJsonContent(content);
		requestInfo.setHeaders(authRequest.addDefaultHeaders(null));

		return requestInfo;
	}

}
