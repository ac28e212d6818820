/*
 * Shows subtitle strings as single-character chips, one of which can be selected at a time. addAll
 * loads the strings, a tap on a different row selects it through lastCheck and reports it, and
 * modifyName replaces the text of the selected row.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;

import java.util.ArrayList;

public class SubtitleListAdapter extends BaseRVAdapter<SubtitleListAdapter.SubtitleHolder> {

    private final ArrayList<String> mStringList = new ArrayList<>();

    public SubtitleListAdapter() {

    }

    @NonNull
    @Override
    public SubtitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_item_subtitle_list, parent, false);
        SubtitleHolder holder = new SubtitleHolder(itemView);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (lastCheck != position) {
                    lastCheck = position;
                    mOnItemClickListener.onItemClick(position, mStringList.get(position));
                    notifyDataSetChanged();
                }
            }
        };
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setTag(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SubtitleHolder holder, int position) {
        // The listener stored as the tag gets the current position on each bind, so taps on
        // recycled views report the right row.
        BaseItemClickListener baseItemClickListener = (BaseItemClickListener) holder.itemView.getTag();
        baseItemClickListener.setPosition(position);
        String s = mStringList.get(position);
        // Null or empty text shows the 1-based index, so "" at position 4 shows 5; otherwise only
        // the first character is shown, so "Hello" shows H.
        if (TextUtils.isEmpty(s)) {
            holder.mTvName.setText(String.valueOf(position + 1));
        } else {
            holder.mTvName.setText(s.substring(0, 1));
        }
        holder.mTvName.setSelected(position == lastCheck);
    }

    @Override
    public int getItemCount() {
        return mStringList.size();
    }

    public void addAll(ArrayList<String> stringList) {
        this.mStringList.clear();
        if (stringList != null && stringList.size() > 0) {
            this.mStringList.addAll(stringList);
        }
        notifyDataSetChanged();
    }

    public void modifyName(String editText) {
        // Does nothing when nothing is selected or the index is out of range; otherwise it
        // replaces the selected string and redraws.
        if (lastCheck >= 0 && lastCheck < mStringList.size()) {
            mStringList.set(lastCheck, editText);
            notifyDataSetChanged();
        }
    }

    static class SubtitleHolder extends RecyclerView.ViewHolder {
        private final TextView mTvName;

        public SubtitleHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
        }
    }

}
