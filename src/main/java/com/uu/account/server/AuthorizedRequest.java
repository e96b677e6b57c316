/*
 * Issues the certification calls (photo upload, status query and submission) against the storage
 * and board servers. Each public method builds a package-private request object and fills in its
 * inputs, plus this instance where the request needs URL and headers. It then runs the request
 * through the inherited executeRequest, which may repeat it once after a 401. Finally it casts the
 * parsed content back to the caller's type.
 */
package com.uu.account.server;

import com.uu.account.AccountModule;
import com.uu.account.beans.AccountAuthenPhotoInfo;
import com.uu.account.beans.AccountAuthenResult;
import com.uu.account.config.AccountConfig;
import com.uu.common.CommonModule;
import com.uu.common.network.RequestContentResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AuthorizedRequest extends BaseAccountRequest{
	
	@Override
	protected final String getBaseUrl() {
		return AccountConfig.getInstance().getBoardUrl();
	}
	
	/**
	 * Replaces the base headers rather than extending them, so no Accept header is sent. The user
	 * agent gains an "AD-" prefix: app "X" with version "1.2" gives "AD-X v1.2". The current
	 * access token goes out as "token <value>".
	 */
	@Override
	public final ArrayList<Header> addDefaultHeaders(ArrayList<Header> headers) {
		
		if (headers == null) {
			headers = new ArrayList<Header>();
		}
		
		headers.add(new BasicHeader("Connection", "keep-alive"));
		headers.add(new BasicHeader("Accept-Encoding", "gzip"));

		StringBuilder userAgent = new StringBuilder();
		userAgent.append("AD-")
				 .append(CommonModule.getInstance().getAppName())
				 .append(" v")
				 .append(CommonModule.getInstance().getVersionName());
		
		headers.add(new BasicHeader("User-Agent", userAgent.toString()));
		
		AccountModule module = AccountModule.getInstance();
		headers.add(new BasicHeader("Authorization", "token " + module.getAccessToken()));
		
		return headers;
	}

	/**
	 * Uploads a certification photo of the given image type ("png", "jpeg"); returns its url.
	 */
	public final String uploadPhoto(File file, String imageType) {
		PhotoUploadRequest request = new PhotoUploadRequest();
		request.file = file;
		request.imageType = imageType;
		RequestContentResult<Object> result = new RequestContentResult<Object>();
		executeRequest(request, result);
		return (String) result.getContent();
	}

	public final AccountAuthenResult queryCertifications() {
		CertificationQueryRequest request = new CertificationQueryRequest();
		request.authRequest = this;
		// parseResponse reads the status code from this same result object, so it must be attached
		// before executeRequest runs.
		request.requestResult = new RequestContentResult<Object>();
		executeRequest(request, request.requestResult);
		return (AccountAuthenResult) request.requestResult.getContent();
	}

	public final boolean submitCertifications(List<AccountAuthenPhotoInfo> photos) {
		CertificationSubmitRequest request = new CertificationSubmitRequest();
		request.authRequest = this;
		request.photos = photos;
		RequestContentResult<Object> result = new RequestContentResult<Object>();
		executeRequest(request, result);
		// Content is true only for a 204 reply; null or false content yields false.
		return Boolean.TRUE.equals(result.getContent());
	}
}
