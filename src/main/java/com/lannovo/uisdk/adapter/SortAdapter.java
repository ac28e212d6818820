/*
 * Lists the template sorts with one checked at a time. addAll replaces both the list and the
 * checked index. Each created view gets one click listener that holds the position of its latest
 * bind. A tap changes the check and tells the listener only when the tapped sort differs from the
 * checked one, so tapping the current sort again neither redraws the list nor triggers a reload.
 */
package com.lannovo.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of template sorts; a tap checks the sort and tells the listener.
 */
@SuppressWarnings("unchecked")
public class SortAdapter extends BaseRVAdapter<SortAdapter.SortHolder> {
    private final LayoutInflater mInflater;
    private final List<SortBean> mList = new ArrayList<>();

    public SortAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The list is cleared first, so this replaces rather than appends, despite its name; checked
     * -1 leaves no sort selected.
     */
    public void addAll(List<SortBean> list, int checked) {
        mList.clear();
        mList.addAll(list);
        lastCheck = checked;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.lannovo_item_sort, parent, false);
        SortHolder holder = new SortHolder(view);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Guards repeat taps: with lastCheck 1, tapping position 1 does nothing, and
                // tapping position 3 checks it and reports sort 3.
                if (lastCheck != position) {
                    setChecked(position);
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, mList.get(position));
                    }
                }
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SortHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.mTvName.setText(mList.get(position).getName());
        // Only the name view takes the selected state, so the layout's selector has to sit on that
        // text view.
        holder.mTvName.setSelected(position == lastCheck);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class SortHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        SortHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
