package com.weldator.game.hallcommon;

public final class HallConfig {

	/** In debug the plugins are loaded as .apk files instead of .dex. */
	public static boolean debug = false;
}
