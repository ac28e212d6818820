/*
 * Builds a full-screen dialog that shows an optional title above a vertical list whose adapter the
 * caller supplies. The Builder inflates the layout once and collects options, and create() wraps
 * that view in a new dialog, applying the stored cancel flags and a transparent full-screen
 * window.
 */
package com.lannovo.uisdk.ui.template;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.template.R;
import com.lannovo.uisdk.layoutmanager.WrapContentLinearLayoutManager;

public class Select2Dialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create().
     */
    private Select2Dialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context mContext;
        private final View mView;
        private final TextView mTvTitle;
        private final RecyclerView mRvOption;
        private Select2Dialog mMenuDialog;
        private boolean mIsCancelable = true;
        /**
         * mIsCancelable reaches the dialog only in create(); mIsCanceledOnTouchOutside is also
         * read at click time by the root listener.
         */
        private boolean mIsCanceledOnTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.lannovo_dialog_select2, null);
            mRvOption = mView.findViewById(R.id.rv_option);
            mTvTitle = mView.findViewById(R.id.tv_title);
            // The root layout fills the window, so a tap on it outside the content dismisses the
            // dialog when outside-touch cancel is on; before create() there is no dialog and the
            // tap does nothing.
            mView.findViewById(R.id.rl_root).setOnClickListener(v -> {
                if (mMenuDialog != null && mIsCanceledOnTouchOutside) {
                    mMenuDialog.dismiss();
                }
            });
            mRvOption.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        }

        public Builder setTitle(String title) {
            // A null or empty title leaves the title view as the layout defines it.
            if (mTvTitle != null && !TextUtils.isEmpty(title)) {
                mTvTitle.setText(title);
                mTvTitle.setVisibility(View.VISIBLE);
            }
            return this;
        }


        public Builder setCancelable(boolean isCancelable) {
            mIsCancelable = isCancelable;
            return this;
        }

        /**
         * 点击空白处消失
         */
        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            mIsCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) {
            // A null adapter is ignored, so any adapter set earlier stays in place.
            if (adapter != null && mRvOption != null) {
                mRvOption.setAdapter(adapter);
            }
            return this;
        }

        public Select2Dialog create() {

            // Each call makes a new dialog around the same view, so the view is first detached
            // from any earlier parent, since a view can have only one parent.
            mMenuDialog = new Select2Dialog(mContext, R.style.lannovo_dialog);
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            mMenuDialog.setContentView(mView);
            Window mWindow = mMenuDialog.getWindow();

            if (mWindow != null) {

                // A transparent background and MATCH_PARENT size let the layout's root cover the
                // whole screen as the tap-outside area.
                mWindow.setBackgroundDrawableResource(android.R.color.transparent);

                mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                mWindow.setWindowAnimations(R.style.lannovo_rename_anim);

            }
            mMenuDialog.setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);

            mMenuDialog.setCancelable(mIsCancelable);

            return mMenuDialog;
        }
    }
}
