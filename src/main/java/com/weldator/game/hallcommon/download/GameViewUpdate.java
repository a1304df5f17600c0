/*
 * Manages resource zip updates for the game view. It compares a downloaded zip's MD5 with the
 * expected one, starts the download through DownLoadUtils when they differ, and extracts the zip
 * into the app's assets folder. Lua callbacks receive the resulting search path on the GL thread,
 * and a shared-preference flag keyed by the resource name records that extraction finished.
 */
package com.weldator.game.hallcommon.download;

import android.content.res.AssetManager;
import android.os.Environment;

import com.weldator.game.Game;
import com.weldator.game.hallcommon.HallConfig;
import com.weldator.game.hallcommon.Utils.HallLog;
import com.weldator.game.hallcommon.Utils.SharedPreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameViewUpdate {

	static String TAG = "cocos2d-x debug: " + "GameViewUpdate[资源更新]";
	private static AssetManager assetManager;
	private static String writablePath;
	private static String ResName = "update.zip";
	
	private static String versionFilePath = "/majiang/";
	
	private static String versionXmlName = "version.xml";
	/**
	 * Extraction target, which is also the search path handed back to Lua.
	 */
	static String folderPath = HallConfig.dataDirPrefix + Game.context.getPackageName() + HallConfig.dataDirSuffix + "assets/";
	/**
	 * Zips are kept on external storage as <name>.zip, and both haveUpdate and unpackToPath
	 * rebuild that path.
	 */
	public static String downLoadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kugame/"
			+ Game.context.getPackageName() + "/download/";
	
	private static final String PROV = "projectno";
	private static final String RESV = "resno";
	
	private static String signMD5;
	
	
	 
	/**
	 * Returns 1 when the local zip exists and its MD5 matches updateSingnMD5 ignoring case,
	 * otherwise 0. With no local file the placeholder "0" is compared, so only an expected value
	 * of "0" would match.
	 */
	public static int haveUpdate(String resName, String updateSingnMD5) {
		String resPath = downLoadPath + resName + ".zip";
		String oldSingnMD5 = "0";
		if (hasUpdateRes(resPath)) {
			oldSingnMD5 = md5sum(resPath);
			HallLog.warn(TAG, ""+oldSingnMD5 + "---" + updateSingnMD5);
		}
		if (oldSingnMD5.equalsIgnoreCase(updateSingnMD5)) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Does nothing when the local zip already matches. Otherwise it deletes the stale zip and
	 * starts a "zip" download reporting to the two Lua handles.
	 */
	public static void downLoadRes(String url, String filename, String updateSingnMD5, int processCallback, int downloadCallback) {
		HallLog.warn(TAG, "processCallback="+processCallback);
		String resPath = downLoadPath + filename + ".zip";
		String oldSingnMD5 = "0";
		if (hasUpdateRes(resPath)) {
			oldSingnMD5 = md5sum(resPath);
		}
		if (!oldSingnMD5.equalsIgnoreCase(updateSingnMD5)) {
			HallLog.warn(TAG, ""+oldSingnMD5 + "---" + updateSingnMD5+"/"+processCallback);
			deleteRes(resPath);
			// 从网络上下载zip包
			DownLoadUtils.downloadApkForLobbyRecomm(url,filename,processCallback,downloadCallback,"zip");
		}

	}

	/**
	 * 判断本地是否存在更新包
	 * 
	 * @param resPath
	 *            更新包路径
	 */
	public static boolean hasUpdateRes(String resPath) {
		// Only tests for existence and says nothing about completeness or checksum.
		boolean flag = false;
		File updateFile = new File(resPath);
		if (updateFile.exists()) {
			HallLog.debug(TAG, "检查本地更新包存在 路径:" + resPath);
			flag = true;
		} else {
			HallLog.debug(TAG, "检查本地更新包不存在 路径:" + resPath);
			flag = false;
		}
		return flag;
	}

	public static void callbackSearchPath(final int listener){
		HallLog.info(TAG, "callbackSearchPath start");
		((Game)Game.context).runOnGLThread(new SearchPathCallbackRunnable(listener));
	}
	/**
	 * 解压缩功能. 将下载目录中的 zip 包解压到 folderPath
	 */
	public static void unpackToPath(String filename, final int listener) {

		// The zip name must match the one downLoadRes used: downLoadPath + filename + ".zip".
		String zipFileStr = downLoadPath + filename + ".zip";
		HallLog.debug(TAG, zipFileStr);
		HallLog.debug(TAG, folderPath);
		HallLog.debug(TAG, ""+listener);
		
		try {
			File zip = new File(zipFileStr);
			unZip(zip, folderPath,filename,listener);

		} catch (Exception e) {
			e.printStackTrace();
			HallLog.warn(TAG, e.getMessage());
			// 解压失败时回调空路径
			((Game)Game.context).runOnGLThread(new UnpackCallbackRunnable(listener, ""));
		}
	}
	
	
	/**
	 * 将 ZipFile 解压缩到指定路径
	 * @param zip 代表ZipFile的变量
	 * @param outPutFileStr 解压到哪里
	 * @param listener 解压后的回调函数
	 * @throws Exception
	 */
	public static void unZip(File zip, String outPutFileStr,String filename,final int listener) throws Exception {

		ZipFile zipFile = new ZipFile(zip);// 解压缩的时候用到的对象
		File outPutBase = new File(outPutFileStr);

		// 循环对 zip包里的每一项 进行操作
		for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
			// 获取 ZipFile中的 entry 对象
			ZipEntry entry = entries.nextElement();
			// Any entry whose resolved path would leave the target folder aborts the whole
			// extraction with IOException. Files already written stay on disk and the done flag is
			// not set.
			if (!isInsideFolder(outPutBase, new File(outPutBase, entry.getName()))) {
				zipFile.close();
				throw new IOException("zip entry outside target folder: " + entry.getName());
			}

			// 如果 entry 对象是代表一个文件夹的 对象 那么
			if (entry.isDirectory()) { // 直接创建该文件夹
				String entryName = entry.getName();
				entryName = outPutFileStr + entryName;
				// Entry names are read back as ISO-8859-1 bytes and decoded as UTF-8, so UTF-8
				// directory names stored without the zip UTF-8 flag come out right.
				String path = new String(entryName.getBytes("8859_1"), "UTF-8");
				File rootPathBase = new File(path);// 添加 rootPathBase 文件夹
				if (!isInsideFolder(outPutBase, rootPathBase)) {
					zipFile.close();
					throw new IOException("zip entry outside target folder: " + entry.getName());
				}
				// mkdir makes a single level only, so this relies on parent directory entries
				// coming earlier in the archive.
				rootPathBase.mkdir();

				continue; // 跳过本次循环，进入下次循环
			}

			// 如果 不是一个文件夹 就肯定是一个 文件了
			File outPutFile = GetNewFuncDownloadManager.getRealFileName(
					outPutFileStr, entry.getName());
			if (!isInsideFolder(outPutBase, outPutFile)) {
				zipFile.close();
				throw new IOException("zip entry outside target folder: " + entry.getName());
			}
			OutputStream outPutStream = new BufferedOutputStream(new FileOutputStream(outPutFile));
			// 首先需要获得当前ZipFile 对当前项操作的 Stream
			InputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
			// 临时的 byte[]
			int len;
			// Copies in 1 KB chunks until read returns -1.
			byte[] buf = new byte[1024];
			// 真实的从 当前Zip中的流读取,并写入到 新文件的 输出中去。
			while ((len = inputStream.read(buf, 0, 1024)) != -1) {
				outPutStream.write(buf, 0, len);
			}

			outPutStream.flush();
			inputStream.close();
			outPutStream.close();
		}
		zipFile.close();
		 // The full extracted tree is listed only for debug logging.
		 List<String> listF=getAllFile(outPutFileStr,true);
		 for(int index=0;index<listF.size();++index){
			 HallLog.debug(TAG, listF.get(index));
		 }

		// 写入解压完成状态
		SharedPreferenceUtils.writeSharedPreference(filename, "yes");
		((Game)Game.context).runOnGLThread(new UnpackCallbackRunnable(listener,outPutFileStr));
	}

	/**
	 * Compares canonical paths, which resolves ".." and symlinks, and appends a separator before
	 * the prefix test. With base /a/b, /a/b/x passes, but /a/bc/x and /a/b/../c fail.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * 获取目录下所有文件
	 * @param path  路径
	 * @param isAddDirectory  是否将子目录的路径也添加到 list集合中
	 */
	public static List<String> getAllFile(String path, boolean isAddDirectory) {
		// Returns an empty list for a plain file or a missing path. Otherwise it walks
		// depth-first, adding each directory (when asked) before its contents.
		List<String> list = new ArrayList<String>();
		File baseFile = new File(path);
		File[] files;
		if (baseFile.isFile() || !baseFile.exists())
			return list;
		files = baseFile.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				if (isAddDirectory)
					list.add(file.getAbsolutePath());
				list.addAll(getAllFile(file.getAbsolutePath(), isAddDirectory));
			} else {
				list.add(file.getAbsolutePath());
			}
		}
		return list;
	}
	
	private static final char[] hexadecimal = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	/**
	 * Two uppercase hex digits per byte. For byte 0xA3, (b >>> 4) & 0x0f is 10 and b & 0x0f is 3,
	 * giving "A3". The mask matters because the byte is sign-extended when promoted to int.
	 */
	public static String toHexString(byte[] bytes, int offset, int length) {
		char[] buf = new char[length * 2];
		int bufIndex = 0;
		for (int p = offset; p < offset + length; p++) {
			byte b = bytes[p];
			buf[bufIndex++] = hexadecimal[(b >>> 4) & 0x0f];
			buf[bufIndex++] = hexadecimal[b & 0x0f];
		}
		return new String(buf);
	}
	
	/**
	 * Returns 32 uppercase hex characters, or null when the file cannot be read. The second
	 * digest() call only supplies the length, which is always 16 for MD5.
	 */
	public static String md5sum(String filename) {
		 InputStream fis;
		 byte[] buffer = new byte[1024];
		 int numRead = 0;
		 MessageDigest md5;
		 try{
		     fis = new FileInputStream(filename);
		     md5 = MessageDigest.getInstance("MD5");
		     while((numRead=fis.read(buffer)) > 0) {
		         md5.update(buffer,0,numRead);
		     }
		     fis.close();
		     return toHexString(md5.digest(),0,md5.digest().length);
		 } catch (Exception e) {
			 HallLog.warn(TAG, e.getMessage()+"");
		     return null;
		 }
	}
	
	/**
	 * 删除本地更新包
	 */
	public static void deleteRes(String resPath) {
		// A missing file is simply not deleted, yet the log line is still written.
		File updateFile = new File(resPath);
		updateFile.delete();
		HallLog.debug(TAG, "已删除本地所有资源更新包！");
	}

	/**
	 * Standalone check that parses an XML file and collects each direct child of the root as name
	 * to text.
	 */
	public static void main(String[] args) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			InputStream inStream = new FileInputStream("E:\\lua\\testxml.xml");
			DocumentBuilderFactory builderFactory =DocumentBuilderFactory.newInstance();
			// 禁止 DOCTYPE，防止外部实体注入
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// 将给定 InputStream 内容解析为一个 XML 文档，并且返回一个新的 DOM Document 对象
			Document xmlDoc = builder.parse(inStream);
			// 获取 xml 根元素
			Element root = xmlDoc.getDocumentElement();
			// 获取 root下 的所有子节点
			NodeList childNodes = root.getChildNodes();
			for (int i = 0; i < childNodes.getLength(); i++) {
				// Skips the whitespace text nodes between elements. Other node types, such as
				// comments, are still put into the map.
				if(childNodes.item(i).getNodeType()!=Node.TEXT_NODE){
					map.put(childNodes.item(i).getNodeName(), childNodes.item(i).getTextContent());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
