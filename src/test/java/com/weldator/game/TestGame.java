/*
 * Starts Game through Robolectric with recorded Lua bridge calls cleared and
 * DownLoadUtils.manageApk reset to null by reflection, then points
 * GetNewFuncDownloadManager.context at the new activity. luaGot checks for one exact recorded call
 * string.
 */
package com.weldator.game;

import com.weldator.game.hallcommon.download.DownLoadUtils;
import com.weldator.game.hallcommon.download.GetNewFuncDownloadManager;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;

/** Starts Game as the launcher would, and points the hall's cached context at it. */
public final class TestGame {

	public static Game start() {
		Cocos2dxLuaJavaBridge.calls.clear();
		try {
			Field manager = DownLoadUtils.class.getDeclaredField("manageApk");
			manager.setAccessible(true);
			manager.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test at once instead of starting Game with stale state.
			throw new AssertionError(e);
		}
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		GetNewFuncDownloadManager.context = game;
		return game;
	}

	public static boolean luaGot(String call) {
		return Cocos2dxLuaJavaBridge.calls.contains(call);
	}
}
