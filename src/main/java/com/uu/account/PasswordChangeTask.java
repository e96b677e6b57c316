/*
 * Posts a password change to /user/password with the old and new passwords and returns null
 * without reading the reply.
 */
package com.uu.account;

import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;
import com.uu.common.util.ValueUtil;

import org.json.JSONObject;

class PasswordChangeTask extends IContentStringRequest {

	final GravatarService service;
	final String oldPassword;
	final String newPassword;
	
	PasswordChangeTask(GravatarService _service, String _oldPswd, String _newPswd){
		this.service = _service;
		this.oldPassword = _oldPswd;
		this.newPassword = _newPswd;
	}
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		return null;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception{
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/password");
		request.setMethod(2);
		request.setHeaders(this.service.addDefaultHeaders(null));
		JSONObject params = new JSONObject();
		// When oldPassword is empty the body carries only new_password; PasswordSetFetchTask
		// reports whether the account already has a password.
		if(ValueUtil.isNotEmpty(oldPassword)) {
			RequireManager.putParam("password", oldPassword, params);
		}
		RequireManager.putParam("new_password", newPassword, params);
		request.setParams(params);
		return request;
	}
	
}
