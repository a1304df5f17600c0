package com.elbebex.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the sign-in service's web login page, which is not rebuilt: it only logs the
 * request it was started with.
 */
public class H5AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("H5AuthActivity", "web sign-in for " + getIntent().getStringExtra("appid") + " "
				+ getIntent().getStringExtra("param"));
	}
}
