/*
 * Handles system download-complete broadcasts. It looks up the finished download's local file name
 * and either starts an apk install on a new thread or hands plugin files to Lua on the GL thread.
 */
package com.weldator.game.hallcommon.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.weldator.game.Game;
import com.weldator.game.hallcommon.Utils.HallLog;
import com.weldator.game.hallcommon.dl.DlCommonUtls;
import com.weldator.game.hallcommon.dl.PluginConfig;

public final class DownloadCompleteReceiver extends BroadcastReceiver{
	
	
	@Override
	public final void onReceive(final Context context, Intent intent) {
        
        HallLog.debug("cocos2d-x ShortCutActivity-DownloadReceiver", "onReceive aciton = " + intent.getAction());
		
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
        	 DownloadManager.Query query = new DownloadManager.Query();
        	 // Defaults to id 0 when the extra is missing, which matches no download, so the
        	 // cursor is simply empty.
        	 long extraDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
             query.setFilterById(extraDownloadId);
             HallLog.info("cocos2d-x ShortCutActivity-DownloadReceiver", "dev do this DownloadReceiver id=" + extraDownloadId);
             Cursor c = downloadManager.query(query);
             if (c != null) {
               if (c.moveToFirst()) {
               
            	 String strFilename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                 // The match is on contains, not on the suffix. A name holding both ".apk" and the
                 // plugin suffix takes both branches.
                 if(strFilename!= null && strFilename.contains(".apk")){
                     (new Thread(new InstallApkRunnable(context,strFilename))).start();
                 }
                 if(strFilename!= null && strFilename.contains(PluginConfig.dlSuffix)){
                     HallLog.info("cocos2d-x ShortCutActivity-DownloadReceiver",
                             "DownloadReceiver doLoadApk filename=" + strFilename + "/" + DlCommonUtls.nowInHost);
                     ((Game)Game.activity).runOnGLThread(new InTableJudgeRunnable(strFilename));
                 }
               }
               c.close();
             }
        }
        
	}

}
