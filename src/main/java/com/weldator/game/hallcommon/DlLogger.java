package com.weldator.game.hallcommon;

import android.os.Environment;

/**
 * Hall settings: the game server's root and the app's data folder, which is
 * dataDirPrefix + package name + dataDirSuffix.
 */
public final class DlLogger {

	/** The game server; by default a server on this machine. */
	public static String baseUrl = System.getProperty("game.server", "http://127.0.0.1:8000");

	public static String dataDirPrefix = Environment.getDataDirectory().getPath() + "/data/";

	public static String dataDirSuffix = "/";
}
