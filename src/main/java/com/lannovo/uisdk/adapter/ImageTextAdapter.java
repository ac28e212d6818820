/*
 * Shows covers with names in a list and tracks one checked item. addCoverData replaces the whole
 * list and the checked index together. Binding loads the cover through the given Glide
 * RequestManager and marks the checked item as selected. A tap checks the tapped item and always
 * tells the listener, even when that item was already checked.
 */
package com.lannovo.uisdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.bean.model.CoverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of covers with their names; a tap checks the item and tells the listener.
 */
@SuppressWarnings("unchecked")
public class ImageTextAdapter extends BaseRVAdapter<ImageTextAdapter.Holder> {
    private final RequestManager mRequestManager;
    /**
     * A private copy, so later changes to the caller's list do not reach the adapter without
     * another addCoverData.
     */
    private final List<CoverInfo> mList = new ArrayList<>();

    public ImageTextAdapter(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    /**
     * Clears before adding so the call replaces rather than appends; checked may be -1 for no
     * selection. For example, checked 2 marks the third item as selected on the next bind.
     */
    public void addCoverData(ArrayList<CoverInfo> list, int checked) {
        mList.clear();
        mList.addAll(list);
        lastCheck = checked;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_image_text, parent, false);
        // One listener per created view, kept in the view's tag and given its current position at
        // each bind, instead of a new listener at every bind.
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Runs with no check against lastCheck, so tapping the checked item again still
                // reaches mOnItemClickListener.
                setChecked(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mList.get(position));
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        CoverInfo info = mList.get(position);
        mRequestManager.load(info.getCover()).into(holder.mIvIcon);
        holder.mTvName.setText(info.getName());
        // The item itself carries the selected state, unlike SortAdapter, which marks only its
        // text.
        holder.itemView.setSelected(position == lastCheck);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView mIvIcon;
        final TextView mTvName;

        Holder(View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
