package com.weldator.game.hallcommon.download;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

final class InTableJudgeRunnable implements Runnable {
    final DownloadCompleteReceiver receiver;
    final String filename;

    InTableJudgeRunnable(DownloadCompleteReceiver receiver, final String filename) {
        this.receiver = receiver;
        this.filename = filename;
    }

    @Override
    public final void run() {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("getInTableJudge", filename);
    }
}
