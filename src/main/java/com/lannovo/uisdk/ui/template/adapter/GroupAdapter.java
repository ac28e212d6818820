/*
 * Shows a vertical list of GroupInfo rows, each with a label, an optional switch and a horizontal
 * strip of fragment covers. onBindViewHolder hands each entry to GroupHolder.refreshData, which
 * builds a new HorizontalAdapter over the holder's own copy of the fragment list. In write mode
 * the switch flips a row between character and narrator, and tapping a cover makes it the row's
 * default fragment. Both edits change the GroupInfo objects in place, so getGroupList sees them.
 * One adapter-wide field holds the horizontal scroll offset for all rows: a row saves into it when
 * detached, and a row replays it on its first scroll after that.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.group.GroupFragment;
import com.lannovo.uisdk.bean.template.group.GroupInfo;
import com.lannovo.uisdk.layoutmanager.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.widget.ExtListItemStyle;
import com.lannovo.uisdk.widget.SwitchButton;
import com.lannovo.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class GroupAdapter extends BaseRVAdapter<GroupAdapter.GroupHolder> {

    /**
     * Scroll offset in pixels, written by whichever holder was detached last and replayed with
     * scrollBy on a holder's first scroll event after that; there is one value for every row, not
     * one per row.
     */
    private int HORIZONTAL_VIEW_X = 0;// 保存总的偏移量

    private final Context mContext;
    /**
     * True shows the narrator switch, labels rows as character or narrator with an index, and lets
     * covers be tapped to pick the default; false shows group numbers and hides the switch.
     */
    private final boolean mWriteGroup;

    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();

    public GroupAdapter(Context context, boolean writeGroup) {
        this.mContext = context;
        this.mWriteGroup = writeGroup;
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_track_item_group_info, parent, false);
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                setChecked(position);
            }
        };
        view.setOnClickListener(listener);
        view.setTag(listener);
        GroupHolder mediaHolder = new GroupHolder(view);
        return mediaHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final GroupHolder holder, final int position) {
        holder.refreshData(mGroupInfoList.get(position), position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull GroupHolder holder) {
        holder.saveStateWhenDestroy();
    }

    @Override
    public int getItemCount() {
        return mGroupInfoList.size();
    }

    public void addAll(ArrayList<GroupInfo> groupInfoList) {
        mGroupInfoList.clear();
        mGroupInfoList.addAll(groupInfoList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so it reflects narrator and default-fragment
     * edits made through the rows.
     */
    public ArrayList<GroupInfo> getGroupList() {
        return mGroupInfoList;
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        private final SwitchButton mSwNarrator;
        private final TextView mTvGroup;
        private final RecyclerView mRvMedia;
        private final View mBorder;
        /**
         * Holds the same GroupFragment references as the bound GroupInfo; HorizontalAdapter reads
         * this list, so picking a default changes the group's own fragments.
         */
        private final ArrayList<GroupFragment> dataList = new ArrayList<>();
        private int scrollX;// save the total deviation
        private boolean isLoadLastState = false;

        public GroupHolder(View itemView) {
            super(itemView);
            mSwNarrator = itemView.findViewById(R.id.sw_narrator);
            mTvGroup = itemView.findViewById(R.id.tv_group);
            mRvMedia = itemView.findViewById(R.id.rv_media);
            mBorder = itemView.findViewById(R.id.border);
            mRvMedia.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // The flag is set before scrollBy so that a scroll callback raised by scrollBy
                    // itself does not replay the offset a second time.
                    if (!isLoadLastState) {
                        isLoadLastState = true;
                        mRvMedia.scrollBy(HORIZONTAL_VIEW_X, 0);
                    }
                    scrollX += dx;
                }
            });
            mSwNarrator.toggle(true);
            mSwNarrator.setShadowEffect(false);
            mSwNarrator.setEnableEffect(true);
            if (!mWriteGroup) {
                mSwNarrator.setVisibility(View.GONE);
            }
        }

        public void refreshData(GroupInfo groupInfo, int position) {
            String group;
            if (mWriteGroup) {
                String character;
                // Label example: isNarrator 1 at position 2 gives the narrator string followed by
                // 3, and isNarrator 0 gives the character string followed by 3.
                character = mContext.getString(groupInfo.isNarrator == 0 ? R.string.lannovo_character : R.string.lannovo_narrator);
                group = character + (position + 1);
                // 1表示旁白 0 表示角色
                mSwNarrator.setOnCheckedChangeListener(null);
                // The previous listener was removed just above, so this programmatic setChecked
                // cannot fire an old callback and rewrite a GroupInfo; checked means character.
                mSwNarrator.setChecked(groupInfo.isNarrator == 0);
                // Unchecking stores 1 and checking stores 0, then the label is rebuilt; the lambda
                // keeps the position from this bind.
                mSwNarrator.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    groupInfo.setIsNarrator(!isChecked ? 1 : 0);
                    String chara = mContext.getString(groupInfo.isNarrator == 0 ? R.string.lannovo_character : R.string.lannovo_narrator);
                    String groupStr = chara + (position + 1);
                    mTvGroup.setText(groupStr);
                });
            } else {
                // A groupId of 0 or less shows the no-group string; otherwise the group number is
                // formatted into the text.
                group = groupInfo.groupId <= 0 ? mContext.getString(R.string.lannovo_group_none)
                        : mContext.getString(R.string.lannovo_group_num, groupInfo.groupId);
            }
            mTvGroup.setText(group);
            // Refilled in place because the new HorizontalAdapter below reads this same list.
            dataList.clear();
            dataList.addAll(groupInfo.fragmentList);
            mRvMedia.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            RequestManager requestManager = Glide.with(mContext);
            mRvMedia.setAdapter(new HorizontalAdapter(requestManager));
            // The divider is hidden only on the last row: with 3 rows, positions 0 and 1 show it
            // and position 2 does not.
            mBorder.setVisibility(position >= mGroupInfoList.size() - 1 ? View.GONE : View.VISIBLE);
        }

        /**
         * Runs on detach: copies this row's accumulated offset into the shared field, then clears
         * the row's count and flag so the offset is replayed on its next scroll.
         */
        public void saveStateWhenDestroy() {
            HORIZONTAL_VIEW_X = scrollX;
            isLoadLastState = false;
            scrollX = 0;
        }

        class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.GroupFragmentHolder> {
            private final int ROUNDED_CORNER;
            private RequestManager mRequestManager;
            private final int size;

            public HorizontalAdapter(RequestManager requestManager) {
                this.mRequestManager = requestManager;
                ROUNDED_CORNER = CoreUtils.dip2px(mContext, 3);
                size = CoreUtils.dip2px(mContext, 48);
            }


            @NonNull
            @Override
            public GroupFragmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_track_item_group_info_2, parent, false);
                GroupFragmentHolder mediaHolder = new GroupFragmentHolder(view);
                return mediaHolder;
            }

            private class GroupFragmentHolder extends RecyclerView.ViewHolder {
                private final ImageView mIvIcon;
                private final ExtListItemStyle mBorder;

                public GroupFragmentHolder(@NonNull View view) {
                    super(view);
                    mIvIcon = view.findViewById(R.id.icon);
                    mBorder = view.findViewById(R.id.item_border);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull GroupFragmentHolder holder, int position) {
                GroupFragment groupFragment = dataList.get(position);
                //default 48
                GlideUtils.setCover(mRequestManager, holder.mIvIcon, groupFragment.coverPath, size, size);
                holder.mBorder.setSelected(mWriteGroup && groupFragment.isDefaultFragment);
                holder.mBorder.setVisibility(mWriteGroup && groupFragment.isDefaultFragment ? View.VISIBLE : View.GONE);
                if (mWriteGroup) {
                    // Makes the tapped cover the only default in the row, since each fragment gets
                    // setDefaultFragment(position == i), and then redraws the strip.
                    holder.itemView.setOnClickListener(v -> {
                        for (int i = 0; i < dataList.size(); i++) {
                            GroupFragment fragment = dataList.get(i);
                            fragment.setDefaultFragment(position == i);
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                return dataList.size();
            }
        }
    }
}
