/*
 * Holds what the list adapters share: the checked position, where -1 means none, and the item
 * click listener. Subclasses create one BaseItemClickListener per item view, keep it as the view's
 * tag and update its position on each bind, so a recycled view always reports its current item.
 */
package com.lannovo.uisdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.uisdk.listener.OnItemClickListener;
import com.lannovo.uisdk.listener.OnMultiClickListener;

/**
 * Adapter base: the checked position and the item click listener.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Payload of a progress-only item change.
     */
    public static final int PROGRESS = 1;
    protected int lastCheck = -1;
    protected OnItemClickListener mOnItemClickListener;

    /**
     * Redraws every item, so both the old and the new checked item update their selected state.
     */
    public void setChecked(int position) {
        lastCheck = position;
        notifyDataSetChanged();
    }

    public int getChecked() {
        return lastCheck;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * An item's click listener that knows the position it was last bound at.
     */
    public abstract static class BaseItemClickListener extends OnMultiClickListener {
        /**
         * The position is written by onBindViewHolder; a click before any bind would report 0.
         */
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
