/*
 * Adapter for a list of AEImageBean. addAll fills or replaces the list, and each row loads its
 * bean's path into an image with Glide. A click on the row or on its title reports the position
 * and the bean to the item listener held by the base adapter.
 */
package com.valvalin.kapic.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valvalin.kapic.R;
import com.valvalin.kapic.adapter.BaseRVAdapter;
import com.valvalin.kapic.face.AEImageBean;

import java.util.ArrayList;
import java.util.List;

public class HeadAEAdapter extends BaseRVAdapter<HeadAEAdapter.ViewHolder> {
    private String TAG = "AEModeAdapter";
    private LayoutInflater mLayoutInflater;
    private Bitmap bitmap = null;
    /**
     * addAll copies entries into this list, so later changes to the caller's list do not show
     * here.
     */
    private List<AEImageBean> list = new ArrayList<>();

    public HeadAEAdapter(Context mContext) {
    }

    /**
     * With clear true the list is replaced, and with false the items are appended. A null or empty
     * l still clears when asked, and the view is refreshed either way.
     */
    public void addAll(List<AEImageBean> l, boolean clear) {
        if (clear) {
            list.clear();
        }
        if (l != null && l.size() > 0) {
            list.addAll(l);
        }
        notifyDataSetChanged();
    }

    public void recycle() {
        // Empties the list without notifying the RecyclerView.
        list.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mLayoutInflater.inflate(R.layout.item_head_img_ae, parent, false);
        // One listener is made per created row and stored in the view's tag, so onBindViewHolder
        // can point it at the newly bound position.
        ViewClickListener viewClickListener = new ViewClickListener();
        view.setOnClickListener(viewClickListener);
        view.setTag(viewClickListener);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ViewClickListener clickListener = (ViewClickListener) holder.itemView.getTag();
        clickListener.setPosition(position);
        AEImageBean local = list.get(position);
        Glide.with(holder.itemView).load(local.getPath()).into(holder.mImageView);
        // A title click passes the bean captured at bind time, while a row click looks the bean up
        // again through getItem.
        holder.mText.setOnClickListener(view -> mOnItemClickListener.onItemClick(position, local));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public AEImageBean getItem(int position) {
        // Positions out of range give null: with 5 items, both -1 and 5 return null.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return list.get(position);
    }

    class ViewClickListener extends BaseItemClickListener {

        @Override
        public void onClick(View v) {
            lastCheck = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, getItem(position));
            }
        }

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mText;
        ImageView mImageView;

        ViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.tvTitle);
            mImageView = itemView.findViewById(R.id.ivItemImage);
        }
    }
}
