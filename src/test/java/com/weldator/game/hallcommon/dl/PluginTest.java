/*
 * Tests the hall's plugin flow in DlCommonUtls and PluginLoader. doGoToDlApk first stores the
 * version and queues a DownloadManager download into PluginConfig.dlDir. Once the file there
 * matches the expected MD5, it marks the plugin loaded. A changed version deletes the file, its
 * native library and data folders, and its loaded flag. Further tests cover the MD5 check,
 * registered download info, APK parsing, resume-time callbacks and the debug helpers. DlCommonUtls
 * keeps static maps and lists, so each test clears them and relaunches Game first.
 */
package com.weldator.game.hallcommon.dl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.ryg.utils.DLConfigs;
import com.weldator.game.Game;
import com.weldator.game.TestGame;
import com.weldator.game.hallcommon.dl.files.AppFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private static final String PKG = "com.weldator.game.poker";
	/** MD5 of "plugin-3", with a leading zero. */
	private static final String MD5 = "04BFC163CC2E124EB65C29AAEE6B8FF2";

	private Game game;
	private File plugin;

	@Before
	public void startGame() {
		// Static state survives between tests, so it is cleared before Game starts and may read
		// it.
		DlCommonUtls.mapLoadInfo.clear();
		DlCommonUtls.mpDlDownMap.clear();
		DlCommonUtls.listCleanPkgnmes.clear();
		DlCommonUtls.downGetGoldCallback = -1;
		game = TestGame.start();
		// Created here so tests can write the plugin file directly without a download.
		new File(PluginConfig.dlDir).mkdirs();
		plugin = new File(PluginConfig.dlDir + PKG + PluginConfig.dlSuffix);
	}

	private SharedPreferences prefs() {
		// The preferences where the "<package>_loaded" flags are kept.
		return game.getSharedPreferences(PluginLoader.PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Always copies the asset mj.apk, whatever the destination path; an existing file is
	 * overwritten.
	 */
	private File copyAsset(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (InputStream in = game.getAssets().open("mj.apk")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	@Test
	public void pluginIsDownloadedThenLoadedFromItsCompleteFileUntilItsVersionChanges() throws Exception {
		// With no file present, the version is stored as "1.0" and exactly one download is queued
		// into a file ending PKG + ".dex".
		DlCommonUtls.doGoToDlApk(MD5, "http://127.0.0.1/poker.dex", 1.0f, PKG, 1, 2, 3);
		assertEquals("1.0", PluginLoader.getStringPref(game, PKG + "_version"));
		Cursor requests = ((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		assertTrue(requests.moveToFirst());
		assertTrue(requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith(PKG + ".dex"));
		assertEquals(1, requests.getCount());
		// Repeated before the file arrives, the package lands in listCleanPkgnmes and no finished
		// download is reported.
		DlCommonUtls.doGoToDlApk(MD5, "http://127.0.0.1/poker.dex", 1.0f, PKG, 1, 2, 3);
		assertEquals("[" + PKG + "]", DlCommonUtls.listCleanPkgnmes.toString());
		assertEquals("", DlCommonUtls.getDownMapInfoEnd());

		Files.write(plugin.toPath(), "plugin-3".getBytes(StandardCharsets.UTF_8));
		// The lower-case MD5 still matches, so the comparison ignores case.
		DlCommonUtls.doGoToDlApk(MD5.toLowerCase(), "http://127.0.0.1/poker.dex", 1.0f, PKG, 1, 2, 3);
		assertTrue(prefs().getBoolean(PKG + "_loaded", false));
		// Each finished package is reported once; the next read is empty.
		assertEquals(PKG, DlCommonUtls.getDownMapInfoEnd());
		assertEquals("", DlCommonUtls.getDownMapInfoEnd());

		File soDir = new File(game.getDir("pluginlib", Context.MODE_PRIVATE), PKG + "/lib");
		soDir.mkdirs();
		File data = new File(game.getFilesDir(), PKG + "/save");
		data.mkdirs();
		// Version 2.0 differs from the stored 1.0, so the file, both per-package folders and the
		// loaded flag are removed before the new version is stored.
		DlCommonUtls.doGoToDlApk(MD5, "http://127.0.0.1/poker.dex", 2.0f, PKG, 1, 2, 3);
		assertEquals("2.0", PluginLoader.getStringPref(game, PKG + "_version"));
		assertFalse(plugin.exists());
		assertFalse(soDir.getParentFile().exists());
		assertFalse(data.getParentFile().exists());
		assertFalse(prefs().getBoolean(PKG + "_loaded", true));
		assertEquals("", DlCommonUtls.getDownMapInfoEnd());
	}

	@Test
	public void aChangedPluginVersionResetsTheSoTimesOfItsFile() throws Exception {
		// A one-entry archive whose entry time, read back below, is what DLConfigs stores for that
		// entry.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(plugin))) {
			out.putNextEntry(new ZipEntry("lib/libgame.so"));
			out.write(1);
			out.closeEntry();
		}
		long time;
		try (ZipFile zip = new ZipFile(plugin)) {
			time = zip.getEntry("lib/libgame.so").getTime();
		}
		DLConfigs.setSoLastModifiedTime(game, "lib/libgame.so", time);
		// The app version is stored the same way as the plugin version below, so only the plugin
		// version changes.
		PluginLoader.saveStringPref(game, "", AppFileUtils.getAppVersionName(), false);
		PluginLoader.saveStringPref(game, PKG + "_version", "1.0", false);

		DlCommonUtls.checkVersionAndDeal(game, new com.evtatia.lib.model.DlDownInfo("u", MD5, PKG, "2.0", 1, 2, 3));
		// After the version change the stored time for the entry is reset to 1 and the plugin file
		// is deleted.
		assertEquals(1L, DLConfigs.getSoLastModifiedTime(game, "lib/libgame.so"));
		assertFalse(plugin.exists());
	}

	@Test
	public void fileIsCompleteOnlyWithAMatchingMd5AndAMismatchIsDeleted() throws Exception {
		Files.write(plugin.toPath(), "plugin-3".getBytes(StandardCharsets.UTF_8));
		assertTrue(DlCommonUtls.checkApkFileComplete(plugin.getPath(), MD5));
		// By the next assertion the mismatches have deleted the file, so even the right MD5 then
		// fails, since a missing file is never complete.
		assertFalse(DlCommonUtls.checkApkFileComplete(plugin.getPath(), ""));
		assertFalse(DlCommonUtls.checkApkFileComplete(plugin.getPath(), "0123"));
		assertFalse(plugin.exists());
		assertFalse(DlCommonUtls.checkApkFileComplete(plugin.getPath(), MD5));
	}

	@Test
	public void registeredPluginsAreFoundAndLoadedFromTheirFile() throws Exception {
		DlCommonUtls.addDownLoadInfoByBack(MD5, "http://127.0.0.1/mj.dex", 1.0f, "com.weldator.game.majiang", 4, 5, 6);
		// The success callback is the middle of the three ids, 5 here.
		assertEquals(5, DlCommonUtls.getDownLoadInfoByPkgName("com.weldator.game.majiang").getSuccessCallback());
		assertNull(DlCommonUtls.getDownLoadInfoByPkgName("com.none"));
		// A registered package may be entered, but an empty name may not.
		assertTrue(DlCommonUtls.judgeDownEndCanEnter("com.weldator.game.majiang"));
		assertFalse(DlCommonUtls.judgeDownEndCanEnter(""));

		File apk = copyAsset(PluginConfig.dlDir + "mj.apk");
		PluginItem item = PluginLoader.parsePluginApk(game, apk.getPath());
		assertEquals("com.weldator.game.majiang.MainActivity", item.launcherActivityName);
		assertNull(PluginLoader.parsePluginApk(game, PluginConfig.dlDir + "none.apk"));
		// Passing true leaves the clean list empty, while false adds the package parsed from the
		// APK.
		DlCommonUtls.judgeCanGotoDlApk(apk.getPath(), true);
		assertTrue(DlCommonUtls.listCleanPkgnmes.isEmpty());
		DlCommonUtls.judgeCanGotoDlApk(apk.getPath(), false);
		assertTrue(DlCommonUtls.listCleanPkgnmes.contains("com.weldator.game.majiang"));

		DlCommonUtls.releaseAllDownInfo();
		// releaseAllDownInfo forgets every registration.
		assertFalse(DlCommonUtls.judgeDownEndCanEnter("com.weldator.game.majiang"));
		assertFalse(DlCommonUtls.getDlIsDebug());
		assertEquals(".dex", DlCommonUtls.getDlApkSuffix());
	}

	@Test
	public void resumeRunsTheGoldCallbackOnceAndShowsUnfinishedDownloads() {
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		DlCommonUtls.setDownCallback(5);
		// Only id 5 is ever called, so a second id set while one is pending is ignored.
		DlCommonUtls.setDownCallback(6);
		// a and c are unfinished, so one resume reports them joined as "a#c"; b is skipped.
		DlCommonUtls.setDlDownMapInfo("a", false);
		DlCommonUtls.setDlDownMapInfo("b", true);
		DlCommonUtls.setDlDownMapInfo("c", false);
		DlCommonUtls.listCleanPkgnmes.add("a");
		DlCommonUtls.listCleanPkgnmes.add("b");
		DlCommonUtls.listCleanPkgnmes.add("c");
		controller.pause().resume();
		// A second resume must not repeat callback 5, because it is reset after running once.
		controller.pause().resume();
		assertTrue(TestGame.luaGot("call 5 "));
		assertFalse(TestGame.luaGot("call 6 "));
		assertEquals(1, org.cocos2dx.lib.Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.equals("call 5 ")).count());
		assertTrue(TestGame.luaGot("global doShowDlProgressCallBack a#c"));
		// Resume also empties the clean list.
		assertTrue(DlCommonUtls.listCleanPkgnmes.isEmpty());
	}

	@Test
	public void debugLoadsHandTheLocalPluginsOn() throws Exception {
		copyAsset(DlCommonUtls.apkPath);
		// Registers the majiang package using the MD5 of the file at apkPath.
		DlCommonUtls.dotestDlDebug();
		assertEquals(DlCommonUtls.getFileMD5(DlCommonUtls.apkPath),
				DlCommonUtls.getDownLoadInfoByPkgName("com.weldator.game.majiang").getMd5Str());

		DlCommonUtls.dotestDlMj();
		// dotestDlMj finishes on another thread, so this polls for up to 100 × 20 ms = 2 s for its
		// entry.
		for (int i = 0; i < 100 && !DlCommonUtls.mapLoadInfo.containsKey(""); i++) {
			Thread.sleep(20);
		}
		File copied = new File(PluginConfig.dlDir + "com.weldator.game.majiang.dex");
		assertEquals(DlCommonUtls.getFileMD5(copied.getPath()), DlCommonUtls.mapLoadInfo.get("").getMd5Str());
		// The copy registered under "" points at an https URL.
		assertTrue(DlCommonUtls.mapLoadInfo.get("").getUrl().startsWith("https:"));

		DlCommonUtls.mapLoadInfo.clear();
		copied.delete();
		AppFileUtils.deleteFile(PluginConfig.dlDir);
		DlCommonUtls.dotestDlMj();
		for (int i = 0; i < 100 && !DlCommonUtls.mapLoadInfo.containsKey(""); i++) {
			Thread.sleep(20);
		}
		// With the plugin folder gone the run ends in a toast posted to the main looper, which
		// must be run before it can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发生异常，请重试！！！", ShadowToast.getTextOfLatestToast());
	}
}
