/*
 * Inflates a layout with a spinner, an error text and a cancel button, and switches between the
 * spinner and the error. It starts in the loading state. loadError shows the message and makes the
 * whole view visible. A tap on that message asks the listener whether to reload, and the spinner
 * returns only if it answers true. The cancel button just forwards to the listener.
 */
package com.lannovo.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrivio.common.R;

/**
 * A page's loading state: a spinner while loading, the error text with a tap to reload when
 * loading failed, and a cancel button unless hidden.
 */
public class CustomLoadingView extends FrameLayout {

    public interface OnCustomLoadingListener {
        /** Tapped on the error: true when loading starts again. */
        boolean reloadLoading();

        void onCancel();
    }

    private final View mLoading;
    private final TextView mTvError;
    private final View mBtnCancel;
    private OnCustomLoadingListener mListener;

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_view_custom_loading, this, true);
        mLoading = findViewById(R.id.pbLoading);
        mTvError = findViewById(R.id.tvError);
        mBtnCancel = findViewById(R.id.btnCancel);
        mTvError.setOnClickListener(v -> {
            // With no listener, or a false answer, the error stays on screen.
            if (mListener != null && mListener.reloadLoading()) {
                showLoading();
            }
        });
        mBtnCancel.setOnClickListener(v -> {
            if (mListener != null) mListener.onCancel();
        });
        showLoading();
    }

    public void setListener(OnCustomLoadingListener listener) {
        mListener = listener;
    }

    public void setHideCancel(boolean hide) {
        mBtnCancel.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * An overload of View's setBackground that takes a colour int and sets it as a flat background
     * colour.
     */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    /** Shows [msg] in place of the spinner until the user taps it to reload. */
    public void loadError(String msg) {
        // The view itself is made visible here because a caller may have hidden it; nothing in
        // this class hides it again.
        setVisibility(VISIBLE);
        mLoading.setVisibility(GONE);
        mTvError.setText(msg);
        mTvError.setVisibility(VISIBLE);
    }

    private void showLoading() {
        mLoading.setVisibility(VISIBLE);
        mTvError.setVisibility(GONE);
    }
}
