/*
 * An Android activity that turns the shared template data into an editable preview, lets the user
 * replace or crop template media and edit text slots, and then exports or hands the result back as
 * a draft. onCreate reads the template, sets which menus are visible, and runs mModel.process on a
 * worker task to fill virtualImageInfo. When that task ends, replace() runs an AI check and person
 * segmentation, and then build() renders the preview. The first onPrepared after that build calls
 * resetTemplate, which may restore words, stickers and overlays and build a second time. Every
 * later replace or crop result changes virtualImageInfo through mModel or directly, and then calls
 * build() again.
 */
package com.lannovo.uisdk.ui.template;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.manager.ExportConfiguration;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.template.R;
import com.lannovo.ui.dialog.LoadingDialog;
import com.lannovo.uisdk.analyzer.AnalyzerManager;
import com.lannovo.uisdk.analyzer.SkyAnalyzerManager;
import com.lannovo.uisdk.base.BaseExportActivity;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.template.EditWordHandler;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.export.DataManager;
import com.lannovo.uisdk.export.ExportHandler;
import com.lannovo.uisdk.ui.template.adapter.ReplaceMediaAdapter;
import com.lannovo.uisdk.ui.template.helper.RestoreModel;
import com.lannovo.uisdk.ui.template.helper.TemplateData;
import com.lannovo.uisdk.ui.template.helper.TemplateHelper;
import com.lannovo.uisdk.ui.template.helper.use.AIHelper;
import com.lannovo.uisdk.ui.template.helper.use.ActivityResultHelper;
import com.lannovo.uisdk.ui.template.helper.use.PopupWindowHelper;
import com.lannovo.uisdk.util.helper.CommonStyleUtils;
import com.lannovo.uisdk.util.helper.PersonSegmentHelper;
import com.lannovo.uisdk.util.helper.RestoreTemplateHelper;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class TemplateUseActivity extends BaseExportActivity {

    /**
     * Taken from TemplateHelper in onCreate; when it is null the activity finishes right away, so
     * every later method assumes it is set.
     */
    private TemplateData mTemplateData;
    /**
     * Wraps mTemplateData and supplies virtualImageInfo, the aspect ratio, and the media and
     * subtitle lists that the two menu tabs show.
     */
    private RestoreModel mModel;
    private PreviewFrameLayout mPreview;
    protected VirtualImage mVirtualImage;
    protected VirtualImageView mVirtualImageView;
    /**
     * The template's full list of replaceable media; onCrop searches it with isSame to find an
     * untouched copy of the selected item.
     */
    private ArrayList<ReplaceMedia> mReplaceList;
    private ReplaceMediaAdapter mReplaceMediaAdapter;
    private LoadingDialog mLoadingDialog;
    private FrameLayout mLlContainer;
    private ActivityResultHelper mResultHelper;
    private EditWordHandler mWordHandler;
    private TextView mBtnEdit;
    private TextView mBtnText;

    /**
     * Assigned inside the worker task's onBackground, so the methods that read it are only reached
     * after that task's onEnd has started the flow.
     */
    VirtualIImageInfo virtualImageInfo;
    /**
     * Set to true when processing ends; the next onPrepared clears it and calls resetTemplate, so
     * the restore step runs once for each processing pass.
     */
    private boolean mIsFirstBuild = false;
    /**
     * Set by resetTemplateImp; the next onPrepared clears it and posts MSG_INIT after 200 ms,
     * dropping any MSG_INIT still waiting.
     */
    private boolean mReplaceEnd = false;
    /**
     * Stays 0 until processing ends, then is passed to the preview frame, to the image view before
     * segmentation, and to the crop screen.
     */
    private float mAspectRatio = 0;

    /**
     * Sets RESULT_OK and attaches edit_result only when the text is non-empty; the activity
     * finishes either way, so an empty result leaves whatever result code was set before.
     */
    private void onResult(String editResult) {
        if (!TextUtils.isEmpty(editResult)) {
            Intent intent = new Intent();
            intent.putExtra("edit_result", editResult);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    private final int MSG_INIT = 10001;
    /**
     * The callback only logs the message code; returning false tells Handler that the message was
     * not consumed, so Handler's own handleMessage also runs.
     */
    private final Handler mHandler = new Handler(msg -> {
        Log.e(TAG, ": " + msg.what);
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_template_use_layout);
        // finish() does not stop this method, so the explicit return is what keeps the rest of
        // onCreate from using null data.
        mTemplateData = TemplateHelper.getData();
        if (mTemplateData == null) {
            finish();
            return;
        }

        // An untyped list read from the intent extra and stored on the template data without a
        // check; it may be null when the extra is absent.
        ArrayList mediaList = getIntent().getParcelableArrayListExtra("_param_template_use");
        // Replace, crop and draft screens report back through this callback, which sends each
        // result to onResultReplace, onResultCrop or onResult.
        mResultHelper = new ActivityResultHelper(this, new ActivityResultHelper.Callback() {
            @Override
            public void replaceResult(String path) {
                onResultReplace(path);
            }

            @Override
            public void editResult(RectF originalRect, RectF clipRect, int angle) {
                onResultCrop(originalRect, clipRect, angle);
            }

            @Override
            public void onDraftResult(String editResult) {
                onResult(editResult);
            }
        });
        mModel = new RestoreModel(mTemplateData);
        mTemplateData.setMediaList(mediaList);

        $(R.id.btnLeft).setOnClickListener(view -> onBackPressed());
        TextView tvSave = (TextView) $(R.id.btnRight);
        tvSave.setText(R.string.lannovo_save);
        tvSave.setOnClickListener(view -> prepareExport());

        mPreview = (PreviewFrameLayout) $(R.id.preview);
        mLlContainer = (FrameLayout) $(R.id.linear_container);
        mBtnEdit = (TextView) $(R.id.btn_edit);
        mBtnText = (TextView) $(R.id.brn_text);
        // Index 0 shows the media list and index 1 shows the subtitle list; see onSwitchMenu.
        mBtnEdit.setOnClickListener(v -> onSwitchMenu(0));
        mBtnText.setOnClickListener(v -> onSwitchMenu(1));

        $(R.id.btn_draft).setOnClickListener(view -> onShowAlert());

        mVirtualImage = new VirtualImage();
        mVirtualImageView = (VirtualImageView) findViewById(R.id.mVirtualImageView);
        mVirtualImageView.setBackgroundColor(ContextCompat.getColor(this, R.color.lannovo_main_bg));
        // onPrepared fires after each build, and the two flags decide whether this particular
        // preparation triggers a follow-up step.
        mVirtualImageView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            @Override
            public void onPrepared() {
                if (mReplaceEnd) {
                    mReplaceEnd = false;
                    mHandler.removeMessages(MSG_INIT);
                    mHandler.sendEmptyMessageDelayed(MSG_INIT, 200);
                }
                if (mIsFirstBuild) {
                    mIsFirstBuild = false;
                    resetTemplate();

                }
            }
        });

        // init calls finish() when templateInfo is null but cannot end onCreate itself, so the
        // same check is repeated here before any view setup.
        init();
        if (mTemplateData.getTemplateInfo() == null) {
            return;
        }
        initView();

        // The word handler is created before the worker task starts, so it already exists when a
        // text item is tapped later.
        initHandler();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                virtualImageInfo = mModel.process(TemplateUseActivity.this);

                Log.e(TAG, "onBackground: " + virtualImageInfo);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mIsFirstBuild = true;
                mAspectRatio = mModel.getAspectRatio();
                mPreview.setAspectRatio(mAspectRatio);
                // init hides rl_edit when there is no replaceable media, and in that case the text
                // tab opens first; otherwise the media tab does.
                if ($(R.id.rl_edit).getVisibility() == View.GONE) {
                    onSwitchMenu(1);
                } else {
                    onSwitchMenu(0);
                }

                // replace() dismisses the recovery dialog and starts the AI and segmentation
                // stage, which ends in the first build.
                replace();
            }
        });

    }

    /**
     * When virtualImageInfo needs a rebuild, the restore runs 500 ms later and its own callback
     * hides the loading dialog. Otherwise the dialog is hidden now, and CommonStyleUtils is given
     * the container's size 500 ms later.
     */
    private void resetTemplate() {
        if (virtualImageInfo.needRebuild()) {
            mLlContainer.postDelayed(this::resetTemplateImp, 500);
        } else {
            hideLoading();
            mLlContainer.postDelayed(() -> CommonStyleUtils.init(mLlContainer.getWidth(), mLlContainer.getHeight()), 500);
        }
    }


    private void resetTemplateImp() {
        // Set before the restore so that the onPrepared caused by the build in the callback below
        // posts MSG_INIT.
        mReplaceEnd = true;
        // The container's current pixel size is passed to the restore helper as the video width
        // and height.
        int videoWidth = mLlContainer.getWidth();
        int videoHeight = mLlContainer.getHeight();
        RestoreTemplateHelper templateHelper = new RestoreTemplateHelper();
        templateHelper.restoreTemplate(this, mVirtualImage, mVirtualImageView,
                videoWidth, videoHeight,
                virtualImageInfo.getWordInfoList(), virtualImageInfo.getStickerList(), virtualImageInfo.getOverlayList(),
                () -> {
                    build();
                    hideLoading();
                });
    }

    /**
     * The loading dialog from init is hidden first, and the next one is shown only inside the
     * checkAI callback. Person segmentation runs on a worker task and is followed by build();
     * because mIsFirstBuild is already true, that build's onPrepared leads into resetTemplate.
     */
    private void replace() {
        hideLoading();

        AIHelper helper = new AIHelper(this, virtualImageInfo);
        helper.checkAI(() -> {
            showLoading(getString(R.string.lannovo_replacing_resources));
            mVirtualImageView.setPreviewAspectRatio(mAspectRatio);
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    PersonSegmentHelper segmentHelper = new PersonSegmentHelper();
                    segmentHelper.process(virtualImageInfo);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    build();
                }
            });

        });
    }

    /**
     * Shows the recovery dialog and sets up the bottom menu from the template base. For example,
     * textNeed 0 on a draft keeps ll_menu visible, hides rl_text and shows rl_draft, while
     * textNeed 0 on a non-draft hides the whole menu. The edit row is hidden when the replace list
     * is null or empty.
     */
    private void init() {
        TemplateInfo templateInfo = mTemplateData.getTemplateInfo();
        if (templateInfo == null) {
            Log.e(TAG, "init: templateInfo is null");
            finish();
            return;
        }
        mReplaceList = mTemplateData.getAllMediaList();

        showLoading(getString(R.string.lannovo_recovery_template));
        //text need
        int textNeed = templateInfo.getBase().mTextNeed;
        if (textNeed <= 0 && !templateInfo.getBase().mIsDraft) {
            $(R.id.ll_menu).setVisibility(View.GONE);
        } else {
            $(R.id.rl_text).setVisibility(textNeed > 0 ? View.VISIBLE : View.GONE);
            $(R.id.rl_draft).setVisibility(templateInfo.getBase().mIsDraft ? View.VISIBLE : View.GONE);
        }
        if (mReplaceList == null || mReplaceList.size() <= 0) {
            $(R.id.rl_edit).setVisibility(View.GONE);
        }

    }

    private void initView() {
        // A tap on the media area first closes any open popup; only when no popup was closed is
        // the adapter's selection cleared by passing -1.
        $(R.id.rl_media).setOnClickListener(v -> {
            boolean isDismiss = PopupWindowHelper.getInstance().forceDismiss();
            if (!isDismiss) {
                mReplaceMediaAdapter.setChecked(-1);
            }
        });

        RecyclerView rvMedia = (RecyclerView) $(R.id.rv_media);
        mReplaceMediaAdapter = new ReplaceMediaAdapter(this, Glide.with(this));
        rvMedia.setAdapter(mReplaceMediaAdapter);
        // Items act only when the tapped index is already the checked one and the item is not
        // locked, so the first tap selects an item and a second tap acts on it.
        mReplaceMediaAdapter.setListener((view, which, replaceMedia) -> {
            ReplaceType type = replaceMedia.getMediaType();
            int position = replaceMedia.getPosition();
            if (type == ReplaceType.TypeWord) {//文字
                if (which == mReplaceMediaAdapter.getChecked() && !replaceMedia.isLocking()) {
                    if (replaceMedia.isWordExt()) {
                        // The item's position is used as an index into the word list, and the
                        // entry there is cast to WordInfoExt, so for word-ext items that index has
                        // to point at a WordInfoExt.
                        mWordHandler.editWordExt((WordInfoExt) virtualImageInfo.getWordInfoList().get(position));
                    } else if (replaceMedia.isWordTemplate()) {
                    }
                }
                return;
            }

            //其他状态下：点击才显示Menu
            if (which == mReplaceMediaAdapter.getChecked() && !replaceMedia.isLocking()) {
                // A null media object counts as not video; the flag is passed on to the popup
                // menu's showMenu.
                boolean isVideo = replaceMedia.getMediaObject() != null && replaceMedia.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                PopupWindowHelper.getInstance().showMenu(TemplateUseActivity.this, view, isVideo, new PopupWindowHelper.Callback() {
                    @Override
                    public void replace() {
                        onReplace();
                    }

                    @Override
                    public void crop() {
                        onCrop();
                    }

                    @Override
                    public void recorder() {
                        onRecorder();
                    }
                });

            } else {
                if (type == ReplaceType.TypeBG) {//背景
                } else if (type == ReplaceType.TypePip) {//画中画
                } else if (type == ReplaceType.TypeWater) {//贴纸水印

                }

            }

        });

    }


    private void initHandler() {
        // The word editor is attached to ll_root and uses the shared image view and container;
        // getPosition returns 0 for every call.
        mWordHandler = new EditWordHandler(this, $(R.id.ll_root), new EditWordHandler.OnWordListener() {
            @Override
            public VirtualImageView getEditor() {
                return mVirtualImageView;
            }

            @Override
            public FrameLayout getContainer() {
                return mLlContainer;
            }

            @Override
            public int getPosition() {
                return 0;
            }
        });
    }


    /**
     * Asks for confirmation, then hands the current virtualImageInfo to the draft editor; its
     * result comes back through onDraftResult and onResult, which finish this activity.
     */
    private void onShowAlert() {
        Dialog dialog = SysAlertDialog.createAlertDialog(this,
                getString(R.string.lannovo_dialog_tips),
                getString(R.string.lannovo_template_edit_draft),
                getString(R.string.lannovo_template_cancel),
                (arg0, arg1) -> arg0.dismiss(),
                getString(R.string.lannovo_sure), (arg0, arg1) -> {
                    arg0.dismiss();
                    mResultHelper.editDraft(virtualImageInfo);
                }, false, null);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Both buttons are deselected first, so exactly one is selected for 0 or 1; any other value
     * leaves both deselected and the list unchanged.
     */
    private void onSwitchMenu(int position) {
        mBtnEdit.setSelected(false);
        mBtnText.setSelected(false);

        if (position == 0) {
            mBtnEdit.setSelected(true);
            mReplaceMediaAdapter.addStyles(mModel.getMediaList());
        } else if (position == 1) {
            mBtnText.setSelected(true);
            mReplaceMediaAdapter.addStyles(mModel.getSubList());
        }
    }

    /**
     * Does nothing when there is no unlocked selection. Only the picture-in-picture branch assigns
     * imageObject from the collage at the item's position; any path that leaves it null shows the
     * error toast.
     */
    final void onCrop() {
        ReplaceMedia currentMedia = mReplaceMediaAdapter.getCurrentMedia();
        if (currentMedia == null || currentMedia.isLocking()) {
            return;
        }
        ReplaceType type = currentMedia.getMediaType();
        int position = currentMedia.getPosition();
        PEImageObject imageObject = null;
        int w = 0;
        int h = 0;
        if (type == ReplaceType.TypeBG) {//背景
            w = (int) mVirtualImageView.getPreviewWidth();
            h = (int) mVirtualImageView.getPreviewHeight();

        } else if (type == ReplaceType.TypePip) {//画中画
            CollageInfo collageInfo = virtualImageInfo.getCollageInfos().get(position);
            if (collageInfo != null) {
                imageObject = collageInfo.getImageObject();
                w = imageObject.getWidth();
                h = imageObject.getHeight();
            } else {
                return;
            }

        } else if (type == ReplaceType.TypeWater) {//贴纸水印

        }

        if (imageObject == null) {
            onToast(getString(R.string.lannovo_template_unknown_mistake));
            return;
        }

        PEImageObject original = null;
        // The untouched source is found by matching against the template's replace list and
        // copied, so the crop screen receives the original media next to the current one.
        for (ReplaceMedia replaceMedia : mReplaceList) {
            if (currentMedia.isSame(replaceMedia)) {
                original = replaceMedia.getMediaObject().copy();
                break;
            }
        }
        if (original == null) {
            onToast(getString(R.string.lannovo_template_unknown_mistake));
            return;
        }

        // The crop target is a copy with its mask removed, so the mask on the live collage image
        // is left unchanged.
        PEImageObject target = imageObject.copy();
        target.setMaskObject(null);
        mResultHelper.crop(this, target, original, mAspectRatio, mLlContainer.getWidth(), mLlContainer.getHeight());
    }

    /**
     * Only opens the picker for an unlocked selection; the chosen path comes back through the
     * result helper to onResultReplace.
     */
    final void onReplace() {
        ReplaceMedia currentMedia = mReplaceMediaAdapter.getCurrentMedia();
        if (currentMedia == null || currentMedia.isLocking()) {
            return;
        }
        mResultHelper.replace();
    }

    final void onRecorder() {
    }

    /**
     * Builds a media object from the returned path and logs an InvalidArgumentException.
     * Backgrounds go through replaceScene at the item's position, and picture-in-picture items
     * through replaceCollage. Sticker and watermark items change no model data but still update
     * the adapter and rebuild, while other types return with nothing changed.
     */
    private void onResultReplace(String replace) {
        PEImageObject mediaObject = null;

        try {
            mediaObject = new PEImageObject(replace);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        //替换媒体资源
        ReplaceMedia currentMedia = mReplaceMediaAdapter.getCurrentMedia();
        if (currentMedia == null) return;

        int position = currentMedia.getPosition();
        ReplaceType type = currentMedia.getMediaType();
        if (type == ReplaceType.TypeBG) {//背景
            mModel.replaceScene(mediaObject, position);
        } else if (type == ReplaceType.TypePip) {//画中画
            CollageInfo collageInfo = virtualImageInfo.getCollageInfos().get(position);
            if (collageInfo != null) {
                mModel.replaceCollage(mediaObject, collageInfo);

            } else {
                return;
            }

        } else if (type == ReplaceType.TypeWater) {//贴纸水印

        } else {
            return;
        }

        mReplaceMediaAdapter.replace(mediaObject);
        build();
    }

    /**
     * clipRect holds fractions of the media size and is scaled to pixels here. For example, (0.1,
     * 0.2, 0.6, 0.7) on a 1000×800 image becomes (100, 160, 600, 560). A null clipRect clears the
     * clip, and originalRect and angle are stored unchanged.
     */
    private void onResultCrop(RectF originalRect, RectF clipRect, int angle) {
        ReplaceMedia currentMedia = mReplaceMediaAdapter.getCurrentMedia();
        if (currentMedia == null) return;
        int position = currentMedia.getPosition();
        ReplaceType type = currentMedia.getMediaType();
        if (type == ReplaceType.TypeBG) {//背景
            // Background crops edit the background object in place, so no model call is needed
            // before the build at the end.
            PEImageObject backgroundInfo = virtualImageInfo.getExtImageInfo().getBackground();
            if (backgroundInfo == null) {
                return;
            }

            if (clipRect != null) {
                RectF rectF = new RectF(clipRect.left * backgroundInfo.getWidth(), clipRect.top * backgroundInfo.getHeight(),
                        clipRect.right * backgroundInfo.getWidth(), clipRect.bottom * backgroundInfo.getHeight());
                backgroundInfo.setClipRectF(rectF);
            } else {
                backgroundInfo.setClipRectF(null);
            }

            backgroundInfo.setShowRectF(originalRect);
            backgroundInfo.setShowAngle(angle);
        } else if (type == ReplaceType.TypePip) {//画中画

            // A missing collage at this position ends the method without a rebuild.
            CollageInfo collageInfo = virtualImageInfo.getCollageInfos().get(position);
            if (collageInfo == null) {
                return;
            }
            PEImageObject target = collageInfo.getImageObject();
            if (clipRect != null) {
                RectF rectF = new RectF(clipRect.left * target.getWidth(), clipRect.top * target.getHeight(),
                        clipRect.right * target.getWidth(), clipRect.bottom * target.getHeight());
                target.setClipRectF(rectF);
            } else {
                target.setClipRectF(null);
            }
            target.setShowRectF(originalRect);
            target.setShowAngle(angle);
        } else if (type == ReplaceType.TypeWater) {//贴纸水印

        } else {
            return;
        }

        build();
    }

    @Override
    public ExportConfiguration getExportConfig() {
        // The export settings come from the SDK service and are not stored in this activity.
        return SdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onExport() {
        // Exports the current virtualImageInfo, passing the watermark flag inherited from the base
        // export activity.
        new ExportHandler(this, virtualImageInfo).export(null, withWatermark);
    }

    /**
     * Every change ends up here: the image is reset and reloaded from virtualImageInfo, then
     * rendered into the view; an InvalidStateException is only logged.
     */
    public void build() {
        reload(mVirtualImage);
        try {
            mVirtualImageView.enableViewBGHolder(true);
            mVirtualImage.build(mVirtualImageView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * loadData returns the content's proportion, with 0 meaning that none was found. In that case
     * the template's own size is used instead, for example 1080×1920 gives 0.5625, and the float
     * multiply keeps the division from truncating to 0. A non-zero value is written back into
     * virtualImageInfo as proportion mode 1.
     */
    public void reload(VirtualImage virtualImage) {
        virtualImage.reset();
        float proportion = DataManager.loadData(virtualImage, virtualImageInfo);
        if (proportion == 0) {
            proportion = mTemplateData.getTemplateInfo().getWidth() * 1.0f / mTemplateData.getTemplateInfo().getHeight();
        } else {
            virtualImageInfo.setProportionMode(1, proportion);
            virtualImageInfo.setOriginalProportion(proportion);
        }
        mVirtualImageView.setPreviewAspectRatio(proportion);
        mVirtualImageView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * One non-cancelable dialog is created lazily and reused; only the message changes between the
     * recovery and replacing phases.
     */
    private void showLoading(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setMessage(msg);
    }

    /**
     * Safe to call when no dialog has been created yet or it is already hidden.
     */
    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        // The view is cleaned up before the image is released, and both fields are set to null;
        // the two analyzer singletons are also released.
        super.onDestroy();
        if (mVirtualImageView != null) {
            mVirtualImageView.cleanUp();
            mVirtualImageView = null;
        }

        if (mVirtualImage != null) {
            mVirtualImage.release();
            mVirtualImage = null;
        }

        AnalyzerManager.getInstance().release();
        SkyAnalyzerManager.getInstance().release();
    }
}
