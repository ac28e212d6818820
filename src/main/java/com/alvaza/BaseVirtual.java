/*
 * Holds the shared state of a video editing session: media, visuals, filter configs, in and out
 * animation effects, blend layers, caption templates and their rendered caption objects. It also
 * decides where a new visual layer is placed in the stacking chain. Subclasses provide reset,
 * snapshots, watermarking and the caption and dewatermark updates, and the generic bridge `E`
 * binds and unbinds captions. Captions flow through `addSubTemplate` into `captionExts`;
 * `rebuildCaptionSeos` turns each one into a `CaptionSeo`, and `updateEffects` rebuilds the
 * animation lists from `inEffects` and `outEffects`. `findVisual` walks the containers in a fixed
 * order to find the neighbour for an insertion.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.utils.internal.EditorHelper;
import com.alvaza.utils.internal.MediaController;
import com.alvaza.utils.internal.MediaUtils;
import com.alvaza.utils.internal.TimelineBuilder;
import com.alvaza.utils.internal.bridge.BaseBridge;
import com.alvaza.utils.internal.caption.CaptionSeoFactory;
import com.alvaza.utils.internal.caption.CaptionTarget;
import com.alvaza.utils.internal.caption.SceneTarget;
import com.alvaza.utils.internal.caption.SeoBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVirtual<E extends BaseBridge> implements VisualFilterInterface {
    public static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2.f;
    /**
     * Not final and not initialised, so it reads 0 unless some code assigns it.
     */
    public static int RESULT_SUCCESS;
    static public final int WHAT_CORE_API_CALL_FAILED = -7;
    public static final int INFO_WHAT_PLAYBACK_PREPARING = 2;
    public static final int INFO_WHAT_PLAYBACK_FPS = 3;
    public static final int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;
    public static final int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202;
    public static int WHAT_EXPORT_CANCEL = -8;
    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;
    public static final int WHAT_EDITOR_NO_MEDIA = -9;
    public static final int WHAT_EDITOR_NO_INITIALIZED = -10;
    public static final int WHAT_CODE_BUILD_FAILED = -11;
    public static final int WHAT_CODE_AUTH_FAILED = -401;
    public static final int WHAT_CODE_CORE_INTERNAL = -101;
    public static final int WHAT_INVALID_PARAM = -4;
    public static final int WHAT_INVALID_OPERATION = -2;
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    public static final int RESULT_EDITOR_NO_MEDIA = -9;
    public static final int RESULT_APPVERIFY_ERROR = -401;
    /**
     * The view, the editors, both controllers and `extVirtual` stay null after construction.
     * `effectManager` must be set before `updateEffects` or an insert lookup through container 2
     * runs, and `previewController` before a lookup that reaches container 7.
     */
    BaseVirtualView view;
    EnhanceVideoEditor sourceEditor;
    int currentMvId = 0;
    EnhanceVideoEditor editor;
    MediaController previewController;
    E extVirtual;
    MediaController effectManager;
    boolean enableTitlingAndSpEffectOuter;
    boolean mvFilterEnabled;
    boolean busy = false;
    /**
     * Zero until `setPreviewAspectRatio` is called.
     */
    float previewAspectRatio = 0;
    Size outputSize = new Size(0, 0);
    List<VisualM> visuals;
    List<VisualM> topVisuals = new ArrayList<>();
    List<VisualFilterConfig> filterConfigs;
    List<M> mediaObjects;
    List<AnimationEffects> animationsOld;
    List<AnimationEffects> animationEffects;
    List<SEO> visualSources;
    List<BlendVisualM> blendVisuals;
    /**
     * Kept ordered with every transparent caption before every non-transparent one (see
     * `addSubTemplate`); `updateCaptionExtObject` counts that leading run.
     */
    private List<CaptionExtObject> captionExts;
    /**
     * Filled by `rebuildCaptionSeos` with one entry per caption template in the same order, so a
     * position in `captionExts` also indexes this list.
     */
    List<CaptionSeo> captionSeos;
    List<EffectResource> outEffects;
    List<EffectResource> inEffects;

    BaseVirtual() {
        // A missing core initialisation is only logged; construction still goes on.
        if (!CoreHelper.isInitialized()) {
            LogUtil.e("BaseVirtual", "AlvaZa  not be initialized....");
        }
        currentMvId = 0;
        busy = false;
        visuals = new ArrayList<>();

        filterConfigs = new ArrayList<>();
        mediaObjects = new ArrayList<>();
        animationsOld = new ArrayList<>();
        animationEffects = new ArrayList<>();
        visualSources = new ArrayList<>();
        blendVisuals = new ArrayList<>();
        captionExts = new ArrayList<>();
        captionSeos = new ArrayList<>();
        outEffects = new ArrayList<>();
        inEffects = new ArrayList<>();
    }

    public int getCurrentMVId() {
        return currentMvId;
    }

    public void setPreviewAspectRatio(float previewAspectRatio) {
        this.previewAspectRatio = previewAspectRatio;
    }

    public void setEnableTitlingAndSpEffectOuter(boolean enableTitlingAndSpEffectOuter) {
        this.enableTitlingAndSpEffectOuter = enableTitlingAndSpEffectOuter;
    }

    public boolean isEnableTitlingAndSpEffectOuter() {
        return enableTitlingAndSpEffectOuter;
    }

    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    public BaseVirtual<E> setMVFilterEnabled(boolean mvFilterEnabled) {
        this.mvFilterEnabled = mvFilterEnabled;
        return this;
    }

    /**
     * @hide
     */
    void applyFilters(List<VisualFilterConfig> configs,
                          boolean applyToEdit) throws InvalidArgumentException {
        // Null `configs` just clears the stored list; the configs are applied to the visuals later
        // by `applyFilterConfigs`.
        filterConfigs.clear();
        for (int i = 0; configs != null && i < configs.size(); i++) {
            filterConfigs.add(configs.get(i));
        }
    }


    void applyFilterConfigs() {
        // Every visual receives every config in list order, and the third argument is true only
        // for the config at index 0. With no configs, each visual only has its keyframes reset.
        for (VisualM visualM : visuals) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                VisualFilterConfig config = filterConfigs.get(i);
                visualM.setFilter(config.getId(), config.build(), i == 0);
            }
            visualM.resetKeyframes();
        }
    }

    /**
     * @hide
     */
    public E getExtVirtual() {
        return extVirtual;
    }

    /**
     * Width and height are the fields inherited from `SizeBase`; `set` changes them in place.
     */
    public static class Size extends EnhanceVideoEditor.SizeBase {
        public Size(int w, int h) {
            super(w, h);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void set(int w, int h) {
            this.width = w;
            this.height = h;
        }

        public int max() {
            return Math.max(width, height);
        }

        /**
         * Gives the smaller side when both are positive, otherwise width if positive, else height.
         * For example, (1280, 720) gives 720, (1280, 0) gives 1280 and (0, 720) gives 720.
         */
        public int min() {
            if (width > 0 && height > 0) {
                return Math.min(width, height);
            } else if (width > 0) {
                return width;
            }
            return height;
        }

        @Override
        public String toString() {
            return "Size w:" + width + ",h:" + height;
        }
    }

    @SuppressWarnings("javadoc")
    public static class SizeF implements Parcelable {
        /**
         * Rebuilds a `SizeF` from a parcel through the protected `Parcel` constructor.
         */
        public static final Creator<SizeF> CREATOR = new Creator<SizeF>() {
            @Override
            public SizeF createFromParcel(Parcel in) {
                return new SizeF(in);
            }

            @Override
            public SizeF[] newArray(int size) {
                return new SizeF[size];
            }
        };
        private float width;
        private float height;

        public SizeF(float w, float h) {
            this.width = w;
            this.height = h;
        }

        public SizeF(SizeF s) {
            this.width = s.width;
            this.height = s.height;
        }

        /**
         * Must read in the same order that `writeToParcel` writes: width first, then height.
         */
        protected SizeF(Parcel in) {
            width = in.readFloat();
            height = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(width);
            dest.writeFloat(height);
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public void set(float w, float h) {
            this.width = w;
            this.height = h;
        }

        public float max() {
            return Math.max(width, height);
        }

        @Override
        public String toString() {
            // The prefix is `Object.toString()`, the class name and hash code, followed by the two
            // sizes.
            return super.toString() + " w:" + width + ",h:" + height;
        }
    }

    /**
     * @hide
     */
    public void updateSubtitleObject(CaptionLiteObject caption) {
        // Forwards to the abstract overload with the stored view, which may still be null.
        updateSubtitleObject(view, caption);
    }

    /**
     * 制作字幕
     *
     * @param caption 简单字幕
     * @hide
     */
    public void fastCaptionLite(CaptionLiteObject caption) {
        // Depends on `extVirtual` already being set by the subclass.
        extVirtual.addLiteCaption(caption);
    }

    /**
     * @hide
     */
    public final BaseVirtual<E> addSubTemplate(CaptionExtObject subtitle) {
        // A template already in the list (by `equals`) is ignored. A transparent one goes in just
        // before the first non-transparent entry, and any other is appended. For example, [T1, N1]
        // plus T2 gives [T1, T2, N1], and plus N2 gives [T1, N1, N2].
        if (captionExts.contains(subtitle)) {
            return this;
        }
        if (subtitle.isTransparent()) {
            for (int i = 0; i < captionExts.size(); i++) {
                if (!captionExts.get(i).isTransparent()) {
                    captionExts.add(i, subtitle);
                    return this;
                }
            }
        }
        captionExts.add(subtitle);
        return this;
    }

    /**
     * @hide
     */
    protected void applyPreviewSize(BaseVirtualView view) {
        // Passes the longer output side and the width/height ratio; for 1280x720 that is 1280 and
        // about 1.778. Float division means a zero height yields infinity or NaN instead of
        // throwing.
        view.configurePreview(outputSize.max(), outputSize.width * 1.0f / outputSize.height, false);
    }

    /**
     * 更新字幕
     *
     * @param subtitle   待更新字幕对象
     * @hide
     */
    public final void updateCaptionExtObject(CaptionExtObject subtitle,
                                             boolean applyAudio) {
        // Bails out without a view because `getCaptionTarget` reads it for captions not tied to a
        // scene.
        if (subtitle == null || view == null) {
            return;
        }
        // Adds the template first, so a transparent subtitle is counted in the run scanned below.
        addSubTemplate(subtitle);
        VisualM visualM = null;
        CaptionTarget target = getCaptionTarget(subtitle);
        if (!applyAudio) {
            // Without audio, the caption is unbound before it is bound again by `addExtCaption`.
            extVirtual.unbindCaption(target, subtitle, captionSeos);
            if (subtitle.isTransparent() && captionSeos.size() > 0) {
                // `pos` ends as the index of the last transparent template in the leading run. For
                // [T, T, N] it climbs from -1 to 1, so the caption object at index 1 supplies the
                // insertion visual; a run of zero leaves -1, which is clamped to 0.
                int pos = -1;
                for (int i = 0; i < captionExts.size(); i++) {
                    if (captionExts.get(i).isTransparent()) {
                        pos++;
                    } else {
                        break;
                    }
                }
                // With `pos` at most -1 or a valid index, this check only fails when the leading
                // run is longer than the rendered caption objects.
                if (pos < captionSeos.size()) {
                    pos = Math.max(0, pos);
                    visualM = captionSeos.get(pos).getInsertAt();
                }
            }
        }
        if (visualM == null) {
            // Otherwise the caption is placed before the first visual that follows the titling
            // container in the chain.
            visualM = getInsertAt(4);
        }
        extVirtual.addExtCaption(target, subtitle, captionSeos, visualM, applyAudio);
    }

    private CaptionTarget getCaptionTarget(CaptionExtObject subtitle) {
        // A caption tied to a scene targets that scene's group; every other caption targets the
        // view's bridge view.
        Scene scene = subtitle.getApplyScene();
        if (scene != null) {
            return new SceneTarget(scene.getExtScene().getMGroup());
        }
        return view.getExtVirtualView();
    }

    abstract boolean getSnapshot(Context context, float time, Bitmap bitmap, boolean isPlayingState,
                                 boolean isUseForMore, int color);

    /**
     * @hide
     */
    public final void deleteSubtitleObject(CaptionExtObject caption) {
        if (caption == null || view == null) {
            return;
        }
        extVirtual.unbindCaption(getCaptionTarget(caption), caption, captionSeos);
        captionExts.remove(caption);
    }


    /**
     * @hide
     */
    public void updateEffects(BaseVirtualView view) {
        // The effect manager is prepared before the old animations are dropped and the new ones
        // inserted.
        effectManager.prepareEffects();
        // Both previous animation lists are removed from the view and recycled before any new
        // effect is built, so no stale animation stays attached.
        for (AnimationEffects animation : animationEffects) {
            view.removeAnimation(animation, false);
            animation.recycle();
        }
        animationEffects.clear();

        for (AnimationEffects animation : animationsOld) {
            view.removeAnimation(animation, false);
            animation.recycle();
        }
        animationsOld.clear();

        List<AnimationEffects> effectsList = toAnimationEffects(inEffects);
        if (effectsList.size() > 0) {
            animationEffects.addAll(effectsList);
            for (AnimationEffects visualM : effectsList) {
                // Adding to `animationEffects` first does not change this lookup, because
                // `getInsertAt(1)` skips container 1 itself.
                view.addAnimation(visualM, getInsertAt(1), false, false);
            }
        }
        effectsList = toAnimationEffects(outEffects);
        if (effectsList.size() > 0) {
            animationsOld.addAll(effectsList);
            for (AnimationEffects visualM : effectsList) {
                // Out-effects are anchored after container 3, which `getInsertAt` likewise skips.
                view.addAnimation(visualM, getInsertAt(3), false, false);
            }
        }
        // A single refresh after all removals and additions.
        view.refresh();
    }

    private List<AnimationEffects> toAnimationEffects(List<EffectResource> effectResources) {
        return EditorHelper.toEffects(effectResources);
    }

    void rebuildCaptionSeos(TimelineBuilder builder) {
        // Old caption objects are recycled and dropped before the list is rebuilt from the
        // templates.
        for (CaptionSeo cs : captionSeos) {
            cs.recycle();
        }
        captionSeos.clear();

        if (captionExts != null && captionExts.size() > 0) {
            for (CaptionExtObject ext : captionExts) {
                CaptionSeo seo = CaptionSeoFactory.createCaptionSeo(ext,
                        outputSize,
                        !builder.isCompact());
                if (ext.getApplyScene() != null) {
                    Scene scene = ext.getApplyScene();
                    MGroup group = scene.getExtScene().getMGroup();
                    SeoBinder binder = new SeoBinder();
                    // A scene-bound caption is bound into that scene's group instead of being
                    // added to the global visual sources.
                    binder.bind(group, seo);
                } else {
                    // Only captions not tied to a scene are appended to `visualSources`, which
                    // makes them count as container 4 in `findVisual`.
                    visualSources.add(seo.getSeo());
                }
                captionSeos.add(seo);
            }
        }
    }


    /**
     * Returns the first visual of the next non-empty container after `container`, or null if there
     * is none; the container's own items are skipped because `lastExist` is false.
     */
    public final VisualM getInsertAt(int container) {
        return findVisual(container, false);
    }

    /**
     * Containers run 0 (top visuals), 1 (in-effects), 2 (effect manager's active visual), 3
     * (out-effects), then 4, 5, 6, 7 when the titling flag is off, or 5, 6, 4, 7 when it is on.
     * With `lastExist` true a container returns its first item if it has one. Any container number
     * outside 0 to 7, or an empty container 7, gives null.
     */
    final VisualM findVisual(int container, boolean lastExist) {
        if (container == 0) {
            if (lastExist && topVisuals.size() > 0) {
                return topVisuals.get(0);
            } else {
                // For container 0 with `lastExist` false, the search continues at container 1 with
                // `lastExist` true.
                return findVisual(1, true);
            }
        } else if (container == 1) {
            // 入点特效
            if (lastExist && animationEffects.size() > 0) {
                return animationEffects.get(0);
            } else {
                return findVisual(2, true);
            }
        } else if (container == 2) {
            VisualM v = null;
            if (lastExist) {
                v = effectManager.getActiveVisual();
            }
            if (v != null) {
                return v;
            } else {
                return findVisual(3, true);
            }
        } else if (container == 3) { // 出点特效
            if (lastExist && animationsOld.size() > 0) {
                return animationsOld.get(0);
            } else if (enableTitlingAndSpEffectOuter) {
                // With the titling flag on, the chain after out-effects goes to attached media,
                // then blend, then titling.
                return findVisual(5, true);
            } else {
                return findVisual(4, true);
            }
        } else if (container == 5) {
            //附加媒体
            if (lastExist && mediaObjects != null && mediaObjects.size() > 0) {
                return (VisualM) mediaObjects.get(0);
            } else {
                return findVisual(6, true);
            }
        } else if (container == 6) {
            //混合
            if (lastExist && blendVisuals.size() > 0) {
                return blendVisuals.get(0);
            } else if (enableTitlingAndSpEffectOuter) {
                return findVisual(4, true);
            } else {
                return findVisual(7, true);
            }
        } else if (container == 4) {
            // 片头片尾等
            if (lastExist && visualSources.size() > 0) {
                return visualSources.get(0);
            } else if (enableTitlingAndSpEffectOuter) {
                return findVisual(7, true);
            } else {
                // Worked case with the flag off: `getInsertAt(4)` comes here and returns the first
                // media object, else the first blend visual, else the preview controller's active
                // visual, else null.
                try {
                    return findVisual(5, true);
                } catch (Throwable t) {
                    throw t;
                }
            }
        } else if (container == 7) {
            // .. 其它工程信息
            VisualM visual = null;
            if (lastExist) {
                visual = previewController.getActiveVisual();
            }
            if (visual != null) {
                return visual;
            }
        }
        return null;
    }

    public static boolean getSnapShot(String inFile, float time, Bitmap bitmap) {
        // Seconds are turned into whole milliseconds by truncation; 1.5 becomes 1500 and 0.0019
        // becomes 1.
        return EnhanceVideoEditor.snapshot(inFile, bitmap, (int) (time * 1000), false);
    }

    public static boolean getSnapShot(String inFile, float time, Bitmap bitmap,
                                      boolean isPlayingState) {
        return EnhanceVideoEditor.snapshot(inFile, bitmap, (int) (time * 1000), isPlayingState);
    }

    public static boolean getSnapShot(String inFile, String outFile, float time, int maxWidth,
                                      int maxHeight) {
        return EditorHelper.snapshotFrame(inFile, outFile, time, maxWidth, maxHeight);
    }

    /**
     * @param bitmap 外部初始化bitmap
     */
    public boolean getSnapshot(Context context, float time, Bitmap bitmap) {
        // Uses the defaults: not for picture-in-picture and not in the playing state.
        return getSnapshot(context, time, bitmap, false);
    }

    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap,
                                            boolean isForPip) {
        // The default background colour `-0x1000000` is opaque black as an Android ARGB int.
        return getSnapshot(context, time, bitmap, isForPip, -0x1000000);
    }

    /**
     * @param under 底色
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap,
                                            boolean isForPip, int under) {
        // Fixes the playing state to false and passes `isForPip` in the abstract method's
        // `isUseForMore` slot.
        return getSnapshot(context, time, bitmap, false, isForPip, under);
    }

    public synchronized boolean getSnapshot(Context context, float time, Bitmap bitmap,
                                            boolean isForPip, boolean isPlayingState) {
        // Same mapping as above, but the caller chooses the playing state and the background stays
        // opaque black.
        return getSnapshot(context, time, bitmap, isPlayingState, isForPip, -0x1000000);
    }

    public abstract void reset();

    /**
     * 取消导出生成
     */
    public void cancelExport() {
        // Does nothing once `destroyEditor` has cleared the export editor.
        if (editor != null) {
            editor.cancel();
        }
    }

    /**
     * @hide
     */
    abstract void applyWatermark(Watermark watermark, EnhanceVideoEditor editor);

    void destroyEditor() {
        if (editor != null) {
            // The reference is cleared after destroying, so a second call and any later
            // `cancelExport` are no-ops.
            editor.destroy();
            editor = null;
        }
    }

    /**
     * @hide
     */
    public void release() {
        // Release is just the subclass's `reset`; `finalize` calls it as well.
        reset();
    }

    public BaseVirtual<E> copy() {
        int cc = captionExts.size();
        if (cc > 0) {
            for (int i = 0; i < cc; i++) {
                CaptionExtObject captionExtObject = captionExts.get(i)
                        .copy();
                captionExts.add(captionExtObject);
            }
        }
        return this;
    }

    void clearAll() {
        // Visuals and media objects are null-checked, but the other lists are assumed to exist
        // since the constructor creates them.
        if (visuals != null) {
            visuals.clear();
        }
        filterConfigs.clear();
        if (mediaObjects != null) {
            mediaObjects.clear();
        }
        // Each lite caption inside every template is detached from its internal object by binding
        // null before the templates are dropped.
        for (CaptionExtObject captionExt : captionExts) {
            List<CaptionLiteObject> captionCombineList = captionExt.getCaptionLiteList(false);
            for (CaptionLiteObject captionLiteObject : captionCombineList) {
                captionLiteObject.bindInternalObject(null);
            }
        }
        captionExts.clear();
        // The rendered caption objects are recycled before the list is cleared, as in
        // `rebuildCaptionSeos`.
        for (CaptionSeo cs : captionSeos) {
            cs.recycle();
        }
        captionSeos.clear();
    }

    /**
     * @hide
     */
    public abstract void updateCaption(BaseVirtualView view, CaptionObject caption);

    /**
     * 更新去水印
     *
     * @hide
     */
    public abstract void updateDewatermark(BaseVirtualView view, DewatermarkObject dewatermark);

    /**
     * 删除字幕
     *
     * @hide
     */
    public abstract void deleteCaption(BaseVirtualView view, CaptionObject caption);

    /**
     * @hide
     */
    public abstract void updateSubtitleObject(BaseVirtualView view, CaptionLiteObject caption);

    /**
     * @hide
     */
    public abstract void deleteDewatermark(BaseVirtualView view, DewatermarkObject dewatermark);


    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        try {
            // `super.finalize()` sits in `finally` so it runs even if `release` throws.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * 获取媒体文件信息
     */
    public static float getMediaInfo(String filePath, VideoConfig videoConfig) {
        // Defaults to not decoding the first frame.
        return getMediaInfo(filePath, videoConfig, false);
    }

    /**
     * 获取媒体文件信息
     */
    public static float getMediaInfo(String filePath, VideoConfig videoConfig,
                                     boolean needDecodeFirstFrame) {
        return MediaUtils.getMediaInfo(filePath, videoConfig, needDecodeFirstFrame);
    }

    /**
     * 获取视频输出尺寸
     */
    public static float getMediaObjectOutSize(List<Scene> input, float requestRatio,
                                              Size requestSize) {
        // A request with a zero side is rewritten in place on the caller's object: width becomes
        // the larger side scaled by 9/16 and rounded, and height becomes 0. For (1920, 0) that
        // gives width 1080 and height 0.
        if ((requestSize.width == 0 || requestSize.height == 0)) {
            requestSize.width = Math.max(requestSize.width, requestSize.height);
            requestSize.width = Math.round(requestSize.width / 16.0f * 9.0f);
            requestSize.height = 0;
        }
        return getMediaObjectOutSize(input, requestRatio, requestSize, false, false);
    }

    /**
     * 获取视频输出尺寸
     *
     * @param requestRatio   比例
     * @param requestSize    期望最接运近尺寸
     */
    public static float getMediaObjectOutSize(List<Scene> input, float requestRatio,
                                              Size requestSize, boolean isForce,
                                              boolean isOriginalSize) {
        // `isOriginalSize` is not passed on; only the scenes, ratio, requested size and `isForce`
        // reach `MediaUtils.computeOutSize`.
        return MediaUtils
                .computeOutSize(input, requestRatio, requestSize, isForce);
    }
}
