// Stand-in for the cocos2d-x engine's activity: the game's native engine is not rebuilt here.
package org.cocos2dx.lib;

import android.support.v4.app.FragmentActivity;

public class Cocos2dxActivity extends FragmentActivity {
    private static String sPackageName;

    protected void setPackageName(String packageName) {
        sPackageName = packageName;
    }
}
