package com.uu.account;

import com.uu.account.config.AccountConfig;
import com.uu.account.server.BaseAccountRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The related account api access service.
 * 
 */
public class GravatarService extends BaseAccountRequest {

	/**
	 *  The singleton instance of this class.
	 */
	private static GravatarService instance = new GravatarService();
	
	public GravatarService(){
		
	}
	
	/**
	 * Get the singleton instance of this class.
	 * @return The singleton instance of this class
	 */
	public static GravatarService getInstance() {
		return instance;
	}

	protected String baseUrl = null;

	@Override
	final protected String getBaseUrl(){
		// resolved once from the account configuration
		synchronized(GravatarService.class) {
			// The board URL is read from configuration on the first call and cached under the
			// class lock. If configuration returns null, it is looked up again on the next call.
			if(baseUrl == null)
				baseUrl = AccountConfig.getInstance().getBoardUrl();
		}
		return baseUrl;
	}

	@Override
	public final ArrayList<Header> addDefaultHeaders(ArrayList<Header> headers) {
		ArrayList<Header> res = super.addDefaultHeaders(headers);
		// The parent may return null, so a new list is made and the token header can always be
		// added.
		if(res == null)
			res = new ArrayList<Header>();
		// The token is read on every call, so each request carries the module's current token.
		res.add(new BasicHeader("Authorization","token " + AccountModule.getInstance().getAccessToken()));
		return res;
	}
	
	private final String source = "gravatar";
	
}
