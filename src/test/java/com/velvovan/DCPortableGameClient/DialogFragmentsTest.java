/*
 * Drives the alert and loading dialogs as the native side does, through the static show and
 * dismiss calls. It idles the main looper after each call before checking. A second alert must
 * replace the first, and a dismiss with no loading dialog must not throw. Dismissing the loading
 * dialog must remove its fragment and leave the alert showing.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.velvovan.DCPortableGameClient.utility.AlertDialogFragment;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {
    static ActivityController<DCPortableGameClient> launch() {
        return Robolectric.buildActivity(DCPortableGameClient.class, GameLauncherTest.launcherIntent()).setup();
    }

    /**
     * Flushes pending main-looper work, such as posted runnables and fragment transactions, so
     * dialog states are checked after they apply.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nativeSideShowsReplacesAndDismissesDialogs() {
        DCPortableGameClient game = launch().get();
        AlertDialogFragment.showAlertDialog("T1", "first");
        idle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        AlertDialogFragment.showAlertDialog("T2", "second");
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("second", shadowOf(second).getMessage());

        // Dismissing before any loading dialog exists checks that the call is harmless on an empty
        // host.
        LoadingDialogFragment.dismissLoadingDialog();
        idle();
        LoadingDialogFragment.showLoadingDialog("wait");
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        LoadingDialogFragment.dismissLoadingDialog();
        idle();
        assertFalse(loading.isShowing());
        // LOADING is the tag this test expects the host to give the loading fragment.
        assertNull(game.getSupportFragmentManager().findFragmentByTag("LOADING"));
        assertTrue(second.isShowing());
    }
}
