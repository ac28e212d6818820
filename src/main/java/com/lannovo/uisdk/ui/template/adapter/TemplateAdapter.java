/*
 * Shows template entries in a RecyclerView, each with a cover, name, description, preview aspect
 * ratio and an optional creation time. Each inflated row gets one click listener, which is stored
 * as the row view's tag. Binding writes the current position into that listener, so a click marks
 * that row checked and passes the position and item to the OnItemClickListener. An edit flag shows
 * or hides a delete icon on every row, and taps on that icon report onDelete. addStyles swaps in a
 * new list reference, and getList returns that same reference.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.widget.ExtListItemStyle;
import com.lannovo.utils.glide.GlideUtils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AE模版列表
 */
public class TemplateAdapter extends BaseRVAdapter<TemplateAdapter.TemplateHolder> {
    /**
     * Corner radius passed to GlideUtils.setCover. It is computed once in the constructor from the
     * value 3 by CoreUtils.dip2px.
     */
    private final int ROUNDED_CORNER; // 圆角
    /**
     * Backing list. addStyles replaces this reference without copying, so later changes to the
     * caller's list show up in this adapter.
     */
    private List<TemplateShowInfo> mAEInfoList = new ArrayList<>();
    private RequestManager mRequestManager;
    private OnItemClickListener mListener;
    private boolean mIsEdit;

    public TemplateAdapter(Context context, RequestManager requestManager) {
        mRequestManager = requestManager;
        ROUNDED_CORNER = CoreUtils.dip2px(context, 3);
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lannovo_item_template, viewGroup, false);
        // One listener is created per inflated view and reused across rebinds. It reads its
        // position field at click time, and onBindViewHolder keeps that field current.
        BaseItemClickListener itemListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                setChecked(position);
                if (mListener != null) {
                    mListener.onItemClick(position, getItem(position));
                }
            }
        };
        view.setOnClickListener(itemListener);
        // The listener is kept as the tag so that onBindViewHolder can find it and update its
        // position when the view is recycled for another row.
        view.setTag(itemListener);
        return new TemplateHolder(view);
    }

    @Override
    public void onBindViewHolder(TemplateHolder viewHolder, int position) {
        ((BaseItemClickListener) viewHolder.itemView.getTag()).setPosition(position);
        if (mIsEdit) {
            viewHolder.mIvDelete.setVisibility(View.VISIBLE);
            // In edit mode, every bind attaches a new delete listener that captures this bind's
            // position. Outside edit mode the icon is GONE, so an older listener cannot be tapped.
            viewHolder.mIvDelete.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onDelete(position);
                }
            });
        } else {
            viewHolder.mIvDelete.setVisibility(View.GONE);
        }

        TemplateShowInfo templateShowInfo = mAEInfoList.get(position);
        viewHolder.mName.setText(templateShowInfo.getName());
        viewHolder.mDesc.setText(templateShowInfo.getDescription());
        viewHolder.mPreview.setAspectRatio(templateShowInfo.getAsp());

        GlideUtils.setCover(mRequestManager, viewHolder.mIcon, templateShowInfo.getCover(), ROUNDED_CORNER);

        // A creation time of 0 clears the text instead of formatting it.
        if (templateShowInfo.getCreateTime() == 0) {
            viewHolder.mCreateTime.setText(null);
        } else {
            viewHolder.mCreateTime.setText(stringForTime2(templateShowInfo.getCreateTime()));
        }
    }

    /**
     * 转换为yyMMdd hh:mm格式
     * @param timeMs
     * @return
     */
    public static String stringForTime2(long timeMs) {
        // A new formatter is built on each call because SimpleDateFormat holds mutable state. The
        // hh field gives the hour as 01 to 12.
        SimpleDateFormat mFormatter = new SimpleDateFormat("yyMMdd hh:mm", Locale.getDefault());
        return mFormatter.format(timeMs);
    }

    @Override
    public int getItemCount() {
        return mAEInfoList.size();
    }

    /**
     * 添加数据
     *
     * @param list
     */
    public void addStyles(List<TemplateShowInfo> list) {
        // The reference is replaced and every row is redrawn.
        mAEInfoList = list;
        notifyDataSetChanged();
    }

    public void setEdit(boolean edit) {
        // A full rebind happens only when the flag really changes, because the delete icon's
        // visibility depends on mIsEdit.
        if (mIsEdit != edit) {
            mIsEdit = edit;
            notifyDataSetChanged();
        }
    }

    public TemplateShowInfo getItem(int pos) {
        // An out-of-range position returns null instead of throwing. The click path calls this
        // with the listener's stored position.
        if (pos >= 0 && pos < mAEInfoList.size()) {
            return mAEInfoList.get(pos);
        }
        return null;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public List<TemplateShowInfo> getList() {
        return mAEInfoList;
    }

    /**
     * Caches the row's child views, which are looked up once per inflated row.
     */
    static class TemplateHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        ExtTextView mName;
        ExtTextView mDesc;
        ExtTextView mCreateTime;
        PreviewFrameLayout mPreview;
        ImageView mIvDelete;
        ExtListItemStyle mBorder; // 样式边框


        TemplateHolder(View rootView) {
            super(rootView);
            mIcon = rootView.findViewById(R.id.icon);
            mName = rootView.findViewById(R.id.tv_name);
            mDesc = rootView.findViewById(R.id.tv_desc);
            mCreateTime = rootView.findViewById(R.id.btn_create_time);
            mPreview = rootView.findViewById(R.id.preview_frame);
            mIvDelete = rootView.findViewById(R.id.iv_delete);
            mBorder = rootView.findViewById(R.id.item_border);
            // The border background is set once, when the holder is created, not on each bind.
            mBorder.setBGColor(Color.BLACK);
        }
    }

    /**
     * Callbacks raised by row clicks and delete-icon clicks. Both receive the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int pos, TemplateShowInfo info);

        void onDelete(int pos);
    }
}
