/*
 * Writes one string into the private "hall_config" preferences through Game.context; commit writes
 * synchronously.
 */
package com.weldator.game.hallcommon.Utils;

import android.content.Context;

import com.weldator.game.Game;

public final class SharedPreferenceUtils {

	public static final String NAME = "hall_config";

	public static void writeSharedPreference(String key, String value) {
		Game.context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
