/*
 * Hosts a playback surface and a caption overlay in one frame layout, and forwards preview,
 * layering, visual and listener calls either to that surface or to the subclass-supplied bridge in
 * extVirtualView. The constructor builds the surface from XML attributes and registers a receiver
 * that passes broadcast custom filters to registerCustomFilter. It then stacks previewLayout,
 * which holds wordLayout, above the surface. Visual inserts and removals refresh the surface only
 * on request. cleanUp unregisters the receiver, resets the bridge and releases the surface, and
 * finalize also calls it.
 */
package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.PreviewHost;
import com.alvaza.pkt.R;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.BroadcastHelper;
import com.alvaza.utils.internal.ConfigStore;
import com.alvaza.utils.internal.bridge.PlaybackBridge;

/**
 * Base frame layout hosting the playback preview and the caption layer.
 */

public abstract class BaseVirtualView<T extends PlaybackBridge> extends FrameLayout implements PreviewHost {

    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;
    public static final int SEEK_OPTION_CLOSEST = 1;
    public static final int SEEK_OPTION_NONE_CHECK_DUPLICATE = 4;
    /**
     * Bridge supplied by the subclass; the constructor here never assigns it, yet showVisual(s),
     * refreshBridge, reset and cleanUp all dereference it.
     */
    protected T extVirtualView;
    /**
     * Namespace used by the constructor to read the android:background attribute directly from the
     * AttributeSet.
     */
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    private float previewAspectRatio = 0.0f;
    /**
     * Sentinel meaning no background was found; it serves both as the missing-resource default and
     * as the missing-integer default when reading android:background.
     */
    private final int unusedColor = Integer.MIN_VALUE;
    /**
     * Zero or less means unset, so getPreviewMaxWH falls back to a size derived from the screen
     * width.
     */
    private int previewMaxWH = 0;
    protected boolean enableViewBGHolder = false;
    private IntentFilter intentFilter;
    private BroadcastReceiver customFilterReceiver;
    protected AspectRatioFitMode aspectRatioFitMode;

    /**
     * Container added above the playback surface; wordLayout is its only child here.
     */
    protected PreviewFrameLayout previewLayout;
    private FrameLayout wordLayout;

    protected final EnhancePlaybackView playbackView;
    /**
     * Cached so getBackgroundColor can answer without asking the playback view.
     */
    private int backgroundColor;

    public boolean isEnableViewBGHolder() {
        return enableViewBGHolder;
    }

    public boolean isBuilt() {
        return playbackView.isBuilt();
    }

    public FrameLayout getWordLayout() {
        return wordLayout;
    }


    /**
     * Children tagged with a CaptionObject stay attached but leave caption edit mode when
     * hotPosition falls outside their inclusive timeline range. For example, a caption spanning 2
     * to 5 is left alone at 5 but quits editing at 5.1. Any child without such a tag is removed
     * from wordLayout.
     */
    protected void removeOutOfRangeViews(float hotPosition) {
        int count = wordLayout.getChildCount();
        View child;
        Object tag;
        CaptionObject captionLiteObject;
        for (int i = 0; i < count; i++) {
            child = wordLayout.getChildAt(i);
            if (child != null) {
                tag = child.getTag();
                if (tag instanceof CaptionObject) {
                    captionLiteObject = (CaptionObject) tag;
                    if (!(captionLiteObject.getTimelineStart() <= hotPosition && hotPosition <= captionLiteObject.getTimelineEnd())) {
                        captionLiteObject.quitEditCaptionMode(false, false);
                    }
                } else {
                    wordLayout.removeView(child);
                }
            }
        }
    }


    /**
     * 设置窗口是否遮挡
     *
     * @see android.view.SurfaceView#setZOrderOnTop(boolean)
     */
    public void setZOrderOnTop(boolean onTop) {
        playbackView.setZOrderOnTop(onTop);
    }

    /**
     * 设置窗口是遮罩（挡住Activity）
     *
     * @see android.view.SurfaceView#setZOrderMediaOverlay(boolean)
     */
    public void setZOrderMediaOverlay(boolean mediaOverlay) {
        playbackView.setZOrderMediaOverlay(mediaOverlay);
    }

    /**
     * 同时设置窗口是否遮挡和遮罩属性
     *
     * @param mediaOverlay 是否可遮罩（挡住Activity）
     * @param onTop        是否可遮挡
     */
    public void setZOrder(boolean onTop, boolean mediaOverlay) {
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(mediaOverlay);
    }


    /**
     * 刷新预览画面
     */
    @Override
    public void refresh() {
        playbackView.refresh();
    }

    EnhancePlaybackView getPlaybackPreview() {
        return playbackView;
    }

    /**
     * Refreshes the bridge, whereas refresh() refreshes the playback surface.
     */
    void refreshBridge() {
        extVirtualView.refresh();
    }

    @Override
    public boolean showVisual(final VisualM timd, final boolean builded) {
        return extVirtualView.showVisual(timd, builded);
    }

