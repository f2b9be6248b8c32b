// Stand-in for the ad service's SDK: a full-screen ad that loads without a network.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The load always succeeds on the main thread without any request, unlike the real SDK,
        // which fetches an ad over the network and can report a failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ready = true;
                listener.onReceiveAd(InterstitialAd.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        listener.onPresentScreen(this);
    }
}
