package com.velvovan.DCPortableGameClient.utility;

import android.app.Activity;

/**
 * Keeps the activity that hosts the game for the parts that need one.
 */
public class SysUtils {
    private static Activity sHostActivity;

    public static void setHostActivity(Activity activity) {
        sHostActivity = activity;
    }

    public static Activity getHostActivity() {
        return sHostActivity;
    }
}