    @Override
    public boolean showVisuals(final VisualM timd, final VisualM duet, boolean replaceTimd, boolean replaceDuet) {

        return extVirtualView.showVisuals(timd, duet, replaceTimd, replaceDuet);
    }

    /**
     * Animation effects go through the same insertion and removal path as ordinary visuals.
     */
    void addAnimation(AnimationEffects effect, VisualM insertAt, boolean darkness, boolean refresh) {
        addVisual(effect, insertAt, darkness, refresh);
    }

    void removeAnimation(AnimationEffects effect, boolean refresh) {
        removeVisual(effect, refresh);
    }

    /**
     * Shows the visual in front of insertAt, or on top when insertAt is not shown.
     */
    void addVisual(VisualM visual, VisualM insertAt, boolean darkness, boolean refresh) {
        // Refreshing only when asked lets a caller insert several visuals and refresh once at the
        // end.
        playbackView.insertVisual(visual, insertAt, darkness);
        if (refresh) {
            refresh();
        }
    }

    void removeVisual(VisualM visual, boolean refresh) {
        playbackView.removeVisual(visual);
        if (refresh) {
            refresh();
        }
    }


    /**
     * 获取当前的视频窗口缩放类型
     */
    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * 设置视频窗口缩放类型,默认为{@link AspectRatioFitMode#KEEP_ASPECTRATIO}
     *
     * @see #setPreviewAspectRatio(int, float)
     */
    public void setAspectRatioFitMode(final AspectRatioFitMode aspectRatioFitMode) {
        Log.i("AlvaZa(BaseVirtualView)", "AspectRatioFitMode :" + (aspectRatioFitMode != null ? aspectRatioFitMode : "null"));
        this.aspectRatioFitMode = aspectRatioFitMode;
        // Maps the fit modes to surface layout modes 0, 1 and 2. A null or any other value is
        // still stored, but the surface's layout mode is left unchanged.
        if (this.aspectRatioFitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            //忽略视频比例，铺满
            playbackView.setLayoutMode(0);
        } else if (this.aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            //适配窗口，视频比例页全部显示
            playbackView.setLayoutMode(1);
        } else if (this.aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            //视频至少填充满窗口，可能有部分的区域超出窗口
            playbackView.setLayoutMode(2);
        }
    }

    /**
     * 设置显示画面的比例
     *
     * @see #setAspectRatioFitMode(AspectRatioFitMode)
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        setPreviewAspectRatio(0, aspectRatio);
    }

    /**
     * 设置显示画面的比例和预览尺寸上限
     *
     * @see #setAspectRatioFitMode(AspectRatioFitMode)
     */
    public void setPreviewAspectRatio(int previewMaxWH, float aspectRatio) {
        // A value of zero or less is stored but not pushed to the surface, so the surface keeps
        // whatever maximum it had before; the one-argument overload always passes 0.
        this.previewMaxWH = previewMaxWH;
        playbackView.setFixedAspectRatio(aspectRatio);
        if (this.previewMaxWH > 0) {
            playbackView.setMaximumWH(previewMaxWH);
        }
        previewAspectRatio = aspectRatio;
    }

    /**
     * Unlike setPreviewAspectRatio, this always pushes the maximum and also sets square
     * calculation, but it does not update previewMaxWH or previewAspectRatio, so the getters do
     * not reflect it.
     */
    void configurePreview(int previewMaxWH, float aspectRatio, boolean calcSquare) {
        playbackView.setMaximumWH(previewMaxWH);
        playbackView.setFixedAspectRatio(aspectRatio);
        playbackView.setCalcSquare(calcSquare);
    }


    /**
     * @see #setPreviewAspectRatio(float)
     */
    public int getPreviewMaxWH() {
        // The fallback depends on the screen width. At 1440 px, min(1440, 1080) is 1080, which is
        // not below 1080, so 1080 is returned. At 720 px the value is 720, which is below 1080, so
        // min(640, 720) gives 640. At 500 px the result is 500.
        int max;
        if (previewMaxWH > 0) {
            max = previewMaxWH;
        } else {
            max = Math.min(CoreUtils.getMetrics().widthPixels, 1080);
            if (max < 1080) {
                max = Math.min(640, CoreUtils.getMetrics().widthPixels);
            }
        }

        return max;
    }

    /**
     * @see #setPreviewAspectRatio(float)
     */
    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }


    /**
     * 设置预览视频最大帧率，取值限制在0到30之间
     *
     * @param frameRate 帧率
     */
    public void setPreviewFrameRate(int frameRate) {
        // The frame rate is clamped to 0..30; for example, 45 becomes 30 and -5 becomes 0.
        playbackView.setPreviewFrameRate(Math.min(30, Math.max(0, frameRate)));
    }


