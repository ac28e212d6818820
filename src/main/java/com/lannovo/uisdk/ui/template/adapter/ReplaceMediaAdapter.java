/*
 * Shows a template's replaceable media as a selectable list and lets the caller swap the media of
 * the selected item. addStyles loads the items and clears the selection held in lastCheck. A tap
 * reports the item to OnReplaceMediaListener and then selects it, and replace writes a new
 * PEImageObject into the selected item. onBindViewHolder draws each row from its ReplaceType, its
 * locking state, its group and whether it is the selected row. Each of these changes redraws the
 * whole list with notifyDataSetChanged.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateUtils;
import com.lannovo.uisdk.listener.OnMultiClickListener;
import com.lannovo.uisdk.widget.ExtListItemStyle;
import com.lannovo.uisdk.widget.OriginView;
import com.lannovo.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class ReplaceMediaAdapter extends BaseRVAdapter<ReplaceMediaAdapter.MediaHolder> {
    private final Context mContext;
    private final ArrayList<ReplaceMedia> mMediaList = new ArrayList<>();
    private RequestManager mRequestManager;
    private final int mSize;
    private static final int ROUNDED_CORNER = 10;
    /**
     * Optional; when null, taps still change the selection.
     */
    private OnReplaceMediaListener mListener;

    public ReplaceMediaAdapter(Context context, RequestManager requestManager) {
        this.mContext = context;
        mSize = CoreUtils.dip2px(context, 48);
        this.mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One click listener per view, kept as its tag so onBindViewHolder can point it at the
        // position and border being bound.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_media, parent, false);
        OnItemClickListener listener = new OnItemClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new MediaHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
        // Rebinding moves the recycled view's listener to the new position, so a tap reports the
        // item shown now.
        OnItemClickListener tag = (OnItemClickListener) holder.itemView.getTag();
        tag.setPosition(holder.mBorder, position);

        // Reset first because items of an unhandled type set the view INVISIBLE below, and a
        // recycled view would otherwise keep that state.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.mBorder.setBGColor(Integer.MIN_VALUE);
        ReplaceMedia mediaObject = mMediaList.get(position);
        GlideUtils.setCoverRound(mRequestManager, holder.mIvIcon, mediaObject.getCover(), ROUNDED_CORNER);
        ReplaceType mediaType = mediaObject.getMediaType();
        // Picture-in-picture, background and watermark items get a badge from their LockingType:
        // an image or video badge, or none for other locking types.
        if (mediaType == ReplaceType.TypePip
                || mediaType == ReplaceType.TypeBG
                || mediaType == ReplaceType.TypeWater
        ) {
            holder.mTvWord.setVisibility(View.GONE);
            holder.mIvType.setVisibility(View.VISIBLE);
            holder.mTvTime.setVisibility(View.GONE);
            LockingType lockingType = mediaObject.getLockingType();
            if (lockingType == LockingType.LockingImage) {
                holder.mIvType.setVisibility(View.VISIBLE);
                holder.mIvType.setImageResource(R.drawable.edit_item_image);
            } else if (lockingType == LockingType.LockingVideo) {
                holder.mIvType.setVisibility(View.VISIBLE);
                holder.mIvType.setImageResource(R.drawable.edit_item_video);
            } else {
                holder.mIvType.setVisibility(View.GONE);
            }
            // A locked item always shows the edit icon, using the highlighted drawable only when
            // selected; an unlocked item shows the plain edit drawable on the selected row only.
            if (mediaObject.isLocking()) {
                if (lastCheck == position) {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.lannovo_ic_locking_edit);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.lannovo_ic_locking_edit_n);
                }
                holder.mIvEdit.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.lannovo_ic_curve_speed_edit);
                holder.mIvEdit.setVisibility(position == lastCheck ? View.VISIBLE : View.GONE);
            }
            holder.mBorder.setSelected(position == lastCheck);
        } else if (mediaType == ReplaceType.TypeWord) {
            // Text items show their text, except on the selected row, where it is hidden.
            holder.mTvWord.setVisibility(position == lastCheck ? View.GONE : View.VISIBLE);
            holder.mTvWord.setText(mediaObject.getText());
            holder.mTvTime.setVisibility(View.GONE);
            holder.mIvType.setVisibility(View.GONE);
            if (mediaObject.isLocking()) {
                if (lastCheck == position) {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.lannovo_ic_locking_edit);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.lannovo_ic_locking_edit_n);
                }
                holder.mIvEdit.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.setCover(mRequestManager, holder.mIvEdit, R.drawable.lannovo_ic_curve_speed_edit);
                holder.mIvEdit.setVisibility(position == lastCheck ? View.VISIBLE : View.GONE);
            }
            holder.mBorder.setSelected(position == lastCheck);
        } else {
            // Any other type keeps its space in the list but is drawn INVISIBLE.
            holder.itemView.setVisibility(View.INVISIBLE);
        }

        // The caption is set for BG, PIP and watermark; it stays null for text and other types,
        // which clears any caption left on a recycled view.
        String res = null;
        if (mediaType == ReplaceType.TypeBG) {
            res = mContext.getString(R.string.lannovo_track_bg);
        } else if (mediaType == ReplaceType.TypePip) {
            res = mContext.getString(R.string.lannovo_edit_menu_pip);
        } else if (mediaType == ReplaceType.TypeWater) {
            res = mContext.getString(R.string.lannovo_template_edit_menu_watermark);
        }
        holder.mTvType.setText(res);
        // The index is 1-based: position 0 shows 1.
        holder.mTvPosition.setText(String.valueOf(position + 1));

        // A group of 0 or less hides the marker but keeps its space; a positive group draws the
        // marker in that group's color from TemplateUtils.
        if (mediaObject.getGroup() > 0) {
            holder.mOriginView.setColor(TemplateUtils.getGroupColor(mediaObject.getGroup()));
            holder.mOriginView.setVisibility(View.VISIBLE);
        } else {
            holder.mOriginView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mMediaList.size();
    }

    /**
     * Drops the selection before loading; null or empty input leaves the list empty.
     */
    public void addStyles(ArrayList<ReplaceMedia> materials) {
        lastCheck = -1;
        mMediaList.clear();
        if (materials != null && materials.size() > 0) {
            mMediaList.addAll(materials);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected or the index is out of range.
     */
    public ReplaceMedia getCurrentMedia() {
        if (lastCheck >= 0 && lastCheck < mMediaList.size()) {
            return mMediaList.get(lastCheck);
        }
        return null;
    }

    /**
     * Does nothing when the argument is null or no item is selected; otherwise the selected item
     * takes the new media object, and its path becomes the cover.
     */
    public void replace(PEImageObject mediaObject) {
        if (mediaObject != null && lastCheck >= 0 && lastCheck < mMediaList.size()) {
            ReplaceMedia replaceMedia = mMediaList.get(lastCheck);
            replaceMedia.setMediaObject(mediaObject);
            replaceMedia.setCover(mediaObject.getMediaPath());
            notifyDataSetChanged();
        }
    }

    public class OnItemClickListener extends OnMultiClickListener {
        private int position;
        private View view;

        public void setPosition(View view, int position) {
            this.position = position;
            this.view = view;
        }

        @Override
        protected void onSingleClick(View v) {
            // The listener runs before lastCheck changes, so getCurrentMedia inside the callback
            // still returns the previous selection, or null on the first tap. With position 1
            // selected, tapping position 3 reports item 3 while lastCheck is still 1.
            if (mListener != null) {
                mListener.onClick(view, position, mMediaList.get(position));
            }
            if (lastCheck != position) {
                lastCheck = position;
            }
            // Redraws even when the tapped row was already selected.
            notifyDataSetChanged();
        }
    }

    public void setListener(OnReplaceMediaListener replaceMediaListener) {
        mListener = replaceMediaListener;
    }

    /**
     * Receives the tapped row's border view, its position and its ReplaceMedia.
     */
    public interface OnReplaceMediaListener {
        void onClick(View view, int position, ReplaceMedia media);
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        ExtListItemStyle mBorder;
        ImageView mIvIcon;
        ImageView mIvEdit;
        TextView mTvWord;
        TextView mTvType;
        TextView mTvTime;
        ImageView mIvType;
        OriginView mOriginView;
        TextView mTvPosition;

        MediaHolder(View itemView) {
            super(itemView);
            mBorder = itemView.findViewById(R.id.item_border);
            mIvIcon = itemView.findViewById(R.id.iv_cover);
            mIvEdit = itemView.findViewById(R.id.iv_edit);
            mTvWord = itemView.findViewById(R.id.tv_word);
            mTvType = itemView.findViewById(R.id.tv_type);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mIvType = itemView.findViewById(R.id.iv_type);
            mOriginView = itemView.findViewById(R.id.origin);
            mTvPosition=itemView.findViewById(R.id.tv_position);
        }
    }
}
