/*
 * Shared plugin download settings: the debug flag from HallConfig picks the archive suffix, .apk
 * in debug and .dex otherwise, and dlDir is the external storage directory that holds the
 * archives. Static fields initialize in textual order, so debug is set before the block that reads
 * it.
 */
package com.weldator.game.hallcommon.dl;

import android.os.Environment;

import com.weldator.game.hallcommon.HallConfig;
import com.weldator.game.hallcommon.download.GetNewFuncDownloadManager;

public final class PluginConfig {

	public static boolean debug = HallConfig.debug;

	public static String dlSuffix = ".dex"; //此版本直接为dex

	static {
		if (debug) {
			dlSuffix = ".apk";
		}
	}

	public static String dlDir = Environment.getExternalStorageDirectory().getAbsolutePath() + GetNewFuncDownloadManager.downLoadPath;

	
	public static String appIdKey = "appid";
	public static String openIdKey = "openid";
	public static String tokenKey = "token";
	
	
	

	
	
}
