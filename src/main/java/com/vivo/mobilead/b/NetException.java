/*
 * A checked exception carrying a numeric code, with the message "net error " followed by that
 * code.
 */
package com.vivo.mobilead.b;

public class NetException extends Exception {

	private final int code;

	public NetException(int code) {
		super("net error " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
