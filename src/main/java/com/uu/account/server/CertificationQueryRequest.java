/*
 * Fetches the user's certification list from the board server and turns the JSON array reply into
 * an AccountAuthenResult that also records the status code. Before running it, the owner sets
 * authRequest, which supplies the URL and headers. The owner also sets requestResult, the same
 * result object passed to executeRequest.
 */
package com.uu.account.server;

import com.uu.account.beans.AccountAuthenInfo;
import com.uu.account.beans.AccountAuthenPhotoInfo;
import com.uu.account.beans.AccountAuthenResult;
import com.uu.common.json.JsonHelper;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestContentResult;
import com.uu.common.network.RequestInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CertificationQueryRequest extends IContentStringRequest
{

	AuthorizedRequest authRequest;

	RequestContentResult requestResult;

	@Override
	public final Object parseResponse(int code, String resultString) throws Exception
	{
		AccountAuthenResult result = new AccountAuthenResult();

		List<AccountAuthenInfo> infoList = new ArrayList<AccountAuthenInfo>();

		// When no array is obtained, the loop is skipped and the result carries an empty list.
		JSONArray jsonAuthens = JsonHelper.parseArray(resultString);

		if (jsonAuthens != null)
		{
			int len = jsonAuthens.length();

			for (int i = 0; i < len; i++)
			{
				JSONObject jsonUserAuthen = JsonHelper.getObject(jsonAuthens, i);

				if (jsonUserAuthen != null)
				{
					AccountAuthenInfo authenInfo = new AccountAuthenInfo();
					AccountAuthenPhotoInfo authenPhoto = new AccountAuthenPhotoInfo();
					
					// Missing fields fall back to status 2, source "" and code 0. Entries for
					// which no object is obtained are skipped.
					authenInfo.setStatus(JsonHelper.getInt(jsonUserAuthen, "status", 2));
					authenInfo.setPhotoInfo(authenPhoto);
					
					authenPhoto.setSource(JsonHelper.getString(jsonUserAuthen, "source", ""));
					authenPhoto.setCode(JsonHelper.getInt(jsonUserAuthen, "code", 0));
					
					infoList.add(authenInfo);
				}
			}
		}

		// Requires requestResult to be the object this request runs with; a null field throws
		// here.
		result.setStatusCode(this.requestResult.getResultCode().getCode());
		result.setAuthenInfos(infoList);

		return result;
	}

	@Override
	public final RequestInfo createRequestInfo() throws Exception
	{
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setUrl(authRequest.getBaseUrl() + "/user/certifications");
		requestInfo.setMethod(3);
		requestInfo.setHeaders(authRequest.addDefaultHeaders(null));

		return requestInfo;
	}

}
