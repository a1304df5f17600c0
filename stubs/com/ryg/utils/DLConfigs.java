package com.ryg.utils;

import android.content.Context;

/**
 * Stand-in for the dynamic-load framework's class, which no registry serves: its record of when
 * each plugin so file was last copied.
 */
public final class DLConfigs {

	private static final String PREF_NAME = "dl_so_times";

	public static long getSoLastModifiedTime(Context context, String soName) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(soName, 0L);
	}

	public static void setSoLastModifiedTime(Context context, String soName, long time) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong(soName, time).commit();
	}
}
