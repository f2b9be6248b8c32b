package com.velvovan.DCPortableGameClient.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An alert with a title, a message and an OK button.
 */
public class AlertDialogFragment extends DialogFragment {
    private static AlertDialogFragmentHost sHost;

    public static void setHost(AlertDialogFragmentHost host) {
        sHost = host;
    }

    /**
     * Called by the native side from any thread; the host shows the alert on its UI thread.
     */
    public static void showAlertDialog(String title, String message) {
        final AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        final AlertDialogFragmentHost host = sHost;
        ((Activity) host).runOnUiThread(new Runnable() {
            public void run() {
                host.showAlertDialog(fragment);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
