/*
 * Runs on the GL thread once a folder-query download finishes. It calls the success Lua handler
 * with an empty string, then releases both Lua handles for that kind.
 */
package com.weldator.game.hallcommon.download;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import com.weldator.game.hallcommon.Utils.HallLog;

final class DownloadSuccessQueryFolderRunnable implements Runnable {
    final GetNewFuncDownloadManager manager;

    DownloadSuccessQueryFolderRunnable(GetNewFuncDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        HallLog.info(GetNewFuncDownloadManager.TAG, "下载完成 downLoadSuccessCallbackQueryFoler ="+manager.downLoadSuccessCallbackQueryFoler);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(manager.downLoadSuccessCallbackQueryFoler, "");
        Cocos2dxLuaJavaBridge.releaseLuaFunction(manager.downLoadingCallbackQueryFolder);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(manager.downLoadSuccessCallbackQueryFoler);
        // Resetting to -1 marks the handles as released, so later runs do not call or release them
        // again.
        manager.downLoadingCallbackQueryFolder = -1;
        manager.downLoadSuccessCallbackQueryFoler = -1;
    }
}
