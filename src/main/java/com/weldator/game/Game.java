/*
 * The game activity also serves as a static hub. onCreate stores this instance in context and
 * activity, which the hall classes then use: HallConfig's static block, the shared preferences
 * writers and the toast path all read Game.context, so none of them may run before the first
 * onCreate. onResume hands control to DlCommonUtls after the platform resume. The nativeCall
 * methods forward download progress as text, and the end of a download or unzip as an empty
 * string, to a Lua function chosen by its int handle.
 */
package com.weldator.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.weldator.game.hallcommon.dl.DlCommonUtls;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity. The hall classes reach it through the static context and activity, and the
 * nativeCall* methods hand download and unzip results to the Lua callbacks.
 */
public class Game extends Cocos2dxActivity {

	/**
	 * These are null until the first onCreate and hold the most recently created Game after that.
	 */
	public static Context context;
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so any code that reads these statics sees a created activity.
		context = this;
		activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		DlCommonUtls.dlOnResumeDoOther();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * runOnUiThread runs the toast at once on the UI thread and posts it from any other thread, so
	 * callers may be on a worker thread; activity must already be set.
	 */
	public static void showWaitMessage(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The three progress variants do the same thing, passing progress unchanged to the Lua
	 * function with that handle.
	 */
	public static void nativeCallDownloading(String progress, int callback) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, progress);
	}

	public static void nativeCallDownloadingQueryLock(String progress, int callback) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, progress);
	}

	public static void nativeCallDownloadingQueryFolderLock(String progress, int callback) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, progress);
	}

	/**
	 * End and unzip signals carry no data, so the Lua function receives an empty string.
	 */
	public static void nativeCallEndDownload(int callback) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "");
	}

	public static void nativeCallEndDownloadQueryLock(int callback) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "");
	}

	public static void nativeCallEndDownloadQueryFolderLock(int callback) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "");
	}

	public static void nativeCallUnzipDone(int callback) {
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, "");
	}
}
