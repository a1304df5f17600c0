/*
 * Helpers for the hall: install a downloaded apk and show a toast. The install goes through the
 * platform installer via a VIEW intent, and the toast goes through Game.showWaitMessage, so it
 * needs Game to have been created.
 */
package com.weldator.game.hallcommon.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weldator.game.Game;

import java.io.File;

public final class HallCommonUtils {

	/** Opens the package installer on the downloaded apk. */
	public static void startInstallApp(Context context, String apkPath, int flag) {
		HallLog.info("cocos_HallCommonUtils", "startInstallApp " + apkPath + " flag=" + flag);
		Intent intent = new Intent("android.intent.action.VIEW");
		// The MIME type of the apk archive is what makes the package installer answer this intent.
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void showToast(String msg) {
		Game.showWaitMessage(msg);
	}
}
