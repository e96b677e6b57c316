/*
 * Common base for account-server calls. It fixes how requests run, repeats a call once after an
 * expired login, and supplies default headers. Authorization state comes from AccountModule's
 * stored result code, so every subclass shares it.
 */
package com.uu.account.server;

import com.uu.account.AccountModule;
import com.uu.common.CommonModule;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.IRequest;
import com.uu.common.network.RequestContentResult;
import com.uu.common.network.RequestResult;
import com.uu.common.network.UserRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public abstract class BaseAccountRequest extends UserRequest {

	/**
	 * Declared final so subclasses cannot change how requests are run.
	 * A request made while authorized and answered 401 (the token refused) is repeated once
	 * after AccountModule renews the login.
	 */
	@Override
	public final void executeRequest(IRequest request, RequestResult result) {
		// Read before sending, so only a request that went out while logged in is retried. A 401
		// on an anonymous call is returned as is.
		boolean authorized = isAuthorized();
		super.executeRequest(request, result);
		// renewLogin is attempted only on a 401. The repeat reuses the same request and result
		// objects, and a second 401 is not retried again.
		if (authorized && result.getResultCode().getCode() == 401 && AccountModule.getInstance().renewLogin()) {
			super.executeRequest(request, result);
		}
	}

	@Override
	public final <TContent> void executeContentRequest(IContentStringRequest<TContent> stringRequest, RequestContentResult<TContent> result) {
		super.executeContentRequest(stringRequest, result);
	}

	@Override
	protected final boolean isAuthorized() {
		final AccountResultCode accountResultCode = AccountModule.getInstance().getResultCode();
		return accountResultCode != null && accountResultCode.isSuccess();
	}
	
	@Override
	public ArrayList<Header> addDefaultHeaders(ArrayList<Header> headers) {
		if (headers == null) {
			headers = new ArrayList<Header>();
		}

		// Vendor media type asking for version 2 of the JSON API.
		headers.add(new BasicHeader("Accept", "application/vnd.uucin.v2+json"));
		headers.add(new BasicHeader("Connection", "keep-alive"));

		StringBuilder userAgent = new StringBuilder();
		userAgent.append(CommonModule.getInstance().getAppName())
				 .append(" v")
				 .append(CommonModule.getInstance().getVersionName());
		
		headers.add(new BasicHeader("User-Agent", userAgent.toString()));
		
		return headers;
	}
	
	
}
