/*
 * Runs HallCommonUtils.startInstallApp for a downloaded apk path. The receiver starts it on a new
 * thread so the broadcast is not blocked.
 */
package com.weldator.game.hallcommon.download;

import android.content.Context;

import com.weldator.game.hallcommon.Utils.HallCommonUtils;

final class InstallApkRunnable implements Runnable {
    final Context context;
    final String apkPath;

    InstallApkRunnable(final Context context,final String apkPath) {
        this.context = context;
        this.apkPath = apkPath;
    }

    @Override
    public final void run() {
        HallCommonUtils.startInstallApp(context, apkPath, 0);
    }
}
