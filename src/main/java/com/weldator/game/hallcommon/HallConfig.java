package com.weldator.game.hallcommon;

import com.weldator.game.Game;

/**
 * Hall settings: the game server's root and the app's data folder, which is
 * dataDirPrefix + package name + dataDirSuffix.
 */
public final class HallConfig {

	/** In debug the plugins are loaded as .apk files instead of .dex. */
	public static boolean debug = false;

	/** The game server; by default a server on this machine. */
	public static String baseUrl = System.getProperty("game.server", "http://127.0.0.1:8000");

	public static String dataDirPrefix;

	public static String dataDirSuffix;

	static {
		// Runs on first use of HallConfig, so Game.context must already be set. The package name
		// must appear in dataDir; if it does not, at is -1 and substring throws.
		String dataDir = Game.context.getApplicationInfo().dataDir;
		int at = dataDir.lastIndexOf(Game.context.getPackageName());
		// For example, "/data/user/0/com.x" with package "com.x" gives prefix "/data/user/0/" and
		// suffix "/".
		dataDirPrefix = dataDir.substring(0, at);
		dataDirSuffix = dataDir.substring(at + Game.context.getPackageName().length()) + "/";
	}
}
