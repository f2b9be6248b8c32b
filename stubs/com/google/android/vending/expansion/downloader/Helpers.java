// Replacement for the expansion downloader library: expansion file names, their folder and the state texts.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
	/** main.<version>.<package>.obb or patch.<version>.<package>.obb */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The obb folder of the app on external storage. */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	/** True when the file is in the obb folder at exactly fileSize bytes; a file of another size is deleted when asked. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists()) {
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
			case IDownloaderClient.STATE_IDLE:
				return R.string.state_idle;
			case IDownloaderClient.STATE_FETCHING_URL:
				return R.string.state_fetching_url;
			case IDownloaderClient.STATE_COMPLETED:
				return R.string.state_completed;
			case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
				return R.string.state_paused_network_unavailable;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				return R.string.state_paused_by_request;
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
				return R.string.state_paused_need_cellular_permission;
			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				return R.string.state_failed_unlicensed;
			default:
				return R.string.state_unknown;
		}
	}
}
