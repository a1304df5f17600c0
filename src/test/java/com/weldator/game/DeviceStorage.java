package com.weldator.game;

import android.app.DownloadManager;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * External storage as a device where the app keeps legacy storage (it targets SDK 23) has it: a
 * public folder is a folder under external storage, as the hall's /kugame/ folder is, and the
 * download service may write there.
 */
public final class DeviceStorage {

	/**
	 * Puts each public directory under external storage, e.g. type "Download" → <external
	 * storage>/Download.
	 */
	@Implements(android.os.Environment.class)
	public static class Environment extends ShadowEnvironment {

		@Implementation
		protected static File getExternalStoragePublicDirectory(String type) {
			return new File(android.os.Environment.getExternalStorageDirectory(), type);
		}
	}

	@Implements(DownloadManager.Request.class)
	public static class Request extends ShadowDownloadManager.ShadowRequest {

		@RealObject
		private DownloadManager.Request request;

		/**
		 * Builds the destination from the shadowed public directory above, so downloads land under
		 * external storage; returns the real request so calls can be chained.
		 */
		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			setDestinationFromBase(android.os.Environment.getExternalStoragePublicDirectory(dirType), subPath);
			return request;
		}
	}
}
