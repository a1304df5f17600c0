/*
 * Applies text posted by DlEntryActivity.setTvText to the page's text view, on the handler's
 * thread. It finds the view through the activity's static rootLayout by id 1 and ignores empty
 * text.
 */
package com.evtatia.lib.dlentry;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.evtatia.lib.dlutils.LogUtil;

final class EntryHandler extends Handler {

	final DlEntryActivity activity;

	EntryHandler(DlEntryActivity act) {
		activity = act;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		String str = (String) msg.obj;
		LogUtil.log("cocos_dl_lp_DlEntryActivity", "setTvText str=" + str);
		TextView tv = DlEntryActivity.rootLayout.findViewById(1);
		if (!TextUtils.isEmpty(str)) {
			tv.setText(str);
		}
	}
}
