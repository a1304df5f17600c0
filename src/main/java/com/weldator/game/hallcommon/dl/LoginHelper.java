/*
 * Keeps the latest login result for each app id in a static map, and remembers which app logged in
 * last. Reads return "" instead of null.
 */
package com.weldator.game.hallcommon.dl;

import com.evtatia.lib.model.DlLoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What each app's login gave, by app id.
 */
public final class LoginHelper {

	/**
	 * This is "" until the first saveLoginInfo, then the app id of the latest save.
	 */
	public static String currentAppId = "";
	private static final Map<String, DlLoginInfo> loginInfos = new HashMap<>();

	public static void saveLoginInfo(DlLoginInfo info) {
		// A second login for the same app id replaces the first one.
		loginInfos.put(info.getAppId(), info);
		currentAppId = info.getAppId();
	}

	public static String getAppInfo(String appId, String key) {
		DlLoginInfo info = loginInfos.get(appId);
		String value = null;
		if (info != null) {
			if (PluginConfig.appIdKey.equals(key)) {
				value = info.getAppId();
			} else if (PluginConfig.openIdKey.equals(key)) {
				value = info.getOpenId();
			} else if (PluginConfig.tokenKey.equals(key)) {
				value = info.getToken();
			}
		}
		// An unknown app id, an unrecognised key or a null field all come back as "".
		return value == null ? "" : value;
	}
}
