package com.elbebex.sdk.a;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elbebex.sdk.b.e;

public final class d {

	/** Starts an activity; when none answers, the failure is logged. */
	public static void a(Context context, Intent intent) {
		// A missing app throws ActivityNotFoundException, which is logged here and not rethrown.
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			e.a(ex);
		}
	}

	/**
	 * Shows a short toast, so call it on a thread with a Looper.
	 */
	public static void b(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
