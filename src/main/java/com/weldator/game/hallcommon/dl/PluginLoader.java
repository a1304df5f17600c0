/*
 * Plugin bookkeeping on the "dl_plugin" preferences, plus the download decision. downloadApkFile
 * first registers the info with DlCommonUtls. If the local file dlDir + pkg + dlSuffix passes the
 * MD5 check, the plugin is marked loaded and marked done in the download map. Otherwise the
 * download is started, the plugin is marked not done and the package is queued once for cleaning.
 * parsePluginApk reads an archive's manifest to find what to start.
 */
package com.weldator.game.hallcommon.dl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evtatia.lib.model.DlDownInfo;
import com.weldator.game.hallcommon.download.DownLoadUtils;

/**
 * Keeps the plugins' preferences, reads a plugin file and downloads it when it is not complete.
 */
public final class PluginLoader {

	private static final String TAG = "cocos_dl_PluginLoader";
	static final String PREF_NAME = "dl_plugin";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A key that was never stored reads as "", not null.
	 */
	public static String getStringPref(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	/** With keepOld, a value already stored under key stays. */
	public static void saveStringPref(Context context, String key, String value, boolean keepOld) {
		SharedPreferences sp = prefs(context);
		if (keepOld && sp.contains(key)) {
			return;
		}
		sp.edit().putString(key, value).commit();
	}

	public static void setPluginLoaded(Context context, String pkgName, boolean loaded) {
		// Each plugin gets its own flag under the key pkgName + "_loaded", such as "com.x_loaded".
		prefs(context).edit().putBoolean(pkgName + "_loaded", loaded).commit();
	}

	public static PluginItem parsePluginApk(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
		// getPackageArchiveInfo gives null for a file it cannot read as a package, and the caller
		// gets null too.
		if (info == null) {
			DlLogger.d(TAG, "parsePluginApk unreadable " + path);
			return null;
		}
		PluginItem item = new PluginItem();
		item.packageInfo = info;
		item.pluginPath = path;
		// The first declared activity and the first declared service become the launchers; if the
		// archive declares none, the name stays unset.
		if (info.activities != null && info.activities.length > 0) {
			item.launcherActivityName = info.activities[0].name;
		}
		if (info.services != null && info.services.length > 0) {
			item.launcherServiceName = info.services[0].name;
		}
		return item;
	}

	public static void downloadApkFile(Context context, DlDownInfo info) {
		// The info is registered before the check, so DlCommonUtls has it on both paths.
		DlCommonUtls.addDlLoadInfo(info);
		String pkg = info.getPkgName();
		String path = PluginConfig.dlDir + pkg + PluginConfig.dlSuffix;
		if (DlCommonUtls.checkApkFileComplete(path, info.getMd5Str())) {
			DlLogger.d(TAG, "downloadApkFile complete " + path);
			setPluginLoaded(context, pkg, true);
			DlCommonUtls.setDlDownMapInfo(pkg, true);
		} else {
			DlLogger.d(TAG, "downloadApkFile download " + info.getUrl());
			// Only the progress and success callbacks go to the download; the file is saved with
			// dlSuffix.
			DownLoadUtils.downloadApkForLobbyRecomm(info.getUrl(), pkg, info.getProgressCallback(),
					info.getSuccessCallback(), PluginConfig.dlSuffix);
			DlCommonUtls.setDlDownMapInfo(pkg, false);
			// The contains check keeps a package from being listed twice when it is requested
			// again.
			if (!DlCommonUtls.listCleanPkgnmes.contains(pkg)) {
				DlCommonUtls.listCleanPkgnmes.add(pkg);
			}
		}
	}
}
