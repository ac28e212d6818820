/*
 * Base class for RecyclerView adapters that holds the tapped position and an OnItemClickListener,
 * plus a row listener type that subclasses give the bound position.
 */
package com.valvalin.kapic.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base: keeps the last tapped position and the item click listener.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * -1 means no row has been tapped yet.
     */
    protected int lastCheck = -1;
    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Click listener of one row, told its row's position when the row is bound.
     */
    protected abstract class BaseItemClickListener implements View.OnClickListener {
        /**
         * Holds the value last passed to setPosition and changes only when the row is bound again.
         */
        protected int position;

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
