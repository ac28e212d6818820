/*
 * Drives a RecyclerView list of template media rows: titles, effect words, watermarks, background
 * and picture-in-picture media, endings and covers. Each row is bound by a type-specific method
 * that sets its thumbnail, lock marker, limit label and group label. The rows work in two modes.
 * In normal mode, click listeners lock or unlock a row and ask the TrackInfoListener to pick a
 * limit or edit a group. In group mode, switched by setGroup, taps collect rows into mAddGroupList
 * and groupSure gives them a new group number. The adapter changes the ReplaceMedia objects in its
 * own list in place, then refreshes with notifyDataSetChanged or per-row payload updates.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * mOnItemClickListener, setChecked, BaseItemClickListener and PROGRESS are used here without being
 * declared in this class, so they are inherited from BaseRVAdapter.
 */
public class TrackInfoAdapter extends BaseRVAdapter<TrackInfoAdapter.TrackInfoHolder> {

    private final Context mContext;
    /**
     * Thumbnail edge in pixels: 48dp converted once for the device density, used as both width and
     * height for every cover.
     */
    private final int mSize;
    /**
     * 3dp converted to pixels for the device density.
     */
    private final int ROUNDED_CORNER;//圆角
    /**
     * Backing list for all rows. Its ReplaceMedia objects are changed in place by the listeners
     * and the public setters, and getList hands out this same instance.
     */
    private final ArrayList<ReplaceMedia> mTemplateMediaList = new ArrayList<>();
    private RequestManager mRequestManager;
    /**
     * When true, groupSure accepts a single selected row as a group; otherwise at least two rows
     * are needed.
     */
    private final boolean mWriteGroup;
    /**
     * True while the list is in group-selection mode; every bind method and listener checks it to
     * choose between selection controls and lock, limit and group controls.
     */
    private boolean mGroup = false;//组合模式
    /**
     * Positions chosen for the next group, stored as decimal strings. contains and remove are
     * called with String.valueOf(position), so remove matches by value instead of treating the
     * number as an index.
     */
    private final ArrayList<String> mAddGroupList = new ArrayList<>();
    /**
     * Receives limit and group requests; while it is null, the group and limit listeners do
     * nothing.
     */
    private TrackInfoListener mListener;

