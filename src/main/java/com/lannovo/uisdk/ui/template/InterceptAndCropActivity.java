/*
 * Lets the user re-crop and rotate an image inside a crop frame, then hands the result back to the
 * caller. newInstance packs the edited media, the original media, the preview aspect and the
 * container size into an Intent. initIntent turns these into a starting crop aspect, a prior show
 * rectangle and a prior crop rectangle, and puts a copy of the media into the shared scene with
 * its clip removed and its angle made relative to the original. Once the preview is first
 * prepared, the crop view is seeded from those values, and frame drags and rotations write
 * straight back into the scene's image. onSure maps the crop view's rectangles back into the
 * original container's 0–1 space and returns them with the total angle.
 */
package com.lannovo.uisdk.ui.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.lannovo.template.R;
import com.lannovo.uisdk.base.BasePlayerActivity;
import com.lannovo.uisdk.listener.PreviewPositionListener;
import com.lannovo.uisdk.widget.ProportionalCropView;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

public class InterceptAndCropActivity extends BasePlayerActivity {
    /**
     * Result extra keys read by the caller: the show rectangle as container fractions, the clip
     * rectangle, and the angle in degrees.
     */
    public static final String RESULT_CROP = "crop";
    public static final String RESULT_SHOW = "show";
    public static final String RESULT_ANGLE = "angle";
    private static final String MEDIA_ORIGINAL = "media_original";
    private static final String MEDIA = "media";
    private static final String PREVIEW_ASP = "preview_asp";
    private static final String CONTAINER_WIDTH = "container_width";
    private static final String CONTAINER_HEIGHT = "container_height";

    private final SparseArray<PreviewPositionListener> mPositionListenerList = new SparseArray<>();
    private RelativeLayout mRlVideo;
    /**
     * Width over height of the preview container, measured after layout in init; it stays 1 until
     * then.
     */
    private float mAsp = 1f;
    private long mFirstTime = 0;
    /**
     * Prior show rectangle re-expressed in the new media's frame and handed to the crop view;
     * stays null when the media had no usable show rectangle or it did not change.
     */
    private RectF mOldShowRectF;
    /**
     * Prior clip rectangle as fractions of the media's pixel size; null when no clip was set.
     */
    private RectF mOldCropRectF;
    /**
     * 获取裁剪比例
     */
    private float mCropAsp;

    private ProportionalCropView mPcvView;
    /**
     * 预览控件长宽比
     */
    private float mPreviewAsp;
    /**
     * Pixel size of the container that show rectangles are fractions of; used so rotations run
     * with the same scale on both axes.
     */
    private int mContainerWidth;
    private int mContainerHeight;
    /**
     * Media as it was before this edit; its show rectangle, clip and angle are the baseline that
     * every delta here is taken from.
     */
    private PEImageObject mMediaOriginal;
    /**
     * Scene holding the single image being edited; every listener below reads and writes this one
     * image.
     */
    private final PEScene mPEScene = new PEScene();

    /**
     * The activity finishes at once unless media and mediaOriginal are non-null and both container
     * sizes are greater than 1.
     */
    public static Intent newInstance(Context context, PEImageObject media, PEImageObject mediaOriginal, float previewAsp, int containerWidth, int containerHeight) {

        Intent intent = new Intent(context, InterceptAndCropActivity.class);
        intent.putExtra(MEDIA, media);
        intent.putExtra(MEDIA_ORIGINAL, mediaOriginal);
        intent.putExtra(PREVIEW_ASP, previewAsp);
        intent.putExtra(CONTAINER_WIDTH, containerWidth);
        intent.putExtra(CONTAINER_HEIGHT, containerHeight);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_intercept_and_crop);

        // initIntent returns true after it has already called finish, so setup stops before the
        // image engine and views are created.
        if (initIntent()) {
            return;
        }
        mVirtualImage = new VirtualImage();

