/*
 * Base holder exposing the AccountResultCode that package code assigns to resultCode.
 */
package com.uu.account.server;

public class ResultHolder {
	
	AccountResultCode resultCode;

	public final AccountResultCode getResultCode() {
		return resultCode;
	}

}
