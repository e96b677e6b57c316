/*
 * Uploads one image file as a multipart file part to the storage server's certification store. It
 * returns the reply's source_url, or "" when that key is absent.
 */
package com.uu.account.server;

import com.uu.account.config.AccountConfig;
import com.uu.common.json.JsonHelper;
import com.uu.common.network.FileParam;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.io.File;

class PhotoUploadRequest extends IContentStringRequest
{

	File file;

	String imageType;

	@Override
	public final Object parseResponse(int code, String resultString) throws Exception
	{
		return JsonHelper.getString(resultString, "source_url", "");
	}

	@Override
	public final RequestInfo createRequestInfo() throws Exception
	{
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setUrl(AccountConfig.getInstance().getStorageUrl() + "/storages/users/certifications");
		requestInfo.setMethod(2);

		// file must be non-null. imageType "png" gives content type image/png, and the part is
		// named "file" with the file's own name.
		FileParam fileParam = new FileParam("file", file, file.getName(), "image/" + imageType);

		requestInfo.setFileParam(fileParam);

		return requestInfo;
	}

}