    /**
     * 通知监听器
     */
    public void setOnInfoListener(final PlayerControl.OnInfoListener listener) {
        // Null clears the surface listener; otherwise the editor-level callback is wrapped,
        // dropping its editor argument before calling the public listener.
        if (listener == null) {
            playbackView.setOnInfoListener(null);
        } else {
            playbackView.setOnInfoListener(new EnhanceVideoEditor.OnEditorInfoListener() {

                @Override
                public boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object argument) {
                    return listener.onInfo(what, extra, argument);
                }
            });
        }
    }

    /**
     * Called By {@link #finalize()} Method
     */
    public void cleanUp() {
        // Unregisters the filter receiver, resets the bridge, releases the surface and restores
        // the default fit mode.
        Log.i("AlvaZa(BaseVirtualView)", "cleanUp ");
        BroadcastHelper.getInstance().unregisterReceiver(customFilterReceiver);
        extVirtualView.reset();
        playbackView.release();
        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    /**
     * Reset the view.
     */
    public void reset() {
        // Resets the surface before the bridge; unlike cleanUp, it does not release the surface or
        // unregister the receiver.
        playbackView.reset();
        extVirtualView.reset();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides View.setBackgroundColor so the color goes to the playback surface instead of
        // this layout, and caches it for getBackgroundColor.
        backgroundColor = color;
        playbackView.setBackgroundColor(color);
    }


    /**
     * Unlike setBackgroundColor, this value is not cached, so getBackgroundColor does not report
     * it.
     */
    public void setViewBackgroundColor(int color) {
        playbackView.setViewBackgroundColor(color);
    }

    /**
     * 获取当前视频背景色颜色
     *
     * @see #setBackgroundColor(int)
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }


    /**
     * 注册自定义滤镜
     *
     * @param filter 自定义滤镜
     */
    public int registerCustomFilter(final VisualCustomFilter filter) {
        // Returns the id assigned by the surface; the broadcast receiver built in the constructor
        // also calls this and ignores the id.
        return playbackView.registerCustomFilter(filter.getFilterInternl());
    }


    public T getExtVirtualView() {
        return extVirtualView;
    }

    public int getPreviewWidth() {
        return playbackView.getVideoWidth();
    }

    public int getPreviewHeight() {
        return playbackView.getVideoHeight();
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize runs even if cleanUp throws.
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    /**
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}
     */
    public BaseVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The filter and receiver are created here but registered only after playbackView exists,
        // because the receiver calls registerCustomFilter, which uses playbackView.
        intentFilter = new IntentFilter("action_register_custom_filter");
        customFilterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                // The intent must carry the action and a serializable VisualCustomFilter under
                // "_custom_filter"; a missing filter is ignored.
                if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                    VisualCustomFilter filter = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                    if (null != filter) {
                        registerCustomFilter(filter);
                    }
                }
            }
        };


        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

        // When the core is not yet initialized, setup is attempted from the saved configuration; a
        // failure is only printed, and construction continues.
        if (!CoreHelper.isInitialized()) {
            try {
                ConfigStore.initializeFromSaved(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }

        boolean transparent = false;
        int backgroudColor = unusedColor;
        if (attrs != null) {
            try {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VEVirtualView);
                transparent = a.getBoolean(R.styleable.VEVirtualView_transparent, false);
                a.recycle();

                // android:background may be a resource reference or a literal color. A reference
                // is resolved through getResources().getColor; otherwise the integer value is
                // read. Any RuntimeException leaves the sentinel in place.
                int id = attrs.getAttributeResourceValue(androidNamespace, "background", unusedColor);
                if (id != unusedColor) {
                    backgroudColor = getResources().getColor(id);
                } else {
                    backgroudColor = attrs.getAttributeIntValue(androidNamespace, "background", unusedColor);
                }
            } catch (RuntimeException e) {
                // keep the default background color
            }
        }
        playbackView = new EnhancePlaybackView(context, attrs, transparent);
        // A transparent view puts the surface on top and makes both backgrounds transparent unless
        // android:background was given. An opaque view uses black for the view background by
        // default.
        if (transparent) {
            playbackView.setZOrderOnTop(true);
            setBackgroundColor(Color.TRANSPARENT);

            setViewBackgroundColor((backgroudColor == unusedColor ? Color.TRANSPARENT : backgroudColor));
        } else {
            setViewBackgroundColor((backgroudColor == unusedColor ? Color.BLACK : backgroudColor));
        }
        BroadcastHelper.getInstance().registerReceiver(customFilterReceiver, intentFilter);

        // The surface is added first so that previewLayout, added later, draws above it.
        addView(playbackView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        previewLayout = new PreviewFrameLayout(context, null);

        wordLayout = new FrameLayout(context);
        // previewLayout is centered with wrap-content height inside this view, while wordLayout
        // fills previewLayout.
        LayoutParams wordViews_lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wordViews_lp.gravity = Gravity.CENTER;
        LayoutParams wordView_lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        previewLayout.addView(wordLayout, wordView_lp);
        addView(previewLayout, wordViews_lp);
        // The software decoder area is read once, at construction, so later calls to
        // CoreHelper.setSWDecoderArea do not reach views that already exist.
        playbackView.setSWDecoderSize(CoreHelper.getSWDecoderArea());
    }


}
