/*
 * Requests the user's gallery from the service's base URL with the default authorization headers,
 * and turns the JSON array reply into PersonAlbumPicture objects appended to a list the caller
 * supplies.
 */
package com.uu.account;

import com.uu.account.beans.PersonAlbumPicture;
import com.uu.common.json.JsonSerializer;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AlbumFetchTask extends IContentStringRequest {

	final GravatarService service;
	/**
	 * List owned by the caller that parseResponse fills; this class only appends to it, so reusing
	 * one list across fetches accumulates entries.
	 */
	final List albums;
	
	AlbumFetchTask(GravatarService _service, List _albums) {
		this.service = _service;
		this.albums = _albums;
	}
	
	@Override
	public final RequestInfo getRequestInfo() throws Exception {
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/gallery");
		request.setMethod(3);
		request.setHeaders(this.service.addDefaultHeaders(null));
		return request;
	}

	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		// The reply must be a top-level JSON array or this throws; the raw string is returned, so
		// callers read the parsed results from albums.
		JSONArray jsonArr = new JSONArray(result);
		for(int i=0;i<jsonArr.length();i++){
			JSONObject obj = jsonArr.getJSONObject(i);
			PersonAlbumPicture album = JsonSerializer.fromJson(obj, PersonAlbumPicture.class);
			this.albums.add(album);
		}
		return result;
	}

}
