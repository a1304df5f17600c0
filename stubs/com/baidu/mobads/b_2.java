package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK's product names.
 */
public final class b_2 {

	public static final class PrerollVideoNative {
		public static final String l = "rvideo";
	}
}
