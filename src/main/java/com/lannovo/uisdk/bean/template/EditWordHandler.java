/*
 * Runs an in-place text editor for one caption at a time, either a WordInfoExt or a
 * WordTemplateInfo. An edit method fills the input field and the preview, attaches a TextWatcher
 * that writes typed text back into the caption, and installs a global layout listener on the
 * content view. That listener detects the soft keyboard by comparing the root view height with the
 * visible window frame. When the keyboard appears, the input panel is placed just above it, and
 * templates with several captions also get a picker list. When the keyboard hides or save is
 * pressed, onSuccess unregisters the caption receiver, hides the views and clears the current
 * caption. The two progress methods position the EditDragView box for a playback position, using
 * keyframes or the caption's stored normalized rect.
 */
package com.lannovo.uisdk.bean.template;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannovo.template.R;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.WordTemplateInfo;
import com.lannovo.uisdk.layoutmanager.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.ui.template.adapter.SubtitleListAdapter;
import com.lannovo.uisdk.util.Utils;
import com.lannovo.uisdk.widget.edit.AreaInfo;
import com.lannovo.uisdk.widget.edit.EditDragView;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.List;

public class EditWordHandler {
    private static final String TAG = "EditWordHandler";
    private final Context mContext;
    private View mRoot;
    private CaptionBroadcastReceiver mReceiver;
    private WordInfoExt mWordInfoExt;
    private WordTemplateInfo mTemplateInfo;
    private View mLlWordEdit;
    private EditText mEtInput;
    /**
     * Set to false while this class writes into mEtInput itself, so the attached watcher neither
     * copies that text back into a caption nor resizes the panel; user typing happens while it is
     * true.
     */
    private boolean mIsChangedByInputManager = true;
    private TextView mTvShow;
    private final OnWordListener mListener;
    private final ArrayList<String> mStringList = new ArrayList<>();
    private SubtitleListAdapter mListAdapter;
    private RecyclerView mRvSubtitle;
    private View mTreeView;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Screen y of the keyboard's top edge, captured when the keyboard appears; setInputHeight
     * places the input panel upward from this value.
     */
    private int mTy;
    /**
     * True while the keyboard counts as hidden; it gates possiblyResizeChildOfContent so the
     * keyboard-shown setup runs once per appearance, and removeInputListener resets it.
     */
    private boolean mIsHide = true;
    private final Rect mTreeRect = new Rect();
    private Rect rectVisible = new Rect();
    private EditDragView mDragView;
    /**
     * Selects whether the keyboard height is measured against the visible frame's height or
     * against its bottom edge.
     */
    private boolean isFullScreen = false;
    private Rect mRect = new Rect();
    /**
     * Height unit for one input line, 20 dp in pixels; setInputHeight multiplies it by the clamped
     * line count.
     */
    private final int mInputHeight;
    /**
     * Kept so the next edit call can detach the current watcher before attaching its own.
     */
    private TextWatcher mTextWatcher;

