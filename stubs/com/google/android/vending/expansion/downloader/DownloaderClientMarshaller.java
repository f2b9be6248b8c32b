// Replacement for the expansion downloader library: starts the download service and connects a client to it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;

	/** Starts the service when an expansion file that the app declares is not in the obb folder at its size. */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) {
		long[] bytes = DownloaderService.expansionBytes(context);
		if (bytes[1] == bytes[0])
			return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	/** The client's end: binds to the service and hands the service's reports to the client. */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
		return new IStub() {
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
					client.onDownloadStateChanged(msg.arg1);
				else if (msg.what == MSG_ONDOWNLOADPROGRESS)
					client.onDownloadProgress(new DownloadProgressInfo(msg.getData()));
				return true;
			}));
			private final ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					client.onServiceConnected(new Messenger(service));
				}

				public void onServiceDisconnected(ComponentName name) {
				}
			};
			private boolean mBound;

			public Messenger getMessenger() {
				return mMessenger;
			}

			public void connect(Context c) {
				mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				if (mBound)
					c.unbindService(mConnection);
				mBound = false;
			}
		};
	}
}
