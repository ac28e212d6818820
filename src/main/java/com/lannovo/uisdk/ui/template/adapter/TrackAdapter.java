/*
 * Shows a list of strings as single-select rows, one text item per string. addStyles replaces the
 * whole list and redraws it. Each row's click listener is built once per inflated view and kept in
 * the view's tag, and binding updates its position, so a recycled view reports the row it now
 * shows.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.alvaza.base.lib.ui.ExtTextView;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends BaseRVAdapter<TrackAdapter.TrackHolder> {
    private ArrayList<String> mTrackList = new ArrayList<>();

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_track_item_track, parent, false);
        // The listener reads its position field at click time. A tap first passes that row to
        // setChecked, then hands the row index and its string to the registered item listener, if
        // one is set.
        BaseItemClickListener baseItemClickListener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                setChecked(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }
            }
        };
        view.setOnClickListener(baseItemClickListener);
        view.setTag(baseItemClickListener);
        return new TrackHolder(view);
    }

    /**
     * The tagged listener's position is updated on every bind, before the text is set; without
     * this a recycled view would report the row it showed earlier.
     */
    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
        ((BaseItemClickListener) holder.itemView.getTag()).setPosition(position);
        holder.mName.setText(mTrackList.get(position));
    }


    @Override
    public int getItemCount() {
        return mTrackList.size();
    }

    public void addStyles(List<String> list) {
        mTrackList.clear();
        if (list != null && list.size() > 0) {
            mTrackList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for any index outside the list, for example -1 or an index equal to the size.
     */
    public String getItem(int position) {
        if (position >= 0 && position < mTrackList.size()) {
            return mTrackList.get(position);
        }
        return null;
    }


    static class TrackHolder extends RecyclerView.ViewHolder {

        ExtTextView mName;

        TrackHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
        }
    }
}
