/*
 * Carries a status code, a finer sub code and a user-facing message. isSuccess accepts any 2xx
 * code: 204 passes, while 199 and 300 fail.
 */
package com.uu.account.server;

public class AccountResultCode{

	private int code;
	private int subCode;
	private String message;
	public final void setMessage(String message) {
		this.message = message;
	}

	public final String getMessage() {
		return message;
	}

	public final int getCode() {
		return code;
	}
	
	public final void setCode(int code){
		this.code = code;
	}
	
	public final void setSubCode(int subCode){
		this.subCode = subCode;
	}
	
	public final boolean isSuccess(){
		return code>=200 && code<300;
	}
}
