package com.evtatia.lib.model;

/**
 * What a login gives: the app id, the user's open id and the access token.
 */
public class DlLoginInfo {

	/**
	 * LoginHelper keys saved logins by this id, so a second login for the same app replaces the
	 * first.
	 */
	private final String appId;
	private final String openId;
	private final String token;

	public DlLoginInfo(String appId, String openId, String token) {
		this.appId = appId;
		this.openId = openId;
		this.token = token;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getToken() {
		return token;
	}
}
