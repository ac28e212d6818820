/*
 * Runs a two-step template-making screen for the current draft. In step 1 the user sets a lock
 * type and grouping for each replaceable track. In step 2 the user fills in a name, description
 * and category, then exports. TemplateMakeActivityVM feeds the replace-media list, track names,
 * picture and text counts and loading events back through LiveData observers. TemplateActivityVM
 * supplies the category list. One header button moves from step 1 to step 2 and then exports,
 * choosing its action by whether the info panel is visible. showTemplateInfo turns the model's
 * TemplateInfo into the time-ordered group fragments that GroupAdapter displays.
 */
package com.lannovo.uisdk.ui.template;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.api.PEAPI;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.template.R;
import com.lannovo.uisdk.base.BasePlayerActivity;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateMedia;
import com.lannovo.uisdk.bean.template.bean.TemplatePip;
import com.lannovo.uisdk.bean.template.bean.TemplateScenes;
import com.lannovo.uisdk.bean.template.bean.TemplateWordExt;
import com.lannovo.uisdk.bean.template.group.GroupFragment;
import com.lannovo.uisdk.bean.template.group.GroupInfo;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.data.vm.template.TemplateMakeActivityVM;
import com.lannovo.uisdk.edit.DraftManager;
import com.lannovo.uisdk.export.DataManager;
import com.lannovo.uisdk.layoutmanager.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.listener.OnItemClickListener;
import com.lannovo.uisdk.ui.template.adapter.GroupAdapter;
import com.lannovo.uisdk.ui.template.adapter.TrackAdapter;
import com.lannovo.uisdk.ui.template.adapter.TrackInfoAdapter;
import com.lannovo.uisdk.ui.template.adapter.UploadAdapter;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.PlayerAspHelper;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 描述：制作页
 */
public class TemplateMakeActivity extends BasePlayerActivity {
    private EditText mEtName;
    private ScrollView mSvInfo;
    private TextView mTvUpload;
    private EditText mEtDescription;
    private EditText mEditType;
    private TextView mTvNameNum;
    private TextView mTvMediaInfo;
    private TemplateActivityVM model;

    private TextView mTvDescriptionNum;
    private UploadAdapter mUploadAdapter;
    private Select2Dialog mTypeDialog;
    /**
     * Shown as the limit in the name counter text, next to the live character count.
     */
    private static final int MAX_NAME_NUM = 14;
    /**
     * Shown as the limit in the description counter text.
     */
    private static final int MAX_DESCRIPTION_NUM = 60;


    private VirtualIImageInfo mVirtualImageInfo;
    private TemplateMakeActivityVM mModel;
    private TrackAdapter mTrackAdapter;
    private TextView mTvGroup;


    private TrackInfoAdapter mTrackInfoAdapter;
    private RecyclerView mRvTrackInfo;
    /**
     * Assigned only at its declaration and passed to both adapters and to mModel.next. When true,
     * onNext requires every pip replacement to carry a group above zero, and the group confirm
     * button also checks isGroupReasonable.
     */
    private boolean mTemplateWriteGroup = false;

