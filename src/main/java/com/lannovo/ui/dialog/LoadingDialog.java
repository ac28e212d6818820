/*
 * Shows a loading spinner with an optional message and an optional cancel path. The Builder holds
 * the settings and copies them into a new dialog in create(). The views exist only after onCreate,
 * which runs on the first show. For that reason setMessage stores the text and applies it only
 * once the text view is found, and onCreate applies whatever was stored before. Both the cancel
 * button and a platform cancel call the one listener.
 */
package com.lannovo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrivio.common.R;

/**
 * A dialog with a spinning progress and a message. With a listener it also shows a cancel button;
 * the button and a back press (when cancelable) reach {@link OnLoadingListener#onCancel()}.
 */
public class LoadingDialog extends Dialog {

    /**
     * Called once per cancel action; the dialog does not dismiss itself on the button, so the
     * listener decides what happens.
     */
    public interface OnLoadingListener {
        void onCancel();
    }

    private String mMessage;
    private OnLoadingListener mListener;
    /**
     * Null until onCreate runs, which is the signal showMessage uses to tell whether it can draw
     * yet.
     */
    private TextView mTvMessage;

    private LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_loading);
        mTvMessage = findViewById(R.id.tvMessage);
        View btnCancel = findViewById(R.id.btnCancel);
        // Without a listener the button is hidden, since a tap would do nothing.
        btnCancel.setVisibility(mListener == null ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(v -> {
            if (mListener != null) mListener.onCancel();
        });
        // Covers back presses and outside touches that cancel the dialog, when those are allowed;
        // the button path does not call cancel(), so one action never reaches the listener twice.
        setOnCancelListener(d -> {
            if (mListener != null) mListener.onCancel();
        });
        showMessage();
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
        showMessage();
    }

    /**
     * A null or empty message hides the text view instead of leaving an empty gap. Before onCreate
     * this does nothing, and the stored text is applied later.
     */
    private void showMessage() {
        if (mTvMessage != null) {
            mTvMessage.setText(mMessage);
            mTvMessage.setVisibility(mMessage == null || mMessage.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The show and dismiss wrappers make repeated calls harmless, so callers need not track the
     * state.
     */
    public void showDialog() {
        if (!isShowing()) show();
    }

    public void close() {
        if (isShowing()) dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private String mMessage;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private OnLoadingListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(OnLoadingListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The listener must be set before onCreate reads it to show the button, which is why it is
         * copied here rather than later.
         */
        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(mContext);
            dialog.mMessage = mMessage;
            dialog.mListener = mListener;
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}
