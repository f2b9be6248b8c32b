/*
 * Launches the game activity with the launcher intent for the app's own package. It checks that
 * the layout, the Cocos2d-x GL surface view and the text field are inflated, then takes the
 * activity to destroyed. The other activity tests reuse launcherIntent.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the launcher does and takes it through its whole lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GameLauncherTest {
    /**
     * Returns the package manager's launch intent for this package, so the activity starts with
     * the intent the launcher would send.
     */
    static Intent launcherIntent() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void launchesTheGame() {
        ActivityController<DCPortableGameClient> game =
                Robolectric.buildActivity(DCPortableGameClient.class, launcherIntent()).setup();
        DCPortableGameClient activity = game.get();
        // Views are looked up by resource name through getIdentifier, not through R fields.
        View layout = activity.findViewById(activity.getResources()
                .getIdentifier("main_layout", "id", activity.getPackageName()));
        View glView = activity.findViewById(activity.getResources()
                .getIdentifier("game_gl_surfaceview", "id", activity.getPackageName()));
        View textField = activity.findViewById(activity.getResources()
                .getIdentifier("textField", "id", activity.getPackageName()));
        assertNotNull(layout);
        assertTrue(glView instanceof Cocos2dxGLSurfaceView);
        assertTrue(textField instanceof Cocos2dxEditText);
        System.out.println("Game started: layout, GL view and text field are up");
        // Runs the rest of the lifecycle, so pause, stop and destroy must complete without
        // throwing.
        game.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
