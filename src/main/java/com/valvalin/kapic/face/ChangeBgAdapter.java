/*
 * Strip of three local background pictures in which one item, the first by default, is
 * highlighted. A tap reports the item's position and resource id, but the highlight moves only
 * when the caller calls setPosition.
 */
package com.valvalin.kapic.face;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvalin.kapic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of local backgrounds; each item's tag is the picture's resource id.
 */
public class ChangeBgAdapter extends RecyclerView.Adapter<ChangeBgAdapter.ItemHolder> {
    /**
     * The three resources are fixed in the constructor, and their order is the item order.
     */
    List<Integer> mList = new ArrayList<>();
    ItemClickListener mListener;
    /**
     * Index of the highlighted item; 0 highlights the first picture until setPosition changes it.
     */
    private int mPosition = 0;

    public ChangeBgAdapter() {
        mList.add(R.mipmap.test);
        mList.add(R.mipmap.bg_change_1);
        mList.add(R.mipmap.bg_change_2);
    }

    public void setPosition(int position) {
        mPosition = position;
        // Rebinds every row so that both the old and the new highlight redraw.
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_katong, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        int res = mList.get(position);
        holder.ivName.setImageResource(res);
        // Only the row at mPosition gets the selected background.
        holder.root.setBackgroundResource(position == mPosition ? R.drawable.bg_change_age : R.drawable.bg_change_age_normal);
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                // The tag is the resource id captured at bind; the position is read at tap time
                // and can be -1 during removal.
                mListener.onClick(holder.getAdapterPosition(), res);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView ivName;
        View root;

        ItemHolder(View itemView) {
            super(itemView);
            ivName = itemView.findViewById(R.id.ivName);
            root = itemView.findViewById(R.id.root);
        }
    }

    public interface ItemClickListener {
        void onClick(int position, int tag);
    }

    public void setListener(ItemClickListener listener) {
        mListener = listener;
    }
}
