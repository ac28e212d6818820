/*
 * Window styles here; XPopup itself animates the popup view.
 */
package com.lxj.xpopup.enums;

/**
 * Stand-in for XPopup's popup animations (com.lxj:xpopup, not served): how the popup's window comes
 * in and goes, as one of the platform's window animations.
 */
public enum PopupAnimation {
    ScaleAlphaFromCenter(android.R.style.Animation_Dialog),
    TranslateFromBottom(android.R.style.Animation_InputMethod),
    NoAnimation(0);

    /** The window animation style; 0 for none. */
    public final int windowAnimations;

    PopupAnimation(int windowAnimations) {
        this.windowAnimations = windowAnimations;
    }
}
