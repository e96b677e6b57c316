/*
 * Fetches a verify-code picture and decodes it into an Android Bitmap. buildRequest puts
 * verifyType and verifyKey into the query as vt and vk, and parseResponse passes the raw bytes to
 * decodeBitmap.
 */
package com.uu.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uu.common.network.IContentByteArrayRequest;
import com.uu.common.network.RequestInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

class VerifyCodeImageRequest extends IContentByteArrayRequest {
	String verifyType;
	String verifyKey;
	AccountApi accountApi;

	@Override
	public final Object parseResponse(int statusCode, byte[] content)
			throws Exception {
		return decodeBitmap(statusCode, content);
	}

	private static Bitmap decodeBitmap(int statusCode, byte[] content)
			throws Exception {
		Bitmap data = null;
		if (statusCode == HttpStatus.SC_OK) {
			InputStream inputStream = null;
			// Any error while decoding is printed and swallowed, so the result stays null.
			// BitmapFactory also returns null for bytes it cannot decode, and statuses other than
			// 200 skip decoding entirely.
			try {
				inputStream = new ByteArrayInputStream(content);
				data = BitmapFactory.decodeStream(inputStream);

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public final RequestInfo buildRequest() throws Exception {
		RequestInfo request = new RequestInfo();
		// Values are joined into the URL as they are, so a null field appears as the text "null"
		// in the query.
		request.setUrl(accountApi.getBaseUrl() + "/accounts/get_verify_code?vt="
				+ this.verifyType + "&vk=" + this.verifyKey);
		request.setMethod(3);
		request.setHeaders(accountApi.addDefaultHeaders((ArrayList<Header>) null));
		return request;
	}
}
