/*
 * Checks services that the game activity gives the native side, and the Google services sign-in
 * state, by launching under Robolectric with GameLauncherTest's launcher intent. The first test
 * covers main-thread dispatch, forced landscape, back-key handling and recreation from saved
 * state. The second reaches the private singleton and flag by reflection. It checks that
 * connecting starts only when a stored login flag is set, and that a cancelled result clears both.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ActivityServicesTest {
    private static ActivityController<DCPortableGameClient> launch() {
        return Robolectric.buildActivity(DCPortableGameClient.class, GameLauncherTest.launcherIntent()).setup();
    }

    private static View glView(Activity a) {
        return a.findViewById(a.getResources().getIdentifier("game_gl_surfaceview", "id", a.getPackageName()));
    }

    @Test
    public void servesTheNativeSide() throws Exception {
        ActivityController<DCPortableGameClient> game = launch();
        DCPortableGameClient activity = game.get();
        final Thread[] ranOn = new Thread[1];
        // runOnMainThread is called from another thread; the runnable runs only when the main
        // looper is idled below, so ranOn records the thread that executed it.
        Thread caller = new Thread(() -> activity.runOnMainThread(() -> ranOn[0] = Thread.currentThread()));
        caller.start();
        caller.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);

        // Robolectric's surface holder keeps no screen-on state to read back: this only shows the GL view is there.
        activity.setKeepScreenOn(true);

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.onConfigurationChanged(new Configuration());
        // After a portrait request and a configuration change, the activity is back to requesting
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The GL view takes the back key for the game, so the activity does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        Bundle state = new Bundle();
        // The saved bundle is handed to a fresh activity, so recreation with non-null state must
        // still build the GL view.
        game.saveInstanceState(state).pause().stop().destroy();
        DCPortableGameClient restored = Robolectric.buildActivity(DCPortableGameClient.class,
                GameLauncherTest.launcherIntent()).setup(state).get();
        assertNotNull(glView(restored));
    }

    @Test
    public void googleServicesConnectOnlyAfterPersistedLoginAndFailedResolutionClearsIt() throws Exception {
        Field instance = GoogleServicesWrapper.class.getDeclaredField("s_instance");
        instance.setAccessible(true);
        Field connecting = GoogleServicesWrapper.class.getDeclaredField("mIsConnecting");
        connecting.setAccessible(true);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("G+State", Context.MODE_PRIVATE);

        // Clearing the singleton makes the next launch build a new wrapper that reads the
        // preference again.
        instance.set(null, null);
        launch();
        assertFalse((Boolean) connecting.get(GoogleServicesWrapper.instance()));

        prefs.edit().putBoolean("GMS_LOGIN_STATE", true).commit();
        instance.set(null, null);
        DCPortableGameClient activity = launch().get();
        assertTrue((Boolean) connecting.get(GoogleServicesWrapper.instance()));

        // With request code 0x9000 and RESULT_CANCELED, the wrapper must stop connecting and store
        // false. The true default in getBoolean makes an absent key fail the check.
        activity.onActivityResult(0x9000, Activity.RESULT_CANCELED, null);
        assertFalse((Boolean) connecting.get(GoogleServicesWrapper.instance()));
        assertFalse(prefs.getBoolean("GMS_LOGIN_STATE", true));
    }
}
