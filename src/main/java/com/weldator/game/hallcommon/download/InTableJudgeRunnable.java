/*
 * Passes a finished plugin file's path to the global Lua function getInTableJudge. It is posted to
 * the GL thread by the download receiver.
 */
package com.weldator.game.hallcommon.download;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

final class InTableJudgeRunnable implements Runnable {
    final String filename;

    InTableJudgeRunnable(final String filename) {
        this.filename = filename;
    }

    @Override
    public final void run() {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("getInTableJudge", filename);
    }
}
