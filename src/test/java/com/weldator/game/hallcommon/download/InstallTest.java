/*
 * Tests the install and launch helpers of GetNewFuncDownloadManager, AppFileUtils and
 * DownloadCompleteReceiver, using files in the download folder under external storage. bundledApk
 * copies the mj.apk asset under any name, so that a parsable package is present. finished() wraps
 * a context whose download service reports one finished file, which lets a test hand the receiver
 * a completed download without a real one. Activities and broadcasts that were started are read
 * back from Robolectric shadows of the game activity and its application.
 */
package com.weldator.game.hallcommon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.weldator.game.Game;
import com.weldator.game.TestGame;
import com.weldator.game.hallcommon.dl.PluginConfig;
import com.weldator.game.hallcommon.dl.files.AppFileUtils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

	private Game game;
	private String dir;

	@Before
	public void startGame() {
		game = TestGame.start();
		// Later paths append a file name directly to dir, so downLoadPath is expected to end with
		// a separator.
		dir = Environment.getExternalStorageDirectory() + GetNewFuncDownloadManager.downLoadPath;
		// The folder must exist before any copy or write into it.
		new File(dir).mkdirs();
	}

	private File bundledApk(String name) throws Exception {
		File file = new File(dir, name);
		try (InputStream in = game.getAssets().open("mj.apk")) {
			// REPLACE_EXISTING lets a test call this helper again for a name that already exists.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@Test
	public void apkStatusTellsPresentDownloadingAndAbsent() throws Exception {
		// The status moves from absent to present once the file exists, and to downloading once a
		// download-manager entry titled "<package>.apk" is running, even though the file is there.
		assertEquals(GetNewFuncDownloadManager.APK_NOTEXIT, GetNewFuncDownloadManager.getGDExistApkStatus("com.x"));
		bundledApk("com.x.apk");
		assertEquals(GetNewFuncDownloadManager.APK_ISEXIT, GetNewFuncDownloadManager.getGDExistApkStatus("com.x"));

		DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/x.apk"));
		request.setTitle("com.x.apk");
		// The first shadowOf gives the shadow manager, the enqueue id selects the request, and the
		// second shadowOf lets its status be set.
		shadowOf(shadowOf(dm).getRequest(dm.enqueue(request))).setStatus(DownloadManager.STATUS_RUNNING);
		assertEquals(GetNewFuncDownloadManager.APK_DOWNLOADING, GetNewFuncDownloadManager.getGDExistApkStatus("com.x"));
	}

	@Test
	public void validApkOpensTheInstallerAndAnInvalidOneIsDeleted() throws Exception {
		File apk = bundledApk("com.x.apk");
		// A parsable package opens the system installer with ACTION_VIEW, the package-archive type
		// and the file's path.
		GetNewFuncDownloadManager.startInstallGDApp("com.x");
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		File broken = new File(dir, "com.y.apk");
		// Three bytes do not form a package, so the file is deleted, no activity starts and the
		// install-fail broadcast is sent instead.
		Files.write(broken.toPath(), new byte[] {1, 2, 3});
		GetNewFuncDownloadManager.startInstallGDApp("com.y");
		assertFalse(broken.exists());
		assertNull(shadowOf(game).getNextStartedActivity());
		Intent failed = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
		assertEquals(GetNewFuncDownloadManager.APK_INSTALL_FAIL, failed.getAction());
	}

	@Test
	public void appsAndWebLinksOpenOnlyForWhatTheyAccept() {
		ShadowActivity shadow = shadowOf(game);
		// The app's own package resolves to a launch intent for the Game activity.
		GetNewFuncDownloadManager.openApk(game.getPackageName());
		assertEquals(Game.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// A non-http scheme opens nothing, while the https link is opened with its URI unchanged.
		GetNewFuncDownloadManager.goToOutWeb("ftp://127.0.0.1/a");
		assertNull(shadow.getNextStartedActivity());
		GetNewFuncDownloadManager.goToOutWeb("https://127.0.0.1/a");
		assertEquals(Uri.parse("https://127.0.0.1/a"), shadow.getNextStartedActivity().getData());
		// Given '#'-separated package names of which only the test's own is installed, the
		// installed one comes back.
		assertEquals(game.getPackageName(), GetNewFuncDownloadManager.getInstallRecomAppInfo("com.a#" + game.getPackageName()));
	}

	/** A finished download as the download service reports it. */
	private static Context finished(Context base, final String localFilename) {
		// query ignores the id asked for and always returns one row holding the given local file
		// name.
		final DownloadManager service = new DownloadManager(base) {
			@Override
			public Cursor query(DownloadManager.Query query) {
				MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_LOCAL_FILENAME});
				cursor.addRow(new Object[] {localFilename});
				return cursor;
			}
		};
		return new ContextWrapper(base) {
			@Override
			public Object getSystemService(String name) {
				// Only the download service is swapped, and every other service comes from the
				// real context.
				return Context.DOWNLOAD_SERVICE.equals(name) ? service : super.getSystemService(name);
			}
		};
	}

	@Test
	public void completedDownloadsAreInstalledOrHandedToLua() throws Exception {
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L);
		// Exactly one receiver is registered for the download-complete action.
		assertEquals(1, shadowOf(game.getApplication()).getReceiversForIntent(complete).size());
		DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();

		// A file ending in the plugin suffix is handed to Lua's getInTableJudge with its full path
		// rather than installed.
		String plugin = dir + "com.p" + PluginConfig.dlSuffix;
		receiver.onReceive(finished(game, plugin), complete);
		assertTrue(TestGame.luaGot("global getInTableJudge " + plugin));

		receiver.onReceive(finished(game, dir + "com.x.apk"), complete);
		Intent install = null;
		// The install intent is started off the test thread, so this polls up to 100 times 20 ms,
		// about two seconds.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(20);
			install = shadowOf(game.getApplication()).getNextStartedActivity();
		}
		assertEquals(dir + "com.x.apk", install.getData().getPath());
	}

	@Test
	public void appFilesKnowTheVersionAndDeleteWholeFolders() throws Exception {
		// The version name read is the test app's own, "1.0".
		assertEquals("1.0", AppFileUtils.getAppVersionName());
		File folder = new File(dir, "plugin");
		new File(folder, "lib/arm").mkdirs();
		Files.write(new File(folder, "lib/arm/a.so").toPath(), new byte[] {1});
		Files.write(new File(folder, "b.txt").toPath(), new byte[] {1});
		// Deleting the folder path removes its nested folders and files as well.
		AppFileUtils.deleteFile(folder.getPath());
		assertFalse(folder.exists());
	}
}
