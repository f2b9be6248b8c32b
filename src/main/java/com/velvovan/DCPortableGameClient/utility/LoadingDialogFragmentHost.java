package com.velvovan.DCPortableGameClient.utility;

/**
 * An activity that shows and hides the loading dialog for the native side.
 */
public interface LoadingDialogFragmentHost {
    void showLoadingDialog(LoadingDialogFragment dialogFragment);

    void dismissLoadingDialog();
}
