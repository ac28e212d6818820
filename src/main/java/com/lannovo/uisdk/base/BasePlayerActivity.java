/*
 * Shares the preview player and the loading dialog among template screens. Subclasses set
 * mVirtualImage and mVirtualImageView. build() has the subclass reload the work into the image and
 * then builds it into the view. onDestroy cleans up the view and then releases the image. The
 * loading dialog is created once and reused for every showLoading.
 */
package com.lannovo.uisdk.base;

import com.lannovo.ui.dialog.LoadingDialog;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.exception.InvalidStateException;

/**
 * A template screen with a picture player: the subclass loads the work into the player (reload)
 * and build shows it; a loading dialog covers long work.
 */
public abstract class BasePlayerActivity extends BaseActivity {
    protected VirtualImage mVirtualImage;
    protected VirtualImageView mVirtualImageView;
    private LoadingDialog mLoadingDialog;

    /**
     * Loads the work into the player.
     */
    public abstract void reload(VirtualImage virtualImage);

    /**
     * Reloads the work and builds the preview.
     */
    public void build() {
        // Reload must come first so the build draws the current work; a null mVirtualImage fails
        // here, before the build.
        reload(mVirtualImage);
        try {
            mVirtualImage.build(mVirtualImageView);
        } catch (InvalidStateException e) {
            // A failed build is only printed, so the preview keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    protected void showLoading(String msg) {
        if (mLoadingDialog == null) {
            // Not cancelable, so showLoading does not wire a cancel listener.
            mLoadingDialog = new LoadingDialog.Builder(this).setCancelable(false).create();
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        // Set after show(), so the dialog's views already exist and the text appears at once.
        mLoadingDialog.setMessage(msg);
    }

    protected void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are null-checked, since a subclass may close before setting them.
        if (mVirtualImageView != null) {
            mVirtualImageView.cleanUp();
        }
        if (mVirtualImage != null) {
            mVirtualImage.release();
        }
    }
}
