// Replacement for the expansion downloader library: download progress as the service reports it.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}

	/**
	 * This stub's service and client pass progress as this Bundle, while the library's class is
	 * Parcelable instead.
	 */
	DownloadProgressInfo(Bundle b) {
		this(b.getLong("total"), b.getLong("progress"), b.getLong("remaining"), b.getFloat("speed"));
	}

	Bundle toBundle() {
		Bundle b = new Bundle();
		b.putLong("total", mOverallTotal);
		b.putLong("progress", mOverallProgress);
		b.putLong("remaining", mTimeRemaining);
		b.putFloat("speed", mCurrentSpeed);
		return b;
	}
}
