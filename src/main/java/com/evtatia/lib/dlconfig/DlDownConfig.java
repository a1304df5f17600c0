package com.evtatia.lib.dlconfig;

/**
 * Bundle keys read by DlEntryActivity. The three callback keys hold ints, the rest hold strings.
 */
public class DlDownConfig {

	//key == "pkgname" 表示"包名"
	public static String pkgName = "pkgname";
	//key == "url" 表示"下载链接"
	public static String downLoadUrl = "url";
	//key == "version" 表示"版本"
	public static String versionName = "version";
	//key == "md5" 表示"md5"
	public static String md5Str = "md5";
	//key == "progressCallback" 表示下载进度回调
	public static String progressCabk = "progressCallback";
	//key == "successCallback" 表示下载成功回调
	public static String successCabk = "successCallback";
	//key == "cleanCallback" 表示释放回调引用的回调
	public static String cleanCabk = "cleanCallback";

}
