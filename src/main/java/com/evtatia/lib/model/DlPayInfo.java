package com.evtatia.lib.model;

/**
 * A pay result: a DlConfig PAY_* code and its text.
 */
public class DlPayInfo {

	/**
	 * One of DlConfig's PAY_* values, for example PAY_SUCCESS.
	 */
	private final int code;
	private final String msg;

	public DlPayInfo(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
