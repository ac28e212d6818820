/*
 * Feeds a RecyclerView grid of image cards from an in-memory list of AEImageBean. addAll replaces
 * or appends items and then redraws the whole grid. Each card loads its picture with Glide and
 * shows the name; tapping it opens WallpaperDetailActivity with that name and path.
 * ViewClickListener, stored in each view's tag, gets its position updated on every bind and
 * reports clicks to mOnItemClickListener.
 */
package com.valvalin.kapic.home;

import android.content.Context;
import android.content.Intent;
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
import com.valvalin.kapic.tool.WallpaperDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class WanTuAEAdapter extends BaseRVAdapter<WanTuAEAdapter.ViewHolder> {

    /**
     * Owned by the adapter; addAll copies the incoming items into it, so the caller's list object
     * is not kept.
     */
    private List<AEImageBean> list = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    public WanTuAEAdapter(Context mContext) {

    }

    private String TAG = "AEModeAdapter";

    /**
     * With replace true the old items are cleared first, so a null or empty list then leaves the
     * adapter empty; with replace false such a list leaves it unchanged. notifyDataSetChanged runs
     * in every case, so the whole grid rebinds.
     */
    public void addAll(List<AEImageBean> list, boolean replace) {
        if (replace) {
            this.list.clear();
        }
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void recycle() {
        list.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once, from the first parent's context, and then reused.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        View view = mLayoutInflater.inflate(R.layout.item_face_img_ae, parent, false);
        ViewClickListener listener = new ViewClickListener();
        view.setOnClickListener(listener);
        // The listener is stored as the view's tag so onBindViewHolder can update its position
        // without creating a new object.
        view.setTag(listener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ViewClickListener) holder.itemView.getTag()).setPosition(position);
        final AEImageBean info = list.get(position);
        Glide.with(holder.itemView).load(info.getPath()).into(holder.mImageView);
        holder.mText.setText(info.getName());
        // Sets a new click listener on every bind, capturing this item's name and path for the
        // detail screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), WallpaperDetailActivity.class);
                intent.putExtra("title", info.getName());
                intent.putExtra("imgUrl", info.getPath());
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public AEImageBean getItem(int position) {
        // Returns null for any index outside 0..size-1, for example -1 or size.
        if (position < 0 || position > getItemCount() - 1) {
            return null;
        }
        return list.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        TextView mText;

        ViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.tvTitle);
            mImageView = itemView.findViewById(R.id.ivItemImage);
        }
    }

    class ViewClickListener extends BaseItemClickListener {
        @Override
        public void onClick(View v) {
            // Records the clicked position in lastCheck before passing the position and its item
            // to the listener.
            lastCheck = position;
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, getItem(position));
            }
        }
    }

}
