/*
 * Calls the pending Lua gold callback once, releases its handle, and resets the field to -1 so a
 * new handle can be set.
 */
package com.weldator.game.hallcommon.dl;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

final class GoldCallbackRunnable implements Runnable {
		@Override
	public final void run() {

			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(DlCommonUtls.downGetGoldCallback, "");
			Cocos2dxLuaJavaBridge.releaseLuaFunction(DlCommonUtls.downGetGoldCallback);
			DlCommonUtls.downGetGoldCallback = -1;
		}
		
	}
