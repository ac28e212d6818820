/*
 * Shows six fixed items, each an image resource paired with an integer tag, in a RecyclerView. The
 * item at mPosition gets the selected background and every other item gets the normal one. Tapping
 * either the item view or its root reports the position and that item's tag to the listener.
 * setPosition moves the highlight and rebinds every item.
 */
package com.valvalin.kapic.face;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvalin.kapic.R;

import java.util.ArrayList;
import java.util.List;

public class kaTongAdapter extends RecyclerView.Adapter<kaTongAdapter.ItemHolder> {
    List<KaTong> mList = new ArrayList<>();

    public kaTongAdapter() {
        // Display order is tags 4, 5, 2, 0, 1, 3, so position 0 carries tag 4 and callers should
        // use the reported tag rather than the position.
        mList.add(new KaTong(4, R.mipmap.kt_4));
        mList.add(new KaTong(5, R.mipmap.kt_5));
        mList.add(new KaTong(2, R.mipmap.kt_2));
        mList.add(new KaTong(0, R.mipmap.kt_0));
        mList.add(new KaTong(1, R.mipmap.kt_1));
        mList.add(new KaTong(3, R.mipmap.kt_3));
    }

    /**
     * Null until setListener is called, and clicks are ignored while it is null.
     */
    ItemClickListener mListener;
    /**
     * Index of the highlighted item; the first item starts out selected.
     */
    private int mPosition = 0;

    public void setPosition(int position) {
        mPosition = position;
        // Rebinds every item, so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    public List<KaTong> getList() {
        return mList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_katong, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ImageView tvName = holder.itemView.findViewById(R.id.ivName);
        tvName.setImageResource(mList.get(position).getRes());

        View root = holder.itemView.findViewById(R.id.root);
        // The position is captured at bind time; the full rebind in setPosition keeps these
        // captured values current.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(position, mList.get(position).getTag());
            }
        });

        if (position == mPosition) {
            root.setBackground(holder.itemView.getResources().getDrawable(R.drawable.bg_change_age));
        } else {
            root.setBackground(holder.itemView.getResources().getDrawable(R.drawable.bg_change_age_normal));
        }
        // The same callback is set on the root, so taps on it report the same position and tag.
        root.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(position, mList.get(position).getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View root;

        public ItemHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            root = itemView.findViewById(R.id.root);
        }
    }

    public interface ItemClickListener {
        public void onClick(int position, int tag);
    }

    public void setListener(ItemClickListener listener) {
        mListener = listener;
    }
}
