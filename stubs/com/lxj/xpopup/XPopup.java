package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Stand-in for XPopup (com.lxj:xpopup, not served): its builder sets how a popup view shows and
 * hands the settings to the view, which shows itself in a dialog.
 */
public class XPopup {
    private XPopup() {
    }

    public static class Builder {
        private final Context mContext;
        private PopupAnimation mAnimation = PopupAnimation.ScaleAlphaFromCenter;
        private boolean mAutoOpenSoftInput;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder popupAnimation(PopupAnimation animation) {
            mAnimation = animation;
            return this;
        }

        /** Opens the keyboard on the popup's first text field when it shows. */
        public Builder autoOpenSoftInput(boolean autoOpen) {
            mAutoOpenSoftInput = autoOpen;
            return this;
        }

        public CenterPopupView asCustom(CenterPopupView popupView) {
            popupView.setup(mAnimation, mAutoOpenSoftInput);
            return popupView;
        }
    }
}
