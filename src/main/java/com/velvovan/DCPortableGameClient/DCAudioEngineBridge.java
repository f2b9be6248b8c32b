package com.velvovan.DCPortableGameClient;

import android.content.Context;

/**
 * Holds the context that the native audio engine works with.
 */
public class DCAudioEngineBridge {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
