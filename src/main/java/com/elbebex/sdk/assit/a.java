package com.elbebex.sdk.assit;

import android.content.Context;

public final class a {

	/** The id of the app's resource of that type and name, 0 when there is none. */
	public static int a(Context context, String type, String name) {
		// Looked up by name in this app's package; type is a resource type such as "layout" or
		// "string".
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
