/*
 * Exercises WkAPIImpl through IWkAPI under Robolectric. The key app is simulated with shadow
 * package entries and the network with a shadow NetworkInfo. Answers to the caller are read back
 * from the broadcasts the application recorded. A small content provider serves a finished
 * download's file. The tests cover login routing, pay answers through the broadcast, answer
 * decoding, and the install prompt, download and install path.
 */
package com.elbebex.sdk.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.elbebex.sdk.app.H5AuthActivity;
import com.elbebex.sdk.stub.WkSDKResp;
import com.weldator.game.TestGame;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WkAPIImplTest {

	/**
	 * This is the same package name that WkSDKReq targets.
	 */
	private static final String WK = "com.snda.wifilocating";
	private Activity activity;
	private IWkAPI api;

	/**
	 * Every test gets its own activity and API instance.
	 */
	@Before
	public void createApi() {
		activity = TestGame.start();
		api = WkAPIFactory.createIWKAPI(activity);
	}

	/**
	 * Only the activity names passed in are registered; with none, the package is installed but
	 * declares no activities, which is the case where isWkAppSupportAPI is false.
	 */
	private void installWk(String... activities) {
		PackageInfo info = new PackageInfo();
		info.packageName = WK;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = WK;
		shadowOf(activity.getPackageManager()).installPackage(info);
		for (String name : activities) {
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(WK, name));
		}
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected network of the given type, with subtype 0, becomes the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * One request carries both login and pay fields, so the same builder serves either kind.
	 */
	private static WkSDKParams request(String what) {
		WkSDKParams params = new WkSDKParams();
		params.mWhat = what;
		params.mAppId = "app1";
		params.mPackageName = "com.caller";
		params.mAppName = "Game";
		params.mScope = "BASE";
		params.mGoodsName = "coins";
		params.mOrderAmount = "6.00";
		return params;
	}

	/** The last answer sent back to the caller's package. */
	private WkSDKResp lastAnswer() {
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// With no broadcast recorded, this index is -1 and get throws.
		Intent intent = sent.get(sent.size() - 1);
		// Answers must be addressed to the requesting package, not broadcast to everyone.
		assertEquals("com.caller", intent.getPackage());
		return WkSDKResp.decode(intent);
	}

	@Test
	public void loginUsesTheWebPageUnlessTheAppHasItsAuthActivity() throws Exception {
		// With the key app not installed, login opens the in-app web page.
		api.sendReq(request("login"));
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5AuthActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("login|app1|com.caller", web.getStringExtra("what") + "|" + web.getStringExtra("appid") + "|"
				+ web.getStringExtra("pkg"));
		// The "param" extra is JSON; here it carries the request's scope.
		assertEquals("BASE", new JSONObject(web.getStringExtra("param")).getString("scope"));

		// Installed but without the auth activity, login still goes to the web page.
		installWk();
		assertTrue(api.isWkAppInstalled());
		api.sendReq(request("login"));
		assertEquals(H5AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Once the auth activity exists, the intent targets it directly.
		installWk("com.elbebex.auth.ui.AuthActivity");
		api.sendReq(request("login"));
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(WK, "com.elbebex.auth.ui.AuthActivity"), app.getComponent());
		assertEquals("Game", new JSONObject(app.getStringExtra("param")).getString("appName"));
	}

	@Test
	public void payGoesToThePayActivityWhichAnswersThroughTheBroadcast() throws Exception {
		installWk("com.wifipay.sdk.app.WifiPayActivity");
		assertTrue(api.isWkAppSupportAPI());
		api.sendReq(request("pay"));
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(WK, "com.wifipay.sdk.app.WifiPayActivity"), pay.getComponent());
		assertEquals("6.00", new JSONObject(pay.getStringExtra("param")).getString("orderAmount"));

		// This is the broadcast the key app would send; its auth_sdk_code becomes the answer's
		// data.
		activity.sendBroadcast(new Intent("wifi.intent.action.AUTHSDK_MESSAGE").putExtra("auth_sdk_code", "code-0123456789"));
		// The receiver runs on the main looper, so it has to be drained before the answer is read.
		shadowOf(Looper.getMainLooper()).idle();
		WkSDKResp answer = lastAnswer();
		assertEquals(1, answer.mRetCode);
		assertEquals("code-0123456789", answer.mData);
		// The answer's "what" follows the last request sent, here a pay request.
		assertEquals("pay", answer.mWhat);

		activity.sendBroadcast(new Intent("wifi.intent.action.AUTHSDK_MESSAGE").putExtra("auth_sdk_code", "short"));
		shadowOf(Looper.getMainLooper()).idle();
		// The code "short" is answered with retcode 1001 instead of 1.
		assertEquals(1001, lastAnswer().mRetCode);

		api.onRelease();
		// A second onRelease must not throw.
		api.onRelease();
		int count = shadowOf(activity.getApplication()).getBroadcastIntents().size();
		activity.sendBroadcast(new Intent("wifi.intent.action.AUTHSDK_MESSAGE").putExtra("auth_sdk_code", "code-0123456789"));
		shadowOf(Looper.getMainLooper()).idle();
		// After release, only this test's own broadcast is added and no answer follows it.
		assertEquals(count + 1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void handleIntentDecodesTheAnswer() {
		WkSDKResp sent = new WkSDKResp("login");
		sent.mRetCode = 1;
		sent.mData = "auth-code";
		WkSDKResp.send(activity, "com.caller", sent);
		// A one-element array lets the anonymous handler store its result for the assertion.
		final WkSDKResp[] got = new WkSDKResp[1];
		api.handleIntent(shadowOf(activity.getApplication()).getBroadcastIntents().get(0), new IWkAPIEventHandler() {
			@Override
			public void onResp(WkSDKResp resp) {
				got[0] = resp;
			}
		});
		assertEquals("login 1 auth-code", got[0].mWhat + " " + got[0].mRetCode + " " + got[0].mData);
	}

	/** The download service's content provider for finished downloads. */
	public static class Downloads extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance itself.
		 */
		static File file;

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void withoutThePayAppItIsDownloadedAfterTheDialogThenInstalled() throws Exception {
		// On Wi-Fi, confirming the dialog starts the download at once, with no second prompt.
		network(ConnectivityManager.TYPE_WIFI);
		api.sendReq(request("pay"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowAlertDialog shadowDialog = shadowOf(dialog);
		assertEquals("提示", shadowDialog.getTitle().toString());
		assertEquals("您还没有安装WiFi万能钥匙，请安装后支付", shadowDialog.getMessage().toString());
		assertEquals("立即下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click is handled through the main looper, so the looper is drained before the toast
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在下载WiFi万能钥匙", ShadowToast.getTextOfLatestToast());

		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is stored under "auth_download" in "wk_sdk_download"; 0 means none was
		// stored.
		long id = activity.getSharedPreferences("wk_sdk_download", 0).getLong("auth_download", 0);
		ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(dm).getRequest(id));
		assertEquals("application/vnd.android.package-archive", download.getMimeType());
		assertEquals("https", download.getUri().getScheme());

		// While the download is still running, a new pay request shows a wait toast instead of
		// starting a second download.
		download.setStatus(DownloadManager.STATUS_RUNNING);
		api.sendReq(request("pay"));
		assertEquals("WiFi万能钥匙正在下载中，请稍候", ShadowToast.getTextOfLatestToast());

		Downloads.file = File.createTempFile("wifikey", ".apk");
		Robolectric.setupContentProvider(Downloads.class, "downloads");
		download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast names the stored id, which leads to an install intent for the
		// downloaded file's URI.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(dm.getUriForDownloadedFile(id), install.getData());

		// With that download failed, the pay request is answered with retcode 1006.
		download.setStatus(DownloadManager.STATUS_FAILED);
		api.sendReq(request("pay"));
		assertEquals(1006, lastAnswer().mRetCode);
	}

	@Test
	public void onMobileDataTheDownloadIsAskedFirst() {
		network(ConnectivityManager.TYPE_MOBILE);
		// Installed without the pay activity, the app counts as unsupported, so the install prompt
		// still appears.
		installWk();
		assertFalse(api.isWkAppSupportAPI());
		api.sendReq(request("pay"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("当前为移动网络，下载将消耗流量，是否继续？", shadowOf(prompt).getMessage().toString());
		// On mobile data, nothing is enqueued until the traffic prompt is answered.
		assertFalse(activity.getSharedPreferences("wk_sdk_download", 0).contains("auth_download"));
		// In this prompt the negative button is the one that goes ahead with the download.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSharedPreferences("wk_sdk_download", 0).contains("auth_download"));
	}
}
