/*
 * Tests resource updates in GameViewUpdate and new-function zips in GetNewFuncDownloadManager,
 * using archives that zip() writes. An update zip is downloaded only when its MD5 differs from the
 * one expected. Unpacking writes the files out, stores "yes" under a key in the hall shared
 * preferences and calls Lua back with the target folder. Archive entries that would land outside
 * the target are refused: no file, no flag, and an empty callback or a return of 1.
 */
package com.weldator.game.hallcommon.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.weldator.game.Game;
import com.weldator.game.TestGame;
import com.weldator.game.hallcommon.HallConfig;
import com.weldator.game.hallcommon.Utils.SharedPreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {

	private Game game;

	@Before
	public void startGame() {
		game = TestGame.start();
	}

	/** Writes a zip of name/text pairs. */
	static File zip(String path, String... entries) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries come as name and text pairs, so an odd count throws on entries[i + 1].
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	private SharedPreferences hallPrefs() {
		return game.getSharedPreferences(SharedPreferenceUtils.NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void updateIsDownloadedOnlyWhenTheLocalZipDiffersThenUnpackedForLua() throws Exception {
		String zipPath = GameViewUpdate.downLoadPath + "update.zip";
		// With no local zip the answer is 0; once it exists, 1 means the local MD5 equals the one
		// given and 0 means it differs.
		assertEquals(0, GameViewUpdate.haveUpdate("update", "ABC"));
		zip(zipPath, "scripts/main.lua", "print(1)");
		String md5 = GameViewUpdate.md5sum(zipPath);
		// 32 characters is the hex length of a 128-bit MD5 digest.
		assertEquals(32, md5.length());
		assertEquals(1, GameViewUpdate.haveUpdate("update", md5.toLowerCase()));
		assertEquals(0, GameViewUpdate.haveUpdate("update", "ABC"));

		// A matching MD5 starts no download, so the download manager state is never created.
		GameViewUpdate.downLoadRes("http://127.0.0.1/update.zip", "update", md5, 1, 2);
		assertNull(DownLoadUtils.manageApk);
		// Unpacks the named zip into folderPath, stores "yes" under the name and calls Lua
		// callback 7 with the folder.
		GameViewUpdate.unpackToPath("update", 7);
		File unpacked = new File(GameViewUpdate.folderPath, "scripts/main.lua");
		assertEquals("print(1)", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
		assertEquals("yes", hallPrefs().getString("update", null));
		assertTrue(TestGame.luaGot("call 7 " + GameViewUpdate.folderPath));
		GameViewUpdate.callbackSearchPath(8);
		assertTrue(TestGame.luaGot("call 8 " + GameViewUpdate.folderPath));

		// A mismatched MD5 deletes the stale zip and enqueues exactly one download request.
		GameViewUpdate.downLoadRes("http://127.0.0.1/update.zip", "update", "ABC", 1, 2);
		assertFalse(new File(zipPath).exists());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
	}

	@Test
	public void unpackRefusesAnEntryOutsideTheFolder() throws Exception {
		// The entry name climbs one level above the unpack folder.
		zip(GameViewUpdate.downLoadPath + "evil.zip", "../evil.txt", "x");
		GameViewUpdate.unpackToPath("evil", 7);
		assertFalse(new File(GameViewUpdate.folderPath, "../evil.txt").exists());
		assertNull(hallPrefs().getString("evil", null));
		assertFalse(TestGame.luaGot("call 7 " + GameViewUpdate.folderPath));
		// The callback still fires, but with an empty argument instead of the folder path.
		assertTrue(TestGame.luaGot("call 7 "));
	}

	@Test
	public void newFunctionZipIsCheckedAndUnzippedIntoTheAppsAssets() throws Exception {
		String dir = Environment.getExternalStorageDirectory() + GetNewFuncDownloadManager.downLoadPath;
		File file = zip(dir + "func.zip", "func/a.lua", "a");
		assertTrue(GetNewFuncDownloadManager.isHaveFile("func.zip"));
		assertFalse(GetNewFuncDownloadManager.isHaveFile("none.zip"));
		// The size is the file's length in bytes, and a missing file gives 0.
		assertEquals(file.length(), GetNewFuncDownloadManager.getFileSize("func.zip"));
		assertEquals(0, GetNewFuncDownloadManager.getFileSize("none.zip"));
		Files.write(new File(dir, "zero.zip").toPath(), "plugin-3".getBytes(StandardCharsets.UTF_8));
		// getFileMD5 takes the name without ".zip", and the expected value is the lowercase hex
		// digest of the bytes just written.
		assertEquals("04bfc163cc2e124eb65c29aaee6b8ff2", GetNewFuncDownloadManager.getFileMD5("zero"));

		GetNewFuncDownloadManager.upZIP("func", 9);
		// The target is the app's assets folder inside its data directory, built from the
		// HallConfig prefix, package and suffix.
		String assets = HallConfig.dataDirPrefix + game.getPackageName() + HallConfig.dataDirSuffix + "assets/";
		assertTrue(new File(assets, "func/a.lua").exists());
		// The flag key is the zip name followed by "isUpZip".
		assertEquals("yes", hallPrefs().getString("funcisUpZip", null));
		assertTrue(TestGame.luaGot("call 9 "));

		// deleteFile also takes the bare name, and afterwards the MD5 of the missing file is null.
		assertTrue(GetNewFuncDownloadManager.deleteFile("func"));
		assertFalse(file.exists());
		assertNull(GetNewFuncDownloadManager.getFileMD5("func"));
	}

	@Test
	public void upZipFileRefusesParentEntries() throws Exception {
		// "a/../../x.lua" resolves one level above the target folder, which is passed with a
		// trailing slash.
		File file = zip(GameViewUpdate.downLoadPath + "bad.zip", "a/../../x.lua", "x");
		File target = Files.createTempDirectory("assets").toFile();
		// The refusal shows as a return of 1, with no callback and no flag.
		assertEquals(1, GetNewFuncDownloadManager.upZipFile(file, target.getPath() + "/", "bad", 9));
		assertFalse(TestGame.luaGot("call 9 "));
		assertNull(hallPrefs().getString("badisUpZip", null));
	}
}
