/*
 * Fires the query-kind success Lua callback with an empty string, then releases both the progress
 * and success handles for that kind.
 */
package com.weldator.game.hallcommon.download;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import com.weldator.game.hallcommon.Utils.HallLog;

final class DownloadSuccessQueryRunnable implements Runnable {
    final GetNewFuncDownloadManager manager;

    DownloadSuccessQueryRunnable(GetNewFuncDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        HallLog.info(GetNewFuncDownloadManager.TAG, "下载完成 downLoadSuccessCallbackQuery ="+manager.downLoadSuccessCallbackQuery);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(manager.downLoadSuccessCallbackQuery, "");
        Cocos2dxLuaJavaBridge.releaseLuaFunction(manager.downLoadingCallbackQuery);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(manager.downLoadSuccessCallbackQuery);
        // Set to -1 so the released handles are not used again by later progress or success runs.
        manager.downLoadingCallbackQuery = -1;
        manager.downLoadSuccessCallbackQuery = -1;
    }
}
