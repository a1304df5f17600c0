/*
 * Holds the single process-wide loading listener, which DlEntryActivity reads on each resume. Each
 * setLoadingListen call replaces the previous listener, and null turns the callback off.
 */
package com.evtatia.lib.dlentry;

import com.evtatia.lib.dlinter.DlLoadingInter;

public class DLEntryHelper {

	protected static DlLoadingInter loadingListener;

	public DLEntryHelper() {
	}

	/*********************************************************************************************
	 * 函数名称：setLoadingListen
	 * 函数功能：设置loading开始接口，loading页面显示时会调用该回调，并传入loading页面的操作实例，业务层可通过该实例与加载页面交互
	 * 参    数：interList-loading控制器
	 * 返 回 值：空
	 *********************************************************************************************/
	public static void setLoadingListen (DlLoadingInter interList) {
		loadingListener = interList;
	}
}
