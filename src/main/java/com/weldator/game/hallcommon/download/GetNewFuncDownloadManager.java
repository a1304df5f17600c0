/*
 * Runs one Android DownloadManager download at a time for a package name and reports progress and
 * completion to script callbacks on the GL thread. getFuncRes enqueues the request and posts the
 * shared runnable on the main-looper handler; checkDownloadStatus reads the row for taskId, maps
 * it to currentdownState and hands off to checkNextDownloadTask once the task ends or fails.
 * Requests made while a download runs go into listTask, and listTaskIdx counts how many queued
 * entries have already been started, so only entries from that index on are pending. Callback ids
 * are integer handles where -1 means none. Static helpers install or launch APKs, unpack
 * downloaded zips into the app's assets directory and inspect files under downLoadPath.
 */
package com.weldator.game.hallcommon.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.weldator.game.Game;
import com.weldator.game.hallcommon.Utils.HallCommonUtils;
import com.weldator.game.hallcommon.Utils.HallLog;
import com.weldator.game.hallcommon.Utils.SharedPreferenceUtils;
import com.weldator.game.hallcommon.HallConfig;
import com.weldator.game.hallcommon.dl.PluginConfig;
import com.weldator.game.hallcommon.dl.files.AppFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;

/**
 * 新版本下载管理器，监听下载状态，方便获取进度
 */
public class GetNewFuncDownloadManager {

	/**
	 * Resolved once when the class loads, so Game must already have a context at that point; every
	 * static helper below uses it.
	 */
	public static Context context = Game.getContext();
	public static String TAG = "cocos_GetNewFuncDownloadManager";
	/**
	 * Relative to the external storage root; methods prepend
	 * Environment.getExternalStorageDirectory() or pass it to getExternalStoragePublicDirectory,
	 * then add the package name and an extension such as ".zip" or ".apk".
	 */
	public static String downLoadPath = "/kugame/" + Game.activity.getPackageName() + "/download/";

	/**
	 * Result codes of getGDExistApkStatus.
	 */
	public static final int APK_ISEXIT = 17;// 本地APK已存在
	public static final int APK_DOWNLOADING = 18;// 本地APK存在，但仍有下载请求
	public static final int APK_NOTEXIT = 19;// 本地APK不存在
	/**
	 * Broadcast action sent by startInstallGDApp after it deletes an APK that fails the archive
	 * check.
	 */
	public static final String APK_INSTALL_FAIL = "com.weldator.game.ddz.apkinstall_fail";// 广播消息名称

	/**
	 * Assigned in getFuncRes right before the first enqueue, so checkDownloadStatus needs
	 * getFuncRes to have run once already.
	 */
	public DownloadManager downloadManager;
	/**
	 * Id returned by the latest enqueue; checkDownloadStatus filters its query on it, so a new
	 * enqueue replaces the task being polled.
	 */
	public long taskId = 0;
	
	/**
	 * One queued request, holding the same arguments that getFuncRes takes so it can be replayed
	 * later.
	 */
	public static final class DownloadTaskInfo{
		public DownloadTaskInfo(){
		}
		public DownloadTaskInfo(String argReUrl , String argPkgName,int argBeginCallback , int argEndCallBack , String argFiletype){
			this.resUrl = argReUrl;
			this.pkgName = argPkgName;
			this.downLoadingCallback = argBeginCallback;
			this.downLoadSuccessCallback = argEndCallBack;
			this.fileType = argFiletype;
		}
		String resUrl;
		String pkgName;
		int downLoadingCallback;
		int downLoadSuccessCallback;
		String fileType;
	}
	
	
	/**
	 * Task state as seen by the last poll; status_null is set only by the constructor, and the
	 * pause and pre states are overwritten at once by the switch fall-through.
	 */
	enum DownloadStatus{
		status_downloading,
		status_downloadpause,
		status_downloadend,
		status_null,
		status_downloadpre,
		status_downloadfail
	}
	
	
	/**
	 * Callbacks of the active download; the Query pair is set through
	 * queryCurrentDownLoadProgress, and the Folder pair through it when the name contains
	 * "folder".
	 */
	public int downLoadingCallback = -1;
	public int downLoadSuccessCallback = -1;
	public DownloadTaskInfo currentDownloadInfo = null;
	public int downloadProgressQuery = 0;
	public int downLoadingCallbackQuery = -1;
	public int downLoadSuccessCallbackQuery = -1;
	public int downLoadingCallbackQueryFolder = -1;
	public int downLoadSuccessCallbackQueryFoler = -1;
	/**
	 * Bound to the main looper, so the posted status runnable runs on the UI thread.
	 */
	public static Handler handler = new Handler(context.getMainLooper());
	
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	public List<DownloadTaskInfo> listTask = null;
	public DownloadStatus currentdownState = null;
	/**
	 * Example: with three queued tasks and listTaskIdx 1, entry 0 has already started and entries
	 * 1 and 2 are still pending.
	 */
	public int listTaskIdx = 0;
	/**
	 * Shared instance posted after each enqueue and re-posted every 200 ms while a download is
	 * unfinished; removeCallbacks clears it once the queue is empty.
	 */
	public Runnable runnable = new CheckDownloadStatusRunnable(this);
	
