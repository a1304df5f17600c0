/*
 * Routes a login or pay request (WkSDKParams) to a separately installed app. When that app is
 * missing or cannot handle the request, it either falls back to H5AuthActivity for login or walks
 * the user through downloading and installing its APK with DownloadManager for pay. sendReq stores
 * the request in mReq, which every later step reads, so sendReq must run before any dialog,
 * receiver or callback path. The one download id is kept in SharedPreferences so status checks and
 * installs after a restart find the same download. Results go back to the requesting package
 * through mBlCallback, and onRelease unregisters the shared receiver.
 */
package com.elbebex.sdk.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.elbebex.sdk.a.b;
import com.elbebex.sdk.a.d;
import com.elbebex.sdk.app.H5AuthActivity;
import com.elbebex.sdk.b.a;
import com.elbebex.sdk.b.e;
import com.elbebex.sdk.stub.WkSDKReq;
import com.elbebex.sdk.stub.WkSDKResp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class WkAPIImpl implements IWkAPI {

	/**
	 * Component whose resolvability decides isWkAppSupportAPI for the pay path.
	 */
	private static final String WK_PAY_ACTIVITY = "com.wifipay.sdk.app.WifiPayActivity";
	/**
	 * Component checked by queryService on the login path.
	 */
	private static final String WK_AUTH_ACTIVITY = "com.elbebex.auth.ui.AuthActivity";
	/**
	 * Package used by isWkAppInstalled and as the package of both components above.
	 */
	private static final String WK_PACKAGE_NAME = "com.snda.wifilocating";
	Activity mContext = null;
	/**
	 * Set only by sendReq; stays null until then, and the receiver, callback and dialogs
	 * dereference it.
	 */
	WkSDKParams mReq = null;
	private static final String KEY_PARAMS_CONFIG = "key_params_config";

	WkAPIImpl(Activity activity) {
		this.mContext = activity;
	}

	/**
	 * One receiver instance is registered for download completion (checkIfExecutable,
	 * downloadWkApp) and for the auth message (registerReceiver), and onRelease unregisters it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			e.a("get action " + action);

			// installWkApp re-checks that the completed id is the stored one before installing.
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.l, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
				installWkApp(intent);
			}

			// Only registered on the pay path by openWkApp, so the reply goes to handlerResp.
			if (action.equals("wifi.intent.action.AUTHSDK_MESSAGE")) {
				handlerResp(intent);
			}
		}
	};

	/**
	 * Builds a WkSDKResp tagged with mReq.mWhat, copies data into both mData and mRetMsg, and
	 * sends it to mReq.mPackageName. Codes used here: 1 with a code on success, 1001 for a short
	 * or missing code, 1006 for download, network or user-cancel outcomes.
	 */
	a mBlCallback = new a() {
		public void run(int retCode, String data,
				Object obj) {
			WkSDKResp response = new WkSDKResp(mReq.mWhat);
			response.mData = data;
			response.mRetMsg = data;
			response.mRetCode = retCode;
			WkSDKResp.send(mContext, mReq.mPackageName, response);
		}
	};

	/**
	 * Maps the stored download's status to the next step. With no stored id or no matching row,
	 * getDownloadStatus returns -1, which lands in the final branch and asks the user.
	 */
	private void checkIfExecutable() {
		int status = getDownloadStatus();
		e.a("query download state is " + status);

		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			e.a("download success");
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.m, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
			openCurrentDownload();
		} else if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING) {
			e.a("download is pending");
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.n, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			mContext.registerReceiver(mReceiver, intentFilter);

			int msg = com.elbebex.sdk.assit.a
					.a(mContext,
							"string",
							"auth_file_downloading");
			d.b(mContext, mContext.getString(msg));

		} else if (status == DownloadManager.STATUS_FAILED) {
			e.a("download failed");
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.o, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
			// A failed download reports 1006 without retrying.
			mBlCallback.run(1006, null, null);
		} else {
			e.a("download init");
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.h, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
			showAlertDialog();
		}
	}

	/**
	 * Registers for completion before enqueueing so the completion broadcast cannot arrive
	 * unheard. Any Throwable from lookup, enqueue or storing the id shows auth_download_fail, when
	 * that resource resolves, and reports 1006.
	 */
	final void downloadWkApp() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mContext.registerReceiver(mReceiver, intentFilter);

		int msg = com.elbebex.sdk.assit.a
				.a(mContext, "string",
						"auth_download_running");
		d.b(mContext, mContext.getString(msg));

		Context context = mContext;
		String url = "https://static.downloads.example/apk/wifikey-official-release.apk";
		try {
			try {
				// If the auth_download_url string lookup throws, the catch keeps the hardcoded
				// default URL.
				int id = com.elbebex.sdk.assit.a.a(context,
						"string", "auth_download_url");
				url = context.getString(id);
			} catch (Exception ex) {
			}

			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			try {
				request.setDestinationInExternalFilesDir(context,
						Environment.DIRECTORY_DOWNLOADS, "WiFiMasterKey.apk");
			} catch (Exception ex) {
				// Falls back to the public Downloads directory when the app-specific external
				// directory cannot be used.
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, "WiFiMasterKey.apk");
			}
			request.setMimeType("application/vnd.android.package-archive");
			e.a("start enqueue");
			long id2 = downloadManager.enqueue(request);

			SharedPreferences sp = context.getSharedPreferences(
					"wk_sdk_download", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The stored id is what getDownloadStatus, installWkApp and openCurrentDownload query;
			// commit writes synchronously so those reads see it at once.
			editor.putLong("auth_download", id2);
			editor.commit();

		} catch (Throwable er) {
			e.d("start download failed" + er.getMessage());
			int resId = com.elbebex.sdk.assit.a.a(context,
					"string", "auth_download_fail");
			if (resId != 0) {
				d.b(context, context.getString(resId));
			}
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.p);
			mBlCallback.run(1006, null, null);
		}
	}

	/**
	 * Returns 0 when no download was ever stored.
	 */
	private static long getDownloadId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("wk_sdk_download",
				Context.MODE_PRIVATE);
		return sp.getLong("auth_download", 0L);
	}

	/**
	 * Returns the DownloadManager STATUS_* value of the stored id, or -1 when the cursor is null
	 * or has no row, for example after the entry was removed. The finally closes the cursor even
	 * when returning from inside the try.
	 */
	private synchronized int getDownloadStatus() {
		DownloadManager downloadManager = (DownloadManager) this.mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(getDownloadId(this.mContext));
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
					return cursor.getInt(columnIndex);
				}
			} finally {
				cursor.close();
			}
		}
		return -1;
	}

	@Deprecated
	final void handlerResp(Intent intent) {
		String code = (String) intent.getExtras().getSerializable(
				"auth_sdk_code");
		// A code that is null, empty or at most 10 characters long reports 1001. A 10-character
		// code fails, while an 11-character one is sent with retCode 1.
		if ((TextUtils.isEmpty(code)) || (code.length() <= 10)) {
			mBlCallback.run(1001, null, null);
			return;
		}
		mBlCallback.run(1, code, null);
	}

	/**
	 * The extra defaults to -1, so a broadcast without an id never matches. Installing needs both
	 * the stored id and a successful status; anything else reports 1006.
	 */
	final void installWkApp(Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		int status = getDownloadStatus();
		long downloadId = getDownloadId(this.mContext);
		if ((downloadId == id) && (status == DownloadManager.STATUS_SUCCESSFUL)) {
			openCurrentDownload();
		} else {
			mBlCallback.run(1006, null, null);
		}
	}

	/**
	 * Opening and closing the file descriptor only probes that the downloaded file still exists.
	 * FileNotFoundException means the file is gone: the entry is removed and a fresh download
	 * starts.
	 */
	private void openCurrentDownload() {
		try {
			DownloadManager downloadManager = (DownloadManager) this.mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			try {
				ParcelFileDescriptor fd = downloadManager
						.openDownloadedFile(getDownloadId(this.mContext));
				try {
					fd.close();
				} catch (IOException ex) {
				}
			} catch (FileNotFoundException fnfe) {
				e.a("file not found reload");
				int msg = com.elbebex.sdk.assit.a
						.a(mContext,
								"string",
								"auth_file_notexist");
				d.b(mContext,
						mContext.getString(msg));
				// Removing first drops the stale entry, and downloadWkApp then overwrites the
				// stored id.
				downloadManager.remove(getDownloadId(this.mContext));
				downloadWkApp();
				return;
			}

			e.a("start install osversion " + Build.VERSION.SDK_INT);
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.r, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
			Uri apkUri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				File downloadedApk = queryDownloadedApk();
				if (downloadedApk == null) {
					return;
				}
				apkUri = Uri.fromFile(downloadedApk);
			} else {
				apkUri = downloadManager
						.getUriForDownloadedFile(getDownloadId(this.mContext));
			}
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(apkUri,
					"application/vnd.android.package-archive");
			// grant read permission on the URI and start in a new task
			installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			d.a(this.mContext, installIntent);
		} catch (Exception ex) {
			int resId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_install_fail");
			e.a("start install failed " + ex.getMessage() + ex.getStackTrace() + "show msg " + resId);
            if (resId != 0)
                d.b(mContext, mContext.getString(resId));
            com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.q, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
		}
	}

	/**
	 * For pay, the receiver is registered before sending so the reply can reach handlerResp.
	 * mParams is refreshed with the current JSON before the hand-off.
	 */
	private void openWkApp() {
		if ("pay".equals(mReq.mWhat)) {
			registerReceiver();
		}
		mReq.mParams = toJSONString(mReq);
		WkSDKReq.sendChina(mContext, mReq);
	}

	/**
	 * Filters by the stored id and a successful status, then turns COLUMN_LOCAL_URI's path into a
	 * File. Returns null when no row matches or the URI is empty.
	 */
	private File queryDownloadedApk() {
		File targetApkFile = null;

		DownloadManager downloadManager = (DownloadManager) this.mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		long downloadId = getDownloadId(this.mContext);
		if (downloadId == -1L) {
			return targetApkFile;
		}
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(new long[] { downloadId });
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor cur = downloadManager.query(query);
		if (cur != null) {
			if ((cur.moveToFirst())
					&& (!TextUtils.isEmpty(cur.getString(cur
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))))) {
				String uriString = cur.getString(cur
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				targetApkFile = new File(Uri.parse(uriString).getPath());
			}

			cur.close();
		}

		return targetApkFile;
	}

	/**
	 * True when the installed package resolves the auth component; false sends login to the H5
	 * fallback.
	 */
	private boolean queryService() {
		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(WK_PACKAGE_NAME, WK_AUTH_ACTIVITY));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("wifi.intent.action.AUTHSDK_MESSAGE");
		e.a("registerReceiver here");
		this.mContext.registerReceiver(this.mReceiver, intentFilter);
	}

	/**
	 * Login picks its message and button by install state. Other requests always use the
	 * auth_pay_posbtn button with an installed or uninstalled message. Cancelling only calls
	 * com.elbebex.sdk.app.a and sends no response.
	 */
	private void showAlertDialog() {
		String message = "";
		String btnName = "";

		int titleId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_alert_title");

		if ("login".equals(mReq.mWhat)) {
			if (!isWkAppInstalled()) {
				int alertMsgId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_alert_uninstalled");
				message = mContext.getString(alertMsgId);
				int btnId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_pay_posbtn");
				btnName = mContext.getString(btnId);
			} else {
				int alertMsgId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_alert_msgs");
				message = mContext.getString(alertMsgId);
				int btnId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_alert_posbtn");
				btnName = mContext.getString(btnId);
			}

		} else {
			int btnId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_pay_posbtn");
			btnName = mContext.getString(btnId);

			if (isWkAppInstalled()) {
				int alertMsgId = com.elbebex.sdk.assit.a.a(mContext, "string",
						"auth_pay_installed");
				message = mContext.getString(alertMsgId);
			} else {
				int alertMsgId = com.elbebex.sdk.assit.a.a(mContext, "string",
						"auth_pay_uninstalled");
				message = mContext.getString(alertMsgId);
			}
		}

		AlertDialog.Builder buidler = new AlertDialog.Builder(mContext);
		buidler.setTitle(mContext.getString(titleId));
		buidler.setMessage(message);
		buidler.setPositiveButton(btnName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isWkAppInstalled()) {
					com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.j, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
				} else {
					com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.i, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
				}

				// When com.elbebex.sdk.a.a.a returns false, 1006 is reported and no download
				// starts.
				if (com.elbebex.sdk.a.a.a(mContext)) {
					// on mobile data ask first, on any other network download right away
					ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = cm.getActiveNetworkInfo();
					// Null network info counts as not mobile, so the download starts without the
					// extra prompt.
					boolean isMobile = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

					if (isMobile) {
						showWarmPrompt();
					} else {
						downloadWkApp();
					}
				} else {
					mBlCallback.run(1006, null, null);
				}
			}
		});

		buidler.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.k, com.elbebex.sdk.app.a.a("param", toJSONString(mReq)));
			}
		});
		buidler.show();
	}

	/**
	 * The auth_ssl_continue button is set as the negative button; it re-checks
	 * com.elbebex.sdk.a.a.a and then downloads or reports 1006. The auth_ssl_cancel button is the
	 * positive one and reports 1006.
	 */
	final void showWarmPrompt() {
		int titleId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_alert_title");
		int msgId = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_download_network");
		int btn1Id = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_ssl_continue");
		int btn2Id = com.elbebex.sdk.assit.a.a(mContext, "string", "auth_ssl_cancel");

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(titleId));
		builder.setMessage(mContext.getString(msgId));
		builder.setNegativeButton(mContext.getString(btn1Id),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (com.elbebex.sdk.a.a.a(mContext)) {
							downloadWkApp();
						} else {
							mBlCallback.run(1006, null,
									null);
						}
					}
				});
		builder.setPositiveButton(mContext.getString(btn2Id),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mBlCallback.run(1006, null, null);
					}
				});
		builder.show();
	}

	/**
	 * Passes what, appid, pkg and the freshly built JSON to H5AuthActivity; FLAG_ACTIVITY_NEW_TASK
	 * lets it start in a new task.
	 */
	private void startLoginInternel() {
		mReq.mParams = toJSONString(mReq);
		Intent intent = new Intent(mContext, H5AuthActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("what", mReq.mWhat);
		intent.putExtra("appid", mReq.mAppId);
		intent.putExtra("pkg", mReq.mPackageName);
		intent.putExtra("param", mReq.mParams);
		d.a(mContext, intent);
	}

	private static final String APPNAME = "appName";
	private static final String OPENID = "openId";
	private static final String SIGN = "sign";
	private static final String GOODSNAME = "goodsName";
	private static final String ORDERAMOUNT = "orderAmount";
	private static final String MERCHANTNO = "merchantNo";
	private static final String MERCHANTORDERNO = "merchantOrderNo";
	private static final String NOTIFYURL = "notifyUrl";
	private static final String EXT = "ext";
	private static final String SCOPE = "scope";
	private static final String APPICON = "appIcon";

	/**
	 * Pay requests get nine keys and every other request gets scope, appName and appIcon.
	 * JSONObject.put with a null value removes the key, so unset fields are left out. Any
	 * exception, including a null params, yields "".
	 */
	static String toJSONString(WkSDKParams params) {
		String str = "";
		try {
			JSONObject object = new JSONObject();
			if ("pay".equals(params.mWhat)) {
				object.put(APPNAME, params.mAppName);
				object.put(OPENID, params.mOpenId);
				object.put(SIGN, params.mSign);
				object.put(GOODSNAME, params.mGoodsName);
				object.put(ORDERAMOUNT, params.mOrderAmount);
				object.put(MERCHANTNO, params.mMerchantNo);
				object.put(MERCHANTORDERNO, params.mMerchantOrderNo);
				object.put(NOTIFYURL, params.mNotifyUrl);
				object.put(EXT, params.mExt);
			} else {
				object.put(SCOPE, params.mScope);
				object.put(APPNAME, params.mAppName);
				object.put(APPICON, params.mAppIcon);
			}

			str = object.toString();
		} catch (Exception ex) {
		}

		return str;
	}

	@Override
	public void handleIntent(Intent intent, IWkAPIEventHandler handler) {
		// Decodes the intent with WkSDKResp.decode and passes the result straight to the handler,
		// which must not be null.
		handler.onResp(WkSDKResp.decode(intent));
	}

	@Override
	public boolean isWkAppInstalled() {
		return b.a(mContext, WK_PACKAGE_NAME);
	}

	/**
	 * True when the installed package resolves the pay component; false routes pay requests to the
	 * download flow.
	 */
	@Override
	public boolean isWkAppSupportAPI() {
		PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(WK_PACKAGE_NAME, WK_PAY_ACTIVITY));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRelease() {
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception ex) {
			e.a(ex);
		}
	}

	@Override
	public void sendReq(WkSDKParams wksdkparams) {
		this.mReq = wksdkparams;
		String param = toJSONString(mReq);
		e.a("sendReq  " + param);
		if ("pay".equals(this.mReq.mWhat)) {
			e.a("send req what is pay");
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.b, com.elbebex.sdk.app.a.a("param", param));
			boolean isInstall = isWkAppInstalled();
			if (!isInstall) {
				e.a("wk is not installed");
				com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.c, com.elbebex.sdk.app.a.a("param", param));
				checkIfExecutable();
				return;
			}

			if (!isWkAppSupportAPI()) {
				e.a("wk is low version");
				com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.d, com.elbebex.sdk.app.a.a("param", param));
				checkIfExecutable();
				return;
			}

			e.a("wk is valid");
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.e, com.elbebex.sdk.app.a.a("param", param));
			openWkApp();
		} else {
			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.t);
			boolean isInstall = isWkAppInstalled();
			if (!isInstall) {
				com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.v);
				startLoginInternel();
				return;
			}

			boolean isQuery = queryService();
			if (!isQuery) {
				com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.u);
				startLoginInternel();
				return;
			}

			com.elbebex.sdk.app.a.a(com.elbebex.sdk.app.a.w);
			openWkApp();
		}
	}
}
