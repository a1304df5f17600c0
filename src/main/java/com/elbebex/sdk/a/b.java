/*
 * Tests whether a package is installed by looking it up; NameNotFoundException gives false.
 */
package com.elbebex.sdk.a;

import android.content.Context;
import android.content.pm.PackageManager;

public final class b {

	/** True when the package is installed. */
	public static boolean a(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
