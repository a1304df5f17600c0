/*
 * Static file and package helpers: app version lookup, recursive deletion, a scan of running
 * system downloads by title, and an apk-archive parse check.
 */
package com.weldator.game.hallcommon.dl.files;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import com.weldator.game.Game;
import com.weldator.game.hallcommon.Utils.HallLog;

import java.io.File;

public final class AppFileUtils
{
    /**
     * Returns null when the package lookup fails. It depends on Game.activity having been set.
     */
    public static String getAppVersionName()
    {
    	String versionName = null;
        try {
        	PackageInfo info = Game.activity.getPackageManager().getPackageInfo(Game.activity.getPackageName(), 0);
            if (info != null) {
            	versionName = info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * File.delete fails on a non-empty directory, so the contents are cleared first. Exceptions
     * are printed, not thrown, so callers cannot tell a partial delete apart.
     */
    public static void deleteFile(String path) {
        try {
             clearDirectory(path);
             new File(path).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearDirectory(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            for (int i = 0; i < list.length; i++) {

                File deletefile;
                // Joins names correctly whether or not the path already ends with a separator,
                // e.g. "/x/" + "a" and "/x" + "/" + "a" both give "/x/a".
                if (path.endsWith(File.separator)) {
                    deletefile = new File(path + list[i]);
                } else {
                    deletefile = new File(path + File.separator + list[i]);
                }
                if (deletefile.isFile()) {
                    deletefile.delete();
                }
                if (deletefile.isDirectory()) {
                    // The child is emptied here, then deleteFile clears it again (now empty) and
                    // removes the directory itself.
                    clearDirectory(path + "/" + list[i]);
                    deleteFile(deletefile.getPath());
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean hasActiveDownload(Context context, String initFileName) {
        try {
            DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
            Cursor c = mDownloadManager.query(query);
            if (c != null) {
                while (c.moveToNext()) {
                    String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                    HallLog.debug("", "running download " + title);
                    if (initFileName.equals(title)) {
                        // The cursor is closed before the early return as well as after the loop.
                        c.close();
                        return true;
                    }
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return false;
    }

	/**
	 * True when the package manager can parse the file as an apk. A missing, partial or corrupt
	 * file gives false.
	 */
	public static boolean isValidApkArchive(Context context, String archiveFilePath) {
		try {
		    PackageManager pManager = context.getPackageManager();
		    HallLog.debug("archiveFilePath", archiveFilePath);
		    PackageInfo pInfo = pManager.getPackageArchiveInfo(archiveFilePath,
		    PackageManager.GET_ACTIVITIES);
		    return pInfo != null;
		} catch (Exception e) {
		    e.printStackTrace();
		} 

		return false;
	}
}
