package org.cocos2dx.utils;

import android.util.Log;

/**
 * Stand-in for the engine's native helper: the statistics event is only logged.
 */
public final class PSNative {

	public static void wifiOnEvent(String event) {
		Log.i("PSNative", "wifiOnEvent " + event);
	}
}
