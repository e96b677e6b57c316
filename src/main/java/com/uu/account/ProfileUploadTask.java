/*
 * Sends the basic profile fields of an AccountDetailInfo to /user, adding only those with content,
 * and returns null without reading the reply.
 */
package com.uu.account;

import com.uu.account.beans.AccountDetailInfo;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import org.json.JSONObject;

class ProfileUploadTask extends IContentStringRequest {

	final GravatarService service;
	final AccountDetailInfo profile;
	
	ProfileUploadTask(GravatarService _service, AccountDetailInfo _profile) {
		this.service = _service;
		this.profile = _profile;
	}
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		return null;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception {
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user");
		request.setMethod(1);
		request.setHeaders(this.service.addDefaultHeaders(null));
		JSONObject json = new JSONObject();
		// nickname, sex, birthday, gravatar and residence are skipped when null or empty.
		if(this.profile.getNickname() != null && !"".equals(this.profile.getNickname()))
			RequireManager.putParam("nickname", this.profile.getNickname(), json);
		if(this.profile.getSex() != null && !"".equals(this.profile.getSex()))
			RequireManager.putParam("sex", this.profile.getSex(), json);
		if(this.profile.getBirthday() != null && !"".equals(this.profile.getBirthday()))
			RequireManager.putParam("birthday", this.profile.getBirthday(), json);
		// signature skips only null, so an empty signature is still sent as an empty value.
		if(this.profile.getSignature() != null)
			RequireManager.putParam("signature", this.profile.getSignature(), json);
		if(this.profile.getGravatar() != null && !"".equals(this.profile.getGravatar()))
			RequireManager.putParam("gravatar", this.profile.getGravatar(), json);
		if(this.profile.getResidence()!=null && !"".equals(this.profile.getResidence()))
			RequireManager.putParam("residence", this.profile.getResidence(), json);
		// When no field has content the body is an empty JSON object.
		request.setParams(json);
		return request;
	}

}