    /**
     * Views are looked up only when view is non-null; mInputHeight is computed in either case.
     */
    public EditWordHandler(Activity context, View view, OnWordListener listener) {
        this.mContext = context;
        this.mRoot = view;
        this.mListener = listener;
        if (view != null) {
            // The activity's content view is the one measured for keyboard detection and observed
            // for layout changes.
            mTreeView = context.findViewById(android.R.id.content);

            // The preview TextView is found in the activity, not under the supplied root view.
            mTvShow = context.findViewById(R.id.tv_word);
            mLlWordEdit = view.findViewById(R.id.ll_input);
            mEtInput = view.findViewById(R.id.et_subtitle);
            // Clearing goes through the active watcher with the flag true, so the caption receives
            // the hint text rather than an empty string.
            view.findViewById(R.id.iv_clear).setOnClickListener(v -> mEtInput.setText(""));
            // onSuccess removes the layout listener before the keyboard is hidden, so the keyboard
            // closing does not run the teardown a second time.
            view.findViewById(R.id.input_save).setOnClickListener(v -> {
                onSuccess();
                InputUtls.hideKeyboard(mEtInput);
            });

            mRvSubtitle = view.findViewById(R.id.rv_subtitle);
            mListAdapter = new SubtitleListAdapter();
            mRvSubtitle.setLayoutManager(new WrapContentLinearLayoutManager(mContext,
                    RecyclerView.HORIZONTAL, false));
            mRvSubtitle.setAdapter(mListAdapter);
            // Picking an entry switches the template to that sub-caption and highlights it in the
            // drag view. The flag is cleared around setText so the watcher does not write the
            // selected caption's own text back over it.
            mListAdapter.setOnItemClickListener((pos, data) -> {
                if (mTemplateInfo != null) {
                    mTemplateInfo.getCaption().setIndex(pos);
                    mDragView.setOtherIndex(mTemplateInfo.getCaption().getIndex());
                    mIsChangedByInputManager = false;
                    String text = mTemplateInfo.getCaption().getText();
                    mEtInput.setText(text);
                    if (!TextUtils.isEmpty(text)) {
                        mEtInput.setSelection(text.length());
                    }
                    mTvShow.setText(text);
                    mIsChangedByInputManager = true;
                }
            });

            mDragView = view.findViewById(R.id.drag);
            // Only the size callbacks return values, the container's width and height, which puts
            // the drag view in the same pixel space the progress methods use.
            mDragView.setListener(new EditDragView.OnDragListener() {
                @Override
                public float getWidth() {
                    return mListener.getContainer().getWidth();
                }

                @Override
                public float getHeight() {
                    return mListener.getContainer().getHeight();
                }

                @Override
                public void onDelete() {

                }

                @Override
                public void onEdit() {

                }

                @Override
                public void onCopy() {

                }

                @Override
                public void onTouchUp() {

                }

                @Override
                public void onTouchDown() {

                }

                @Override
                public void onAlign(int type) {

                }

                @Override
                public boolean onRectChange(RectF rectF, float rotation) {

                    return false;
                }

                @Override
                public void onClick(boolean click, float x, float y) {

                }

                @Override
                public void onExitEdit() {

                }

                @Override
                public void onClickOther(int index) {

                }
            });
        }
        // 20 dp converted to pixels for the current display.
        mInputHeight = CoreUtils.dip2px(mContext, 20);
    }