    /**
     * Rebuilt by showTemplateInfo each time step 2 opens. It is cleared first so that a second
     * visit does not append the same groups again.
     */
    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lannovo_template_make_layout);
        // Without short image info there is no draft to load. The early return matters because
        // every later line dereferences the loaded info.
        VirtualIImageInfo shortImageInfo = PEAPI.getInstance().getShortImageInfo();
        if (null == shortImageInfo) {
            finish();
            return;
        }

        // The full draft is fetched from DraftManager by the short info's id. The result is kept
        // for track setup, preview reload and export.
        mVirtualImageInfo = DraftManager.getInstance().queryOne(shortImageInfo.getId());
        mVirtualImageInfo.restoreData(this);
        // mVirtualImage, mVirtualImageView and the reload hook are not declared in this class, so
        // they come from BasePlayerActivity.
        mVirtualImage = new VirtualImage();
        mVirtualImageView = $(R.id.mVirtualImageView);
        mSvInfo = $(R.id.sv_info);
        $(R.id.btnLeft).setOnClickListener(view -> onBackPressed());
        mBtnExport = $(R.id.btnRight);
        mBtnExport.setText(R.string.lannovo_next);
        // A single button serves both steps. While the info panel is hidden it runs the step-1
        // checks; once the panel is shown it exports.
        mBtnExport.setOnClickListener(view -> {
            if (mSvInfo.getVisibility() == View.VISIBLE) {
                onExport();
            } else {
                onNext();
            }
        });
        RecyclerView rvGroup = $(R.id.rv_group);
        mGroupAdapter = new GroupAdapter(this, mTemplateWriteGroup);
        rvGroup.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvGroup.setAdapter(mGroupAdapter);
        initView();
        mTvMediaInfo = $(R.id.media_info);

        // The handlers below use mTrackAdapter and mTrackInfoAdapter, which initTrackView creates
        // further down. LiveData delivers values to these observers only after the activity has
        // started, which happens after onCreate returns, so both adapters exist by then.
        mModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TemplateMakeActivityVM.class);
        mModel.getPictureNum().observe(this, this::onPicResult);
        mModel.getTextNum().observe(this, this::onTextResult);
        mModel.getTempLoading().observe(this, this::onLoading);
        mModel.getHideLoading().observe(this, this::onHideLoading);
        mModel.getListMutableLiveData().observe(this,this::onReplaceMediaList);

        mModel.getLiveTrackList().observe(this,this::onTrackList);
        build();
        initTrackView();
        // Resets the counts and asks the model to build the track and replacement lists, which
        // then arrive through the observers above.
        initTrack();
    }

    /**
     * Validates step 1 before opening the info panel. The panel opens only if at least one entry
     * with media is unlocked and, in write-group mode, every pip entry has a group. Example: three
     * entries with media, two locked and one unlocked, sets locking to false and proceeds. If all
     * three are locked, the lock toast shows instead.
     */
    private void onNext() {
        mBtnExport.setText(R.string.lannovo_template_export_template);
        boolean locking = true;
        boolean group = true;
        for (ReplaceMedia replaceMedia : Objects.requireNonNull(mModel.getListMutableLiveData().getValue())) {
            if (replaceMedia.getMediaObject() != null && !replaceMedia.isLocking()) {
                locking = false;
            }

            // In write-group mode the first pip entry with a group of zero or less stops the loop
            // at once. The group toast is shown and the lock check is never reached.
            if (mTemplateWriteGroup) {
                if (replaceMedia.getMediaType() == ReplaceType.TypePip && replaceMedia.getGroup() <= 0) {
                    group = false;
                }
                if (!group) {
                    onToast(getString(R.string.lannovo_group_prompt_2));
                    return;
                }
            }

        }
        if (locking) {
            onToast(getString(R.string.lannovo_error_locking));
        } else {
            // Only switches while the panel is still GONE, so showTemplateInfo and its group
            // rebuild run once per entry into step 2.
            if (mSvInfo.getVisibility() == View.GONE) {
                mSvInfo.setVisibility(View.VISIBLE);
                findViewById(R.id.step1).setVisibility(View.GONE);
                showTemplateInfo();
            }
        }
    }

    /**
     * Back is handled in layers: first an active export flag is cleared, then step 2 returns to
     * step 1 with the button relabelled, and only from step 1 does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (mExportIng) {
            mExportIng = false;
        } else if (mSvInfo.getVisibility() == View.VISIBLE) {
            findViewById(R.id.step1).setVisibility(View.VISIBLE);
            mSvInfo.setVisibility(View.GONE);
            mBtnExport.setText(getString(R.string.lannovo_next));
        } else {
            finish();
        }
    }

    private void onTrackList(List<String> trackList) {
        mTrackAdapter.addStyles(trackList);
    }

    private void onReplaceMediaList(List<ReplaceMedia> replaceMediaList) {
        mTrackInfoAdapter.addStyles(replaceMediaList);
    }

    /**
     * The group button toggles the track list into and out of grouping mode.
     */
    private void initTrackView() {
        mTvGroup = $(R.id.btn_group);
        mTvGroup.setOnClickListener(view -> {
            // In grouping mode the button acts as confirm. Mode is left only when groupSure
            // returns true, so a false result keeps the user in grouping mode.
            if (mTrackInfoAdapter.isGroup()) {
                if (mTemplateWriteGroup && !mTrackInfoAdapter.isGroupReasonable()) {
                    onToast(getString(R.string.lannovo_group_prompt_1));
                } else if (mTrackInfoAdapter.groupSure()) {
                    mTrackInfoAdapter.setGroup(false);
                    mTvGroup.setText(getString(R.string.lannovo_group));
                    $(R.id.btn_group_cancel).setVisibility(View.GONE);
                }
            } else {
                mTrackInfoAdapter.setGroup(true);
                mTvGroup.setText(getString(R.string.lannovo_sure));
                $(R.id.btn_group_cancel).setVisibility(View.VISIBLE);

            }
        });
        // Cancel leaves grouping mode without calling groupSure.
        $(R.id.btn_group_cancel).setOnClickListener(view -> {
            mTrackInfoAdapter.setGroup(false);
            mTvGroup.setText(getString(R.string.lannovo_group));
            $(R.id.btn_group_cancel).setVisibility(View.GONE);
        });

        RecyclerView rvTrack = $(R.id.rv_track);
        mTrackAdapter = new TrackAdapter();
        mTrackAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String data) {
                // Maps the tapped track name to its row in the detail list. A result of zero or
                // less scrolls to the top.
                int index = mTrackInfoAdapter.getPosition(data);
                if (index > 0) {
                    // When the tapped track is one of the last two in the track list, the target
                    // row is shifted by one. Example: with 5 tracks, tapping position 3 gives 5 -
                    // 3 = 2, so index + 1 is used.
                    if (Objects.requireNonNull(mModel.getLiveTrackList().getValue()).size() - position <= 2) {
                        smoothMoveToPosition(mRvTrackInfo, ++index);
                    } else {
                        smoothMoveToPosition(mRvTrackInfo, index);
                    }
                } else {
                    smoothMoveToPosition(mRvTrackInfo, 0);
                }
            }
            // Compares the target with the first and last visible child positions. A target above
            // or below the visible range goes through smoothScrollToPosition. A visible target is
            // scrolled by its child's top offset, so it lands at the top edge. Example: first
            // visible 4, target 6 uses child 2's top.
            private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
                int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
                int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
                if (position < firstItem) {
                    mRecyclerView.smoothScrollToPosition(position);
                } else if (position <= lastItem) {
                    int movePosition = position - firstItem;
                    // Bounds-checks the child index before calling getChildAt, so a stale layout
                    // position cannot read past the attached children.
                    if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                        int top = mRecyclerView.getChildAt(movePosition).getTop();
                        mRecyclerView.smoothScrollBy(0, top);
                    }
                } else {
                    mRecyclerView.smoothScrollToPosition(position);
                }
            }
        });
        rvTrack.setAdapter(mTrackAdapter);

        mRvTrackInfo = $(R.id.rv_track_info);
        mTrackInfoAdapter = new TrackInfoAdapter(this, mTemplateWriteGroup, Glide.with(this));
        mTrackInfoAdapter.setListener(new TrackInfoAdapter.TrackInfoListener() {
            // Holds the most recently shown popup, either the lock popup or the group popup, so
            // that setType and the cancel button can dismiss it.
            PopupWindow popupWindow;

            @Override
            public void onLimit(View anchor, ReplaceMedia replaceMedia, int position) {
                // Inflated with a null parent because the view is owned by the PopupWindow, not by
                // any layout in the activity.
                View view = LayoutInflater.from(TemplateMakeActivity.this).inflate(R.layout.lannovo_track_popup_limit, null);
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setClippingEnabled(false);

                RadioButton rbNone = view.findViewById(R.id.rb_none);
                RadioButton rbPicture = view.findViewById(R.id.rb_picture);

                RadioButton rbVideo = view.findViewById(R.id.rb_video);

                // The radio matching the current lock type is checked before any listener is
                // attached, so this preselection does not trigger setType.
                if (replaceMedia.getLockingType() == LockingType.LockingImage) {
                    rbPicture.setChecked(true);
                } else if(replaceMedia.getLockingType() == LockingType.LockingVideo) {
                    rbVideo.setChecked(true);
                } else {
                    rbNone.setChecked(true);
                }

                // Each listener acts only when its button becomes checked and ignores the
                // unchecked events that fire as another option is chosen.
                rbNone.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        setType(LockingType.LockingNone, position);
                    }
                });
                rbPicture.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        setType(LockingType.LockingImage, position);
                    }
                });

                rbVideo.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        setType(LockingType.LockingVideo, position);
                    }
                });

                popupWindow.setAnimationStyle(R.style.lannovo_popup);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Dims the whole window to 0.6 alpha while the popup is up. The dismiss listener
                // sets it back to 1, whether the popup closes by a choice or by an outside touch.
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.6f;
                window.setAttributes(params);
                popupWindow.setOnDismissListener(() -> {
                    Window window1 = getWindow();
                    WindowManager.LayoutParams params1 = window1.getAttributes();
                    params1.alpha = 1f;
                    window1.setAttributes(params1);
                });
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                // After the computed position, the popup is nudged 20 raw pixels right and 20 dp
                // up before it is shown at absolute screen coordinates.
                int[] view3 = calculatePopWindowPos(anchor, view);
                view3[0] += 20;
                view3[1] -= CoreUtils.dip2px(TemplateMakeActivity.this, 20);
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, view3[0], view3[1]);
            }

            // Returns the popup's top-left corner in screen coordinates. Measuring with a spec of
            // 0 means UNSPECIFIED, which gives the content's natural size. Horizontally, the popup
            // is placed left of the anchor when the space from the anchor's left edge to the
            // screen edge is narrower than the popup. Vertically, it is aligned with the anchor's
            // top when the space below the anchor fits it, and placed above the anchor otherwise.
            // Example: screen height 2000, anchor y 1800 and height 100, popup height 300: 100 <
            // 300, so y = 1500.
            private int[] calculatePopWindowPos(final View anchorView, final View contentView) {
                final int[] windowPos = new int[2];
                final int[] anchorLoc = new int[2];
                anchorView.getLocationOnScreen(anchorLoc);
                final int anchorHeight = anchorView.getHeight();
                // 获取屏幕的高宽
                final int screenHeight = CoreUtils.getMetrics().heightPixels;
                final int screenWidth = CoreUtils.getMetrics().widthPixels;
                contentView.measure(0, 0);
                int popupHeight = contentView.getMeasuredHeight();
                int popupWidth = contentView.getMeasuredWidth();
                final boolean onTop = screenWidth - anchorLoc[0] < popupWidth;
                if (onTop) {
                    windowPos[0] = anchorLoc[0] - popupWidth;
                } else {
                    windowPos[0] = anchorLoc[0];
                }
                final boolean bottomEmpty = screenHeight - anchorLoc[1] - anchorHeight >= popupHeight;
                if (bottomEmpty) {
                    windowPos[1] = anchorLoc[1];
                } else {
                    windowPos[1] = anchorLoc[1] - popupHeight;
                }
                return windowPos;
            }


            // Stores the chosen lock type on the row, then closes the popup in which it was
            // chosen.
            private void setType(LockingType type, int position) {
                mTrackInfoAdapter.setLimitType(type, position);
                popupWindow.dismiss();
            }

            // Shows a popup with a single cancel action that removes the row at this position from
            // its group.
            @Override
            public void onGroup(View anchor, int position) {
                View view = LayoutInflater.from(TemplateMakeActivity.this).inflate(R.layout.lannovo_track_popup_group, null);
                popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setClippingEnabled(false);
                view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                    mTrackInfoAdapter.cancelGroup(position);
                    popupWindow.dismiss();
                });
                popupWindow.setAnimationStyle(R.style.lannovo_popup);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 0.6f;
                window.setAttributes(params);
                popupWindow.setOnDismissListener(() -> {
                    Window window1 = getWindow();
                    WindowManager.LayoutParams params1 = window1.getAttributes();
                    params1.alpha = 1f;
                    window1.setAttributes(params1);
                });
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                int[] view3 = calculatePopWindowPos(anchor, view);
                view3[0] += 20;
                view3[1] -= CoreUtils.dip2px(TemplateMakeActivity.this, 20);
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, view3[0], view3[1]);
            }
        });
        mRvTrackInfo.setAdapter(mTrackInfoAdapter);

    }

    /**
     * A true value means processing succeeded: the activity returns RESULT_OK, finishes, and then
     * clears the template work folder. A false value only hides the loading view.
     */
    private void onHideLoading(Boolean aBoolean) {
        hideLoading();
        if (aBoolean) {
            setResult(RESULT_OK);
            finish();
            PathUtils.cleanUpMineTemplate();
        }
    }

    private void onLoading(String event) {
        showLoading(event);
    }

    /**
     * Kept for the media-info line that showTemplateInfo shows in step 2.
     */
    private void onTextResult(Integer integer) {
        mTextNum = integer;
    }

    private void onPicResult(Integer integer) {
        mPictureNum = integer;
    }

    private void initTrack() {
        // The counts are zeroed before init, so stale values are not shown if the model does not
        // report them.
        mPictureNum = 0;
        mTextNum = 0;
        mModel.init(mVirtualImageInfo);
    }

    /**
     * Builds step 2. The code reads the template info LiveData directly after mModel.next, so it
     * depends on next having set that value by the time it returns.
     */
    private void showTemplateInfo() {
        mTvMediaInfo.setText(getString(R.string.lannovo_media_info_num, mPictureNum, mTextNum));
        mBtnExport.setText(getString(R.string.lannovo_template_export_template));
        mModel.next(mVirtualImageInfo, mTemplateWriteGroup, mTrackInfoAdapter.getList());

        mGroupInfoList.clear();
        TemplateInfo value = mModel.getTemplateInfoMutableLiveData().getValue();
        ArrayList<TemplateScenes> scenesList = value.getScenesList();
        ArrayList<TemplatePip> pipList = value.getPipList();
        ArrayList<TemplateWordExt> wordExtList = value.getWordExtList();
        // Finds the highest group id among scenes and pips. Every id from 0 to that maximum is
        // then tried. Example: scene groups 0 and 2 with a pip in group 3 loop i over 0 to 3.
        int tempGroup = 0;
        for (TemplateScenes scenes : scenesList) {
            if (tempGroup < scenes.groupId) {
                tempGroup = scenes.groupId;
            }
        }


        for (TemplatePip pip : pipList) {
            if (tempGroup < pip.groupId) {
                tempGroup = pip.groupId;
            }
        }

        for (int i = 0; i <= tempGroup; i++) {
            float startTime = 0;
            float endTime;
            GroupInfo info = new GroupInfo(i);

            // sceneGroup records whether any scene belongs to group i. isDefault stays true until
            // the group's first fragment is added.
            boolean sceneGroup = false;
            boolean isDefault = true;

            // Scenes are laid end to end on a running clock: each scene's first media
            // adds (trimTimeEnd - trimTimeStart) to startTime, e.g. trims of 0–3 and 1–5 give
            // fragments 0–3 and 3–7. Locked scenes add their time but give no fragment; a null
            // first media is skipped and adds no time.
            for (TemplateScenes scenes : scenesList) {
                // Only the first media of each scene supplies its duration, path and lock state.
                TemplateMedia media = scenes.getMediaList().get(0);
                if (media == null) {
                    continue;
                }
                endTime = startTime + (media.trimTimeEnd - media.trimTimeStart);
                if (media.replaceType == LockingType.Locking) {
                    startTime = endTime;
                    continue;
                }
                // For a scene in group i, the fragment collects the pips of the same group, plus
                // the texts of any group, whose timelineFrom falls in the scene's half-open
                // [startTime, endTime) span.
                if (i == scenes.groupId) {
                    ArrayList<String> pipIds = new ArrayList<>();
                    ArrayList<String> textIds = new ArrayList<>();
                    for (TemplatePip pip : pipList) {
                        if (i == pip.groupId && pip.timelineFrom >= startTime && pip.timelineFrom < endTime) {
                            pipIds.add(pip.identifier);
                        }
                    }

                    for (TemplateWordExt ext : wordExtList) {
                        if (ext.timelineFrom >= startTime && ext.timelineFrom < endTime) {
                            // Writes the group id back onto the shared TemplateWordExt object, so
                            // the template info now records which group each text belongs to.
                            ext.groupId = i;
                            textIds.add(ext.identifier);
                        }
                    }
                    GroupFragment fragment = new GroupFragment(startTime, endTime, media.path, scenes.identifier, pipIds, textIds);
                    // Marks only the first scene fragment of groups above 0 as default. Group 0
                    // scene fragments are never default.
                    fragment.setDefaultFragment(i > 0 && isDefault);
                    info.addFragment(fragment);
                    sceneGroup = true;
                    isDefault = false;
                }
                startTime = endTime;
            }
            // A group with no scene becomes one fragment per unlocked pip, spanning that pip's own
            // timeline. Here the first fragment is default even for group 0, and the scene
            // identifier is null.
            if (!sceneGroup) {
                for (TemplatePip pip : pipList) {
                    if (i == pip.groupId) {
                        if (pip.media.replaceType == LockingType.Locking) {
                            continue;
                        }
                        ArrayList<String> pipIds = new ArrayList<>();
                        ArrayList<String> textIds = new ArrayList<>();
                        pipIds.add(pip.identifier);

                        for (TemplateWordExt ext : wordExtList) {
                            if (ext.timelineFrom >= pip.timelineFrom && ext.timelineFrom < pip.timelineTo) {
                                ext.groupId = i;
                                textIds.add(ext.identifier);
                            }
                        }

                        GroupFragment fragment = new GroupFragment(pip.timelineFrom, pip.timelineTo, pip.media.path, null, pipIds, textIds);
                        fragment.setDefaultFragment(isDefault);
                        info.addFragment(fragment);

                        isDefault = false;
                    }
                }

            }
            // Empty groups are dropped, so list positions need not match group ids. Example: if
            // every member of group 1 is locked, groups 0 and 2 sit at positions 0 and 1.
            if (info.fragmentList.size() > 0) {
                mGroupInfoList.add(info);
            }
        }
        mGroupAdapter.addAll(mGroupInfoList);

    }


    private TextView mBtnExport;

    /**
     * Shows the group fragments that showTemplateInfo builds.
     */
    private GroupAdapter mGroupAdapter;
    /**
     * 是否正在导出
     */
    private boolean mExportIng = false;

    /**
     * Filled from the view model's count observers and shown in the step-2 media info line.
     */
    private int mPictureNum = 0;
    private int mTextNum = 0;

    private void initView() {
        mEtName = $(R.id.et_name);
        mEtDescription = $(R.id.et_description);
        mTvNameNum = $(R.id.tv_name_num);
        mTvDescriptionNum = $(R.id.tv_description_num);
        // Both counters start at zero out of their limit until the first text change.
        mTvNameNum.setText(getString(R.string.lannovo_template_edit_num, 0, MAX_NAME_NUM));
        mTvDescriptionNum.setText(getString(R.string.lannovo_template_edit_num, 0, MAX_DESCRIPTION_NUM));
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters in the field after each change, treating null or empty
                // text as 0.
                int count = 0;
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    count = s.toString().length();
                }
                mTvNameNum.setText(getString(R.string.lannovo_template_edit_num, count, MAX_NAME_NUM));
            }
        });

        mEtDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int count = 0;
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    count = s.toString().length();
                }
                mTvDescriptionNum.setText(getString(R.string.lannovo_template_edit_num, count, MAX_DESCRIPTION_NUM));
            }
        });

        // The category label opens a picker. mEditType is the free-text field used when a new
        // category is wanted.
        mTvUpload = $(R.id.species);
        mEditType = $(R.id.et_type);
        mUploadAdapter = new UploadAdapter();
        mUploadAdapter.setOnItemClickListener((OnItemClickListener<SortBean>) (position, data) -> {
            if (null != mTypeDialog) {
                mTypeDialog.dismiss();
            }
            mTvUpload.setText(data.getName());
            // The id "-1" is the synthetic "new type" entry that onSort appends. Picking it
            // reveals the free-text field, focuses it and puts the caret after any existing text.
            boolean visible = "-1".equals(data.getId());
            mEditType.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                showInput(mEditType);
                Editable text = mEditType.getText();
                if (!TextUtils.isEmpty(text)) {
                    mEditType.setSelection(text.length());
                }
            }
        });

        mTvUpload.setOnClickListener(v -> {
            // The dialog is built once, on the first tap, and reused after that.
            if (null == mTypeDialog) {
                mTypeDialog = new Select2Dialog.Builder(this).setCancelable(true).
                        setTitle(getString(R.string.lannovo_template_upload_species)).
                        setCanceledOnTouchOutside(true).setAdapter(mUploadAdapter)
                        .create();
            }

            // The picker only opens when checkNetworkInfo is non-zero, the same 0 result that
            // onSortResult treats as no connection.
            if (CoreUtils.checkNetworkInfo(TemplateMakeActivity.this) != 0) {
                mTypeDialog.show();
            }
        });

        // Loads the category list. The result arrives in onSortResult.
        model = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(TemplateActivityVM.class);
        model.getSortData().observe(this, this::onSortResult);
        model.loadSort();
    }

    /**
     * A non-empty list fills the picker. An empty list with no connection only changes the label
     * to "new type" with a network hint and leaves the adapter unfilled. An empty list with a
     * connection falls through to onSort(null), leaving just the "new type" entry.
     */
    private void onSortResult(List<SortBean> list) {
        if (null != list && list.size() != 0) {
            onSort(list);
        } else if (CoreUtils.checkNetworkInfo(TemplateMakeActivity.this) == 0) {
            String value = getString(R.string.lannovo_new_type) + "(" +
                    getString(R.string.common_check_network) + ")";
            mTvUpload.setText(value);
        } else {
            onSort(null);
        }

    }

    /**
     * Appends the "-1" entry last and shows the first entry's name. Example: [A, B] becomes [A, B,
     * new] with label A. An empty input becomes [new] with label "new" and the free-text field
     * shown.
     */
    private void onSort(List<SortBean> list) {
        ArrayList<SortBean> sorts = new ArrayList<>();
        if (list != null && list.size() > 0) {
            sorts.addAll(list);
        }
        if (sorts.size() <= 0) {
            mEditType.setVisibility(View.VISIBLE);
        }
        sorts.add(new SortBean("-1", getString(R.string.lannovo_new_type)));
        mTvUpload.setText(sorts.get(0).getName());
        mUploadAdapter.addData(sorts);
    }

    /**
     * The category is the checked item's name unless nothing is checked or the "new type" entry
     * is, in which case the free-text field is used. Non-empty values are trimmed. Example: "new
     * type" checked and " Travel " typed gives "Travel".
     */
    private void onExport() {
        String name = mEtName.getText().toString();
        String description = mEtDescription.getText().toString();
        SortBean item = mUploadAdapter.getCheckItem();
        String category = null;
        if (null != item && !"-1".equals(item.getId())) {
            category = item.getName();
        }
        if (TextUtils.isEmpty(category)) {
            category = mEditType.getText().toString();
        }
        if (!TextUtils.isEmpty(category)) {
            category = category.trim();
        }

        // Processing runs in the view model with the current preview size. Its progress and result
        // come back through the loading and hide-loading observers.
        mModel.processTemplate(mVirtualImageInfo, mVirtualImageView.getPreviewWidth(),
                mVirtualImageView.getPreviewHeight(), name, description, category);
    }


    /**
     * Does nothing for a null field. Otherwise it makes the field focusable, takes focus and opens
     * the soft keyboard.
     */
    private void showInput(EditText et) {
        if (et == null) return;
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputUtls.showInput(et);
    }
    @Override
    public void reload(VirtualImage imageView) {
        // Clears the player before the draft is loaded into it again.
        imageView.reset();
        float ratio = DataManager.loadData(mVirtualImage, mVirtualImageInfo);
        // A ratio of 0 from loadData falls back to the ratio that PlayerAspHelper derives from the
        // draft's proportion value.
        if (ratio == 0) {
            ratio = PlayerAspHelper.getAsp(mVirtualImageInfo.getProportionValue());
        }
        mVirtualImageView.setPreviewAspectRatio(ratio);
        mVirtualImageView.setBackgroundColor(Color.TRANSPARENT);
    }
}
