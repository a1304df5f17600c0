/*
 * Fires the main download's success Lua callback with an empty string, then releases its progress
 * and success handles.
 */
package com.weldator.game.hallcommon.download;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import com.weldator.game.hallcommon.Utils.HallLog;

final class DownloadSuccessRunnable implements Runnable {
    final GetNewFuncDownloadManager manager;

    DownloadSuccessRunnable(GetNewFuncDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        HallLog.info(GetNewFuncDownloadManager.TAG, "下载完成 downLoadSuccessCallback ="+manager.downLoadSuccessCallback);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(manager.downLoadSuccessCallback, "");
        Cocos2dxLuaJavaBridge.releaseLuaFunction(manager.downLoadingCallback);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(manager.downLoadSuccessCallback);
        // -1 marks both handles as released so later runs do not reuse them.
        manager.downLoadingCallback = -1;
        manager.downLoadSuccessCallback = -1;
    }
}
