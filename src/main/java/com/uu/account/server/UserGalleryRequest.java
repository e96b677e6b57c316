/*
 * Fetches a user's gallery from the board server and deserializes each array element into a
 * PersonAlbumPicture. Each picture is appended to albums, which the owner must set beforehand. The
 * raw reply string is returned as content; the list is the real output.
 */
package com.uu.account.server;

import com.uu.account.beans.PersonAlbumPicture;
import com.uu.common.json.JsonSerializer;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("unchecked")
class UserGalleryRequest extends IContentStringRequest {
	
	List albums;
	
	UserDetailRequest request;
	
	String userId;
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		
		// A reply that is not a JSON array throws here. Pictures are added only up to the first
		// element that fails.
		JSONArray galleryArray = new JSONArray(result);
		
		for(int i = 0; i < galleryArray.length(); i++) {
			PersonAlbumPicture picture = 
				JsonSerializer.fromJson(galleryArray.getJSONObject(i), 
						PersonAlbumPicture.class);
			
			albums.add(picture);
		}

		return result;
	}

	@Override
	public final RequestInfo createRequestInfo()
			throws Exception {
		RequestInfo requestInfo = new RequestInfo();
		requestInfo.setUrl(String.format(
				request.getBaseUrl() + "/users/%s/gallery", userId));

		requestInfo.setMethod(3);
		requestInfo.setHeaders(request.addDefaultHeaders((ArrayList) null));

		return requestInfo;
	}

}
