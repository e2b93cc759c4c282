/*
 * Reports an HTTP status other than success, keeping the numeric status code next to the message.
 * The message can be replaced after construction.
 */
package com.ixrilin.wishbeen.common.requester.core.exception;

public class HttpErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private int mErrorCode;
	
	private String mMessage;

	public HttpErrorException(int errorCode, String text) {
		super(text);
		this.mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * A message set through setMessage takes priority; otherwise the constructor text is returned.
	 */
	public String getMessage(){
		if (mMessage != null) {
			return mMessage;
		}
		return super.getMessage();
	}
	
	public void setMessage(String msg){
		mMessage = msg;
	}
	
	public HttpErrorException(int errorCode, String text, Throwable throwable) {
		super(text, throwable);
		this.mErrorCode = errorCode;
	}

}
