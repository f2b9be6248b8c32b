/*
 * Shows an indeterminate spinner with a message for the native side, and hides it again. A host
 * registered through setHost gets both requests. showLoadingDialog and dismissLoadingDialog may be
 * called on any thread and post their work to the host's UI thread. Both cast the host to
 * Activity, so setHost must run first with an activity that implements the interface.
 */
package com.velvovan.DCPortableGameClient.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinner with a message while the game waits.
 */
public class LoadingDialogFragment extends DialogFragment {
    private static LoadingDialogFragmentHost sHost;

    public static void setHost(LoadingDialogFragmentHost host) {
        sHost = host;
    }

    /**
     * Called by the native side from any thread; the host shows the dialog on its UI thread.
     */
    public static void showLoadingDialog(String message) {
        final LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        // The host is read once into a final local, so the posted runnable uses the host that was
        // current at call time.
        final LoadingDialogFragmentHost host = sHost;
        ((Activity) host).runOnUiThread(new Runnable() {
            public void run() {
                host.showLoadingDialog(fragment);
            }
        });
    }

    public static void dismissLoadingDialog() {
        final LoadingDialogFragmentHost host = sHost;
        ((Activity) host).runOnUiThread(new Runnable() {
            public void run() {
                host.dismissLoadingDialog();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments().getString("message"));
        return dialog;
    }
}
