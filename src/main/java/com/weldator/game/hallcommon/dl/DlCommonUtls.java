/*
 * Static helpers that keep the game's plugin download state and drive plugin install and refresh.
 * Each download request is wrapped as a DlDownInfo and its version is compared with the one stored
 * in preferences. When the host or plugin version has changed, the old plugin data and archive are
 * removed before the download is handed to PluginLoader. Finished-download flags live in
 * mpDlDownMap, which the Lua side drains through getDownMapInfoEnd, and requests registered in
 * mapLoadInfo let later checks find a package's info. Lua callback handles are run on the GL
 * thread by the runnables that dlOnResumeDoOther posts.
 */
package com.weldator.game.hallcommon.dl;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.evtatia.lib.model.DlDownInfo;
import com.weldator.game.Game;
import com.weldator.game.hallcommon.dl.files.AppFileUtils;
import com.ryg.utils.DLConfigs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DlCommonUtls {
	private static final String TAG = "cocos_dl_DlCommonUtls";
	/**
	 * Registered download requests keyed by package name; a later add for the same package
	 * replaces the earlier entry.
	 */
	public static Map<String , DlDownInfo> mapLoadInfo = new HashMap<>();
	/**
	 * Read by judgeCanGotoDlApk, which only starts a load while this is true.
	 */
	public static boolean nowInHost = true;//判断当前还再APP界面
    /**
     * Maps a package name to its finished flag. Writers and getDownMapInfoEnd lock on the map
     * itself, and entries that are true are removed once they have been reported.
     */
    static Map<String , Boolean> mpDlDownMap = new HashMap<>();//界面显示的进度
    /**
     * Lua function handle for the pending gold callback, or -1 when none is pending.
     * setDownCallback only stores a new handle while this is -1, and GoldCallbackRunnable sets it
     * back to -1 after the call.
     */
    public static int downGetGoldCallback = -1;
    /**
     * Package names queued for the progress callback; ProgressCallbackRunnable reads the whole
     * list and then clears it on each run.
     */
    public static List<String> listCleanPkgnmes = new ArrayList<>();
    
    
    /**
     * Fixed local archive that dotestDlDebug hashes and parses.
     */
    public static String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dl/demo.apk";
    
	
	/**
	 * Wipes the plugin's stored data and marks it unloaded when either the host version or the
	 * plugin version differs from what preferences hold. The host is checked first, and when it
	 * has changed the plugin check is skipped, so the plugin's stored version is not updated in
	 * that call.
	 */
	public static void checkVersionAndDeal(Context context,DlDownInfo download){
		DlLogger.d(TAG, "checkVersionAndDeal info="+download.toString());
		// 判断host的VersionName是不是发生了变化
		boolean hostChange = checkIsHostVersionChange(context);
		DlLogger.d(TAG, "checkVersionAndDeal hostChange="+hostChange);
		if (hostChange) {
			deleteFilesUpdate(context,download);
			PluginLoader.setPluginLoaded(context, download.getPkgName(), false);
		} else {
			// 判断当前插件的VersionName是不是发生了变化
			boolean pluginChange = checkIsPluginVersionChange(context, download);
			DlLogger.d(TAG, "checkVersionAndDeal pluginChange="+pluginChange);
			if (pluginChange) {
				deleteFilesUpdate(context,download);
				PluginLoader.setPluginLoaded(context, download.getPkgName(), false);
			}
		}
	}
	
	// 判断host的VersionName是不是发生了变化
	public static boolean checkIsHostVersionChange(Context context) {
		// Compares the stored host version name with the running app's and stores the new name
		// when they differ, so only the first call after an update returns true.
		boolean change = false;
		String saveHostVersionName = PluginLoader.getStringPref(context, "");
		String hostVersionName = AppFileUtils.getAppVersionName();
		DlLogger.d(TAG, "checkIsVersionChange local="+saveHostVersionName+"<<<<<<"+hostVersionName);
		
		if (!saveHostVersionName.equals(hostVersionName)) {
			change = true;
			PluginLoader.saveStringPref(context, "", hostVersionName, false);
		}
		return change;
	}

	/**
	 * Description:判断当前插件的VersionName是不是发生了变化
	 * @param context
	 * @param download
	 * @return
	 */
	public static boolean checkIsPluginVersionChange(Context context, DlDownInfo download) {
		// Returns false for a null request or an empty package name. The value stored under
		// <package>_version is compared as text with String.valueOf of the request's version and
		// is overwritten when they differ, so a repeat call with the same version returns false.
		boolean change = false;
		if (download != null) {
			String packageName = download.getPkgName();
			if (!TextUtils.isEmpty(packageName)) {
				String sharePreName = packageName + "_version";
				String saveVersionName = PluginLoader.getStringPref(context, sharePreName);
				String versionName = String.valueOf(download.getVersion());
				
				DlLogger.d(TAG, "checkIsPluginVersionChange local="+saveVersionName+"<<<<<<"+versionName);
				
				if (!saveVersionName.equals(versionName)) {
					change = true;
					PluginLoader.saveStringPref(context, sharePreName, versionName, false);
				}
			}
		}
		return change;
	}

	// 删除数据files下原来的目录
	public static void deleteFilesUpdate(Context context,DlDownInfo download) {
		// Removes the plugin's directory under the app files dir, its native library directory
		// under pluginlib, and its downloaded archive; a null request is ignored.
		if (download != null) {
			//packageName
			String packageName = download.getPkgName();
			// files数据
			String filesPath = context.getFilesDir().getAbsolutePath() + File.separator + packageName + File.separator;
			File fileFilesDir = new File(filesPath);
			if (fileFilesDir.exists() && fileFilesDir.isDirectory()) {
				DlLogger.d(TAG, "deleteFilesVChange delete data files");
				AppFileUtils.deleteFile(filesPath);
			}
			
			// so数据
			String pluginLibPath = context.getDir("pluginlib", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + packageName + File.separator;
			
			DlLogger.d(TAG, "deleteFilesVChange delete so files");
			AppFileUtils.deleteFile(pluginLibPath);
			
			
			// 更新DexZip的so的记录时间，以便插件重新安装有机会拷贝so文件
			String apkFilePath = PluginConfig.dlDir+ download.getPkgName()+PluginConfig.dlSuffix;
			// This runs before the archive is deleted below, because updateChangeSoTime reads the
			// entries of that same archive and only logs once the file is gone.
			updateChangeSoTime(context, apkFilePath);
			
			//删除原来的apk文件
			String apkFile = PluginConfig.dlDir + packageName+PluginConfig.dlSuffix;
			File file = new File(apkFile);
			if (file.exists()) {
				DlLogger.d(TAG, "deleteFilesVChange delete apkFile");
				file.delete();
			}
		}
	}
	
	/**
	 * Description:获取文件的MD5
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public static String getFileMD5(String file) throws Exception {
		// Streams the file through MD5 in 1 KB reads and returns 32 lowercase hex digits, or null
		// if the file does not exist; read errors propagate to the caller.
		File f = new File(file);
		if (!f.exists()) {
			return null;
		}
		byte[] buffer = new byte[1024];
		MessageDigest digest = MessageDigest.getInstance("MD5");
		FileInputStream in = new FileInputStream(f);
		int len;
		while ((len = in.read(buffer, 0, 1024)) != -1) {
			digest.update(buffer, 0, len);
		}
		in.close();

		// Sign 1 keeps the digest positive and %032x pads leading zeros, so a digest that starts
		// with a zero byte still gives 32 characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	/**
	 * Description:检测APK文件下载完整性
	 * @param path		apk存放路径
	 * @param md5Apk	apk的MD5标准
	 */
	public static boolean checkApkFileComplete(String path, String md5Apk){
		// Returns true only when the file exists and its MD5 matches md5Apk, ignoring case. On a
		// mismatch the file is deleted so it will be fetched again, while a hashing exception
		// returns false without deleting it.
		DlLogger.d(TAG, "checkApkFileComplete start path="+path);
		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5Apk)) {
			DlLogger.d(TAG, "checkApkFileComplete return 1");
			return false;
		}

		File file = new File(path);
		if (!file.exists()) {
			DlLogger.d(TAG, "checkApkFileComplete return 2");
			return false;
		}
		
		try {
			String md5 = DlCommonUtls.getFileMD5(path);
			if (TextUtils.isEmpty(md5)) {
				DlLogger.d(TAG, "checkApkFileComplete md5 = null");
				return false;
			} else {
				DlLogger.d(TAG, "checkApkFileComplete "+ md5Apk + "<<<==>>>" + md5);
				if (md5Apk.toUpperCase().equals(md5.toUpperCase())) {
					DlLogger.d(TAG, "checkApkFileComplete md5 == md5Apk ");
					return true;
				} else {
					DlLogger.d(TAG, "checkApkFileComplete delete file");
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		return false;
	}

	/**
	 * Description:获取cpu相关数据
	 * @return
	 */
	private static String getCpuName(){
		String str = "";
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr);
			str = reader.readLine();
			reader.close();
			String[] parts = str.split("", 2);
			if (parts.length >= 2)
				return parts[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	private static String getCpuArch(String cpuName){
		if (cpuName.toLowerCase().contains("")) {
			return "";
		} else if (cpuName.toLowerCase().contains("")){
			return "";
		} else if (cpuName.toLowerCase().contains("mips")){
			return "";
		} else {
			return "";
		}
	}
	
	/**
	 * Walks the entries of the plugin archive and, for each native library entry that matches the
	 * current CPU architecture, overwrites the recorded modification time when it still equals the
	 * entry's time. A missing file only logs, and an IO error is logged and ends the walk.
	 */
	public static void updateChangeSoTime(Context context, String apkFilePath) {
		DlLogger.d(TAG, "updateChangeSoTime start");
		String CPU_NAME = getCpuArch(getCpuName());
		try {
			File file = new File(apkFilePath);
			if (file.exists()) {
				ZipFile files = new ZipFile(apkFilePath);
				Enumeration<? extends ZipEntry> entries = files.entries();
				while (entries.hasMoreElements()) {
					ZipEntry nextElement = entries.nextElement();
					if (!nextElement.isDirectory()) {
						String name = nextElement.getName();
						if (name.endsWith("") && name.contains(CPU_NAME)) {

							long zipSoTime = nextElement.getTime();
							long lastSoTime = DLConfigs.getSoLastModifiedTime(context, name);

							// Writing 1 leaves a stored time that no longer equals the entry's
							// time.
							if (zipSoTime == lastSoTime) {
								DlLogger.v(TAG, "updateChangeSoTime setSoLastModifiedTime: " + name);
								DLConfigs.setSoLastModifiedTime(context, name, 1L);
							}
						}
					}
				}
				files.close();
			} else {
				DlLogger.d(TAG, "updateChangeSoTime file == null");
			}
		} catch (IOException e) {
			e.printStackTrace();
			DlLogger.d(TAG, "updateChangeSoTime error");
		}
	}
	
	/**
	 * Null is ignored; an existing entry for the same package name is replaced.
	 */
	public static void addDlLoadInfo(DlDownInfo dlDownInfo) {
		if (dlDownInfo != null) {
			mapLoadInfo.put(dlDownInfo.getPkgName(), dlDownInfo);
		}
	}
	
	/**
	 * Scans the stored values for one whose package name equals pkgName and returns the first
	 * match. Returns null for an empty name or when nothing matches.
	 */
	public static DlDownInfo getDownLoadInfoByPkgName(String pkgName) {

		DlDownInfo downInfo = null;

		DlLogger.d(TAG, "getDownLoadInfoByPkgName");
		if (!TextUtils.isEmpty(pkgName)) {
			DlLogger.d(TAG, "getDownLoadInfoByPkgName pkname="+pkgName);
			
			if (mapLoadInfo.size() > 0) {
				Iterator iter = mapLoadInfo.keySet().iterator();
				while (iter.hasNext()) {
					Object key = iter.next();
					downInfo = mapLoadInfo.get(key);
					if (downInfo != null && pkgName.equals(downInfo.getPkgName())) {
						DlLogger.d(TAG, "getDownLoadInfoByPkgName return="+downInfo.toString());
						return downInfo;
					}
				}
			} 
		}
		return null;
	}
	
	/**
	 *
	 * @return void
	 * @Description释放DlDownInfo
	 */
	public static void releaseAllDownInfo() {
		DlLogger.d(TAG,"releaseAllDownInfo");
		if (mapLoadInfo != null && mapLoadInfo.size() > 0) {
			mapLoadInfo.clear();
		}
	}
	

	/**
	 * Rebuilds a DlDownInfo from the given one's fields and starts its download, while a null
	 * input only logs. The clean callback goes in the last constructor position.
	 */
	public static void doLoadApk(Context mContext, DlDownInfo dlDownInfo) {
		DlLogger.d(TAG, "cocos_dl_doLoadApk do");

		if (dlDownInfo == null) {
			DlLogger.d(TAG, "cocos_dl_doLoadApk error mDlDownInfo = null!");
		} else {
			DlLogger.d(TAG, "cocos_dl_doLoadApk mDlDownInfo="+dlDownInfo.toString());
			String packageName = dlDownInfo.getPkgName();
			String download = dlDownInfo.getUrl();
			String md5 = dlDownInfo.getMd5Str();
			String version = dlDownInfo.getVersion();
			int progCall = dlDownInfo.getProgressCallback();
			int sucCall = dlDownInfo.getSuccessCallback();
			int failCall = dlDownInfo.getCleanCallback();

			DlDownInfo downInfo = new DlDownInfo(download, md5, packageName, version, progCall, sucCall, failCall);
			PluginLoader.downloadApkFile(mContext, downInfo);
		}
	}
	
	/**
	 * 调取廉租
	 * @param md5Str 下载包MD5校验
	 * @param url 下载的地址
	 * @param version 版本
	 * @param pkgName 插件的包名pkgname
	 * @param progressCallback
	 * @param successCallback
	 * @param cleanCallback
	 */
	public static void doGoToDlApk(String md5Str, final String url, float version, String pkgName,
								   int progressCallback, int successCallback, int cleanCallback) {

		// Builds a request from the arguments, stores its version under <package>_version, runs
		// the version check that may wipe old plugin data, and then starts the download. The float
		// version becomes text, so 1.0f is stored as "1.0".
		DlLogger.d(TAG,""+ md5Str +"/"+ url +"/"+ version +"/"+ pkgName);
		DlDownInfo downloadInfo = new DlDownInfo(url, md5Str, pkgName, String.valueOf(version), progressCallback, successCallback, cleanCallback);
		DlLogger.d(TAG, "setDlLoadingInter download indo="+downloadInfo.toString());

		// 设置Info
		PluginLoader.saveStringPref(Game.context, downloadInfo.getPkgName() + "_version", String.valueOf(downloadInfo.getVersion()), true);

		// 判断版本信息并处理
		checkVersionAndDeal(Game.context, downloadInfo);
		DlLogger.d(TAG, "load action download apk file dlDownInfo"+downloadInfo.toString());
		PluginLoader.downloadApkFile(Game.context, downloadInfo);
	
	}

	/*
	 * 仅仅是添加一个下载的pkg,但不会触发下载和MD5校验
	 */
	public static void  addDownLoadInfoByBack(String md5Str, String download, float version,
											  String packageName, int progressCallback, int successCallback, int cleanCallback) {

		// Only registers the request in mapLoadInfo, where getDownLoadInfoByPkgName and
		// judgeDownEndCanEnter can find it later.
		DlDownInfo downloadInfo = new DlDownInfo(download, md5Str, packageName,
				String.valueOf(version), progressCallback, successCallback, cleanCallback);

		DlLogger.d(TAG, "addDownLoadInfoByBack download indo="+downloadInfo.toString());
		addDlLoadInfo(downloadInfo);

	}
	
	/**
	 * Empty names are ignored; a later call for the same package overwrites its status.
	 */
	public static void setDlDownMapInfo(String pkgName, boolean status) {
		
		DlLogger.d(TAG, "cocos_dl setDlDownMapInfo");
		
		if (!TextUtils.isEmpty(pkgName)) {
			DlLogger.d(TAG, "cocos_dl setDlDownMapInfo pkgname="+pkgName+"/"+status);
			synchronized (mpDlDownMap) {
				mpDlDownMap.put(pkgName, status);
			}
		}
	}
	
	/**
	 * Returns the packages whose flag is true, joined by '#', and removes them from the map while
	 * leaving unfinished ones. For {a=true, b=false, c=true} it returns "a#c" or "c#a", since
	 * HashMap order is not fixed, and b stays in the map. An empty map returns at once.
	 */
	public static  String getDownMapInfoEnd() {

		DlLogger.d(TAG,"cocos_dl getDownMapInfoEnd");
		String pkgs = "";
		if (mpDlDownMap.size() == 0) {
			return pkgs;
		}
		
		synchronized (mpDlDownMap) {
			for (String pkg : mpDlDownMap.keySet()) {
				
				boolean end = mpDlDownMap.get(pkg);
				if (end) {
					if (pkgs.equals("")) {
						pkgs = pkg;
					} else {
						pkgs = pkgs + "#" +pkg;
					}
				}
			}

			DlLogger.d(TAG,"cocos_dl getDownMapInfoEnd return="+pkgs);
			//更新状态map
			removeDlDownKeyInfo(pkgs);
			return pkgs;
		}
		
		
	}

	/**
	 * The caller must hold the mpDlDownMap lock. pkgs is split on '#', and only keys still present
	 * in the map are removed.
	 */
	private static void removeDlDownKeyInfo(String pkgs) {

		DlLogger.d(TAG,"cocos_dl removeDlDownKeyInfo");
		if (!TextUtils.isEmpty(pkgs) 
				&& !pkgs.equals("") 
				&& mpDlDownMap.size() != 0) {
			String[] dells = pkgs.split("#");
			if (dells != null && dells.length != 0) {
				for (int i=0; i<dells.length; i++) {
					if (mpDlDownMap.containsKey(dells[i])) {
						DlLogger.d(TAG,"cocos_dl removeDlDownKeyInfo remove="+dells[i]);
						mpDlDownMap.remove(dells[i]);
					}
				}
			}
		}
	}

	/**
	 * True when a request for the package has been registered in mapLoadInfo.
	 */
	public static boolean judgeDownEndCanEnter(String pkgName) {

		DlLogger.d(TAG,"judgeDownEndCanEnter");
		if (!TextUtils.isEmpty(pkgName)) {
			if (getDownLoadInfoByPkgName(pkgName) != null) {
				return true;
			}
		}

		return false;
	}

	public static String getDlApkSuffix() {
		return PluginConfig.dlSuffix;
	}
	
	/**
	 * Keeps only the first handle while one is pending; later calls are dropped until
	 * GoldCallbackRunnable resets the field to -1.
	 */
	public static void setDownCallback(int callback) {
		DlLogger.d(TAG, "doCallBack = " + callback);
		if (downGetGoldCallback == -1) {
			downGetGoldCallback = callback;
		}
	}

	/**
	 * Parses the plugin archive at the path pkgs, looks up the registered request for the parsed
	 * package name and starts its download. This happens only when currentPkg is false and
	 * nowInHost is true. A package with no registered request reaches doLoadApk as null and only
	 * logs.
	 */
	public static void judgeCanGotoDlApk(String pkgs,boolean currentPkg) {


		DlLogger.d(TAG, "judgeCanGotoDlApk = " + currentPkg);

		if (!TextUtils.isEmpty(pkgs)) {
			if (!pkgs.equals("")) {
				DlLogger.d(TAG, "judgeCanGotoDlApk next");
				//需要判断true当前状态， 比较重要
				if (!currentPkg && DlCommonUtls.nowInHost) {
					if (!currentPkg) {
						PluginItem parsePlugin = PluginLoader.parsePluginApk(Game.getContext(), pkgs);

						if (null != parsePlugin) {
							DlDownInfo downLoadPkg = getDownLoadInfoByPkgName(parsePlugin.packageInfo.packageName);
							doLoadApk(Game.getContext(), downLoadPkg);
						}
					}
				}
			}
		}
	}




	/**
	 * Posts the pending gold callback, if there is one, and always posts the progress callback
	 * onto the GL thread, where the Lua bridge calls are made.
	 */
	public static void dlOnResumeDoOther() {
		DlLogger.d(TAG,"dlOnResumeDoOther");
		if (DlCommonUtls.downGetGoldCallback != -1) {
			((Game)Game.activity).runOnGLThread(new GoldCallbackRunnable());
		}

		((Game)Game.activity).runOnGLThread(new ProgressCallbackRunnable());
	}


	/**
	 * Hashes the archive at apkPath, reads its package name, and sends it through doGoToDlApk with
	 * version 1.0 and every callback set to -1.
	 */
	public static void dotestDlDebug() {
		DlLogger.d(TAG, "dotestDlDebug start");

		String md5 = null;
		try {
			md5 = DlCommonUtls
					.getFileMD5(DlCommonUtls.apkPath);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String download = "";
		
		PluginItem pk = PluginLoader.parsePluginApk(Game.getContext(), apkPath);
		String packageName = pk.packageInfo.packageName;
		
		DlCommonUtls.doGoToDlApk(md5, download, 1.0f, packageName,-1,-1,-1);
	}

	public static boolean getDlIsDebug() {

		DlLogger.d("cocos_dl_DlCommonUtls","opendLoacalDebug = " + PluginConfig.debug +">>>"+PluginConfig.dlSuffix);
		return PluginConfig.debug;
	}

	/**
	 * Runs the asset copy on a new thread so the file IO stays off the caller's thread.
	 */
	public static void dotestDlMj() {
		DlLogger.d(TAG, "dotestDlMj start");
		new Thread(new MjDexCopyRunnable()).start();
	}
}
