/*
 * Static facade over one shared GetNewFuncDownloadManager, which Lua-facing calls use to start,
 * query and adjust downloads.
 */
package com.weldator.game.hallcommon.download;

import com.weldator.game.hallcommon.Utils.HallLog;

public class DownLoadUtils
{
    private static String TAG = "cocos_DownLoadUtils";
    /**
     * Null until the first download request creates it. Every query before that returns a default
     * value, and every update is a no-op.
     */
    static GetNewFuncDownloadManager manageApk = null;

    /**
     * processCallback and downloadCallback are Lua function handles, and urlType tells the manager
     * what is being fetched ("zip" from GameViewUpdate).
     */
    public static void downloadApkForLobbyRecomm(String downLotdUrl, String apkName,
                                                 int processCallback, int downloadCallback,String urlType) {
    	HallLog.info(TAG, "dev do downloadApkForLobbyRecomm"
				+ "downloading=" + processCallback + "--downloadSuccess="
				+ downloadCallback);
         if (manageApk == null) {
             manageApk = new GetNewFuncDownloadManager();
         }
         manageApk.getFuncRes(downLotdUrl, apkName, processCallback, downloadCallback,urlType);
    }

    public static int queryCurrentIsDownloadingApk(String apkName) {
        if(manageApk == null) {
            // 0 means "not downloading" when no download has ever started.
            return 0;
        }
        return manageApk.queryCurrentIsDownloading(apkName);
    }

    public static String queryCurrentDownloadPkgname() {
        if(manageApk == null) {
            return "";
        }
        return manageApk.queryCurrentDownloadPkgname();
    }

    public static void refreshWillDownCallbackByPkgname(String apkName, int processCallback, int downloadSuccessCallback) {
        if(manageApk != null) {
            manageApk.refreshWillDownCallbackByPkgname(apkName, processCallback, downloadSuccessCallback);
        }
    }

    public static void deleteDownloadTaskList(String apkName) {
        if(manageApk != null) {
            manageApk.deleteDownloadTaskList(apkName);
        }
    }

    public static void queryCurrentDownLoadProgressApk(String apkName, int processCallback, int downloadSuccessCallback) {
        if(manageApk != null) {
            manageApk.queryCurrentDownLoadProgress(apkName, processCallback, downloadSuccessCallback);
        }
    }

}
