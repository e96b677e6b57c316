/*
 * Uploads a local file as a multipart part named file, labelled gravatar.png with type image/png,
 * to the storage URL from AccountConfig, tags the upload with source=gravatar, and returns the
 * stored image's source_url.
 */
package com.uu.account;

import com.uu.account.config.AccountConfig;
import com.uu.common.network.FileParam;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class AvatarUploadTask extends IContentStringRequest {

	final GravatarService service;
	final File file;
	
	AvatarUploadTask(GravatarService _service, File _file) {
		this.service = _service;
		this.file = _file;
	}
	
	@Override
	public final Object parseResponse(int code, String entity) throws Exception {
		// Only a 201 Created reply is parsed; any other status, or a reply whose source_url is
		// missing or JSON null, yields null, and a body that is not a JSON object makes the cast
		// throw.
		if (code == HttpURLConnection.HTTP_CREATED) {
			JSONObject obj = (JSONObject) new JSONTokener(entity).nextValue();
			if (!obj.isNull("source_url")) {
				return obj.getString("source_url");
			}
		}
		return null;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception {
		RequestInfo request = new RequestInfo();
		request.setUrl(AccountConfig.getInstance().getStorageUrl() + "/storages/images");
		request.setMethod(2);
		request.setFileParam(new FileParam("file", this.file, "gravatar.png" ,"image/png"));
		// If building the params fails, the stack trace is printed and the request is still
		// returned without a source parameter.
		try {
			JSONObject mediaSource = new JSONObject();
			mediaSource.put("source", "gravatar");
			request.setParams(mediaSource);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
	
}
