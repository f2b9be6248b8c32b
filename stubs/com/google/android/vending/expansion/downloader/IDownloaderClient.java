// Replacement for the expansion downloader library: what a download client hears from the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_IDLE = 1;
	int STATE_FETCHING_URL = 2;
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 9;
	int STATE_FAILED_UNLICENSED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
