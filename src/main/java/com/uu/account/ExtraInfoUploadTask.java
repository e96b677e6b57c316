/*
 * Sends the extended profile fields of an AccountDetailInfo to /user/detailed, adding only fields
 * that are set, and encodes the multi-choice fields through ActivityTypeCodec first. The reply is
 * not read and null is returned.
 */
package com.uu.account;

import com.uu.account.beans.AccountDetailInfo;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import org.json.JSONObject;

class ExtraInfoUploadTask extends IContentStringRequest {

	final GravatarService service;
	final AccountDetailInfo profile;
	
	ExtraInfoUploadTask(GravatarService _service, AccountDetailInfo _profile) {
		this.service = _service;
		this.profile = _profile;
	}
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		// The status code and body are not inspected here.
		return null;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception {
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/detailed");
		request.setMethod(1);
		request.setHeaders(this.service.addDefaultHeaders(null));
		// Only fields with content are added, so an empty string never reaches the server through
		// this task.
		JSONObject json = new JSONObject();
		if(this.profile.getBackground()!=null && !"".equals(this.profile.getBackground()))
			RequireManager.putParam("background", this.profile.getBackground(), json);
		if(this.profile.getHobbies()!=null && !"".equals(this.profile.getHobbies()))
			RequireManager.putParam("hobbies", this.profile.getHobbies(), json);
		// -1 marks an unset emotion status; any other int, including 0, is sent as its decimal
		// string, for example 3 becomes "3".
		if(this.profile.getEmotionStatus()!=-1)
			RequireManager.putParam("emotion_status", this.profile.getEmotionStatus()+"", json);
		// Out ways, sports and pets are kept as text in the profile and converted by
		// ActivityTypeCodec into a JSON value whose toString is sent; ProfileFetchTask runs the
		// reverse conversion on the arrays it receives.
		if(this.profile.getOutWays()!=null && !"".equals(this.profile.getOutWays()))
			RequireManager.putParam("out_ways", ActivityTypeCodec.transportFromText(this.profile.getOutWays()).toString(), json);
		if(this.profile.getLivingSkills()!=null && !"".equals(this.profile.getLivingSkills()))
			RequireManager.putParam("living_skills", this.profile.getLivingSkills(), json);
		if(this.profile.getSports()!=null && !"".equals(this.profile.getSports()))
			RequireManager.putParam("sports", ActivityTypeCodec.sportsFromText(this.profile.getSports()).toString(), json);
		if(this.profile.getPets()!=null && !"".equals(this.profile.getPets()))
			RequireManager.putParam("pets", ActivityTypeCodec.petsFromText(this.profile.getPets()).toString(), json);
		if(this.profile.getDriverLicense()!=null && !"".equals(this.profile.getDriverLicense()))
			RequireManager.putParam("driver_license", this.profile.getDriverLicense(), json);
		request.setParams(json);
		return request;
	}

}
