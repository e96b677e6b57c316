/*
 * Downloads an avatar image from a given URL and decodes the bytes into an Android Bitmap, sending
 * the service's default headers and a size parameter.
 */
package com.uu.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uu.common.network.IContentByteArrayRequest;
import com.uu.common.network.RequestInfo;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

class AvatarDownloadTask extends IContentByteArrayRequest {

	final GravatarService service;
	final String url;
	final int size;
	
	AvatarDownloadTask(GravatarService _service, String _url) {
		this.service = _service;
		this.url = _url;
		// Fixed at 1 by this constructor, so getRequestInfo sends size=small.
		this.size = 1;
	}
	
	@Override
	public final Object parseByteResponse(int code, byte[] data) throws Exception {
		return decodeBitmap(data);
	}

	/**
	 * Returns null for null input, when BitmapFactory cannot recognize the bytes as an image, or
	 * when decoding throws, since every Throwable is swallowed.
	 */
	private static Bitmap decodeBitmap(byte[] data) throws Exception {
		Bitmap bitmap = null;
		if (data != null && !"".equals(data)) {
			try {
				ByteArrayInputStream ins = new ByteArrayInputStream(data);
				bitmap = BitmapFactory.decodeStream(ins);
			} catch (Throwable ignored) {
				// any decoding failure leaves the result null
			}
		}
		return bitmap;
	}
	
	@Override
	public final RequestInfo getRequestInfo() throws Exception {
		RequestInfo request = new RequestInfo();
		request.setUrl(this.url);
		request.setMethod(3);
		request.setHeaders(this.service.addDefaultHeaders(null));
		JSONObject json = new JSONObject();
		// Maps the numeric size to the text sent to the server: 1 gives small, 2 gives big, and
		// any other value sends no size key.
		if (this.size == 1) {
			RequireManager.putParam("size", "small", json);
		} else if (this.size == 2) {
			RequireManager.putParam("size", "big", json);
		}
		request.setParams(json);
		return request;
	}
}
