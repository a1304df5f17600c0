/*
 * Tests DownLoadUtils' download queue through Robolectric's shadow download manager. Each test
 * starts a download, and then report() sets the status and byte counts on the request the manager
 * is tracking and runs one main-looper task, so that the next poll sees them. Progress reaches Lua
 * as a percent of the fixed 200-byte total, and TestGame.luaGot checks the strings "call <id>
 * <arg>" and "release <id>". The state in manageApk (current task id, callbacks, queue listTask)
 * is static and carries from one step to the next within a test.
 */
package com.weldator.game.hallcommon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.weldator.game.Game;
import com.weldator.game.TestGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private ShadowDownloadManager downloads;

	@Before
	public void startGame() {
		Game game = TestGame.start();
		downloads = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	private ShadowDownloadManager.ShadowRequest current() {
		// Looks the request up by manageApk.taskId, so after one task ends it follows whichever
		// queued task has started.
		return shadowOf(downloads.getRequest(DownLoadUtils.manageApk.taskId));
	}

	/** Reports the running download as the device would, then lets the next poll see it. */
	private void report(int status, long soFar) {
		current().setStatus(status);
		// With the total fixed at 200, a soFar of 100 reports 50 percent and 199 reports 99, so
		// the percent is truncated, not rounded.
		current().setTotalSize(200);
		current().setBytesSoFar(soFar);
		// Runs exactly one pending main-looper task, so each report lets a single poll observe the
		// new state.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void downloadReportsProgressThenSuccessAndFreesItsCallbacks() {
		// 0 means nothing is known yet for the package.
		assertEquals(0, DownLoadUtils.queryCurrentIsDownloadingApk("com.a"));
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/a.apk", "com.a", 11, 12, "apk");

		// The destination is built from external storage, "kugame", the app package and
		// "download", then the package name plus the suffix.
		String expected = Environment.getExternalStorageDirectory() + "/kugame/" + Game.context.getPackageName()
				+ "/download/com.a.apk";
		assertEquals(expected, current().getDestination().getPath());
		report(DownloadManager.STATUS_RUNNING, 100);
		assertTrue(TestGame.luaGot("call 11 50"));
		// 1 is the value while this package's download is running.
		assertEquals(1, DownLoadUtils.queryCurrentIsDownloadingApk("com.a"));
		assertEquals("com.a", DownLoadUtils.manageApk.queryCurrentDownloadPkgname());
		report(DownloadManager.STATUS_RUNNING, 199);
		assertTrue(TestGame.luaGot("call 11 99"));

		report(DownloadManager.STATUS_SUCCESSFUL, 200);
		// A success calls the success callback with an empty argument, releases the progress
		// callback and resets both ids to -1.
		assertTrue(TestGame.luaGot("call 12 "));
		assertTrue(TestGame.luaGot("release 11"));
		assertEquals(-1, DownLoadUtils.manageApk.downLoadSuccessCallback);
		assertEquals("", DownLoadUtils.manageApk.queryCurrentDownloadPkgname());
		// After success the status is 3, the same value a deleted queued task gives in the last
		// test.
		assertEquals(3, DownLoadUtils.queryCurrentIsDownloadingApk("com.a"));
	}

	@Test
	public void fullProgressEndsTheDownloadWithoutASuccessStatus() {
		// The suffix "zip" has no dot here while ".dex" has one below, and both end up as a single
		// ".zip" or ".dex".
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/r.zip", "res", 21, 22, "zip");
		assertTrue(current().getDestination().getPath().endsWith("/download/res.zip"));
		// Reaching 200 of 200 while still running counts as finished: 100 is reported, then the
		// success callback fires and the progress id is cleared.
		report(DownloadManager.STATUS_RUNNING, 200);
		assertTrue(TestGame.luaGot("call 21 100"));
		assertTrue(TestGame.luaGot("call 22 "));
		assertEquals(-1, DownLoadUtils.manageApk.downLoadingCallback);
	}

	@Test
	public void aSecondRequestIsQueuedOnceAndStartsWhenTheFirstFails() {
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/a.apk", "com.a", 11, 12, "apk");
		report(DownloadManager.STATUS_RUNNING, 20);
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/b.dex", "com.b", 13, 14, ".dex");
		// The repeated com.b request and the re-request of running com.a add nothing, so the queue
		// holds one task and com.b reports 2 while it waits.
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/b.dex", "com.b", 13, 14, ".dex");
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/a.apk", "com.a", 11, 12, "apk");
		assertEquals("已加入下载队列，请稍候！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DownLoadUtils.manageApk.listTask.size());
		assertEquals(2, DownLoadUtils.queryCurrentIsDownloadingApk("com.b"));

		// A failure shows a toast, calls the success callback with an empty argument, and starts
		// the next queued task, here com.b.
		report(DownloadManager.STATUS_FAILED, 20);
		assertEquals("对不起，下载失败，请稍候重试", ShadowToast.getTextOfLatestToast());
		assertTrue(TestGame.luaGot("call 12 "));
		assertTrue(current().getDestination().getPath().endsWith("/download/com.b.dex"));
		report(DownloadManager.STATUS_RUNNING, 50);
		// 50 of 200 gives 25 percent for the new task's callback 13.
		assertTrue(TestGame.luaGot("call 13 25"));
	}

	@Test
	public void queriesAttachCallbacksToTheRunningDownloadAndItsFolderVariant() {
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/a.zip", "pack", 11, 12, "zip");
		// Asked before any poll has seen the download run, the query attaches nothing and its
		// callback id stays -1.
		DownLoadUtils.queryCurrentDownLoadProgressApk("pack", 31, 32);
		assertEquals(-1, DownLoadUtils.manageApk.downLoadingCallbackQuery);
		report(DownloadManager.STATUS_RUNNING, 50);
		DownLoadUtils.queryCurrentDownLoadProgressApk("pack", 31, 32);
		// The name with "_folder" appended attaches to the folder callbacks, while an unrelated
		// name attaches nowhere.
		DownLoadUtils.queryCurrentDownLoadProgressApk("pack_folder", 41, 42);
		DownLoadUtils.queryCurrentDownLoadProgressApk("other", 51, 52);
		// The second report sends 100 of 200, so every attached callback gets 50.
		report(DownloadManager.STATUS_RUNNING, 100);
		assertTrue(TestGame.luaGot("call 31 50"));
		assertTrue(TestGame.luaGot("call 41 50"));
		assertFalse(TestGame.luaGot("call 51 50"));

		report(DownloadManager.STATUS_SUCCESSFUL, 200);
		assertTrue(TestGame.luaGot("call 32 "));
		assertTrue(TestGame.luaGot("call 42 "));
		// On success the folder progress callback is released and its success id is reset to -1.
		assertTrue(TestGame.luaGot("release 41"));
		assertEquals(-1, DownLoadUtils.manageApk.downLoadSuccessCallbackQueryFoler);
	}

	@Test
	public void queuedTasksCanTakeNewCallbacksOrBeDeleted() {
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/a.apk", "com.a", 11, 12, "apk");
		report(DownloadManager.STATUS_RUNNING, 20);
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/b.apk", "com.b", 13, 14, "apk");
		DownLoadUtils.downloadApkForLobbyRecomm("http://127.0.0.1/c.apk", "com.c", 15, 16, "apk");
		// While others wait in the queue, the static query still returns the running package.
		assertEquals("com.a", DownLoadUtils.queryCurrentDownloadPkgname());

		DownLoadUtils.refreshWillDownCallbackByPkgname("com.c", 17, 18);
		// The later check for callback 18 shows that this refresh with -1 left the earlier success
		// callback in place.
		DownLoadUtils.refreshWillDownCallbackByPkgname("com.c", -1, 19);
		// Deleting a queued task shows a toast, and the package then reports 3, like a finished
		// one.
		DownLoadUtils.deleteDownloadTaskList("com.b");
		assertEquals("已停止下载！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, DownLoadUtils.queryCurrentIsDownloadingApk("com.b"));

		// The first success ends com.a, and the next task started is com.c because com.b was
		// removed.
		report(DownloadManager.STATUS_SUCCESSFUL, 200);
		assertTrue(current().getDestination().getPath().endsWith("/download/com.c.apk"));
		// Finishing com.c calls the success callback set by the refresh.
		report(DownloadManager.STATUS_SUCCESSFUL, 200);
		assertTrue(TestGame.luaGot("call 18 "));
	}
}
