/*
 * Fetches the detailed profile from /user/detailed and copies the JSON reply field by field onto a
 * new AccountDetailInfo. Basic string fields become null when absent, counters and flags are
 * copied only when readable, and extended fields are decoded, with ActivityTypeCodec turning the
 * out_ways, sports and pets arrays back into the text form ExtraInfoUploadTask sends. A non-200
 * status returns an empty profile.
 */
package com.uu.account;

import com.uu.account.beans.AccountDetailInfo;
import com.uu.common.json.JsonHelper;
import com.uu.common.network.IContentStringRequest;
import com.uu.common.network.RequestInfo;

import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONTokener;

class ProfileFetchTask extends IContentStringRequest {

	final GravatarService service;
	
	ProfileFetchTask(GravatarService _service) {
		this.service = _service;
	}
	
	@Override
	public final Object parseResponse(int code, String result) throws Exception {
		return parseProfile(code, result);
	}

	private static AccountDetailInfo parseProfile(int code, String result) throws Exception {
		AccountDetailInfo profile = new AccountDetailInfo();
		if (code == HttpURLConnection.HTTP_OK) {
			JSONObject obj = (JSONObject) new JSONTokener(result).nextValue();
			if(obj!=null){
				// A missing key and a JSON-null value are treated alike: both set the field to
				// null.
				if(obj.has("uucode") && !obj.isNull("uucode"))
					profile.setUucode(obj.getString("uucode"));
				else
					profile.setUucode(null);
				if(obj.has("nickname") && !obj.isNull("nickname"))
					profile.setNickname(obj.getString("nickname"));
				else
					profile.setNickname(null);
				if(obj.has("sex") && !obj.isNull("sex"))
					profile.setSex(obj.getString("sex"));
				else
					profile.setSex(null);
				if(obj.has("birthday") && !obj.isNull("birthday"))
					profile.setBirthday(obj.getString("birthday"));
				else
					profile.setBirthday(null);
				if(obj.has("signature") && !obj.isNull("signature"))
					profile.setSignature(obj.getString("signature"));
				else
					profile.setSignature(null);
				if(obj.has("gravatar") && !obj.isNull("gravatar"))
					profile.setGravatar(obj.getString("gravatar"));
				else
					profile.setGravatar(null);
				if(obj.has("residence") && !obj.isNull("residence"))
					profile.setResidence(obj.getString("residence"));
				else
					profile.setResidence(null);
				// The count and both flags are read inside try blocks that swallow errors, so a
				// value of the wrong type keeps the profile's default instead of failing the
				// parse; for example fans_count of "many" is skipped.
				if(obj.has("fans_count") && !obj.isNull("fans_count")){
					try{
						profile.setFansCount(obj.getLong("fans_count"));
					}catch(Exception e){}
				}
				if(obj.has("is_superuser") && !obj.isNull("is_superuser")){
					try{
						profile.setSuperuser(obj.getBoolean("is_superuser"));
					}catch(Exception e){}
				}
				if(obj.has("is_staff") && !obj.isNull("is_staff")){
					try{
						profile.setStaff(obj.getBoolean("is_staff"));
					}catch(Exception e){}
				}
				// From here a field is set only when JsonHelper.hasValue accepts the key,
				// otherwise the default stays; unlike the fields above, a value of the wrong type
				// here throws out of parseResponse.
				if(JsonHelper.hasValue(obj, "background")){
					profile.setBackground(obj.getString("background"));
				}
				
				if(JsonHelper.hasValue(obj, "hobbies")){
					profile.setHobbies(obj.getString("hobbies"));
				}
				if(JsonHelper.hasValue(obj, "emotion_status")){
					profile.setEmotionStatus(obj.getInt("emotion_status"));
				}
				if(JsonHelper.hasValue(obj, "out_ways")){
					profile.setOutWays(ActivityTypeCodec.transportToText(obj.getJSONArray("out_ways")));
				}
				if(JsonHelper.hasValue(obj, "living_skills")){
					profile.setLivingSkills(obj.getString("living_skills"));
				}
				if(JsonHelper.hasValue(obj, "sports")){
					profile.setSports(ActivityTypeCodec.sportsToText(obj.getJSONArray("sports")));
				}
				if(JsonHelper.hasValue(obj, "pets")){
					profile.setPets(ActivityTypeCodec.petsToText(obj.getJSONArray("pets")));
				}
				if(JsonHelper.hasValue(obj, "driver_license")){
					// driver_license arrives as an object and only its get_date string is kept,
					// which is the value ExtraInfoUploadTask sends back as driver_license.
					JSONObject license = obj.getJSONObject("driver_license");
					profile.setDriverLicense(license.getString("get_date"));
				}
			}
		}
		return profile;
	}

	@Override
	public final RequestInfo getRequestInfo() throws Exception {
		RequestInfo request = new RequestInfo();
		request.setUrl(this.service.getBaseUrl() + "/user/detailed");
		request.setMethod(3);
		request.setHeaders(this.service.addDefaultHeaders(null));
		return request;
	}
	
}
