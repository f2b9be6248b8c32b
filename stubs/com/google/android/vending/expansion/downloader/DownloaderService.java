// Stand-in for Google Play's download and licence servers: takes a client's requests, reports state and progress, downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderService extends Service {
	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::onRequest));
	private Messenger mClient;
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags;

	/** {bytes of the expansion files the app declares, bytes of those already in the obb folder at their size} */
	static long[] expansionBytes(Context c) {
		// The sizes and versions come from the app's manifest meta-data here, not from the licence
		// server's answer as in the library; a missing size reads as 0, so that file is skipped.
		long[] bytes = new long[2];
		try {
			Bundle md = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			for (String kind : md == null ? new String[0] : new String[]{"main", "patch"}) {
				int size = md.getInt("apk.expansion." + kind + ".size");
				String name = Helpers.getExpansionAPKFileName(c, kind.equals("main"),
						md.getInt("apk.expansion." + kind + ".version"));
				if (size > 0) {
					bytes[0] += size;
					if (Helpers.doesFileExist(c, name, size, false))
						bytes[1] += size;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startDownload();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	/** Nothing is missing, or there is no network to use, or the licence check that Google Play would answer is refused. */
	private void startDownload() {
		long[] bytes = expansionBytes(this);
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (bytes[1] == bytes[0]) {
			setState(IDownloaderClient.STATE_COMPLETED);
		} else if (network == null || !network.isConnected()) {
			setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
		} else if (network.getType() == ConnectivityManager.TYPE_MOBILE
				&& (mFlags & IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
			setState(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		} else {
			// Fetching and then unlicensed are reported back to back, and nothing is downloaded,
			// whereas the library's service asks the licence server and then downloads the files.
			setState(IDownloaderClient.STATE_FETCHING_URL);
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
	}

	private boolean onRequest(Message msg) {
		switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				startDownload();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				mFlags = msg.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				long[] bytes = expansionBytes(this);
				report(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, null);
				report(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, 0,
						new DownloadProgressInfo(bytes[0], bytes[1], 0, 0f).toBundle());
				break;
		}
		return true;
	}

	private void setState(int state) {
		mState = state;
		report(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, null);
	}

	private void report(int what, int arg, Bundle data) {
		if (mClient == null)
			return;
		Message msg = Message.obtain(null, what, arg, 0);
		msg.setData(data);
		try {
			mClient.send(msg);
		} catch (RemoteException e) {
			mClient = null;
		}
	}
}