        initView();
        init();
    }

    /**
     * Reads the extras and derives the crop aspect, the prior show and clip rectangles and the
     * scene image; returns true only when it bailed out with finish.
     */
    private boolean initIntent() {
        Intent intent = getIntent();
        PEImageObject media = intent.getParcelableExtra(MEDIA);
        if (media == null) {
            finish();
            return true;
        }
        mMediaOriginal = intent.getParcelableExtra(MEDIA_ORIGINAL);
        // A missing preview aspect reads as 0; later branches substitute the clip's own aspect for
        // it.
        mPreviewAsp = intent.getFloatExtra(PREVIEW_ASP, 0f);

        // The default of 1 doubles as a missing marker, which the <= 1 check below rejects.
        mContainerWidth = intent.getIntExtra(CONTAINER_WIDTH, 1);
        mContainerHeight = intent.getIntExtra(CONTAINER_HEIGHT, 1);
        if (mMediaOriginal == null || mContainerWidth <= 1 || mContainerHeight <= 1) {
            finish();
            return true;
        }
        // The crop aspect comes from the clip rect if one is set, else from the show rect scaled
        // by the preview aspect, else from the media pixel size; e.g. a show rect 0.5 wide and 1
        // high with preview aspect 2 gives 0.5 / 1 * 2 = 1.
        RectF oldClipRectF = mMediaOriginal.getClipRectF();
        if (oldClipRectF == null || oldClipRectF.isEmpty()) {
            oldClipRectF = mMediaOriginal.getShowRectF();
            if (oldClipRectF == null || oldClipRectF.isEmpty()) {
                mCropAsp = mMediaOriginal.getWidth() * 1.0f / mMediaOriginal.getHeight();
            } else {
                mCropAsp = oldClipRectF.width() / oldClipRectF.height() * mPreviewAsp;
            }
        } else {
            mCropAsp = oldClipRectF.width() / oldClipRectF.height();
        }

        //获取原来媒体旋转角度
        int angle = mMediaOriginal.getShowAngle();
        // Show-rect re-expression only runs when the edited media carries a non-empty show rect;
        // otherwise mOldShowRectF stays null.
        RectF newShowRectF = media.getShowRectF();
        if (newShowRectF != null && !newShowRectF.isEmpty()) {
            //获取原来的截取范围
            RectF oldShowRectF = mMediaOriginal.getShowRectF() == null ? null : new RectF(mMediaOriginal.getShowRectF());
            // Integer division truncates toward zero, so 270 - 90 stays 180 while a delta of 135
            // would become 90.
            int angle1 = media.getShowAngle() - angle;
            angle1 /= 90;
            angle1 *= 90;//只肯能是90的倍数
            // A quarter-turn swaps width and height, so the rotation runs in container pixels,
            // where both axes share one scale, and is then divided back to 0–1. This works on a
            // copy of the rectangle returned by getShowRectF.
            if (angle1 % 180 != 0 && oldShowRectF != null) {
                //将旋转的角度算进去 视频裁剪
                oldShowRectF.set(oldShowRectF.left * mContainerWidth, oldShowRectF.top * mContainerHeight, oldShowRectF.right * mContainerWidth, oldShowRectF.bottom * mContainerHeight);
                //构建矩阵
                Matrix matrix = new Matrix();
                //设置要旋转多少角度
                matrix.postRotate(angle1, oldShowRectF.centerX(), oldShowRectF.centerY());
                //旋转view
                matrix.mapRect(oldShowRectF, oldShowRectF);
                oldShowRectF.set(oldShowRectF.left / mContainerWidth, oldShowRectF.top / mContainerHeight, oldShowRectF.right / mContainerWidth, oldShowRectF.bottom / mContainerHeight);
            }
            //视频区域 显示变更了,重新计算
            if (!newShowRectF.equals(oldShowRectF)) {
                // A rect 1 wide and 1 high counts as full frame and falls to the clip-based
                // branch. Otherwise the new rect is made relative to the old one: old (0.25, 0,
                // 0.75, 1) and new (0.5, 0, 0.75, 1) give (0.5, 0, 1, 1).
                if (oldShowRectF != null && !oldShowRectF.isEmpty() && (oldShowRectF.width() != oldShowRectF.height() || oldShowRectF.width() != 1)) {
                    //重新换算媒体新的显示区域(上一次的显示区域上计算),以便预览效果一致
                    mOldShowRectF = new RectF((newShowRectF.left - oldShowRectF.left) / oldShowRectF.width(), (newShowRectF.top - oldShowRectF.top) / oldShowRectF.height(), (newShowRectF.right - oldShowRectF.left) / oldShowRectF.width(), (newShowRectF.bottom - oldShowRectF.top) / oldShowRectF.height());
                } else {
                    //非缩放模式,采用裁剪区域计算
                    RectF oldClipRectF1 = mMediaOriginal.getClipRectF();
                    // When neither the old show rect nor the clip rect is usable, mOldShowRectF
                    // stays null.
                    if (oldClipRectF1 != null && !oldClipRectF1.isEmpty()) {
                        float asp = oldClipRectF1.width() / oldClipRectF1.height();
                        // With the preview aspect taken equal to the clip aspect, the ratio below
                        // is 1 and the band 0, so the rect passes through unchanged.
                        if (mPreviewAsp == 0) {
                            mPreviewAsp = asp;
                        }
                        // Strips the letterbox bands: clip aspect 2 in a preview of aspect 1 gives
                        // ratio 0.5 and band 0.25, so top 0.25 maps to 0 and bottom 0.75 maps to
                        // 1.
                        if (asp > mPreviewAsp) {//视频当前是宽屏模式
                            float exArea = 1f - mPreviewAsp / asp;
                            float exScale = exArea / 2;
                            mOldShowRectF = new RectF(newShowRectF.left, (newShowRectF.top - exScale) / (mPreviewAsp / asp), newShowRectF.right, (newShowRectF.bottom - exScale) / (mPreviewAsp / asp));
                        } else {//视频当前是高屏模式
                            // Same band removal on the horizontal axis, for a clip narrower than
                            // the preview.
                            float exArea = 1f - asp / mPreviewAsp;
                            float exScale = exArea / 2;
                            mOldShowRectF = new RectF((newShowRectF.left - exScale) / (asp / mPreviewAsp), newShowRectF.top, (newShowRectF.right - exScale) / (asp / mPreviewAsp), newShowRectF.bottom);
                        }
                    }
                }
            }
        }

        RectF newClipRectF = media.getClipRectF();
        if (newClipRectF != null && !newClipRectF.isEmpty()) {
            // Divides by the media's pixel size so the crop view gets fractions; a left edge of
            // 480 on a 1920-wide image gives 0.25.
            mOldCropRectF = new RectF(newClipRectF.left / media.getWidth(), newClipRectF.top / media.getHeight(), newClipRectF.right / media.getWidth(), newClipRectF.bottom / media.getHeight());
        }

        // The clip is cleared so the whole image shows behind the crop frame, and alpha is forced
        // to 1 so it is fully visible while cropping.
        PEImageObject imageObject = media.copy();
        imageObject.setClipRectF(null);
        imageObject.setAlpha(1f);
        //调整一致(上一次媒体原始角度)
        int angle1 = imageObject.getShowAngle() - angle;
        angle1 /= 90;
        angle1 *= 90;
        imageObject.setShowAngle(angle1);

        mPEScene.setPEImage(imageObject);
        return false;
    }

    private void init() {
        PEImageObject mPEImageObject = mPEScene.getPEImageObject();
        mPcvView.setShadowColor(Color.parseColor("#99101010"));

        // Posting waits until layout has measured the container, so the aspect is not taken from a
        // zero size before build runs.
        mRlVideo.post(() -> {
            mAsp = mRlVideo.getWidth() * 1f / mRlVideo.getHeight();
            build();
        });
    }

    private void initView() {
        $(R.id.ivCancel).setOnClickListener(v -> onBackPressed());
        $(R.id.ivSure).setOnClickListener(v -> onSure());

        mRlVideo = $(R.id.rl_video);
        mVirtualImageView = $(R.id.vvp_video);
        mVirtualImageView.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            // The crop view is seeded only on the first prepare, so later prepares do not reset
            // the user's frame.
            boolean first = true;
            @Override
            public void onPrepared() {
                if (first) {
                    // Posted to the crop view so it has a size; init returns the show rect for the
                    // image, which is applied and refreshed.
                    mPcvView.post(() -> {
                        PEImageObject mPEImageObject = mPEScene.getPEImageObject();
                        mPEImageObject.setShowRectF(mPcvView.init(mCropAsp, mOldCropRectF, mOldShowRectF, mPEImageObject));
                        mPEImageObject.refresh();
                    });
                }
                first = false;
            }
        });
        mPcvView = $(R.id.pcv);
        mPcvView.setListener(new ProportionalCropView.OnProportionalListener() {
            @Override
            public void onChange(RectF rectF) {
                PEImageObject mPEImageObject = mPEScene.getPEImageObject();
                // Each change of the frame pushes its rect straight into the scene image as the
                // new show rect.
                mPEImageObject.setShowRectF(rectF);
                mPEImageObject.refresh();
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onDown() {

            }

            @Override
            public int getAngle() {
                PEImageObject mPEImageObject = mPEScene.getPEImageObject();
                // Truncates the stored angle to a multiple of 90 for the crop view.
                return mPEImageObject.getShowAngle() / 90 * 90;
            }

            @Override
            public int[] getMediaSize() {
                PEImageObject mPEImageObject = mPEScene.getPEImageObject();
                // Media pixel size as {width, height}.
                return new int[]{mPEImageObject.getWidth(), mPEImageObject.getHeight()};
            }
        });

        $(R.id.btn_rotate).setOnClickListener(v -> {
            PEImageObject mPEImageObject = mPEScene.getPEImageObject();

            // Adds a quarter turn, wrapping at 360, so 270 becomes 0.
            mPEImageObject.setShowAngle((mPEImageObject.getShowAngle() + 90) % 360);
            mPEImageObject.refresh();
        });
    }

    @Override
    public void reload(VirtualImage pe) {
        // Binds the shared scene to the engine and gives both the view and the engine the measured
        // container aspect.
        pe.setPEScene(mPEScene);
        mVirtualImageView.setBackgroundColor(Color.parseColor("#101010"));
        mVirtualImageView.setPreviewAspectRatio(mAsp);
        mVirtualImage.setPreviewAspectRatio(mAsp);
    }

    private void onSure() {
        Intent intent = new Intent();
        RectF[] rectFs = getCropData();
        intent.putExtra(RESULT_SHOW, rectFs[0]);
        intent.putExtra(RESULT_CROP, rectFs[1]);
        // Adds the relative scene angle back onto the original angle without reducing it modulo
        // 360; 270 plus 180 gives 450.
        intent.putExtra(RESULT_ANGLE, mPEScene.getPEImageObject().getShowAngle() + mMediaOriginal.getShowAngle());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 计算显示区域与裁剪区域
     */
    private RectF[] getCropData() {
        // cropRate[0] is mapped into container space below; cropRate[1] is returned as the clip
        // rect unchanged.
        RectF[] cropRate = mPcvView.getCropRectF();
        int angle = mPEScene.getPEImageObject().getShowAngle();

        // When the scene angle is an odd multiple of 90, this rect is rotated about its centre in
        // container pixels, which swaps its width and height, and then scaled back to fractions.
        RectF oldShowRectF = mMediaOriginal.getShowRectF();
        //仅考虑旋转问题
        if (angle % 180 != 0 && oldShowRectF != null) {
            /*视频裁剪  将旋转的角度算进去*/
            oldShowRectF.set(oldShowRectF.left * mContainerWidth, oldShowRectF.top * mContainerHeight, oldShowRectF.right * mContainerWidth,
                    oldShowRectF.bottom * mContainerHeight);
            Matrix matrix = new Matrix();
            matrix.postRotate(angle, oldShowRectF.centerX(), oldShowRectF.centerY());
            matrix.mapRect(oldShowRectF, oldShowRectF);
            //除以容器的宽高,将范围限制在0-1区间内
            oldShowRectF.set(oldShowRectF.left / mContainerWidth, oldShowRectF.top / mContainerHeight, oldShowRectF.right / mContainerWidth, oldShowRectF.bottom / mContainerHeight);
        }

        RectF showRectF;
        // Without a frame rect, the old show rect is reused as is.
        if (cropRate[0] == null) {
            showRectF = new RectF(oldShowRectF);
        } else {
            // For a missing or 1-by-1 old rect, the frame rect is put back inside the clip's
            // letterbox, the inverse of initIntent; clip aspect 2 in preview 1 gives scaleX 0.5
            // and x 0.25, so top 0 becomes 0.25 and bottom 1 becomes 0.75.
            if (oldShowRectF == null || oldShowRectF.isEmpty() || (oldShowRectF.width() == oldShowRectF.height() && oldShowRectF.width() == 1)) {
                RectF rectF = mMediaOriginal.getClipRectF();
                if (rectF == null || rectF.isEmpty()) {
                    showRectF = new RectF(oldShowRectF);
                } else {
                    float asp = rectF.width() / rectF.height();
                    if (mPreviewAsp == 0) {
                        mPreviewAsp = asp;
                    }
                    if (asp > mPreviewAsp) {
                        float scaleX = mPreviewAsp / asp;
                        float x = (1 - scaleX) / 2;
                        showRectF = new RectF(cropRate[0].left, cropRate[0].top * scaleX + x, cropRate[0].right, cropRate[0].bottom * scaleX + x);
                    } else {
                        float scaleY = asp / mPreviewAsp;
                        float y = (1 - scaleY) / 2;
                        showRectF = new RectF(cropRate[0].left * scaleY + y, cropRate[0].top, cropRate[0].right * scaleY + y, cropRate[0].bottom);
                    }
                }
            } else {
                // Otherwise the frame rect, relative to the old show rect, is scaled and offset
                // into container fractions: old left 0.25 and width 0.5 turn a crop left of 0.5
                // into 0.5.
                showRectF = new RectF(cropRate[0].left * oldShowRectF.width() + oldShowRectF.left,
                        cropRate[0].top * oldShowRectF.height() + oldShowRectF.top,
                        cropRate[0].right * oldShowRectF.width() + oldShowRectF.left,
                        cropRate[0].bottom * oldShowRectF.height() + oldShowRectF.top);
            }
        }
        RectF clipRectF = cropRate[1];
        return new RectF[]{showRectF, clipRectF};
    }

    private void notifyPosition(int time) {
        if (mPositionListenerList == null) {
            return;
        }
        for (int i = 0; i < mPositionListenerList.size(); i++) {
            PreviewPositionListener item = mPositionListenerList.valueAt(i);
            item.onGetPosition(time);
        }
    }

}
