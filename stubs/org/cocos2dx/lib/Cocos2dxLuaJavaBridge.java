package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine's Java to Lua bridge. The Lua scripts are not here: each call is logged
 * and kept in {@link #calls}, one line a call ("call 5 50", "global name value", "retain 5",
 * "release 5"), where a caller can read what Lua would have received.
 */
public final class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Cocos2dxLuaJavaBridge";
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static int record(String call) {
		Log.i(TAG, call);
		calls.add(call);
		return 0;
	}

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return record("call " + luaFunctionId + " " + value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return record("global " + luaFunctionName + " " + value);
	}

	public static int retainLuaFunction(int luaFunctionId) {
		return record("retain " + luaFunctionId);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		return record("release " + luaFunctionId);
	}
}
