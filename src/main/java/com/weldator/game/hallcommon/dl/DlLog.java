package com.weldator.game.hallcommon.dl;

import android.util.Log;

final class DlLog {

	static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