    public TrackInfoAdapter(Context context, boolean writeGroup, RequestManager requestManager) {
        mContext = context;
        mWriteGroup = writeGroup;
        ROUNDED_CORNER = CoreUtils.dip2px(context, 3);
        mSize = CoreUtils.dip2px(mContext, 48);
        mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public TrackInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lannovo_track_item_track_info, parent, false);
        // A row click marks the listener's own position as checked and reports it with getItem,
        // which gives null for a position outside the list.
        BaseItemClickListener listener = new BaseItemClickListener() {
            @Override
            protected void onSingleClick(View v) {
                setChecked(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, getItem(position));
                }
            }
        };
        view.setOnClickListener(listener);
        // The listener is also stored as the view's tag, so code holding the view can reach it.
        view.setTag(listener);
        return new TrackInfoHolder(view);
    }

    @Override
    public int getItemCount() {
        return mTemplateMediaList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TrackInfoHolder holder, int position) {
        refresh(holder, position);
    }

    /**
     * Rebinds every view of a row from its ReplaceMedia; both full binds and payload updates end
     * here.
     */
    private void refresh(TrackInfoHolder holder, int position) {
        // A recycled holder may have been hidden by the unknown-type branch below, so visibility
        // is restored before a branch is chosen.
        holder.itemView.setVisibility(View.VISIBLE);
        ReplaceMedia item = mTemplateMediaList.get(position);
        ReplaceType type = item.getMediaType();
        // Title rows show only the title layout and the name; the early return skips all
        // edit-layout binding.
        if (type == ReplaceType.TypeTitle) {
            holder.mRlTitle.setVisibility(View.VISIBLE);
            holder.mRlEdit.setVisibility(View.GONE);
            holder.mTvWord.setVisibility(View.INVISIBLE);
            holder.mTvName.setText(item.getName());
            return;
        } else if (type == ReplaceType.TypeWord) {
            onBindWord(holder, item);
        } else if (type == ReplaceType.TypeWater) {
            onBindWater(holder, position, item);
        } else if (type == ReplaceType.TypeBG || type == ReplaceType.TypePip) {
            onBindMedia(holder, position, item);
        } else if (type == ReplaceType.TypeEnding) {
            onBindEnding(holder, item);
        } else if (type == ReplaceType.TypeCover) {
            onBindCover(holder, item);
        } else {
            // Any other type hides the whole row while it keeps its position in the list.
            holder.itemView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull TrackInfoHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list is passed to the superclass for a full bind. Any payload, such as
        // PROGRESS sent by AddGroupListener, goes straight to refresh, so both paths rebind the
        // whole row.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            refresh(holder, position);
        }
    }

    /**
     * 绑定图片/视频
     */
    private void onBindMedia(TrackInfoHolder holder, int position, ReplaceMedia item) {
        {
            // Group number 0 means ungrouped. A positive number is shown in the group label and
            // hides the limit arrow, since grouped rows get no limit picker.
            holder.mRlTitle.setVisibility(View.GONE);
            holder.mRlEdit.setVisibility(View.VISIBLE);
            holder.mTvWord.setVisibility(View.INVISIBLE);
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getCover(), mSize, mSize);
            holder.mTvTime.setText(getTime(item.getDuration()));

            if (item.getGroup() == 0) {
                //没组合
                holder.mBtnGroup.setText(mContext.getString(R.string.lannovo_group_none));
                holder.mIvArrowGroup.setVisibility(View.INVISIBLE);

                //可以选择限定
                holder.mIvArrowLimit.setVisibility(View.VISIBLE);

            } else {
                //已有组合
                holder.mBtnGroup.setText(mContext.getString(R.string.lannovo_group_num, item.getGroup()));
                holder.mIvArrowGroup.setVisibility(View.VISIBLE);

                //默认
                holder.mIvArrowLimit.setVisibility(View.GONE);

            }

            holder.mBtnLimit.setVisibility(View.VISIBLE);
            String limit;
            // The limit label follows the locking type: image, video, or the none label for any
            // other value, including LockingType.Locking.
            if (item.getLockingType() == LockingType.LockingImage) {
                limit = mContext.getString(R.string.lannovo_limit_picture);
            } else if (item.getLockingType() == LockingType.LockingVideo) {
                limit = mContext.getString(R.string.lannovo_limit_video);
            } else {
                limit = mContext.getString(R.string.lannovo_limit_none);
            }
            holder.mBtnLimit.setText(limit);

            // In group mode the lock icon is swapped for a selection icon. Limit, group and lock
            // listeners attached in normal mode stay on the views, but each returns early while
            // mGroup is true.
            if (mGroup) {
                holder.mIvLocking.setVisibility(View.GONE);
                holder.mIvGroup.setVisibility(View.VISIBLE);
                // The small lock dot shows for a row locked either by its flag or by a locking
                // type of Locking.
                if ((item.isLocking() || item.getLockingType() == LockingType.Locking)) {
                    holder.mLocking.setVisibility(View.VISIBLE);
                } else {
                    holder.mLocking.setVisibility(View.GONE);
                }
                // Grouped or locked rows cannot be selected. Their click listener is removed and
                // the selection icon is hidden, so the enabled icon set just before never shows.
                if (item.getGroup() != 0 || item.isLocking()) {
                    //已锁定 或者已有组合， 无法选择
                    holder.mIvGroup.setOnClickListener(null);
                    GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_enabled, 0);
                    holder.mIvGroup.setVisibility(View.GONE);
                } else {
                    AddGroupListener addGroupListener = new AddGroupListener(position);
                    holder.mIvGroup.setOnClickListener(addGroupListener);
                    holder.mIvGroup.setVisibility(View.VISIBLE);
                    // The selection icon shows pressed when this position is in mAddGroupList. For
                    // example, after row 4 is tapped, "4" is in the list and the rebind shows the
                    // pressed icon.
                    if (mAddGroupList.contains(String.valueOf(position))) {
                        GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_p, 0);
                    } else {
                        GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_n, 0);
                    }
                }

            } else {
                //正常状态
                holder.mIvLocking.setVisibility(View.VISIBLE);
                // Lock icon states: grouped rows get the disabled icon and no dot; otherwise the
                // icon and dot follow isLocking or a Locking type.
                holder.mIvGroup.setVisibility(View.GONE);

                //设置锁定状态
                if (item.getGroup() > 0) {
                    //已组合， 无法锁
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_enabled, 0);
                    holder.mLocking.setVisibility(View.GONE);
                } else if (item.isLocking() || item.getLockingType() == LockingType.Locking) {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_un, 0);
                    holder.mLocking.setVisibility(View.VISIBLE);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking, 0);
                    holder.mLocking.setVisibility(View.GONE);

                }

                //点击事件
                //限定
                if (item.getGroup() == 0) {
                    //不是组合 ， 可以限定
                    LimitListener limitListener = new LimitListener(position, holder.mIvArrowLimit);
                    // Limit taps are wired only for ungrouped rows, on both the label and its
                    // arrow. For grouped rows only the label's listener is cleared, while the
                    // arrow is hidden above.
                    holder.mBtnLimit.setOnClickListener(limitListener);
                    holder.mIvArrowLimit.setOnClickListener(limitListener);
                } else {
                    holder.mBtnLimit.setOnClickListener(null);
                }

                //组合
                GroupListener groupListener = new GroupListener(position, holder.mIvArrowGroup);
                // The group listener is attached to every row and checks the group number when
                // clicked, so taps on ungrouped rows do nothing.
                holder.mBtnGroup.setOnClickListener(groupListener);
                holder.mIvArrowGroup.setOnClickListener(groupListener);

                //锁定
                LockingListener lockingListener = new LockingListener(position, holder);
                // The lock listener keeps this holder so it can redraw the icon and dot directly
                // after toggling.
                holder.mIvLocking.setOnClickListener(lockingListener);
            }
        }
    }


    /**
     * 水印
     */
    private void onBindWater(TrackInfoHolder holder, int position, ReplaceMedia item) {
        {
            // Watermark rows are bound like media rows, but the limit is fixed to the picture
            // label with no picker or arrow. In group mode the lock dot is updated only for
            // selectable rows.
            holder.mRlTitle.setVisibility(View.GONE);
            holder.mRlEdit.setVisibility(View.VISIBLE);
            holder.mTvWord.setVisibility(View.INVISIBLE);
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getCover(), mSize, mSize);
            holder.mTvTime.setText(getTime(item.getDuration()));
            if (item.getGroup() == 0) {
                //没组合
                holder.mBtnGroup.setText(mContext.getString(R.string.lannovo_group_none));
                holder.mIvArrowGroup.setVisibility(View.INVISIBLE);

            } else {
                //已有组合
                holder.mBtnGroup.setText(mContext.getString(R.string.lannovo_group_num, item.getGroup()));
                holder.mIvArrowGroup.setVisibility(View.VISIBLE);
            }


            holder.mBtnLimit.setVisibility(View.VISIBLE);
            holder.mIvArrowLimit.setVisibility(View.GONE);
            holder.mBtnLimit.setText(mContext.getString(R.string.lannovo_limit_picture));
            holder.mBtnLimit.setOnClickListener(null);

            if (mGroup) {
                holder.mIvLocking.setVisibility(View.GONE);
                holder.mIvGroup.setVisibility(View.VISIBLE);
                if (item.getGroup() != 0 || item.isLocking()) {
                    //已锁定 或者已有组合， 无法选择
                    holder.mIvGroup.setOnClickListener(null);
                    GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_enabled, 0);
                    holder.mIvGroup.setVisibility(View.GONE);
                } else {

                    AddGroupListener addGroupListener = new AddGroupListener(position);
                    holder.mIvGroup.setOnClickListener(addGroupListener);
                    if (item.isLocking() || item.getLockingType() == LockingType.Locking) {
                        holder.mLocking.setVisibility(View.VISIBLE);
                    } else {
                        holder.mLocking.setVisibility(View.GONE);
                    }
                    holder.mIvGroup.setVisibility(View.VISIBLE);
                    if (mAddGroupList.contains(String.valueOf(position))) {
                        GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_p, 0);
                    } else {
                        GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_n, 0);
                    }
                }
            } else {
                holder.mIvLocking.setVisibility(View.VISIBLE);
                holder.mIvGroup.setVisibility(View.GONE);

                // Same three-state lock icon as media rows: disabled when grouped, locked when
                // flagged or typed Locking, unlocked otherwise.
                if (item.getGroup() > 0) {
                    //已组合， 无法锁
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_enabled, 0);
                    holder.mLocking.setVisibility(View.GONE);
                } else if (item.isLocking() || item.getLockingType() == LockingType.Locking) {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_un, 0);
                    holder.mLocking.setVisibility(View.VISIBLE);
                } else {
                    GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking, 0);
                    holder.mLocking.setVisibility(View.GONE);
                }

                GroupListener groupListener = new GroupListener(position, holder.mIvArrowGroup);
                holder.mBtnGroup.setOnClickListener(groupListener);
                holder.mIvArrowGroup.setOnClickListener(groupListener);

                //锁定
                LockingListener lockingListener = new LockingListener(position, holder);
                holder.mIvLocking.setOnClickListener(lockingListener);
            }
        }
    }


    /**
     * 贴特效字
     */
    private void onBindWord(TrackInfoHolder holder, ReplaceMedia item) {
        {
            // Effect-word rows show their text and are always drawn locked. They get no lock,
            // limit or group listener, and their group label is fixed to none.
            holder.mRlTitle.setVisibility(View.GONE);
            holder.mRlEdit.setVisibility(View.VISIBLE);
            holder.mTvWord.setVisibility(View.VISIBLE);
            holder.mTvWord.setText(item.getText());
            holder.mIvLocking.setOnClickListener(null);
            GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getCover(), mSize, mSize);
            holder.mTvTime.setText(getTime(item.getDuration()));

            holder.mBtnGroup.setText(mContext.getString(R.string.lannovo_group_none));
            holder.mBtnGroup.setOnClickListener(null);
            holder.mIvArrowGroup.setVisibility(View.INVISIBLE);

            // In group mode the selection icon ends hidden with no listener, so word rows never
            // join mAddGroupList.
            if (mGroup) {
                holder.mIvLocking.setVisibility(View.GONE);
                holder.mIvGroup.setVisibility(View.VISIBLE);
                holder.mIvGroup.setOnClickListener(null);
                GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_enabled, 0);
                holder.mIvGroup.setVisibility(View.GONE);
            } else {
                holder.mIvLocking.setVisibility(View.VISIBLE);
                holder.mIvGroup.setVisibility(View.GONE);
            }

            holder.mBtnLimit.setVisibility(View.GONE);
            holder.mIvArrowLimit.setVisibility(View.GONE);
            GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_un, 0);
            holder.mLocking.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结尾
     */
    private void onBindEnding(TrackInfoHolder holder, ReplaceMedia item) {
        // Ending rows are bound like word rows without the text: a fixed locked icon and dot, no
        // limit, a none group label, and no click handlers on the lock icon or group label.
        holder.mBtnGroup.setOnClickListener(null);
        holder.mRlTitle.setVisibility(View.GONE);
        holder.mRlEdit.setVisibility(View.VISIBLE);
        holder.mTvWord.setVisibility(View.INVISIBLE);
        holder.mIvLocking.setOnClickListener(null);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getCover(), mSize, mSize);
        holder.mTvTime.setText(getTime(item.getDuration()));

        holder.mBtnGroup.setText(mContext.getString(R.string.lannovo_group_none));
        holder.mIvArrowGroup.setVisibility(View.INVISIBLE);

        if (mGroup) {
            holder.mIvLocking.setVisibility(View.GONE);
            holder.mIvGroup.setVisibility(View.VISIBLE);
            holder.mIvGroup.setOnClickListener(null);
            GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_enabled, 0);
            holder.mIvGroup.setVisibility(View.GONE);
        } else {
            holder.mIvLocking.setVisibility(View.VISIBLE);
            holder.mIvGroup.setVisibility(View.GONE);
        }

        holder.mBtnLimit.setVisibility(View.GONE);
        holder.mIvArrowLimit.setVisibility(View.GONE);
        GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_un, 0);
        holder.mLocking.setVisibility(View.VISIBLE);
    }


    /**
     * 封面
     */
    private void onBindCover(TrackInfoHolder holder, ReplaceMedia item) {
        // Cover rows get the same fixed, non-interactive locked state as ending rows.
        holder.mBtnGroup.setOnClickListener(null);
        holder.mRlTitle.setVisibility(View.GONE);
        holder.mRlEdit.setVisibility(View.VISIBLE);
        holder.mTvWord.setVisibility(View.INVISIBLE);
        holder.mIvLocking.setOnClickListener(null);
        GlideUtils.setCover(mRequestManager, holder.mIvIcon, item.getCover(), mSize, mSize);
        holder.mTvTime.setText(getTime(item.getDuration()));

        holder.mBtnGroup.setText(mContext.getString(R.string.lannovo_group_none));
        holder.mIvArrowGroup.setVisibility(View.INVISIBLE);

        if (mGroup) {
            holder.mIvLocking.setVisibility(View.GONE);
            holder.mIvGroup.setVisibility(View.VISIBLE);
            holder.mIvGroup.setOnClickListener(null);
            GlideUtils.setCover(mRequestManager, holder.mIvGroup, R.drawable.lannovo_ic_select_enabled, 0);
            holder.mIvGroup.setVisibility(View.GONE);
        } else {
            holder.mIvLocking.setVisibility(View.VISIBLE);
            holder.mIvGroup.setVisibility(View.GONE);
        }

        holder.mBtnLimit.setVisibility(View.GONE);
        holder.mIvArrowLimit.setVisibility(View.GONE);
        GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_un, 0);
        holder.mLocking.setVisibility(View.VISIBLE);
    }

    //保存锁定信息
    private class LockingListener implements View.OnClickListener {
        /**
         * Toggles the lock flag of the row captured at bind time, but does nothing in group mode
         * or for grouped rows. It redraws only the captured holder's icon and dot, without
         * notifying the adapter.
         */
        private final int position;
        private final TrackInfoHolder holder;

        public LockingListener(int position, TrackInfoHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (mGroup) {
                return;
            }
            ReplaceMedia replaceMedia = mTemplateMediaList.get(position);
            if (replaceMedia.getGroup() > 0) {
                //已组合， 无法锁
                return;
            }
            // Only isLocking flips. A row whose locking type is Locking is still drawn with the
            // dot on its next bind, because the bind methods check both.
            replaceMedia.setLocking(!replaceMedia.isLocking());
            if (replaceMedia.isLocking()) {
                GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking_un, 0);
                holder.mLocking.setVisibility(View.VISIBLE);
            } else {
                GlideUtils.setCover(mRequestManager, holder.mIvLocking, R.drawable.lannovo_ic_locking, 0);
                holder.mLocking.setVisibility(View.GONE);
            }


        }
    }

    //保存组合信息
    private class GroupListener implements View.OnClickListener {
        /**
         * Forwards a tap on a grouped row's label or arrow to onGroup, with the arrow as the view.
         * It returns without calling when there is no listener, in group mode, for an ungrouped
         * row or for a locked row.
         */
        private final int position;
        private final View view;

        public GroupListener(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                if (mGroup) {
                    return;
                }
                ReplaceMedia item = mTemplateMediaList.get(position);
                if (item.getGroup() == 0) {
                    //没组合
                    return;
                }
                if (item.isLocking()) {
                    //已锁定
                    return;
                }
                mListener.onGroup(view, position);
            }
        }
    }

    //保存限制信息
    private class LimitListener implements View.OnClickListener {
        /**
         * Forwards a tap on the limit label or arrow to onLimit, with the arrow view and the row's
         * ReplaceMedia. It returns when there is no listener, in group mode, or when the row is
         * grouped or locked.
         */
        private final int position;
        private final View mView;

        public LimitListener(int position, View view) {
            this.position = position;
            mView = view;
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                if (mGroup) {
                    return;
                }
                ReplaceMedia item = mTemplateMediaList.get(position);
                if (item.getGroup() > 0) {
                    return;
                }
                if (item.isLocking()) {
                    return;
                }
                mListener.onLimit(mView, item, position);

            }
        }
    }

    /**
     * Replaces all rows with the given list's elements; null or empty leaves the adapter empty.
     * The ReplaceMedia objects are the caller's own and are later changed in place. Positions
     * already in mAddGroupList are kept.
     */
    public void addStyles(List<ReplaceMedia> mediaList) {
        mTemplateMediaList.clear();
        if (mediaList != null && mediaList.size() > 0) {
            mTemplateMediaList.addAll(mediaList);
        }
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup: returns null instead of throwing for a negative or too-large
     * position.
     */
    public ReplaceMedia getItem(int position) {
        if (position < 0 || position >= mTemplateMediaList.size()) {
            return null;
        }
        return mTemplateMediaList.get(position);
    }

    /**
     * Returns the live backing list, not a copy; a caller that changes it must notify the adapter
     * itself.
     */
    public List<ReplaceMedia> getList() {
        return mTemplateMediaList;
    }

    //保存限定

    /**
     * @param type     限制类型
     * @param position 当前item
     */
    public void setLimitType(LockingType type, int position) {

        // Out-of-range positions are ignored. The type is stored on the row, and all rows are
        // rebound so the limit label updates.
        if (position < 0 || position >= mTemplateMediaList.size()) {
            return;
        }
        ReplaceMedia replaceMedia = mTemplateMediaList.get(position);
        replaceMedia.setLockingType(type);
        notifyDataSetChanged();
    }


    //取消组合
    public void cancelGroup(int position) {

        // Removes a row from its group, and dissolves the group if only one member would remain.
        // Out-of-range positions are ignored.
        if (position < 0 || position >= mTemplateMediaList.size()) {
            return;
        }
        ReplaceMedia replaceMedia = mTemplateMediaList.get(position);
        int group = replaceMedia.getGroup();
        replaceMedia.setGroup(0);

        //看有没有其他的在同一组
        boolean find = false;
        // The scan counts the old group's members after this row was cleared, and find ends true
        // only if exactly one remains. Example: group 2 holds rows A and B; cancelling A leaves B
        // alone, so B is reset to 0 as well. With A, B and C, the scan meets B, then C, resets
        // find and breaks, so B and C keep group 2.
        for (ReplaceMedia item : mTemplateMediaList) {
            if (item.getGroup() == group) {
                if (find) {
                    //已经在找， 说明还有同组的，退出
                    find = false;
                    break;
                }
                find = true;
            }
        }

        if (find) {
            for (
                    ReplaceMedia item : mTemplateMediaList) {
                if (item.getGroup() == group) {
                    item.setGroup(0);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Reports whether group-selection mode is on.
     */
    public boolean isGroup() {
        return mGroup;
    }

    /**
     * 开启、取消组合模式
     *
     * @param group 是否开启
     */
    public void setGroup(boolean group) {
        // Entering group mode clears earlier selections; leaving it keeps them. All rows are
        // rebound so each one switches between selection controls and lock, limit and group
        // controls.
        mGroup = group;
        if (mGroup) {
            //组合模式
            mAddGroupList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 确认组合
     */
    public boolean groupSure() {
        // Gives the selected rows one new group number and returns true. It returns false with no
        // change when too few rows are selected, and leaves mAddGroupList as it is either way.
        if (mAddGroupList.size() > 1) {
            //确定当前最大组合
            int max = 1;
            // The loop ends with max one above the largest existing group number, or 1 when no row
            // is grouped. Example: groups 2, 0 and 1 raise max to 3 at the first row and keep it
            // there; groups 1 then 3 raise it to 2, then 4.
            for (ReplaceMedia media : mTemplateMediaList) {
                if (media.getGroup() >= max) {
                    max = media.getGroup() + 1;
                }
            }


            //有两个以上组合才允许
            for (String position : mAddGroupList) {
                // Positions were stored as strings by AddGroupListener, so each is parsed back,
                // and each must still be a valid index into the list.
                mTemplateMediaList.get(Integer.parseInt(position)).setGroup(max);
            }
            notifyDataSetChanged();
            return true;
        } else if (mWriteGroup) {
            //允许只有一个元素组合
            if (mAddGroupList.size() == 1) {
                //查询最大组合
                int max = 1;
                // Same numbering as above, for the single selected row that mWriteGroup allows.
                for (ReplaceMedia media : mTemplateMediaList) {
                    if (media.getGroup() >= max) {
                        max = media.getGroup() + 1;
                    }
                }


                //设置当前组合
                mTemplateMediaList.get(Integer.parseInt(mAddGroupList.get(0))).setGroup(max);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * 是否组合合理
     *
     * @return false 组合不合理， true 合理
     */
    public boolean isGroupReasonable() {
        // Returns true when nothing is selected or at least one selected row is background media.
        // A selection of only picture-in-picture or watermark rows returns false.
        if (mAddGroupList.size() > 0) {
            for (String position : mAddGroupList) {

                ReplaceMedia item = mTemplateMediaList.get(Integer.parseInt(position));
                if (item.getMediaType() == ReplaceType.TypeBG) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    //通过title名字得到position
    public int getPosition(String name) {
        // Finds the first title row whose name equals the given one; returns -1 for a null or
        // empty name, or when nothing matches.
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        for (int i = 0; i < mTemplateMediaList.size(); i++) {
            ReplaceMedia item = mTemplateMediaList.get(i);
            if (ReplaceType.TypeTitle == item.getMediaType() && name.equals(item.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将要组合的position添加到集合 ，通过点击事件控制增加或者删除
     */
    private class AddGroupListener implements View.OnClickListener {
        /**
         * Grouped or locked rows are ignored. A new row is added only if its locking type equals
         * that of the first selected row; a mismatch just redraws the row unselected. Every
         * outcome notifies only this row with the PROGRESS payload, which reaches refresh.
         */
        private final int position;

        public AddGroupListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ReplaceMedia template = mTemplateMediaList.get(position);
            if (template.getGroup() > 0 || template.isLocking()) {
                return;
            }
            if (mAddGroupList.size() > 0) {
                //以及有选中的使用过来进行比较，不同则过滤
                if (mAddGroupList.contains(String.valueOf(position))) {
                    // The argument is a String, so List.remove(Object) runs, not remove(int).
                    mAddGroupList.remove(String.valueOf(position));
                    notifyItemChanged(position, PROGRESS);
                    return;
                } else {
                    // Example: with an image-limited row 2 selected, a tap on a video-limited row
                    // 5 is refused, while another image-limited row is appended.
                    int pos = Integer.parseInt(mAddGroupList.get(0));
                    ReplaceMedia media = mTemplateMediaList.get(pos);
                    if (template.getLockingType() != media.getLockingType()) {
                        //类型不一样
                        notifyItemChanged(position, PROGRESS);
                        return;
                    }
                }
            }
            mAddGroupList.add(String.valueOf(position));
            notifyItemChanged(position, PROGRESS);
        }
    }

    /**
     * Until this is set, taps on the group and limit controls do nothing.
     */
    public void setListener(TrackInfoListener listener) {
        mListener = listener;
    }

    /**
     * Returns an empty string for every duration, so time labels stay blank.
     */
    public String getTime(int duration) {
        return "";
    }

    /**
     * Holds a row's views, each looked up once when the holder is created.
     */
    static class TrackInfoHolder extends RecyclerView.ViewHolder {

        TextView mTvName; //名字
        LinearLayout mRlTitle;

        RelativeLayout mRlEdit;
        ImageView mIvIcon; //封面
        ImageView mIvLocking; //锁定icon
        TextView mTvTime;//时长
        TextView mBtnLimit; // 限制类型
        TextView mBtnGroup;// 组合组数
        ImageView mIvArrowLimit;  //限定
        ImageView mIvArrowGroup;  //组合
        ImageView mLocking;   //锁定点
        ImageView mIvGroup;   //单选icon 组合 替换

        TextView mTvWord; //特效字

        TrackInfoHolder(@NonNull View itemView) {
            super(itemView);
            mRlTitle = itemView.findViewById(R.id.rl_title);
            mTvName = itemView.findViewById(R.id.tv_name);

            mRlEdit = itemView.findViewById(R.id.rl_edit);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mIvLocking = itemView.findViewById(R.id.iv_locking);
            mTvTime = itemView.findViewById(R.id.tv_time);
            mBtnLimit = itemView.findViewById(R.id.tv_limit);
            mBtnGroup = itemView.findViewById(R.id.tv_group);
            mIvArrowLimit = itemView.findViewById(R.id.iv_limit_arrow);
            mIvArrowGroup = itemView.findViewById(R.id.iv_group_arrow);
            mLocking = itemView.findViewById(R.id.iv_locking_2);
            mIvGroup = itemView.findViewById(R.id.iv_group);
            mTvWord = itemView.findViewById(R.id.tv_word);
        }

    }

    /**
     * Callbacks for row actions. Each one receives the arrow view next to the tapped label and the
     * row's position.
     */
    public interface TrackInfoListener {
        void onLimit(View view, ReplaceMedia item, int position);

        void onGroup(View view, int position);
    }
}
