/*
 * Lists SortBean entries as rows with a name and an icon that marks one selected row, tracked by
 * the inherited lastCheck index. addData replaces the entries and selects the first one. A tap
 * moves the selection and notifies the item listener, and getCheckItem returns the selected entry.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.bean.SortBean;
import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;

import java.util.ArrayList;

public class UploadAdapter extends BaseRVAdapter<UploadAdapter.UploadHolder> {
    private final ArrayList<SortBean> mISortApiList = new ArrayList<>();

    @NonNull
    @Override
    public UploadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_upload, parent, false);
        return new UploadHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadHolder holder, int position) {
        final SortBean bean = mISortApiList.get(position);
        holder.mRbName.setText(bean.getName());
        holder.mIvIcon.setImageResource(lastCheck == position ? R.drawable.lannovo_ic_voice_savelocal_sel : R.drawable.lannovo_ic_voice_savelocal_nor);
        // The handler captures the position and bean from this bind. The selection moves only when
        // an item listener is set and the tapped row is not already selected, but the full redraw
        // runs on every tap.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null && lastCheck != position) {
                lastCheck = position;
                mOnItemClickListener.onItemClick(position, bean);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return mISortApiList.size();
    }

    public void addData(ArrayList<SortBean> list) {
        // The selection resets to index 0 on every load, so the first entry shows as selected.
        // With an empty list, index 0 is past the end and getCheckItem returns null.
        lastCheck = 0;
        mISortApiList.clear();
        if (list != null && list.size() > 0) {
            mISortApiList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public SortBean getCheckItem() {
        if (lastCheck >= 0 && lastCheck < mISortApiList.size()) {
            return mISortApiList.get(lastCheck);
        }
        return null;
    }

    static class UploadHolder extends RecyclerView.ViewHolder {
        private final TextView mRbName;
        private final ImageView mIvIcon;

        public UploadHolder(View view) {
            super(view);
            mRbName = view.findViewById(R.id.tv_name);
            mIvIcon = view.findViewById(R.id.icon);
        }
    }
}
