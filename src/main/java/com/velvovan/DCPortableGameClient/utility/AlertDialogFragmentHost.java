package com.velvovan.DCPortableGameClient.utility;

/**
 * An activity that shows alert dialogs for the native side.
 */
public interface AlertDialogFragmentHost {
    void showAlertDialog(AlertDialogFragment dialogFragment);
}
