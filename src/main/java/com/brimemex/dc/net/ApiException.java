/*
 * Throwable whose getMessage returns its own private message field, not Throwable's.
 */
package com.brimemex.dc.net;

public class ApiException extends Throwable {

	private String message;

	@Override
	public String getMessage() {
		return this.message;
	}

	private static final long serialVersionUID = 3631692294019244014L;

}
