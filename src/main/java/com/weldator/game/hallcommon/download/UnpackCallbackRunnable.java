/*
 * Delivers the unpack result to a Lua handler on the GL thread: the output folder on success, or
 * an empty string on failure.
 */
package com.weldator.game.hallcommon.download;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

final class UnpackCallbackRunnable implements Runnable {
    final int listener;
    final String strSearchpath;

    UnpackCallbackRunnable(final int listener,final String strSearchpath) {
        this.listener = listener;
        this.strSearchpath = strSearchpath;
    }

    @Override
    public final void run() {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(listener, strSearchpath);
    }
}
