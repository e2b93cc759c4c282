/*
 * Signals that no network connection was available or that the connection failed.
 */
package com.ixrilin.wishbeen.common.requester.core.exception;

public class NetworkException  extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(String text) {
		super(text);
	}
	
	public NetworkException(Throwable throwable) {
		super(throwable);
	}

}
