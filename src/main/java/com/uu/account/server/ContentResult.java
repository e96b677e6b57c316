/*
 * Pairs parsed response content with the AccountResultCode inherited from ResultHolder.
 */
package com.uu.account.server;

import com.uu.common.network.HeaderLink;

public class ContentResult<TContent> extends ResultHolder{
	
	TContent content;

	public final TContent getContent() {
		return content;
	}
	
	HeaderLink headerLink = new HeaderLink();
}
