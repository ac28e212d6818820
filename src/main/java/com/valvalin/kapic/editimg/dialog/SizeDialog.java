/*
 * Dialog that offers three export resolutions and a cancel button and reports the choice to the
 * listener. It is built only through Builder.
 */
package com.valvalin.kapic.editimg.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.valvalin.kapic.R;

/**
 * Asks for the export resolution: the shortest side of the video, or cancel.
 */
public class SizeDialog extends Dialog {

    public interface OnClickSizeListener {
        void onMinSide(int side);

        void onCancel();
    }

    /**
     * Private, so instances come only from Builder.create.
     */
    private SizeDialog(@NonNull Context context, OnClickSizeListener listener) {
        super(context);
        setContentView(R.layout.dialog_size);
        int[] ids = {R.id.size480, R.id.size720, R.id.size1080};
        // Parallel to ids, so tapping size720 reports 720 to onMinSide.
        int[] sides = {480, 720, 1080};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a local for each loop pass, so every lambda captures its own side.
            int side = sides[i];
            findViewById(ids[i]).setOnClickListener(v -> {
                // Neither tap dismisses the dialog here; dismissing is left to the listener, and
                // with a null listener taps do nothing.
                if (listener != null) listener.onMinSide(side);
            });
        }
        View cancel = findViewById(R.id.sizeCancel);
        cancel.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
    }

    public static class Builder {
        private final Context mContext;
        private OnClickSizeListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(OnClickSizeListener listener) {
            mListener = listener;
            return this;
        }

        public SizeDialog create() {
            return new SizeDialog(mContext, mListener);
        }
    }
}
