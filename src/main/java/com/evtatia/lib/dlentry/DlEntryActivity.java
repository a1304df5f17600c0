/*
 * Shows a full-screen white loading page with one centered line of text. On resume it hands itself
 * and the download details from its launch extras to the listener registered in DLEntryHelper.
 * That listener then drives the page through setTvText, which posts text to EntryHandler for
 * display, and closeEntry, which finishes the activity.
 */
package com.evtatia.lib.dlentry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtatia.lib.dlconfig.DlDownConfig;
import com.evtatia.lib.dlinter.DlLoadingStateInter;
import com.evtatia.lib.dlutils.LogUtil;
import com.evtatia.lib.model.DlDownInfo;

public class DlEntryActivity extends Activity implements DlLoadingStateInter {

	/**
	 * Static, so each onCreate replaces it. It is created in onCreate, so its messages are handled
	 * on the main thread even when setTvText is called from another thread.
	 */
	private static Handler handler;
	static LinearLayout rootLayout;
	DlDownInfo downInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new EntryHandler(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, downInfo stays null and the listener receives null; missing int keys
		// read as 0.
		if (null != bundle) {
			String url = bundle.getString(DlDownConfig.downLoadUrl);
			String md5 = bundle.getString(DlDownConfig.md5Str);
			String pkg = bundle.getString(DlDownConfig.pkgName);
			String version = bundle.getString(DlDownConfig.versionName);

			int pro = bundle.getInt(DlDownConfig.progressCabk);
			int suc = bundle.getInt(DlDownConfig.successCabk);
			int cle = bundle.getInt(DlDownConfig.cleanCabk);
            downInfo = new DlDownInfo(url,md5,pkg,version,pro,suc,cle);
		}

			rootLayout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			rootLayout.setLayoutParams(params);
			rootLayout.setOrientation(LinearLayout.VERTICAL);
			rootLayout.setGravity(Gravity.CENTER);
			rootLayout.setBackgroundColor(Color.WHITE);

			TextView tvTips = new TextView(this);
			LinearLayout.LayoutParams tviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tvTips.setLayoutParams(params);
			tvTips.setText("loading 页面");
			tvTips.setGravity(Gravity.CENTER);
			tvTips.setTextSize(25);
			tvTips.setLayoutParams(tviewParams);
			// EntryHandler finds this view by id 1, so the two must stay in step.
			tvTips.setId(1);
			rootLayout.addView(tvTips);
			setContentView(rootLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again after every return to the foreground, so startLaoding can be called
		// more than once for one page.
		if (DLEntryHelper.loadingListener != null) {
			DLEntryHelper.loadingListener.startLaoding(this, downInfo);
		}
	}

	@Override
	public void setTvText(String str) {
		LogUtil.log("cocos_dl_lp_DlEntryActivity", "setTvText str=" + str);
		if (!TextUtils.isEmpty(str)) {
			Message msg = handler.obtainMessage();
			msg.obj = str;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void closeEntry() {
		finish();
	}
}
