package com.baidu.mobads.production.c;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.baidu.a.a.f;
import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.baidu.mobads.interfaces.IXAdRequestInfo;
import com.baidu.mobads.vo.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad SDK's ad slot. The ad service is not rebuilt: a(d), where the service
 * would be asked, logs the request info and keeps it in {@link #requests}.
 */
public abstract class c {

	protected IXAdConstants4PDK.SlotType o;
	public final List<d> requests = new ArrayList<d>();
	private final Context context;
	private Activity activity;
	private String id;

	public c(Context context) {
		this.context = context;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setActivity(Context context) {
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}
	}

	/** The slot's container; the stand-in shows nothing, so it is not kept. */
	public void setAdSlotBase(ViewGroup adSlotBase) {
	}

	public Context getApplicationContext() {
		return context.getApplicationContext();
	}

	public Activity getActivity() {
		return activity;
	}

	public abstract IXAdRequestInfo getAdRequestInfo();

	public abstract void a(f adSize);

	public abstract d r();

	public abstract void request();

	protected void a(d requestInfo) {
		Log.i("BaiduAdSlot", "request slot " + id + " type " + o + " prod " + requestInfo.getProd());
		requests.add(requestInfo);
	}
}
