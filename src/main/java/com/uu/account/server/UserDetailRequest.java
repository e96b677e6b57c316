/*
 * Reads another user's profile and photo gallery from the board server. fetchUserDetail and
 * fetchUserGallery each wire a package-private request to this instance, which supplies the base
 * URL and default headers. They run it through the inherited executeRequest with its single 401
 * retry. parseUserDetail turns a profile JSON string into an AccountDetailInfo.
 */
package com.uu.account.server;

import com.uu.account.ActivityTypeCodec;
import com.uu.account.beans.AccountDetailInfo;
import com.uu.account.beans.PersonAlbumPicture;
import com.uu.account.config.AccountConfig;
import com.uu.common.json.JsonHelper;
import com.uu.common.network.RequestContentResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserDetailRequest extends BaseAccountRequest {
	
	private final String detailUrlFormat = getBaseUrl() + "/users/%s/detailed";
	
	@Override
	protected final String getBaseUrl(){
		return AccountConfig.getInstance().getBoardUrl();
	}
	
	/**
	 * Returns null for a null string or one that fails to parse as a JSON object. If an exception
	 * occurs after that point, it returns the info filled so far. Each field is copied only when
	 * JsonHelper.hasValue reports it, so absent keys keep the bean's defaults.
	 */
	public static AccountDetailInfo parseUserDetail(String json) {
		
		if (json == null) {
			return null;
		}
		
		AccountDetailInfo detailInfo = null;
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			detailInfo = new AccountDetailInfo();
			
			if (JsonHelper.hasValue(jsonObject, "uucode")) {
				detailInfo.setUucode(jsonObject.getString("uucode"));
			}
			
			if (JsonHelper.hasValue(jsonObject, "nickname")) {
				detailInfo.setNickname(jsonObject.getString("nickname"));
			}
			
			if (JsonHelper.hasValue(jsonObject, "sex")) {
				detailInfo.setSex(jsonObject.getString("sex"));
			}
			
			if (JsonHelper.hasValue(jsonObject, "birthday")) {
				detailInfo.setBirthday(jsonObject.getString("birthday"));
			}
			
			if (JsonHelper.hasValue(jsonObject, "signature")) {
				detailInfo.setSignature(jsonObject.getString("signature"));
			}
			
			if (JsonHelper.hasValue(jsonObject, "gravatar")) {
				detailInfo.setGravatar(jsonObject.getString("gravatar"));
			} 
			
			if (JsonHelper.hasValue(jsonObject, "residence")) {
				detailInfo.setResidence(jsonObject.getString("residence"));
			} 
			
			if (JsonHelper.hasValue(jsonObject, "fans_count")) {
				detailInfo.setFansCount(jsonObject.getLong("fans_count"));
			} 
			
			if (JsonHelper.hasValue(jsonObject, "background")) {
				detailInfo.setBackground(jsonObject.getString("background"));
			}
			
			if (JsonHelper.hasValue(jsonObject, "hobbies")) {
				detailInfo.setHobbies(jsonObject.getString("hobbies"));
			}
		
			if (JsonHelper.hasValue(jsonObject, "emotion_status")) {
				detailInfo.setEmotionStatus(jsonObject.getInt("emotion_status"));
			} 
		
			// out_ways, sports and pets arrive as arrays and are turned into text by
			// ActivityTypeCodec.
			if (JsonHelper.hasValue(jsonObject, "out_ways")) {
				detailInfo.setOutWays(ActivityTypeCodec.transportToText(jsonObject.getJSONArray("out_ways")));
			}
			
			if (JsonHelper.hasValue(jsonObject, "living_skills")) {
				detailInfo.setLivingSkills(jsonObject.getString("living_skills"));
			}
			
			if (JsonHelper.hasValue(jsonObject, "sports")) {
				detailInfo.setSports(ActivityTypeCodec.sportsToText(jsonObject.getJSONArray("sports")));
			}
			
			if (JsonHelper.hasValue(jsonObject, "pets")) {
				detailInfo.setPets(ActivityTypeCodec.petsToText(jsonObject.getJSONArray("pets")));
			}
			
			// Only the get_date string of the driver_license object is kept. A missing get_date
			// throws into the catch below, leaving the earlier fields set.
			if (JsonHelper.hasValue(jsonObject, "driver_license")) {
				JSONObject obj = jsonObject.getJSONObject("driver_license");
				detailInfo.setDriverLicense(obj.getString("get_date"));
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return detailInfo;

	}

	public final AccountDetailInfo fetchUserDetail(String userId) {
		UserDetailFetchRequest request = new UserDetailFetchRequest();
		request.request = this;
		// userId "42" gives .../users/42/detailed. The detail is null when the request produced no
		// content.
		request.url = String.format(detailUrlFormat, userId);
		RequestContentResult<Object> result = new RequestContentResult<Object>();
		executeRequest(request, result);
		return (AccountDetailInfo) result.getContent();
	}

	public final List<PersonAlbumPicture> fetchUserGallery(String userId) {
		UserGalleryRequest request = new UserGalleryRequest();
		request.request = this;
		request.userId = userId;
		// The gallery request appends to this list while parsing. The list is therefore returned
		// even if the call fails, and is then empty.
		request.albums = new ArrayList<PersonAlbumPicture>();
		executeRequest(request, new RequestContentResult<Object>());
		return request.albums;
	}
}
