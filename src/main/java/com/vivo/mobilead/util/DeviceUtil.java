package com.vivo.mobilead.util;

import android.os.Build;

public final class DeviceUtil {

	/** The system's HTTP user agent, or one made from the Android version and model. */
	public static String getUserAgent() {
		String agent = System.getProperty("http.agent");
		if (agent == null || agent.isEmpty()) {
			// For example, Android 10 on model X gives "Dalvik/2.1.0 (Linux; U; Android 10; X)".
			agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
		}
		return agent;
	}
}
