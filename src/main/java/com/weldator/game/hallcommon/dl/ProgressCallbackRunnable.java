/*
 * Reports to Lua, through the global function doShowDlProgressCallBack, the queued packages whose
 * download is marked unfinished and is not currently running, joined by '#'. A queued name
 * qualifies when it is present in mpDlDownMap with false and queryCurrentIsDownloadingApk does not
 * return 1. The queue is cleared whether or not anything is reported, and the Lua call is skipped
 * when no package qualifies. For a queue [a, b] where a is false and idle and b is true, only "a"
 * is sent.
 */
package com.weldator.game.hallcommon.dl;

import android.text.TextUtils;

import com.weldator.game.hallcommon.download.DownLoadUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

final class ProgressCallbackRunnable implements Runnable {
		@Override
	public final void run() {
			
			//调取当前的下载动画进度
			int size = DlCommonUtls.mpDlDownMap.size();
			DlLogger.v("cocos_dl_DlCommonUtls", "doShowDlProgressCallBack mpDlDownMap size="+size);
			String cleanpkgs = null;
			if (DlCommonUtls.listCleanPkgnmes.size() > 0) {
				DlLogger.v("cocos_dl_DlCommonUtls", "doShowDlProgressCallBack cleanpkgs="+DlCommonUtls.listCleanPkgnmes.toString());
				for (int i=0; i<DlCommonUtls.listCleanPkgnmes.size();i++) {
					String pkgname = DlCommonUtls.listCleanPkgnmes.get(i);
					DlLogger.d("cocos_dl_DlCommonUtls", "doShowDlProgressCallBack pkg="+pkgname+">>>"+DlCommonUtls.mpDlDownMap.get(pkgname));
					if (size > 0 && DlCommonUtls.mpDlDownMap.containsKey(pkgname)
							&& !DlCommonUtls.mpDlDownMap.get(pkgname) && DownLoadUtils.queryCurrentIsDownloadingApk(pkgname) != 1) {
						if (!TextUtils.isEmpty(cleanpkgs)) {
							cleanpkgs = cleanpkgs + "#" +pkgname;
						} else {
							cleanpkgs = pkgname;
						}
					}
				}
			}
			
			DlCommonUtls.listCleanPkgnmes.clear();
			if (!TextUtils.isEmpty(cleanpkgs)) {
				DlLogger.v("cocos_dl_DlCommonUtls", "doShowDlProgressCallBack pkgs");
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("doShowDlProgressCallBack", cleanpkgs);
			} else {
				DlLogger.v("cocos_dl_DlCommonUtls", "doShowDlProgressCallBack pkgs == null no show");
			}
		}
		
	}
