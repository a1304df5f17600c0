/*
 * An immutable record of one plugin download, set entirely in the constructor.
 * PluginLoader.downloadApkFile reads it: the package name builds the local path dlDir + pkg +
 * dlSuffix, the MD5 checks whether that file is complete, and the URL plus the progress and
 * success callback ids go to the download.
 */
package com.evtatia.lib.model;

/**
 * One plugin download: where it comes from, its MD5 and version, and the three Lua callbacks.
 */
public class DlDownInfo {

	private final String url;
	private final String md5Str;
	private final String pkgName;
	private final String version;
	/**
	 * These are int handles that are passed along unchanged, such as to DownLoadUtils and, through
	 * Game's nativeCall methods, to the Lua bridge.
	 */
	private final int progressCallback;
	private final int successCallback;
	private final int cleanCallback;

	public DlDownInfo(String url, String md5Str, String pkgName, String version, int progressCallback,
			int successCallback, int cleanCallback) {
		this.url = url;
		this.md5Str = md5Str;
		this.pkgName = pkgName;
		this.version = version;
		this.progressCallback = progressCallback;
		this.successCallback = successCallback;
		this.cleanCallback = cleanCallback;
	}

	public String getUrl() {
		return url;
	}

	public String getMd5Str() {
		return md5Str;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getVersion() {
		return version;
	}

	public int getProgressCallback() {
		return progressCallback;
	}

	public int getSuccessCallback() {
		return successCallback;
	}

	public int getCleanCallback() {
		return cleanCallback;
	}

	/**
	 * Every field is listed, so a printed DlDownInfo shows its URL, MD5 and all three callback
	 * ids.
	 */
	@Override
	public String toString() {
		return "DlDownInfo{url='" + url + "', md5Str='" + md5Str + "', pkgName='" + pkgName + "', version='"
				+ version + "', progressCallback=" + progressCallback + ", successCallback=" + successCallback
				+ ", cleanCallback=" + cleanCallback + "}";
	}
}