    /**
     * 真正显示EditText
     * @param wordInfoExt
     */
    public void editWordExt(WordInfoExt wordInfoExt) {
        // Clearing the other caption first means at most one of mWordInfoExt and mTemplateInfo is
        // set. A null argument returns here and leaves mWordInfoExt unchanged.
        mTemplateInfo = null;
        if (wordInfoExt == null) {
            return;
        }
        mWordInfoExt = wordInfoExt;
        // The layout listener is installed before the keyboard is requested, so the layout pass
        // caused by the keyboard opening is observed.
        controlKeyboardLayout();
        InputUtls.showInput(mEtInput);
        // The previous watcher is still attached at this point and reads the fields, so clearing
        // the flag stops it from writing this text into the caption or resizing the panel.
        mIsChangedByInputManager = false;
        String text = mWordInfoExt.getCaption().getText();
        mEtInput.setText(text);
        if (!TextUtils.isEmpty(text)) {
            mEtInput.setSelection(text.length());
        }
        mTvShow.setText(text);
        mTvShow.setVisibility(View.VISIBLE);
        // The watcher from the previous edit is removed before a new one is added, so only one
        // watcher is attached at a time.
        mEtInput.removeTextChangedListener(mTextWatcher);
        mEtInput.addTextChangedListener(mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mWordInfoExt == null || !mIsChangedByInputManager) {
                    return;
                }
                // Empty input stores the hint text in the caption instead of an empty string.
                boolean isEmpty = s.length() <= 0;
                if (isEmpty) {
                    mWordInfoExt.setText(mEtInput.getHint().toString());
                } else {
                    String text = s.toString();
                    int maxLine = mEtInput.getMaxLines();
                    if (maxLine > 0 && text.length() > maxLine) {
                        text = text.substring(0, maxLine);
                        mWordInfoExt.setText(text);
                    } else {
                        mWordInfoExt.setText(text);
                    }
                }
                // After re-measuring, the preview shows the caption's stored text, which can
                // differ from the raw input, for example after truncation.
                mWordInfoExt.refreshMeasuring();
                mTvShow.setText(mWordInfoExt.getCaption().getText());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Resizing runs only for user edits; programmatic setText calls leave the panel
                // height to the keyboard handler.
                if (mIsChangedByInputManager) {
                    setInputHeight();
                }
            }
        });
        // Set back to true only after the new watcher is attached, so from here on typing flows
        // into mWordInfoExt.
        mIsChangedByInputManager = true;
        // Subscribes to label updates only when the caption is not auto-sized.
        registeredCaption();
    }


    public void editWordTemplate(WordTemplateInfo wordTemplateInfo) {
        // Mirrors editWordExt for a template caption: the extended caption is cleared, and a null
        // template returns early.
        mWordInfoExt = null;
        if (wordTemplateInfo == null) {
            return;
        }
        mTemplateInfo = wordTemplateInfo;
        controlKeyboardLayout();
        // The keyboard is shown after 100 ms.
        mRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputUtls.showInput(mEtInput);
            }
        }, 100);
        // Suppresses the old watcher during this programmatic setText, as in editWordExt.
        mIsChangedByInputManager = false;
        String text = mTemplateInfo.getCaption().getText();
        mEtInput.setText(text);
        if (!TextUtils.isEmpty(text)) {
            mEtInput.setSelection(text.length());
        }
        mTvShow.setText(text);
        mTvShow.setVisibility(View.VISIBLE);
        mEtInput.removeTextChangedListener(mTextWatcher);
        mEtInput.addTextChangedListener(mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTemplateInfo == null || !mIsChangedByInputManager) {
                    return;
                }
                boolean isEmpty = s.length() <= 0;
                if (isEmpty) {
                    mTemplateInfo.setText(mEtInput.getHint().toString());
                } else {
                    String text = s.toString();
                    int maxLine = mEtInput.getMaxLines();
                    if (maxLine > 0 && text.length() > maxLine) {
                        text = text.substring(0, maxLine);
                        mTemplateInfo.setText(text);
                    } else {
                        mTemplateInfo.setText(text);
                    }
                }
                // When the picker list is visible, the current entry's label is renamed to the
                // caption's stored text after the refresh.
                mTemplateInfo.refresh();
                String text = mTemplateInfo.getCaption().getText();
                mTvShow.setText(text);
                if (mRvSubtitle.getVisibility() == View.VISIBLE) {
                    mListAdapter.modifyName(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsChangedByInputManager) {
                    setInputHeight();
                }
            }
        });
        mIsChangedByInputManager = true;
        registeredCaption();
        // For template captions the drag view's rotation, delete and edit controls, angle changes
        // and proportion changes are all turned off.
        mDragView.setCtrRotation(false);
        mDragView.setCtrDelete(false);
        mDragView.setCtrEdit(false);
        mDragView.setControl(false);
        mDragView.setEnabledAngle(false);
        mDragView.setEnabledProportion(false);
        // The box is shown only when the position lies in the inclusive range from start to end.
        // With start 1000, end 3000 and position 3000 it is visible and placed; at 3001 it is made
        // invisible.
        int pos = mListener.getPosition();
        if (mTemplateInfo.getStart() <= pos && mTemplateInfo.getEnd() >= pos) {
            if (mDragView.getVisibility() != View.VISIBLE) {
                mDragView.setVisibility(View.VISIBLE);
            }
            setWordTemplateProgress(pos, mDragView, mTemplateInfo);
        } else {
            if (mDragView.getVisibility() == View.VISIBLE) {
                mDragView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 外部数据发送改变
     *  @param position
     * @param dragView
     * @param wordInfoExt
     */
    public void setWordExtProgress(int position, EditDragView dragView, WordInfoExt wordInfoExt) {
        // Returns without touching the drag view when there is no listener, an argument is null,
        // or the position lies outside the caption's inclusive start to end range.
        if (mListener == null) {
            return;
        }
        if (wordInfoExt == null || dragView == null) {
            return;
        }
        if (position < wordInfoExt.getStart() || position > wordInfoExt.getEnd()) {
            return;
        }
        // Stored rects are fractions of the container, so they are multiplied by these pixel sizes
        // for the drag view and divided by them when written back.
        final int viewWidth = mListener.getContainer().getWidth();
        final int viewHeight = mListener.getContainer().getHeight();
        // 其它波文字
        if (wordInfoExt.getCaption().isCaptionLite()) {
            ArrayList<CaptionItem> captionAll = wordInfoExt.getCaption().getCaptionAll();
            if (captionAll != null) {
                ArrayList<AreaInfo> areaInfos = new ArrayList<>();
                for (CaptionItem item : captionAll) {
                    areaInfos.add(new AreaInfo(item.getShowRect(), item.getAngle()));
                }
                dragView.setOtherAreaList(areaInfos);
                dragView.setOtherShow(true);
            } else {
                dragView.setOtherShow(false);
            }
        } else {
            dragView.setOtherShow(false);
        }

        // 关键帧
        List<AnimationObject> list = wordInfoExt.getCaption().getKeyFrameAnimateList();
        if (list != null && list.size() > 0) {
            AnimationObject left = null;
            AnimationObject right = null;
            // Walks the keyframes in list order. A keyframe within 50 ms of the position snaps the
            // box to its rect and returns without writing to the caption. Otherwise the first
            // keyframe later than the position becomes right, and the one before it becomes left.
            for (int i = 0; i < list.size(); i++) {
                float v = list.get(i).getAtTime() + Utils.ms2s(wordInfoExt.getStart());
                // 当前关键帧位置与传入关键帧位置相隔不超过50ms
                if (Math.abs(Utils.s2ms(v) - position) < 50) {
                    AnimationObject object = list.get(i);
                    RectF rectF = new RectF();
                    rectF.left = object.getRectPosition().left * viewWidth;
                    rectF.right = object.getRectPosition().right * viewWidth;
                    rectF.top = object.getRectPosition().top * viewHeight;
                    rectF.bottom = object.getRectPosition().bottom * viewHeight;
                    dragView.setData(rectF, object.getRotate());
                    return;
                }
                if (Utils.ms2s(position) < v) {
                    left = i > 0 ? list.get(i - 1) : null;
                    right = list.get(i);
                    break;
                }
            }
            // No interpolation happens when the position is before the first keyframe (left stays
            // null) or after the last one (right stays null); the box and caption are then left as
            // they were.
            if (left != null && right != null) {
                RectF rectLeft = left.getRectPosition();
                RectF rectRight = right.getRectPosition();
                // ratio is the position's fraction of the way from left to right in keyframe time.
                // With left at 1, right at 3 and the position's offset at 2, ratio is 0.5. A
                // left.left of 0.1 and right.left of 0.3 then give 0.2, which is 200 px in a 1000
                // px container.
                float ratio = (float) (Utils.ms2s(position - wordInfoExt.getStart()) - left.getAtTime()) / (right.getAtTime() - left.getAtTime());
                RectF rect = new RectF();
                rect.left = (rectLeft.left + ratio * (rectRight.left - rectLeft.left)) * viewWidth;
                rect.right = (rectLeft.right + ratio * (rectRight.right - rectLeft.right)) * viewWidth;
                rect.top = (rectLeft.top + ratio * (rectRight.top - rectLeft.top)) * viewHeight;
                rect.bottom = (rectLeft.bottom + ratio * (rectRight.bottom - rectLeft.bottom)) * viewHeight;
                float currentAngle = left.getRotate() + (right.getRotate() - left.getRotate()) * ratio;
                dragView.setData(rect, currentAngle);

                // The interpolated box is stored back as fractions, and the angle is stored too,
                // so the caption renders where the box is drawn.
                wordInfoExt.setShowRectF(
                        new RectF(rect.left / viewWidth, rect.top / viewHeight, rect.right / viewWidth, rect.bottom / viewHeight));
                wordInfoExt.getCaption().setRotateCaption(currentAngle);
            }
        } else {
            // Without keyframes the stored fractional rect is scaled to pixels for the drag view;
            // the same values, divided back, are stored again along with the caption's angle.
            RectF rectF = wordInfoExt.getShowRectF();

            float left = rectF.left * viewWidth;
            float top = rectF.top * viewHeight;
            float right = rectF.right * viewWidth;
            float bottom = rectF.bottom * viewHeight;

            RectF fRectF = new RectF(left, top, right, bottom);
            dragView.setData(fRectF, wordInfoExt.getAngle());

            fRectF = new RectF(left / viewWidth, top / viewHeight, right / viewWidth, bottom / viewHeight);
            wordInfoExt.setShowRectF(fRectF);

            wordInfoExt.getCaption().setRotateCaption(wordInfoExt.getAngle());
        }
    }

    /**
     * 外部数据发送改变
     *  @param position
     * @param dragView
     * @param wordTemplateInfo
     */
    public void setWordTemplateProgress(int position, EditDragView dragView, WordTemplateInfo wordTemplateInfo) {
        // Follows setWordExtProgress step for step for a template caption; the receiver also calls
        // it after a label size update.
        if (mListener == null) {
            return;
        }
        if (wordTemplateInfo == null || dragView == null) {
            return;
        }
        if (position < wordTemplateInfo.getStart() || position > wordTemplateInfo.getEnd()) {
            return;
        }
        final int viewWidth = mListener.getContainer().getWidth();
        final int viewHeight = mListener.getContainer().getHeight();
        // 其它波文字
        if (wordTemplateInfo.getCaption().isCaptionLite()) {
            ArrayList<CaptionItem> captionAll = wordTemplateInfo.getCaption().getCaptionAll();
            if (captionAll != null) {
                ArrayList<AreaInfo> areaInfos = new ArrayList<>();
                for (CaptionItem item : captionAll) {
                    areaInfos.add(new AreaInfo(item.getShowRect(), item.getAngle()));
                }
                dragView.setOtherAreaList(areaInfos);
                dragView.setOtherShow(true);
            } else {
                dragView.setOtherShow(false);
            }
        } else {
            dragView.setOtherShow(false);
        }

        // 关键帧
        List<AnimationObject> list = wordTemplateInfo.getCaption().getKeyFrameAnimateList();
        // Keyframe handling matches the extended version: a keyframe within 50 ms snaps the box,
        // and otherwise the box is interpolated between neighbouring keyframes.
        if (list != null && list.size() > 0) {
            AnimationObject left = null;
            AnimationObject right = null;
            for (int i = 0; i < list.size(); i++) {
                float v = list.get(i).getAtTime() + Utils.ms2s(wordTemplateInfo.getStart());
                // 当前关键帧位置与传入关键帧位置相隔不超过50ms
                if (Math.abs(Utils.s2ms(v) - position) < 50) {
                    AnimationObject object = list.get(i);
                    RectF rectF = new RectF();
                    rectF.left = object.getRectPosition().left * viewWidth;
                    rectF.right = object.getRectPosition().right * viewWidth;
                    rectF.top = object.getRectPosition().top * viewHeight;
                    rectF.bottom = object.getRectPosition().bottom * viewHeight;
                    dragView.setData(rectF, object.getRotate());
                    return;
                }
                if (Utils.ms2s(position) < v) {
                    left = i > 0 ? list.get(i - 1) : null;
                    right = list.get(i);
                    break;
                }
            }
            if (left != null && right != null) {
                RectF rectLeft = left.getRectPosition();
                RectF rectRight = right.getRectPosition();
                // Linear interpolation of rect edges and rotation by the same ratio as in
                // setWordExtProgress.
                float ratio = (float) (Utils.ms2s(position - wordTemplateInfo.getStart()) - left.getAtTime()) / (right.getAtTime() - left.getAtTime());
                RectF rect = new RectF();
                rect.left = (rectLeft.left + ratio * (rectRight.left - rectLeft.left)) * viewWidth;
                rect.right = (rectLeft.right + ratio * (rectRight.right - rectLeft.right)) * viewWidth;
                rect.top = (rectLeft.top + ratio * (rectRight.top - rectLeft.top)) * viewHeight;
                rect.bottom = (rectLeft.bottom + ratio * (rectRight.bottom - rectLeft.bottom)) * viewHeight;
                float currentAngle = left.getRotate() + (right.getRotate() - left.getRotate()) * ratio;
                dragView.setData(rect, currentAngle);

                wordTemplateInfo.setShowRectF(
                        new RectF(rect.left / viewWidth, rect.top / viewHeight, rect.right / viewWidth, rect.bottom / viewHeight));
                wordTemplateInfo.getCaption().setRotateCaption(currentAngle);
            }
        } else {
            // Without keyframes the stored fractional rect and angle drive the box.
            RectF rectF = wordTemplateInfo.getShowRectF();

            float left = rectF.left * viewWidth;
            float top = rectF.top * viewHeight;
            float right = rectF.right * viewWidth;
            float bottom = rectF.bottom * viewHeight;

            RectF fRectF = new RectF(left, top, right, bottom);
            dragView.setData(fRectF, wordTemplateInfo.getAngle());

            fRectF = new RectF(left / viewWidth, top / viewHeight, right / viewWidth, bottom / viewHeight);
            wordTemplateInfo.setShowRectF(fRectF);

            wordTemplateInfo.getCaption().setRotateCaption(wordTemplateInfo.getAngle());
        }
    }

    private void registeredCaption() {
        // The extended caption is checked first. A new receiver is created only for a
        // non-auto-size caption, and the action string returned by registration is recorded on the
        // receiver.
        if (mWordInfoExt != null && !mWordInfoExt.getCaption().isAutoSize()) {
            mReceiver = new CaptionBroadcastReceiver();
            String action = mWordInfoExt.getCaption().registered(mReceiver);
            mReceiver.setAction(action);
        } else if (mTemplateInfo != null && !mTemplateInfo.getCaption().isAutoSize()) {
            mReceiver = new CaptionBroadcastReceiver();
            String action = mTemplateInfo.getCaption().registered(mReceiver);
            mReceiver.setAction(action);
        }
    }

    /**
     * Must run while the caption field is still set, because unregistering goes through that
     * caption; onSuccess calls it before clearing the fields.
     */
    private void unRegisteredCaption() {
        if (mReceiver != null) {
            if (mWordInfoExt != null) {
                mWordInfoExt.getCaption().unRegistered(mReceiver);
            } else if (mTemplateInfo != null){
                mTemplateInfo.getCaption().unRegistered(mReceiver);
            }
        }
        mReceiver = null;
    }

    /**
     * 收尾
     */
    private void onSuccess() {
        // The order matters: unregister while the caption is still known, hide the views, refresh
        // the editor, then clear the caption fields and detach the layout listener, which also
        // resets mIsHide.
        unRegisteredCaption();
        mDragView.setOtherIndex(-1);
        mDragView.setVisibility(View.GONE);
        mRvSubtitle.setVisibility(View.GONE);
        mListener.getEditor().refresh();
        mLlWordEdit.setVisibility(View.GONE);
        mTvShow.setVisibility(View.GONE);
        mWordInfoExt = null;
        mTemplateInfo = null;
        mReceiver = null;
        removeInputListener();
    }

    /**
     * 监听键盘的变化
     */
    private void controlKeyboardLayout() {
        //先移除，保证只有一个
        removeInputListener();
        // The listener hides the preview and the panel when no caption is being edited; otherwise
        // it runs the keyboard check on every global layout pass.
        if ((mTreeView != null) && (mLlWordEdit != null)) {
            mGlobalLayoutListener = () -> {
                if (mWordInfoExt == null && mTemplateInfo == null) {
                    mTvShow.setVisibility(View.GONE);
                    mLlWordEdit.setVisibility(View.GONE);
                } else {
                    possiblyResizeChildOfContent();
                }
            };
            mTreeView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * 移除 Input 监听
     */
    private void removeInputListener() {
        // Resetting mIsHide makes the next keyboard appearance run the full show setup again.
        mIsHide = true;
        if ((mTreeView != null) && (mGlobalLayoutListener != null)) {
            Log.e(TAG, "removeInputListener: " + this);
            mTreeView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            mGlobalLayoutListener = null;
        }
    }

    private void possiblyResizeChildOfContent() {
        mTreeView.getWindowVisibleDisplayFrame(mRect);
        // The root view height is treated as the screen height without the keyboard.
        int usableHeightSansKeyboard = mTreeView.getRootView().getHeight();

        mTreeView.getWindowVisibleDisplayFrame(rectVisible);
        int rectHeight;
        // When not full screen, the visible frame's bottom edge is subtracted from the root
        // height; a root of 2000 px and a visible bottom of 1200 px give a keyboard height of 800
        // px.
        if (isFullScreen) {
            rectHeight = rectVisible.height();
        } else {
            rectHeight = rectVisible.bottom;
        }
        int heightDifference = usableHeightSansKeyboard - rectHeight;//键盘高度
        // A difference of 200 px or less is treated as no keyboard.
        if (heightDifference > 200) {
            if (mIsHide) { // 不可见
                mIsHide = false;
                mTreeView.getGlobalVisibleRect(mTreeRect);
                // With a content bottom of 2000 px and a keyboard of 800 px, the panel's anchor
                // mTy becomes 1200.
                mTy = mTreeRect.bottom - heightDifference;
                mLlWordEdit.setVisibility(View.VISIBLE);
                mTvShow.setVisibility(View.VISIBLE);
                setInputHeight();
                // The picker list appears only for a template with more than one caption item.
                // Each label is the item's text content, or its hint when the text is empty, and
                // the current index is selected.
                if (mTemplateInfo != null && mTemplateInfo.getCaption().getCaptionAll().size() > 1) {
                    mRvSubtitle.setVisibility(View.VISIBLE);

                    mDragView.setOtherIndex(mTemplateInfo.getCaption().getIndex());
                    mStringList.clear();
                    List<CaptionItem> captionAll = mTemplateInfo.getCaption().getCaptionAll();
                    for (CaptionItem item : captionAll) {
                        String textContent = item.getTextContent();
                        if (TextUtils.isEmpty(textContent)) {
                            textContent = item.getHintContent();
                        }
                        mStringList.add(textContent);
                    }
                    mListAdapter.addAll(mStringList);
                    mListAdapter.setChecked(mTemplateInfo.getCaption().getIndex());
                } else {
                    mRvSubtitle.setVisibility(View.GONE);
                }
            }

        } else {
            // The keyboard going away while it was shown ends the edit, through the same teardown
            // as the save button.
            if (!mIsHide) { // 可见 => 收尾
                onSuccess();
                mIsHide = true;
                mRvSubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置 Input 输入框大小
     */
    private void setInputHeight() {
        // Posted so getLineCount reflects the layout of the newly set text.
        mEtInput.post(() -> {
            int lineCount = mEtInput.getLineCount();
            int padding = CoreUtils.dip2px(mContext, 10);
            int height;
            // The line count is clamped to between 1 and 4 lines of mInputHeight. If mInputHeight
            // is 60 px and padding is 30 px, 6 lines give a height of 240 and layout params of
            // 270.
            if (lineCount > 4) {
                height = 4 * mInputHeight;
            } else if (lineCount > 1) {
                height = lineCount * mInputHeight;
            } else {
                height = mInputHeight;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mEtInput.getLayoutParams();
            layoutParams.height = height + padding;
            mEtInput.setLayoutParams(layoutParams);
            // The panel sits above the keyboard top by the text height, one extra line and the
            // padding. With mTy at 1200 and the numbers above, y is 1200 - 240 - 60 - 30 = 870.
            // When the picker list is visible it moves a further 50 dp up.
            int y = mTy - height - mInputHeight - padding;
            if (mRvSubtitle.getVisibility() == View.VISIBLE) {
                y = y - CoreUtils.dip2px(mContext, 50);
            }
            mLlWordEdit.setY(y);
        });
    }

    /**
     * Supplies the playback position, in the same units as the captions' start and end, the editor
     * refreshed when editing ends, and the container whose pixel size scales the fractional rects.
     */
    public interface OnWordListener {

        int getPosition();

        VirtualImageView getEditor();

        FrameLayout getContainer();

    }


    /**
     * Reacts only to LabelStatusUpdatedIntent. It refreshes the current caption's size, and for a
     * template it also re-places the drag box at the listener's current position.
     */
    private class CaptionBroadcastReceiver extends BroadcastReceiver {
        String action;

        public void setAction(String action) {
            this.action = action;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (mWordInfoExt != null) {
                    mWordInfoExt.refreshSize();
                } else if (mTemplateInfo != null) {
                    mTemplateInfo.refreshSize();
                    setWordTemplateProgress(mListener.getPosition(), mDragView, mTemplateInfo);
                }

            }
        }
    }

}