	public String curDownPkg = "";
	
	public void checkNextDownloadTask(){
		HallLog.debug(TAG,"listtask currentdownState =" + currentdownState);
		// The next task is held back while any of the six callback ids is still set; the check
		// runs again every 100 ms on a pool thread, so the next getFuncRes may be called from that
		// thread, not the handler thread.
		if(downLoadingCallback != -1 ||downLoadingCallbackQuery != -1 ||downLoadingCallbackQueryFolder != -1
				|| downLoadSuccessCallback != -1 || downLoadSuccessCallbackQuery != -1 || downLoadSuccessCallbackQueryFoler != -1){
			Runnable run = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					checkNextDownloadTask();
				}
			};
			cachedThreadPool.execute(run);
			return ;
		}
		// In any other state, including status_null, nothing starts and no retry is scheduled.
		if(currentdownState ==  DownloadStatus.status_downloadend
				|| currentdownState == DownloadStatus.status_downloadfail){
			HallLog.debug(TAG,"listTask="+ listTask);
			// listTaskIdx is bumped before the read, so get(listTaskIdx - 1) takes the first
			// pending entry; e.g. size 2 and index 1 starts entry 1 and leaves the index at 2.
			if(listTaskIdx + 1 <= listTask.size()){
				HallLog.debug(TAG,"listtask start download idx=" + listTaskIdx);
				++listTaskIdx;
				DownloadTaskInfo taskInfo = listTask.get(listTaskIdx - 1);
				getFuncRes(taskInfo.resUrl,taskInfo.pkgName,taskInfo.downLoadingCallback,taskInfo.downLoadSuccessCallback,taskInfo.fileType);
			}else{
				// Queue drained: the polling runnable is removed from the handler so no further
				// status checks run.
				handler.removeCallbacks(runnable);
				HallLog.debug(TAG,"listtask is download complete");
			}
		}
	}
	
	/**
	 * Starting in status_null means checkNextDownloadTask does nothing until a first download ends
	 * or fails.
	 */
	public GetNewFuncDownloadManager(){
		currentdownState = DownloadStatus.status_null;
		listTask = new ArrayList<DownloadTaskInfo>();
		currentDownloadInfo = null;
		downLoadingCallback = -1;
		downLoadSuccessCallback = -1;
		downLoadingCallbackQuery = -1;
		downLoadSuccessCallbackQuery = -1;
		downLoadingCallbackQueryFolder = -1;
		downLoadSuccessCallbackQueryFoler = -1;
	}

	/**
	 * 通过文件的url下载文件
	 * 
	 * @param resUrl
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void getFuncRes(final String resUrl, String pkgName, final int DownLoadingCallback, final int DownLoadSuccessCallback,
						   final String fileType) {

		try {
			// An empty URL or package name is only logged; no callback is invoked.
			if(resUrl == null || resUrl.equals("") || pkgName == null || pkgName.equals("")){
				HallLog.debug(TAG,"getFuncRes fail have illegal info");
				return ;
			}
			
			curDownPkg = pkgName;
			HallLog.debug(TAG,"qt do downLoadingCallback=" + downLoadingCallback + "--downLoadingCallbackQuery=" + downLoadingCallbackQuery + "--downLoadingCallbackQueryFolder=" + downLoadingCallbackQueryFolder);
			HallLog.debug(TAG,"qt do downLoadSuccessCallback=" + downLoadSuccessCallback + "--downLoadSuccessCallbackQuery=" + downLoadSuccessCallbackQuery + "--downLoadSuccessCallbackQueryFoler=" + downLoadSuccessCallbackQueryFoler);
			HallLog.debug(TAG,"qt getFuncRes current currentdownState" + currentdownState+"=="+ DownloadStatus.status_downloading);
			// currentdownState turns to status_downloading only once a poll reads the task, so a
			// call made before that poll enqueues a second request instead of queueing.
			if(currentdownState == DownloadStatus.status_downloading){
				addDownloadTaskList(resUrl, pkgName, DownLoadingCallback, DownLoadSuccessCallback, fileType);
				return ;
			}else{
				currentDownloadInfo = new DownloadTaskInfo(resUrl, pkgName, DownLoadingCallback, DownLoadSuccessCallback, fileType);
				HallLog.debug(TAG,"开始下载" + pkgName + "--resUril=" + resUrl);
				downLoadingCallback = DownLoadingCallback;
				// Replaces the active callbacks here, before the zip shortcut, so that shortcut
				// reports through the new success id.
				downLoadSuccessCallback = DownLoadSuccessCallback;
	
				// zip已存在时直接回调下载完成
				if (fileType.equals("zip")) {
					// Same path that the zip request below downloads into, so an earlier finished
					// download is reused without a network request.
					File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + downLoadPath + pkgName
							+ ".zip");
					if (path.exists()) {
						((Game) Game.context).runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// Uses the field, which was just set from the argument;
								// currentdownState is left unchanged on this path.
								Game.nativeCallEndDownload(downLoadSuccessCallback);
							}
						});
						return;
					}else{
						// Marks the zip as not yet unpacked; upZipFile writes "yes" under the same
						// key after a full extraction.
						SharedPreferenceUtils.writeSharedPreference(pkgName + "isUpZip", "no");
					}
				}
	
				Request request = new Request(Uri.parse(resUrl));
				request.setAllowedOverRoaming(true);
				// The MIME type comes from the URL's extension; for an unknown extension
				// MimeTypeMap returns null.
				String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(resUrl));
				request.setMimeType(mimeString);
				request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
				// 不在系统下载列表中显示
				request.setVisibleInDownloadsUi(false);
				// 保存到SD卡的downLoadPath目录下
				if (fileType.equals("zip")) {
					request.setDestinationInExternalPublicDir(downLoadPath, pkgName + ".zip");
				} else if(fileType.contains(PluginConfig.dlSuffix)){
					HallLog.error("cocos_dl_gotoDlApk","cocos_dl_gotoDlApk dex");
					request.setDestinationInExternalPublicDir(downLoadPath, pkgName + PluginConfig.dlSuffix);
				}else {
					request.setDestinationInExternalPublicDir(downLoadPath, pkgName + ".apk");
				}
	
				downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				taskId = downloadManager.enqueue(request);
				PSNative.wifiOnEvent(curDownPkg+"_downstart");
				// The first poll runs 100 ms later; later polls are rescheduled from
				// checkDownloadStatus.
				handler.postDelayed(runnable, 100);
			}
		} catch (Exception e) {
			HallLog.error(TAG, "exception");
			e.printStackTrace();
			PSNative.wifiOnEvent("error_download");
			HallCommonUtils.showToast("下载异常！请检查是否关闭了应用写入手机内部存储权限。");
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void checkDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(taskId);
		Cursor c = null;
		try  {
			// A missing cursor or an empty row (the id is unknown) returns without re-posting the
			// runnable, so polling stops.
			c = downloadManager.query(query);
			if (c == null)
				return;

			    if (!c.moveToFirst()){
					return;
				}

				int columnReason = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

				// The cases for paused and pending have no break, so they fall through to running:
				// all three end as status_downloading and report progress.
				switch (c.getInt(columnReason)) {
				// 暂停和等待中会继续向下执行，按下载中处理并上报进度
				case DownloadManager.STATUS_PAUSED:
					currentdownState = DownloadStatus.status_downloadpause;
				case DownloadManager.STATUS_PENDING:
					currentdownState = DownloadStatus.status_downloadpre;
				case DownloadManager.STATUS_RUNNING:
					currentdownState = DownloadStatus.status_downloading;
					int indexT = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int indexD = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					// COLUMN_TOTAL_SIZE_BYTES can be -1 while the size is unknown, which makes the
					// ratio negative and clamps progress to 0 below.
					float total = c.getLong(indexT);
					float download = c.getLong(indexD);
					// Floors to whole percent, then to a fraction: 456 of 1000 bytes gives 45.6,
					// then 45, then 0.45; the format and parse round trip turns that into the
					// integer 45.
					float calProcess = (int) (download * 100 / total) / 100f;
					String format = String.format(Locale.CHINA, "%.2f", calProcess);
					int progress = (int) (Float.parseFloat(format) * 100);
					if (progress < 0)
						progress = 0;
					// Captured by the runnables below, so each one sends the value from this poll
					// even if it runs later.
					String strProgress = String.valueOf(progress);
					if (downLoadingCallback != -1) {
						((Game) Game.context).runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Game.nativeCallDownloading(strProgress,downLoadingCallback);
							}
						});
					}

					if(downLoadingCallbackQuery!=-1){
						((Game) Game.context).runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Game.nativeCallDownloadingQueryLock(strProgress,downLoadingCallbackQuery);
							}
						});
					}
					if(downLoadingCallbackQueryFolder != -1){
						((Game) Game.context).runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Game.nativeCallDownloadingQueryFolderLock(strProgress,downLoadingCallbackQueryFolder);
							}
						});
					}
					
					// A running task that reaches 100% is treated as finished right away, without
					// waiting for the status to become successful, and polling is not rescheduled.
					if (progress == 100) {
						currentdownState = DownloadStatus.status_downloadend;
						if (downLoadSuccessCallback != -1) {
							((Game) Game.context).runOnGLThread(new DownloadSuccessRunnable(this));
						}
						
						if(downLoadSuccessCallbackQuery != -1){
							((Game) Game.context).runOnGLThread(new DownloadSuccessQueryRunnable(this));
						}
						
						if(downLoadSuccessCallbackQueryFoler != -1){
							((Game) Game.context).runOnGLThread(new DownloadSuccessQueryFolderRunnable(this));
						}
						// 开始下一项任务
						checkNextDownloadTask();

					} else {
						handler.postDelayed(runnable, 200);
					}
				break;
				// Failure shows a toast and reports through the success callback as well, so
				// scripts get a single end signal either way.
				case DownloadManager.STATUS_FAILED:

					PSNative.wifiOnEvent(curDownPkg+"downfail");
					Toast.makeText(Game.context, "对不起，下载失败，请稍候重试", Toast.LENGTH_SHORT).show();
					currentdownState = DownloadStatus.status_downloadfail;
					if (downLoadSuccessCallback != -1) {
						((Game) Game.context).runOnGLThread(new Runnable() {

							@Override
							public void run() {
								Game.nativeCallEndDownload(downLoadSuccessCallback);
								// Releases both script handles and resets the ids to -1 on the GL
								// thread; until this runs, checkNextDownloadTask keeps retrying.
								Cocos2dxLuaJavaBridge.releaseLuaFunction(downLoadingCallback);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(downLoadSuccessCallback);
								downLoadingCallback = -1;
								downLoadSuccessCallback = -1;
							}
						});

					}
					
					if (downLoadSuccessCallbackQuery != -1) {
						((Game) Game.context).runOnGLThread(new DownloadSuccessQueryRunnable(this));

					}
					
					if (downLoadSuccessCallbackQueryFoler != -1) {
						((Game) Game.context).runOnGLThread(new DownloadSuccessQueryFolderRunnable(this));

					}
					
					// 开始下一项任务
					checkNextDownloadTask();
					break;
				// A task already counted as done at 100% has stopped polling and is not reported
				// here a second time.
				case DownloadManager.STATUS_SUCCESSFUL:
					PSNative.wifiOnEvent(curDownPkg+"_downok");
					currentdownState = DownloadStatus.status_downloadend;
					if (downLoadSuccessCallback != -1) {
						((Game) Game.context).runOnGLThread(new DownloadSuccessRunnable(this));
					}
					
					if (downLoadSuccessCallbackQuery != -1) {
						((Game) Game.context).runOnGLThread(new DownloadSuccessQueryRunnable(this));

					}
					
					if (downLoadSuccessCallbackQueryFoler != -1) {
						((Game) Game.context).runOnGLThread(new DownloadSuccessQueryFolderRunnable(this));

					}
					
					// 开始下一项任务
					checkNextDownloadTask();
					break;
				}
        }
		catch (Exception ex) { }
		finally {
        	if(c!=null)
        		c.close();
        }
	}

	/**
	 * 下载完成后打开APK(这个是通用的一个方法)
	 * @param pkgname
	 */
	public static void openApk(String pkgname) {

		// getLaunchIntentForPackage returns null for a package that is not installed or has no
		// launcher activity.
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(pkgname);
		Game.context.startActivity(intent);
	}

	/**
	 * 判断本地有无下载过APK,返回不同Code
	 * @param pkgName
	 * @return
	 */
	public static int getGDExistApkStatus(String pkgName) {
		// SD卡下载目录
		File OnlineGameFile = Environment.getExternalStoragePublicDirectory(downLoadPath);
		// Returns APK_NOTEXIT when the folder or the file is missing; an existing file counts as
		// downloading if AppFileUtils.hasActiveDownload reports an active download for that name.
		if(OnlineGameFile.exists()) {
			String apkPath = pkgName + ".apk";
			File apkFile = new File(OnlineGameFile,apkPath);
			if(apkFile.exists()){
				if(AppFileUtils.hasActiveDownload(context, (pkgName + ".apk"))){
					return APK_DOWNLOADING;
				}else{
					return APK_ISEXIT;
				}


			}else{
				return APK_NOTEXIT;
			}
		}else{
			return APK_NOTEXIT;
		}
	}

	/**
	 * 直接安装APP(不限定游戏)
	 * @param apkString
	 */
	public static void startInstallGDApp(String apkString){
		String installPathPreStart = Environment.getExternalStorageDirectory().getAbsolutePath() + downLoadPath;
		// The name gets ".apk" appended here, so the file checked is the one getFuncRes saves for
		// non-zip types.
		final String path = installPathPreStart + apkString + ".apk";

		if (path.endsWith(".apk")) {
			// An APK that fails the validity check is deleted and APK_INSTALL_FAIL is broadcast
			// instead of opening the installer.
			if (AppFileUtils.isValidApkArchive(context, path)) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri;
				if (path.startsWith("file://")) {
					uri = Uri.parse(path);
				} else {
					uri = Uri.fromFile(new File(path));
				}

				intent.setDataAndType(uri, "application/vnd.android.package-archive");

				// Needed because the intent is started from a context that may not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {

				new File(path).delete();
				Intent it = new Intent(APK_INSTALL_FAIL);
				context.sendBroadcast(it);
			}
		} else {
			Game.showWaitMessage("文件类型错误....");
		}
	}

	
	public void queryCurrentDownLoadProgress(String pkgname , int tmpDownLoadingCallbackQuery , int tmpDownLoadSuccessCallbackQuery){
		String curPkg = "";
		if(currentDownloadInfo != null){
			curPkg = currentDownloadInfo.pkgName;
		}
		
		// Query callbacks are bound only while a download is running; otherwise the call is
		// ignored and the ids stay as they were.
		if(currentdownState != DownloadStatus.status_downloading){
			HallLog.debug(TAG,"当前没有下载 queryCurrentDownLoadProgress reuturn");
			return ;
		}
		// An exact match binds the Query pair; a name that contains "folder" and also contains the
		// active package name binds the Folder pair, e.g. "gamefolder" while "game" downloads.
		if(pkgname.equals(curPkg))
		{
			HallLog.debug(TAG,"current is downloading=" +pkgname);
			downloadProgressQuery = 0;
			downLoadingCallbackQuery = tmpDownLoadingCallbackQuery;
			downLoadSuccessCallbackQuery = tmpDownLoadSuccessCallbackQuery;
			
		}else if(pkgname.contains("folder") && (pkgname.contains(curPkg))){
			downloadProgressQuery = 0;
			downLoadingCallbackQueryFolder = tmpDownLoadingCallbackQuery;
			downLoadSuccessCallbackQueryFoler = tmpDownLoadSuccessCallbackQuery;
		}else{
			HallLog.debug(TAG,"current is not downloading=" +pkgname);
		}
	}
	
	/**
	 * 返回3 表示正常可以下载，返回2表示在队列中，1表示正在下载
	 * @param pkgname
	 * 
	 */
	public int queryCurrentIsDownloading(String pkgname){
		// Returns 1 when this name is the running download, 2 when it is pending in listTask, and
		// 3 otherwise.
		int retCode = 3;
		String curPkg = "";
		if(currentDownloadInfo != null){
			curPkg = currentDownloadInfo.pkgName;
		}
		
		if(pkgname.equals(curPkg) && (currentdownState == DownloadStatus.status_downloading))
		{
			HallLog.debug(TAG,"queryCurrentIsDownloading current is downloading=" +pkgname);
			retCode = 1;
		}else{
			if(listTask.size() > 0){
				HallLog.debug(TAG,"queryCurrentIsDownloading current will download=" +pkgname + "--listTaskIdx=" + listTaskIdx);
				// Walks only pending entries: positions listTaskIdx+1 up to size map to list
				// indexes listTaskIdx to size-1.
				for(int idx = listTaskIdx + 1 ; idx <= listTask.size() ; ++idx){
					DownloadTaskInfo downTaskInfo = listTask.get(idx - 1);
					if(downTaskInfo.pkgName.equals(pkgname)){
						return 2;
					}
				}
				return 3;
			}
			HallLog.debug(TAG,"queryCurrentIsDownloading current is not downloading=" +pkgname);
		}
		return retCode;
	}
	
	public void refreshWillDownCallbackByPkgname(String pkgname ,int tmpDownLoadingCallback ,  int tmpDownLoadSuccessCallback){
		HallLog.debug(TAG,"refreshWillDownCallbackByPkgname pkgname=" + pkgname + "--downloading=" + tmpDownLoadingCallback + "--downloadSuccess=" + tmpDownLoadSuccessCallback);
		// A -1 id counts as missing input, just like an empty name.
		if(TextUtils.isEmpty(pkgname) || pkgname.equals("")
			|| tmpDownLoadingCallback == -1
			|| tmpDownLoadSuccessCallback == -1)
		{
			HallLog.debug(TAG,"refreshWillDownCallbackByPkgname fail have illegal info");
			return ;
		}
		
		if(listTask.size() > 0){
			for(int idx = listTaskIdx + 1 ; idx <= listTask.size() ; ++idx)
			{
				DownloadTaskInfo curTask = listTask.get(idx - 1);
				// Only the first pending match is updated; its new progress callback is called
				// once with a fixed text to confirm the swap.
				if(curTask.pkgName.equals(pkgname)){
					((Game) Game.context).runOnGLThread(new Runnable() {

						@Override
						public void run() {
							Game.nativeCallDownloadingQueryLock("刷新进度成功", tmpDownLoadingCallback);
							
						}
					});
					curTask.downLoadingCallback = tmpDownLoadingCallback;
					curTask.downLoadSuccessCallback = tmpDownLoadSuccessCallback;
					HallLog.debug(TAG,"refreshWillDownCallbackByPkgname success ing=" +tmpDownLoadingCallback + "--" + tmpDownLoadSuccessCallback);
					return ;
				}
			}
		}
	}
	
	/**
	 * 返回空字符串说明当前没有下载，否则将返回当前下载的Pkgname
	 * @return
	 */
	public String queryCurrentDownloadPkgname(){
		
		// Returns "" when no download is running, even if currentDownloadInfo still holds the last
		// finished task.
		if(currentdownState != DownloadStatus.status_downloading){
			HallLog.debug(TAG,"当前没有下载 queryCurrentDownLoadProgress reuturn");
			return "";
		}
		
		
		if(currentDownloadInfo != null){
			return currentDownloadInfo.pkgName;
		}
		
		return "";
	}
	
	public void addDownloadTaskList(final String addUrl , String addPkg , int downLoadingCallback, int DownLoadSuccessCallback, String fileType){
		// Here -1 ids are rejected, unlike getFuncRes, which accepts them for a direct start.
		if(TextUtils.isEmpty(addUrl) || TextUtils.isEmpty(addPkg) || downLoadingCallback == -1||DownLoadSuccessCallback == -1){
			HallLog.debug(TAG,"addDownloadTaskList failed have null info");
			return ;
		}
		
		//在UI线程中提示正在下载并加入到下载队列中
		((Game) Game.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Game.showWaitMessage("已加入下载队列，请稍候！");
				
			}
		});
		
		HallLog.debug(TAG,"addDownloadTaskList idx=" +listTaskIdx + "/" +listTask.size());
		// A name already pending or already active is not added again; only the wait message is
		// shown.
		for(int idx = listTaskIdx;idx < listTask.size() ; ++idx){
			DownloadTaskInfo taskInfo = listTask.get(idx);
			if(addPkg.equals(taskInfo.pkgName))
			{
				// Unlike the message above, this call is made on the calling thread rather than
				// posted to the UI thread.
				Game.showWaitMessage("已加入下载队列，请稍候！");
				HallLog.debug(TAG,"addDownloadTaskList listTask do return");
				return ;
			}
		}
		
		if(currentDownloadInfo != null && currentDownloadInfo.pkgName.equals(addPkg)){
			Game.showWaitMessage("已加入下载队列，请稍候！");
			return ;
		}
		
		HallLog.debug(TAG,"addDownloadTaskList listTask do >>>>>>> add");
		DownloadTaskInfo downTaskinfo = new DownloadTaskInfo(addUrl, addPkg, downLoadingCallback, DownLoadSuccessCallback, fileType);
		listTask.add(downTaskinfo);
	}
	
	public void deleteDownloadTaskList(String deletePkgName){
		if(TextUtils.isEmpty(deletePkgName)){
			HallLog.debug(TAG,"deleteDownloadTaskList failed have null info");
			return ;
		}
		
		// Only pending entries are searched, so the active download and entries already started
		// are not touched.
		for(int idx = listTaskIdx ; idx <listTask.size() ; ++idx){
			DownloadTaskInfo curInfo = listTask.get(idx);
			if(curInfo.pkgName.equals(deletePkgName)){
				listTask.remove(idx);
				//在UI线程中提示已停止下载
				((Game) Game.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Game.showWaitMessage("已停止下载！");

					}
				});
			}
		}
	}
	
	public static void goToOutWeb(String url){
		HallLog.debug(TAG,"goToOutWeb url=" +url);
		if(TextUtils.isEmpty(url) || url.equals("")|| (! url.contains("http://")  && !url.contains("https://"))){
			HallLog.debug(TAG,"current url 不合法");
			return ;
		}
		
        try  
        {  
            //指定网页的路径  
            Uri uri = Uri.parse(url);  
            //定义一个意图，用于跳转到浏览器  
            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
            //启动意图  
            Game.context.startActivity(it);  
        } catch(ActivityNotFoundException e ){  
        	HallLog.debug(TAG,"goToOutWeb 没有找到浏览器 >_<");
            e.printStackTrace();  
        }
	}
	
	public static String getInstallRecomAppInfo(String pkgNameList){
		if(TextUtils.isEmpty(pkgNameList) || pkgNameList.equals("")){
			return "";
		}
		HallLog.debug(TAG,"getInstallRecomAppInfo pkgNameList=" + pkgNameList);
		// Input is '#'-separated, and the result is rebuilt the same way from installed names
		// only: "a#b#c" with a and c installed gives "a#c".
		String[] stringList = pkgNameList.split("#");
		HallLog.debug(TAG,"getInstallRecomAppInfo stringList=" + stringList.toString());
		
		StringBuffer installed = new StringBuffer();
		for (String name : stringList) {
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// which is how each name is filtered.
				Game.context.getPackageManager().getPackageInfo(name, 0);
				installed.append(installed.length() > 0 ? "#" : "").append(name);
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
			}
		}
		return installed.toString();
	}
	
	/**
	 * 将已下载的zip解压到应用的assets目录
	 * @param pkgname 包名
	 * @param callbackId 解压完成回调
	 * @throws IOException
	 */  
	public static void upZIP(final String pkgname, final int callbackId)
			throws IOException {
		// A missing zip returns quietly, so the unzip callback never fires.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ downLoadPath + pkgname + ".zip");
		if (file.exists()) {
			// Target is the app's own data folder under HallConfig's prefix and suffix, ending in
			// "assets/".
			String outpath = HallConfig.dataDirPrefix + Game.context.getPackageName() + HallConfig.dataDirSuffix + "assets/";
			upZipFile(file, outpath , pkgname, callbackId);
		}
    } 
	
	/** 
     * 解压缩功能. 
     * 将zipFile文件解压到folderPath目录下. 
     * @throws Exception 
     */  
    public static int upZipFile(File zipFile, String folderPath,final String pkgname, final int callbackId)  
            throws ZipException, IOException {  
        // Returns 1 when an entry is rejected, which stops extraction with no callback and leaves
        // isUpZip as "no"; returns 0 after a full extraction.
        int isIllageName = 0;
    	ZipFile zfile = new ZipFile(zipFile);  
        Enumeration<? extends ZipEntry> zList = zfile.entries();  
        ZipEntry ze = null;  
        byte[] buf = new byte[1024];  
        while (zList.hasMoreElements()) {  
            ze = zList.nextElement();  
            String zeName = ze.getName();
        	
        	// Entries holding "../" are refused before any path is built; files written by earlier
        	// entries stay on disk.
        	if(zeName.contains("../"))
        	{
            	HallLog.warn("cocos GetNewFuncDownloadManager.upZipFile", "name="+zeName);
            	zfile.close();
            	isIllageName = 1;
            	return isIllageName;
        	}
            if (ze.isDirectory()) {  
                String dirstr = folderPath + zeName;  
                // Directory names are decoded as UTF-8 from their ISO-8859-1 bytes, while file
                // names go through getRealFileName, which decodes parts as GB2312.
                dirstr = new String(dirstr.getBytes("8859_1"), "UTF-8");  
                File f = new File(dirstr);  
                // The canonical-path check also rejects entries that escape folderPath in ways the
                // "../" test misses, such as absolute names.
                if (!isInsideDir(new File(folderPath), f)) {
                	HallLog.warn("cocos GetNewFuncDownloadManager.upZipFile", "name="+zeName);
                	zfile.close();
                	isIllageName = 1;
                	return isIllageName;
                }
                f.mkdir();  
                continue;  
            }  
            File outFile = getRealFileName(folderPath, zeName);
            if (!isInsideDir(new File(folderPath), outFile)) {
            	HallLog.warn("cocos GetNewFuncDownloadManager.upZipFile", "name="+zeName);
            	zfile.close();
            	isIllageName = 1;
            	return isIllageName;
            }
            OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));  
            InputStream is = new BufferedInputStream(zfile.getInputStream(ze));
            int readLen = 0;  
            while ((readLen = is.read(buf, 0, 1024)) != -1) {  
                os.write(buf, 0, readLen);  
            }  
            os.flush();
            is.close();  
			os.close();  
        }  
        zfile.close();
        
        // Runs only after every entry has been written, so a "yes" flag means a complete
        // extraction.
        SharedPreferenceUtils.writeSharedPreference(pkgname + "isUpZip", "yes");
		((Game) Game.context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Game.nativeCallUnzipDone(callbackId);
			}
		});

        return isIllageName;
    } 
    
    public static File getRealFileName(String baseDir, String absFileName){  
        // Example: "res/img/a.png" under base B resolves to B/res/img/a.png after creating
        // B/res/img.
        String[] dirs = absFileName.split("/");  
        File ret = new File(baseDir);  
        String substr = null;  
        if(dirs.length > 0 ){
            for (int i = 0; i < dirs.length-1; i++) {  
                substr = dirs[i];  
                try {  
                	substr = new String(substr.getBytes("8859_1"), "GB2312");  
                } catch (UnsupportedEncodingException e) {  
                	e.printStackTrace();  
                }  
                ret = new File(ret, substr);  
            }  
            // Parent folders are created only when they resolve inside baseDir; upZipFile checks
            // the full file path again before writing.
            if (!ret.exists() && isInsideDir(new File(baseDir), ret)) {  
                ret.mkdirs();  
            }  
            substr = dirs[dirs.length-1];  
            try {  
                substr = new String(substr.getBytes("8859_1"), "GB2312");  
            } catch (UnsupportedEncodingException e) {  
                e.printStackTrace();  
            }  
            ret = new File(ret, substr);  
        }
        
        return ret;  
    } 
    
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = target.getCanonicalPath();
            // The trailing separator stops a sibling with a shared prefix from passing: base
            // /data/assets does not contain /data/assets2/x.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * The name is used as given, with no extension added, unlike the zip and apk helpers.
     */
    public static boolean isHaveFile(final String pkgName){
    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
    			+ downLoadPath + pkgName);
    	
    		if (file.exists())
    			return true;
    		return false;
    }
    
    public static int getFileSize(String pkgName){
    	int retSize = 0;
    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
    			+ downLoadPath + pkgName);
    	HallLog.error("cocos GetNewFuncDownloadManager","max test getFileSize" + pkgName);
		HallLog.error("cocos GetNewFuncDownloadManager","max test path" + Environment.getExternalStorageDirectory().getAbsolutePath()
				+ downLoadPath + pkgName);
    	if( file.exists()){
			HallLog.error("cocos GetNewFuncDownloadManager","max test file.length()" + (int)file.length());
			// The length is cast to int, so files over Integer.MAX_VALUE bytes give a wrong size;
			// a missing file gives 0.
			retSize = (int)file.length();
    	} else{
			HallLog.error("cocos GetNewFuncDownloadManager","max test file.exists()" + file.exists());
		}
    	
    	return retSize;
    }
    
    public static boolean deleteFile(String pkgname){
    	boolean ret = false;
    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
    			+ downLoadPath + pkgname+ ".zip");
    	// Deletes only the ".zip" for the name and returns false when it is absent.
    	if (file.isFile() && file.exists()) {
		    ret =  file.delete();
		}
    	
    	return ret;
    }
    
    public static String getFileMD5(String pkgname) throws Exception{
    	String retStr = null;
    	
    	File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
    			+ downLoadPath + pkgname+ ".zip");
    	if (file.isFile()) {
	        MessageDigest digest = null;  
	        FileInputStream in = null;  
	        byte buffer[] = new byte[1024];  
	        int len;  
	        digest = MessageDigest.getInstance("MD5");  
	        in = new FileInputStream(file);  
	        while ((len = in.read(buffer, 0, 1024)) != -1) {  
	            digest.update(buffer, 0, len);  
	        }  
	        in.close();
	        // Signum 1 keeps the digest positive, and %032x pads with leading zeros, giving 32
	        // lowercase hex digits.
	        retStr =  String.format("%032x", new BigInteger(1, digest.digest()));

		return retStr;
	    }
    
    	// Returned when no zip file exists for the name.
    	return null;
    }


	/**
	 * 是否是第一次登录
	 * @param newLogin
	 */
    private static boolean isNewLogin = false;
    public static void getNewLogin(boolean newLogin) {
    	isNewLogin = newLogin;
    }
}
