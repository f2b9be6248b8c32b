// Stand-in for the ad service's banner manager: it takes the calls and shows nothing.
package com.google.ads;

import android.app.Activity;

public class AddActivity {
    public static AddActivity getInstance(Activity activity) {
        return new AddActivity();
    }

    public void isStatusBarVisible(boolean visible) {
    }

    public void setappId(String appId) {
    }

    public void sendRequest(int count) {
    }
}
