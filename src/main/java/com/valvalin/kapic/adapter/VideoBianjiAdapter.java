/*
 * Adapter for a tools grid in which each ItemViewModel becomes a tile showing its icon resource
 * and title. A tap on a tile reports the tile's current adapter position to the listener.
 */
package com.valvalin.kapic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvalin.kapic.R;
import com.zenrolin.mycommon.model.ItemViewModel;

import java.util.List;

/**
 * Tiles of a tools list: an icon over its title; a tap reports the tile's position.
 */
public class VideoBianjiAdapter extends RecyclerView.Adapter<VideoBianjiAdapter.ViewHolder> {
    /**
     * The adapter holds the caller's list itself, so any change to it needs a notify call before
     * the rows update.
     */
    private final List<ItemViewModel> mList;
    private ItemClickListener mListener;

    public VideoBianjiAdapter(List<ItemViewModel> list) {
        mList = list;
    }

    public void setListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_bianji, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemViewModel item = mList.get(position);
        holder.ivIcon.setImageResource(item.getIconRes());
        holder.tvName.setText(item.getTitle());
        // The position is read when the tile is tapped, not when it is bound, so it reflects
        // moves; it can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            // Taps are ignored until setListener has been given a listener.
            if (mListener != null) {
                mListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    public interface ItemClickListener {
        void onClick(int position);
    }
}
