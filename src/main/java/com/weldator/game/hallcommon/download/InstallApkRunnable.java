package com.weldator.game.hallcommon.download;

import android.content.Context;

import com.weldator.game.hallcommon.Utils.HallCommonUtils;

final class InstallApkRunnable implements Runnable {
    final DownloadCompleteReceiver receiver;
    final Context context;
    final String apkPath;

    InstallApkRunnable(DownloadCompleteReceiver receiver, final Context context,final String apkPath) {
        this.receiver = receiver;
        this.context = context;
        this.apkPath = apkPath;
    }

    @Override
    public final void run() {
        HallCommonUtils.startInstallApp(context, apkPath, 0);
    }
}
