/*
 * Subclasses override onSingleClick, and onClick decides whether a click gets through.
 */
package com.lannovo.uisdk.listener;

import android.view.View;

/**
 * A click listener that lets one click through per 500 ms, so a double tap acts once.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long mLastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // The gap is measured from the last accepted click. mLastClickTime starts at 0, so the
        // first click passes; after one at 1000 ms, a click at 1300 is dropped and one at 1500
        // passes.
        if (now - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = now;
            onSingleClick(v);
        }
    }

    protected abstract void onSingleClick(View v);
}
