/*
 * Copies the bundled asset mj.apk into the plugin download directory under a fixed .dex name, then
 * registers and downloads it through doGoToDlApk. On the first run, while a preference flag is
 * still empty, any existing copy is deleted before the flag is saved, so later runs reuse the
 * file. The copy is written in 1 MB chunks. An IO error deletes the partial file and shows a retry
 * message.
 */
package com.weldator.game.hallcommon.dl;

import android.text.TextUtils;

import com.weldator.game.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class MjDexCopyRunnable implements Runnable {
	@Override
	public final void run() {

			String mj = PluginConfig.dlDir+"com.weldator.game.majiang.dex";
		try {

			DlLogger.d("cocos_dl_DlCommonUtls", "dotestDlMj start 1");

			//测试
				File f = new File(mj);
			if (TextUtils.isEmpty(PluginLoader.getStringPref(Game.context, ""))) {
				if (f.exists()) {
					f.delete();
				}
				
			}
			
			//确保只有一次
			PluginLoader.saveStringPref(Game.context, "", "true", true);
				
				if (!f.exists()) {

					f.createNewFile();

					InputStream is = Game.activity.getAssets().open("mj.apk");
					if (is == null) {
						Game.showWaitMessage("发生异常，请重试！！！");
						return;
					}
					FileOutputStream fos = new FileOutputStream(f);
					byte[] buffer = new byte[1024 * 1024]; // 每次存1M
					int lenght = 0;
					while ((lenght = is.read(buffer)) > 0) { // 循环从输入流读取
						fos.write(buffer, 0, lenght); // 将读取的输入流写入到输出流
					}
					is.close();
					fos.close();
				}
			
			DlLogger.d("cocos_dl_DlCommonUtls", "dotestDlMj start 2");
		} catch (IOException e) {
			DlLogger.d("cocos_dl_DlCommonUtls", "dotestDlMj IOException");
			new File(mj).delete();
			Game.showWaitMessage("发生异常，请重试！！！");
			e.printStackTrace();
			
		} finally {
			DlLogger.d("cocos_dl_DlCommonUtls", "");
			
			// The finally block runs on every path, including the early return for a null stream
			// and after an IO error. excStr is null when the file is gone and keeps its initial
			// value if hashing throws.
			String excStr = "";
			try {
				excStr = DlCommonUtls
						.getFileMD5(mj);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			String download = "https://downloads.example/plugin/proj.android";

			//调取廉租
			DlCommonUtls.doGoToDlApk(excStr, download, 1.0f, "",-1,-1,-1);
		}
	}

}
