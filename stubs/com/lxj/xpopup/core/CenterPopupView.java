package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Stand-in for XPopup's centred popup view (com.lxj:xpopup, not served): a view that, on show(),
 * inflates its layout (getImplLayoutId) into itself, calls onCreate() the first time, and shows
 * itself in a dialog in the middle of a dimmed screen; a tap outside or Back dismisses it.
 */
public class CenterPopupView extends FrameLayout {
    private PopupAnimation mAnimation = PopupAnimation.ScaleAlphaFromCenter;
    private boolean mAutoOpenSoftInput;
    private Dialog mDialog;
    private boolean mCreated;

    public CenterPopupView(Context context) {
        super(context);
    }

    /** The layout of the popup's content; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the layout is inflated and before the popup first shows. */
    protected void onCreate() {
    }

    /** Takes the builder's settings (XPopup.Builder.asCustom). */
    public void setup(PopupAnimation animation, boolean autoOpenSoftInput) {
        mAnimation = animation;
        mAutoOpenSoftInput = autoOpenSoftInput;
    }

    public CenterPopupView show() {
        if (!mCreated) {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            mCreated = true;
            onCreate();
        }
        if (mDialog == null) {
            mDialog = new Dialog(getContext());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialog.setCanceledOnTouchOutside(true);
            Window window = mDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(mAnimation.windowAnimations);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
            if (mAutoOpenSoftInput) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                View field = firstTextField(this);
                if (field != null) {
                    field.requestFocus();
                }
            }
        }
        mDialog.show();
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private static View firstTextField(View view) {
        if (view instanceof EditText) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstTextField(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
