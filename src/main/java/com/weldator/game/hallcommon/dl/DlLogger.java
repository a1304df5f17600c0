/*
 * Debug and verbose logging for this package's download code.
 */
package com.weldator.game.hallcommon.dl;

import android.util.Log;

final class DlLogger {

	static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
