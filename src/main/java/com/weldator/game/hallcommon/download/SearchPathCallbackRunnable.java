/*
 * Sends GameViewUpdate.folderPath to a Lua handler. It is posted to the GL thread because Lua
 * calls must run there.
 */
package com.weldator.game.hallcommon.download;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import com.weldator.game.hallcommon.Utils.HallLog;

final class SearchPathCallbackRunnable implements Runnable {
    final int listener;

    SearchPathCallbackRunnable(final int listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        HallLog.info(GameViewUpdate.TAG, "callbackSearchPath");
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, GameViewUpdate.folderPath);
    }
}
