/*
 * Combines an ordered list of scenes with music, effects, captions, dewatermark regions,
 * watermarks, a trailer, background media, custom draws and AE fragments into one timeline. That
 * timeline is either played in a VirtualVideoView (build), rendered as one snapshot frame
 * (getSnapshot) or encoded to a file (export). Most setters only record their input in lists and
 * maps. buildView and buildEditor later turn those inputs into visual tracks, drawers and a
 * TimelineBuilder layout, in a fixed order: visuals, background media, scene fragments, drawers,
 * then timeline. Each entry point first calls aeTimelineBuilder.load and then continues either at
 * once or inside the load listener. An object built for playback refuses export, and
 * reset/clearAll release the built objects and restore the constructed defaults.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.PreviewSurface;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ExportConfiguration2;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.WatermarkEx;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.AETimelineItem;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.ExtMosaic;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AEFragmentTimelineBuilder;
import com.alvaza.utils.internal.ExportBuilder;
import com.alvaza.utils.internal.MediaController;
import com.alvaza.utils.internal.MediaUtils;
import com.alvaza.utils.internal.MosaicBuilder;
import com.alvaza.utils.internal.ObjectPositioner;
import com.alvaza.utils.internal.ParamConverter;
import com.alvaza.utils.internal.SceneUpdater;
import com.alvaza.utils.internal.TimelineBuilder;
import com.alvaza.utils.internal.TrackState;
import com.alvaza.utils.internal.VisualBuilder;
import com.alvaza.utils.internal.CanvasDrawer;
import com.alvaza.utils.internal.EditorHelper;
import com.alvaza.utils.internal.bridge.VideoBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要作用是 将 若干 Scene 进行 组合 产生 一个 新的 Scene ,
 * -------------------------------------------
 * -------Scene--------Scene--------Scene-----
 * -------------------------------------------
 */
public final class VirtualVideo extends BaseVirtual<VideoBridge> {
    public
    static final float CAPTION_STATIC_SHOW_MIN_DURATION = 2f;
    /*
       *******************************************************************************************************************
       *                                               Result  Constant
       *******************************************************************************************************************
       */
    public
    static       int RESULT_SUCCESS_AND_ALL_KEY_FRAMES   = 2;
    /**
     * Set to true at the end of buildView and reset by clearAll; while it is true, export throws
     * instead of starting, so one instance cannot drive a player and an export at the same time.
     */
    private
    boolean                   usedForPlayback;
    /**
     * Emptied by buildVisuals before each build, and released and emptied by clearAll.
     */
    private List<M>           editorModels      = new ArrayList<>();
    /**
     * Export length in milliseconds as set by setExportDuration; 0 until then. It is handed to
     * VisualBuilder and ExportBuilder.
     */
    private
    int                       exportDuration    = 0;
    /**
     * Fragment timelines from addAEFragment, from the load listeners (added with repeat true) and
     * from copySceneFragments. buildDrawers reads them to size the custom drawer; clearAeFragments
     * finishes them and empties the list.
     */
    private
    List<AEFragmentTimeLine>  aeFragments       = new ArrayList<>();
    /**
     * Visual list of the last preview build. The same list object is passed to SceneUpdater, so
     * later scene inserts and updates work on it.
     */
    private
    List<VisualM>             visualTracks;
    /**
     * Preview timeline builder kept after buildView so that refreshTimelineState can push new
     * filter configs into a running preview; it is null until a preview is built.
     */
    private
    TimelineBuilder           timelineBuilder;
    /**
     * Media given to addBackgroundMedia. Each build turns them into image or video objects and
     * puts them at the front of the visual list.
     */
    private
    List<MediaObject>         backgroundMedia   = new ArrayList<>();
    /**
     * Trailer applied to the preview surface in buildView and to the editor in startExport, but
     * only when it is non-null.
     */
    private
    Trailer                   trailer;
    /**
     * View-based watermark for export; when both are set, startExport uses this one instead of
     * watermark.
     */
    private
    WatermarkBuilder          watermarkBuilder;
    /**
     * Static watermark used at export only when watermarkBuilder is null.
     */
    private
    Watermark                 watermark;
    /**
     * Dynamic watermark; it is shown through previewController rather than through the export
     * watermark path.
     */
    private
    WatermarkEx               watermarkEx;
    /**
     * Records whether the last buildVisuals call was a preview build; clearAll skips unbinding the
     * scene media image objects while this is true.
     */
    private
    boolean                   previewMode       = false;
    /**
     * True when the last filter list applied had more than one entry; ExportBuilder receives it.
     */
    private
    boolean                   multiFilter       = true;//是否是多滤镜
    /**
     * Created by buildView and dropped by clearAll; the dynamic addScene, updateScene and
     * removeScene methods work only while both it and view are set.
     */
    private
    SceneUpdater              sceneUpdater;
    /**
     * Monitor on which prepareSnapshot waits for an asynchronous fragment load and which the load
     * listener notifies.
     */
    private final
    Object                    lock              = new Object();
    /**
     * Export aspect ratio copied from the VideoConfig in startExport; -1 before any export and
     * after clearAll.
     */
    private
    float                     aspectRatio       = -1;
    /**
     * Requested hardware encoding. startExport copies it from the config, buildEditor clears it
     * when MediaUtils reports the output size needs software encoding, and the result is written
     * back into the config.
     */
    private
    boolean                   hwEncoder         = true;
    /*
       * ******************************************************************************************************************
       *                                              Properties
       * ******************************************************************************************************************
       */
    private
    List<T>                   overlayItems      = new ArrayList<>();
    /**
     * Custom draw objects. buildDrawers adds their groups and audios to the build and draws them
     * on each frame through customDrawer.
     */
    @Deprecated
    private
    List<CustomDrawObject>    customDraws       = new ArrayList<>();
    /**
     * Drawer spanning the custom draws and AE fragments, set by buildDrawers. Its duration can
     * push the start of the end media later, and clearAll releases it.
     */
    private
    CustomDrawM               customDrawer;
    /**
     * Holds the media played after the main timeline. setEndMedia creates it on first use;
     * clearAll releases it and sets it to null.
     */
    private
    MediaController           endMediaController;
    /**
     * VisualBuilder replaced on each buildVisuals call and left public after the build.
     */
    public
    VisualBuilder helper;
    /**
     * Audio objects for added music, filled by VirtualAudio.addMusicToLists and attached to the
     * timeline with originalAudios.
     */
    private
    List<AudioObject>         musicAudios;
    /**
     * Original-track audio objects: from added music, from custom draws and from fragment audios.
     * Volume and music filter changes are applied to them.
     */
    private
    List<AudioObject>         originalAudios;
    /**
     * Music objects in the order they were added; used for cadence times, music filters and
     * ExportBuilder.
     */
    private
    List<Music>               musics;
    private
    List<Watermark>           watermarks;
    /**
     * Passed to builder.configure at the next buildTimeline; setMV does not change it.
     */
    private
    boolean                   removeMvMusic;
    /**
     * Rebuilt from backgroundMedia on each buildBackgroundMedia call and then inserted at index 0
     * of the visual list.
     */
    private final
    List<ImageObject>         backgroundObjects = new ArrayList<>();
    /**
     * Index of resources added through addEffect(EffectType, ...), so clearEffect(EffectType) can
     * find them in outEffects and inEffects.
     */
    private
    Map<EffectType, List<EffectResource>> effectsByType;
    /**
     * Index of resources added through addEffect(EffectInfo), keyed by EffectInfo.getKey, for
     * clearEffect(EffectInfo).
     */
    private
    Map<Integer, List<EffectResource>>    effectsByKey;
    /**
     * Effects for dewatermark objects of the watermark type. buildTimeline rebuilds the list,
     * updateDewatermark and releaseDewatermark change single entries, and clearAll releases them.
     */
    private
    List<AnimationEffects>    dewatermarkEffects;
    /**
     * Subtitles with a path that are not applied by mask; buildVisualSources builds them with the
     * captions.
     */
    private
    List<CaptionLiteObject>   subtitles;
    /**
     * Subtitles with isAppliedByMask true; buildMaskBlends turns them into blend objects instead
     * of visual sources.
     */
    private
    List<CaptionLiteObject>   maskSubtitles;
    /**
     * Captions for export, also kept current by updateCaption and deleteCaption on a live view.
     */
    private
    List<CaptionObject>       captions;
    /**
     * Dewatermark regions. Mosaic and blur types become blend visuals and the watermark type
     * becomes an effect at build time.
     */
    private
    List<DewatermarkObject>   dewatermarks;
    /**
     * MV blend effects; setMV empties this list, so effects must be added after the MV id is
     * chosen.
     */
    private
    List<BlendEffectObject>   mvEffects;
    /**
     * Loads the fragment for the current MV id and builds and finishes fragment timelines; every
     * entry point calls its load before building.
     */
    private
    AEFragmentTimelineBuilder aeTimelineBuilder;
    /**
     * Shared by the VideoBridge and by buildVisualSources, so both see the same track state.
     */
    private
    TrackState                trackState;
    // What the timeline builder makes for the MV: its music and its effect layers; the view's layout.
    private final
    List<M>                   audioModels       = new ArrayList<>();
    private final
    List<VisualM>             clipTracks        = new ArrayList<>();
    private
    int                       layoutMode;

    /**
     * Creates the lists and maps that their declarations leave unset (visualTracks stays null
     * until a build). All three media controllers share the one VideoBridge: effectManager holds
     * picture-in-picture media and previewController the dynamic watermark.
     */
    public VirtualVideo() {
        enableTitlingAndSpEffectOuter = true;
        musicAudios = new ArrayList<>();
        originalAudios = new ArrayList<>();
        musics = new ArrayList<>();
        watermarks = new ArrayList<>();
        effectsByType = new HashMap<>();
        effectsByKey = new HashMap<>();
        dewatermarkEffects = new ArrayList<>();
        subtitles = new ArrayList<>();
        maskSubtitles = new ArrayList<>();
        captions = new ArrayList<>();
        dewatermarks = new ArrayList<>();
        mvEffects = new ArrayList<>();
        currentMvId = 0;
        removeMvMusic = false;
        aeTimelineBuilder = new AEFragmentTimelineBuilder();
        trackState = new TrackState();
        // The bridge gets this object and trackState; the controllers below are created after it
        // because they take the bridge.
        extVirtual = new VideoBridge(this, trackState);
        effectManager = new MediaController(extVirtual);
        previewController = new MediaController(extVirtual);
    }

    /**
     * Forwarded to the bridge, which keeps the listener for the frames it renders.
     */
    public void
    setExtraDrawListener(ExtraDrawFrameListener extraDrawListener) {
        extVirtual.setExtraDrawListener(extraDrawListener);
    }
    /**
     * Length computed by EditorHelper from the scene list alone; music, fragments and end media do
     * not enter it.
     */
    public
    float getDuration() {
        return EditorHelper.getDuration(extVirtual.getScenes());
    }
    /**
     * Returns a new empty Scene, to be filled and then passed to addScene.
     */
    public static
    Scene
    createScene() {
        return new Scene();
    }

    /**
     * 添加一个场景
     *
     * @param scene
     *            {@link Scene}
     */
    public synchronized
    VirtualVideo addScene(Scene scene) {
        // Appends to the bridge's static scene list used by the next build; after a build,
        // addScene(scene, offset) goes through SceneUpdater instead.
        extVirtual.addScene(scene);
        return VirtualVideo.this;
    }
    /**
     * Every public addMusic overload ends in the private ten-argument version below; this one only
     * defaults the filter to normal.
     */
    public
    Music addMusic(String mediaPath, float trimStart, float trimEnd, int mixFactor)
        throws InvalidArgumentException {
        return addMusic(mediaPath, trimStart, trimEnd, mixFactor, MusicFilterType.MUSIC_FILTER_NORMAL);
    }
    public
    Music addMusic(String mediaPath, float trimStart, float trimEnd, int mixFactor, MusicFilterType filterType)
        throws InvalidArgumentException {
        // The trim range is given; the timeline range is 0..0, speed 1, root 0 and the audio is
        // not muted.
        return addMusic(mediaPath, trimStart, trimEnd, 0, 0, mixFactor, 1.0f, filterType, 0, false);
    }
    public
    Music addMusic(String mediaPath, float trimStart, float trimEnd, int mixFactor, MusicFilterType filterType,
                   float root)
        throws InvalidArgumentException {
        // Same as the previous overload but with a filter root value passed through.
        return addMusic(mediaPath, trimStart, trimEnd, 0, 0, mixFactor, 1.0f, filterType, root, false);
    }
    public
    Music addMusic(String mediaPath, float timelineFrom, float timelineTo, int mixFactor, float speed,
                   boolean audioMute)
        throws InvalidArgumentException {
        // Timeline placement with speed and mute, using the normal filter.
        return addMusic(mediaPath, timelineFrom, timelineTo, mixFactor, speed, MusicFilterType.MUSIC_FILTER_NORMAL,
                        audioMute);
    }
    public
    Music addMusic(String mediaPath, float timelineFrom, float timelineTo, int mixFactor, float speed,
                   MusicFilterType filterType, boolean audioMute)
        throws InvalidArgumentException {
        // Here the trim range is 0..0 and the given times set the timeline range instead.
        return addMusic(mediaPath, 0, 0, timelineFrom, timelineTo, mixFactor, speed, filterType, 0, audioMute);
    }
    public
    Music addMusic(String mediaPath, float trimStart, float trimEnd, float timelineFrom, float timelineTo,
                   int mixFactor, float speed, boolean audioMute)
        throws InvalidArgumentException {
        // Both ranges given, normal filter and root 0.
        return addMusic(mediaPath, trimStart, trimEnd, timelineFrom, timelineTo, mixFactor, speed,
                        MusicFilterType.MUSIC_FILTER_NORMAL, 0, audioMute);
    }
    /**
     * Builds a Music from the path and applies trim range, timeline range, volume, speed and
     * filter in that order. It then files it through addMusic(Music, boolean) and returns the same
     * Music so the caller can keep adjusting it.
     */
    private
    Music addMusic(String mediaPath, float trimFrom, float trimTo, float timelineFrom, float timelineTo, int mixFactor,
                   float speed, MusicFilterType filterType, float root, boolean audioMute)
        throws InvalidArgumentException {
        Music music = createMusic(mediaPath);
        music.setTimeRange(trimFrom, trimTo);
        music.setTimelineRange(timelineFrom, timelineTo);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(filterType, root);
        addMusic(music, audioMute);
        return music;
    }
    /**
     * 设置音乐
     */
    public
    VirtualVideo
    addMusic(Music music) throws InvalidArgumentException {
        // Not muted by default.
        return addMusic(music, false);
    }
    /**
     * 设置音乐
     */
    public
    VirtualVideo
    addMusic(Music music, boolean audioMute) throws InvalidArgumentException {
        // One call updates originalAudios, musicAudios and musics together through the same helper
        // that VirtualAudio uses; audioMute is passed through to it.
        VirtualAudio.addMusicToLists(music, audioMute, originalAudios, musicAudios, musics, "AlvaZa(VirtualVideo)");
        return VirtualVideo.this;
    }
    /**
     * Java 解析音乐的节拍信息
     *
     * @param callback
     *         节拍解析回调，包含节拍点信息及置信度,置信度默认为0.5
     */
    public
    void getCadenceTime(final VirtualAudio.CadenceTimeCallback callback) {
        getCadenceTime(0.5f, callback);
    }
    /**
     * Collects beat points from the musics list using the given confidence value; the callback
     * receives the result.
     */
    public
    void getCadenceTime(final float value, final VirtualAudio.CadenceTimeCallback callback) {
        VirtualAudio.collectCadenceTimes(musics, value, callback);
    }
    /**
     * 动态增加一个场景
     *
     * @param scene
     *         {@link Scene}
     * @param timelineOffset
     *         位置
     */
    public
    boolean addScene(Scene scene, int timelineOffset) {
        // Replays at once by default.
        return addScene(scene, timelineOffset, true);
    }
    /**
     * 动态增加一个场景
     *
     * @param scene
     *         {@link Scene}
     * @param timelineOffset
     *         位置
     * @param replay
     *         是否立即播放
     */
    public
    boolean addScene(Scene scene, int timelineOffset, boolean replay) {
        // Dynamic insertion needs both the bound view and the SceneUpdater that buildView creates.
        // Before a build or after clearAll it logs and returns false and the scene list is left
        // unchanged.
        if (view != null && sceneUpdater != null) {
            return sceneUpdater.insertScene(scene, timelineOffset, replay);
        } else {
            Log.e("AlvaZa(VirtualVideo)", "addScene while not built: " + view + " >" + sceneUpdater);
            return false;
        }
    }
    /**
     * 动态更新一个场景
     *
     * @param scene
     *         {@link Scene}
     */
    public
    boolean updateScene(Scene scene) {
        // Takes effect immediately by default.
        return updateScene(scene, true);
    }
    /**
     * 动态更新一个场景
     *
     * @param scene
     *         {@link Scene}
     * @param replay
     *         是否立即生效
     */
    public
    boolean updateScene(Scene scene, boolean replay) {
        // Same precondition as dynamic addScene: view and sceneUpdater must both be set, otherwise
        // false.
        if (view != null && sceneUpdater != null) {
            return sceneUpdater.updateScene(scene, replay);
        } else {
            Log.e("AlvaZa(VirtualVideo)", "updateScene while not built: " + view + "," + sceneUpdater);
            return false;
        }
    }
    /**
     * 动态删除一个场景
     *
     * @param scene
     *         {@link Scene}
     */
    public
    boolean removeScene(Scene scene) {
        // Removal passes true to SceneUpdater, so the change takes effect at once; without a build
        // it logs and returns false.
        if (view != null && sceneUpdater != null) {
            return sceneUpdater.removeScene(scene, true);
        } else {
            Log.e("AlvaZa(VirtualVideo)", "removeScene while not built: " + view + "," + sceneUpdater);
            return false;
        }
    }
    /**
     * 设置一个画中画
     */
    public synchronized
    VirtualVideo addPIPMediaObject(MediaObject mediaObject) {
        // Only registers the media with effectManager; its visuals are made when buildTimeline
        // calls effectManager.buildVisuals, or live through updatePIPMediaObject.
        effectManager.addObject(mediaObject);
        return VirtualVideo.this;
    }
    /**
     * 修改一个画中画
     */
    public synchronized
    VirtualVideo updatePIPMediaObject(MediaObject mediaObject) {
        // Applies immediately by default.
        return updatePIPMediaObject(mediaObject, true);
    }
    /**
     * 修改一个画中画
     */
    public synchronized
    VirtualVideo updatePIPMediaObject(MediaObject mediaObject, boolean now) {
        // Always passes type 0 to updatePip.
        return updatePip(mediaObject, 0, now);
    }
    /**
     * Does nothing unless both the media and a view exist. A type other than 0 or 1 is folded to
     * 0. If effectManager already has a visual for the media, it is replaced in place; otherwise
     * one is added at layer getInsertAt(2).
     */
    private synchronized
    VirtualVideo updatePip(MediaObject mediaObject, int type, boolean pause) {
        if (mediaObject != null && view != null) {
            VisualM visualM = effectManager.getVisual(mediaObject);
            if (type != 0 && type != 1) {
                type = 0;
            }
            if (visualM != null) {
                effectManager.replaceVisual(mediaObject, visualM, false, type, pause);
            } else {
                effectManager.addVisual(mediaObject, getInsertAt(2), false, type, pause);
            }
        }
        return VirtualVideo.this;
    }
    /**
     * 删除指定的画中画
     */
    public synchronized
    VirtualVideo deletePIPMediaObject(MediaObject media) {
        // Both steps need a built view. The media is first removed from effectManager and then its
        // internal object is released, so the controller does not keep a released object.
        if (media != null && view != null) {
            effectManager.removeObject(media);
            media.getInternalObj().release();
        }
        return VirtualVideo.this;
    }
    /**
     * 设置动态水印
     */
    public
    VirtualVideo setWatermark(WatermarkEx watermark) {
        // Only one dynamic watermark is kept. Once a view is built and previewController holds
        // visuals, the first one is removed before the new watermark is stored; a null argument
        // therefore just clears it.
        if (view != null && previewController.hasVisuals()) {
            previewController.removeObject((MediaObject) previewController.getVisuals().get(0));
        }
        this.watermarkEx = watermark;
        if (watermark != null) {
            // Added at layer getInsertAt(7) with the last flag true.
            previewController.addVisual(watermark, getInsertAt(7), false, 0, true);
        }
        return VirtualVideo.this;
    }
    /**
     * 添加背景媒体
     */
    public
    synchronized VirtualVideo addBackgroundMedia(MediaObject mediaObject) {
        // Takes effect at the next build, where it becomes an image or video object.
        backgroundMedia.add(mediaObject);
        return this;
    }
    /**
     * 设置字幕
     * <p>
     * 只作导出使用,不修改view显示
     * </p>
     */
    public
    VirtualVideo addSubtitle(CaptionLiteObject subtitleObject) {
        // This assert only runs when JVM assertions are enabled; a null argument otherwise fails
        // at getPath below.
        assert (subtitleObject != null);
        // A subtitle with an empty path is dropped with a warning. Mask-applied subtitles go to
        // maskSubtitles and the rest to subtitles, which are built into different structures.
        if (!TextUtils.isEmpty(subtitleObject.getPath())) {
            if (subtitleObject.isAppliedByMask()) {
                maskSubtitles.add(subtitleObject);
            } else {
                subtitles.add(subtitleObject);
            }
        } else {
            Log.w("AlvaZa(VirtualVideo)", "Add subtitle failed,path not exists.");
        }
        return VirtualVideo.this;
    }
    /**
     * 设置字幕
     * <p>
     * 只作导出使用,不修改view显示
     * </p>
     */
    public
    VirtualVideo addCaption(CaptionObject captionObject) {
        // Recorded for the next build; for a live view use updateCaption, which also binds it.
        captions.add(captionObject);
        return VirtualVideo.this;
    }
    /**
     * 设置去水印
     */
    public
    VirtualVideo addDewatermark(DewatermarkObject dewatermarkObject) {
        // Recorded only; at the next build buildDewatermarkBlends or buildWatermarkEffects turns
        // it into a blend visual or an effect. updateDewatermark changes a live view.
        dewatermarks.add(dewatermarkObject);
        return VirtualVideo.this;
    }
    /**
     * 设置主场景后的一个外部视频流
     */
    public
    VirtualVideo setEndMedia(MediaObject endMediaObj) {
        // A null argument is ignored. On a repeat call the existing controller is released and
        // reused before the new media is added.
        if (endMediaObj != null) {
            if (endMediaController == null) {
                endMediaController = new MediaController(extVirtual);
            } else {
                endMediaController.release();
            }
            endMediaController.addObject(endMediaObj);
        }
        return VirtualVideo.this;
    }
    /**
     * 添加自定义绘制对象
     */
    public
    void addCustomDraw(CustomDrawObject
                           customDrawObject) {
        // Null is ignored; the canvas binding is set to null before the object is stored.
        if (customDrawObject != null) {
            customDrawObject.bindCanvasObjectInternal(null, null);
            customDraws.add(customDrawObject);
        }
    }
    /**
     * 设置 影片 效果
     */
    public
    VirtualVideo addEffect(EffectType effect, float start, float end, Object... values)
        throws InvalidArgumentException {
        // A null type is ignored. The effect becomes a film-wide EffectResource that goes only
        // into outEffects and is indexed by type, so clearEffect(EffectType) can later remove
        // every resource of that type.
        if (effect != null) {
            EffectResource r =
                new EffectResource(null, -1, 0, effect, start, end, null,
                                   1, values);
            outEffects.add(r);
            List<EffectResource> l;
            if (effectsByType.containsKey(effect)) {
                l = effectsByType.get(effect);
            } else {
                l = new ArrayList<>();
            }
            // l is null here only when the map already holds a null list for this type.
            if (l != null) {
                l.add(r);
                effectsByType.put(effect, l);
            }
        }
        return VirtualVideo.this;
    }
    /**
     * Accepts an effect that names a filter id other than -1 or carries an effect type; anything
     * else is silently ignored.
     */
    public
    VirtualVideo addEffect(EffectInfo effectInfo) throws InvalidArgumentException {
        if (effectInfo != null && (effectInfo.getFilterId() != -1 || effectInfo.getEffectType() != null)) {
            int key = effectInfo.getKey();
            EffectResource r = new EffectResource(effectInfo);
            // applyRange 1 goes to inEffects and 0 to outEffects. Any other value is only
            // recorded under its key.
            if (effectInfo.getApplyRange() == 1) {
                inEffects.add(r);
            } else if (effectInfo.getApplyRange() == 0) {
                outEffects.add(r);
            }
            List<EffectResource> l;
            if (effectsByKey.containsKey(key)) {
                l = effectsByKey.get(key);
            } else {
                l = new ArrayList<>();
            }
            // Indexed by key whatever its applyRange, so clearEffect(EffectInfo) can remove it
            // from both lists.
            if (l != null) {
                l.add(r);
                effectsByKey.put(key, l);
            }

        }
        return VirtualVideo.this;
    }
    /**** Watermark *******/
    /**
     * 导出加静止水印
     */
    public
    VirtualVideo setWatermark(Watermark watermark) {
        // Used at export only when no WatermarkBuilder is set; null removes it.
        this.watermark = watermark;
        return VirtualVideo.this;
    }
    /**
     * 导出加静止水印(通过view)
     */
    public
    VirtualVideo
    setWatermark(WatermarkBuilder watermark) {
        // Takes priority over setWatermark(Watermark) at export; the builder's view is bound to
        // its path and its gravity or rect becomes the Watermark placement.
        this.watermarkBuilder = watermark;
        return VirtualVideo.this;
    }
    /**
     * 设置片尾
     */
    public
    VirtualVideo setTrailer(Trailer trailer) {
        // Applied to the preview surface in buildView and to the editor in startExport.
        this.trailer = trailer;
        return VirtualVideo.this;
    }
    /**
     * Removes each resource of the type from outEffects and inEffects and empties the index list,
     * keeping the key. Animations already built from those resources stay in the view;
     * clearEffects removes those.
     */
    public
    VirtualVideo clearEffect(EffectType type) {
        if (effectsByType.containsKey(type)) {
            List<EffectResource> l = effectsByType.get(type);
            if (l != null) {
                for (EffectResource r : l) {
                    outEffects.remove(r);
                }
                for (EffectResource r : l) {
                    inEffects.remove(r);
                }
                l.clear();
            }
        }
        return VirtualVideo.this;
    }
    /**
     * Same as clearEffect(EffectType) but found through the EffectInfo key. An unknown key changes
     * nothing.
     */
    public
    VirtualVideo clearEffect(EffectInfo effectInfo) {
        int key = effectInfo.getKey();
        if (effectsByKey.containsKey(key)) {
            List<EffectResource> l = effectsByKey.get(key);
            if (l != null) {
                for (EffectResource r : l) {
                    outEffects.remove(r);
                }
                for (EffectResource r : l) {
                    inEffects.remove(r);
                }
                l.clear();
            }
        }
        return VirtualVideo.this;
    }
    /**
     * Drops the indexes and all effect and animation lists without releasing animations; callers
     * that own live animations release them first, as clearEffects and clearAll do.
     */
    private
    VirtualVideo clearEffectLists() {
        effectsByType.clear();
        effectsByKey.clear();
        animationsOld.clear();
        outEffects.clear();
        inEffects.clear();
        animationEffects.clear();
        return VirtualVideo.this;
    }
    /**
     * Clears without a redraw.
     */
    public
    VirtualVideo clearEffects(VirtualVideoView view) {
        return clearEffects(view, false);
    }
    /**
     * 清除特效
     *
     * @param view
     *         对象
     * @param now
     *         是否立即刷新
     *
     * @return {@link VirtualVideo}
     */
    public
    VirtualVideo clearEffects(VirtualVideoView view, boolean now) {
        // Each animation is removed from the view without refreshing and then released. The one
        // refresh at the end, when now is true, avoids redrawing per animation. Without a view
        // nothing is released, but the lists are still cleared.
        if (view != null && animationsOld.size() > 0) {
            for (AnimationEffects effects : animationsOld) {
                view.removeAnimation(effects, false);
                effects.release();
            }
        }
        if (view != null && animationEffects.size() > 0) {
            for (AnimationEffects effects : animationEffects) {
                view.removeAnimation(effects, false);
                effects.release();
            }
        }
        clearEffectLists();
        if (view != null && now) {
            view.refresh();//重绘
        }
        return VirtualVideo.this;
    }
    /**
     * Drops the three audio lists but does not call release on the audio objects, unlike clearAll.
     */
    public
    VirtualVideo clearMusic() {
        originalAudios.clear();
        musicAudios.clear();
        musics.clear();
        return VirtualVideo.this;
    }
    /**
     * 设置整体色调样式
     *
     * @return 设置结果: true=成功; false=失败
     */
    public
    boolean changeFilter(int index) {
        // Index 0 means removal: applyFilters gets add false. Invalid arguments are printed and
        // reported as false instead of thrown.
        List<VisualFilterConfig> tempList = new ArrayList<>();
        boolean isAdd = index != 0;
        tempList.add(new VisualFilterConfig(index));
        try {
            applyFilters(tempList, isAdd);
            return true;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Always adds the list rather than replacing it.
     */
    @Override
    public
    void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        applyFilters(filters, true);
    }
    /**
     * After the base class updates filterConfigs, the new configs go to the bridge, the preview
     * timeline builder, the custom drawer and the shown filters, so a running preview sees the
     * change.
     */
    @Override
    void applyFilters(List<VisualFilterConfig> filters, boolean add) throws InvalidArgumentException {
        super.applyFilters(filters, add);
        // Follows the list just given: a single new config sets it to false even if earlier lists
        // had several.
        multiFilter = filters != null && filters.size() > 1;
        extVirtual.applyFilters(filterConfigs);
        refreshTimelineState();
        refreshFilterDrawer();
        applyFilterConfigs();

    }
    /**
     * A config id of 0 is treated as removal. Invalid arguments are printed, not rethrown, despite
     * the throws clause.
     */
    @Override
    public
    void changeFilter(int index, float... values) throws InvalidArgumentException {
        VisualFilterConfig filterConfig = new VisualFilterConfig(index, values);
        List<VisualFilterConfig> tempList = new ArrayList<>();
        tempList.add(filterConfig);
        try {
            applyFilters(tempList, filterConfig.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same rule: id 0 removes, anything else adds.
     */
    @Override
    public
    void changeFilter(VisualFilterConfig config) throws InvalidArgumentException {
        List<VisualFilterConfig> tempList = new ArrayList<>();
        tempList.add(config);
        try {
            applyFilters(tempList, config.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the live list, so a caller that edits it changes the object's state without any
     * refresh.
     */
    @Override
    public
    List<VisualFilterConfig> getFilterList() {
        return filterConfigs;
    }
	/**
     * 移除mv背景音乐
     */
    public
    void removeMVMusic(boolean remove) {
        // Read only by the next buildTimeline through builder.configure.
        removeMvMusic = remove;
    }
    /**
     * 加载/更新mv对象
     *
     * @param mvId
     *         模板id
     */
    public
    void setMV(int mvId) {
        // MV effects added before this call are dropped, so add them with addMVEffect after
        // choosing the MV.
        this.currentMvId = mvId;
        mvEffects.clear();
    }
    /**
     * destS is in seconds and converted to milliseconds for the editor. The snapshot editor is
     * built on the first call and reused, so later calls skip prepareSnapshot; scene edits made
     * afterwards only show after reset clears sourceEditor.
     */
    @Override
    public synchronized
    boolean getSnapshot(Context context, float destS, Bitmap dst, boolean trim, boolean allSceneTemplate,
                        int maxShort) {
        // Throws instead of returning false when called on the main looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AlvaZa(VirtualVideo)", "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }
        // A context is needed only for the first build; later calls may pass null.
        if (sourceEditor == null) {
            if (context == null) {
                Log.w("AlvaZa(VirtualVideo)", "Context is null while snapshot`s not built.");
                return false;
            }
            try {
                // The bitmap's shorter side becomes the output size. Example: a 1280x720 bitmap
                // gives 720.
                prepareSnapshot(context, allSceneTemplate, maxShort, Math.min(dst.getWidth(), dst.getHeight()));
            } catch (InvalidStateException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Time in ms, e.g. 2.5 s becomes 2500.
        return sourceEditor.snapshot(MiscUtils.s2ms(destS), dst, trim);
    }
    /**
     * Requires an initialised SDK. It creates or prepares sourceEditor, sizes the output,
     * optionally loads the all-scene fragment for the current MV (waiting for it if that is
     * asynchronous), then builds through finishSnapshot.
     */
    private
    void prepareSnapshot(Context context, boolean allSceneTemplate, int maxShort, int minSize)
        throws InvalidStateException {
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        if (sourceEditor == null) {
            sourceEditor = new EnhanceVideoEditor();
        } else {
            sourceEditor.prepare();
        }
        // Example: minSize 200 with allSceneTemplate gets the 320 floor; without it 200 is used as
        // is. Both are capped at 3840.
        int size = Math.min(3840, allSceneTemplate ? Math.max(320, minSize) : minSize);
        // Only the width is set; the height of 0 is filled in by the size calculation in
        // buildEditor.
        outputSize.set(size, 0);
        // One-element array so the anonymous listener can set the flag; it is read and written
        // only under lock.
        final boolean[] loaded = new boolean[1];
        // When allSceneTemplate is false nothing is loaded and load is true, so there is no wait
        // below.
        boolean load =
            !allSceneTemplate
            || aeTimelineBuilder.load(context, currentMvId, extVirtual.getScenes(),
                                               new AEFragmentTimelineBuilder.AEFragmentLoadListener() {
                                                   @Override
                                                   public
                                                   void onLoaded(AEFragmentInfoImpl aeFragment) {
                                                       // A loaded fragment covers all scenes and is added
                                                       // with repeat true, which keeps currentMvId.
                                                       if (aeFragment != null) {
                                                           aeFragment.setUseAllScene(true);
                                                           addFragment(aeFragment, 0f, 0f, true);
                                                       }
                                                       synchronized (lock) {
                                                           loaded[0] = true;
                                                           lock.notifyAll();
                                                       }
                                                   }
                                               });
        // When fragments load asynchronously, this thread blocks on lock until onLoaded
        // calls notifyAll. getSnapshot refuses to run on the main thread, so the wait never blocks
        // the UI thread.
        if (!load) {
            synchronized (lock) {
                try {
                    while (!loaded[0]) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and the build goes on, possibly without the
                    // fragment.
                    e.printStackTrace();
                }
            }
        }
        // Runs on the calling thread after the fragment, if any, has been added.
        finishSnapshot(allSceneTemplate, maxShort);
    }
    /**
     * Takes the preview aspect ratio from the first fragment if any. It builds the editor, decides
     * whether the full combined model is needed, then runs sourceEditor.build with the resulting
     * output ratio and maxShort.
     */
    private
    void finishSnapshot(boolean allSceneTemplate, int maxShort) {
        // Only the first fragment counts: the loop breaks after one pass. Example: a 720x1280
        // fragment gives 0.5625.
        for (AEFragmentTimeLine f : aeFragments) {
            previewAspectRatio =
                (f.getFragmentInfo().getWidth()) / (f.getFragmentInfo().getHeight() + 0.0f);
            break;
        }
        buildEditor(sourceEditor, previewAspectRatio, false, false, allSceneTemplate);
        // The combined model is used for all-scene templates, or when any scene is in
        // COMBINATION_MODE.
        boolean buildFullModel = allSceneTemplate;
        if (!buildFullModel) {
            for (Scene scene : extVirtual.getScenes()) {
                if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    buildFullModel = true;
                    break;
                }
            }
        }
        // The combined flag and max size are set before build so that the build uses them.
        sourceEditor.setCombined(buildFullModel);
        sourceEditor.setMaxSize(outputSize.max());
        // Passes output width divided by height as the ratio, e.g. 720x1280 gives 0.5625.
        sourceEditor.build(true, outputSize.width /
                                  (float) outputSize.height, buildFullModel, false, false, maxShort);
    }

    /**
     * 导出
     *
     * @param context
     *         {@link android.content.Context}
     * @param savePath
     *         保存路径
     * @param config
     *         {@link VideoConfig}
     * @param listener
     *         {@link ExportListener}
     */
    public
    VirtualVideo export(Context context, final String savePath, final VideoConfig config,
                        final ExportListener listener) {
        // An uninitialised SDK is reported to the listener as -10 and the call returns without
        // throwing.
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null) {
                listener.onExportEnd(-10, 0, "AlvaZa not be initialized");
            }
            return this;
        }
        // Throws once buildView has used this object for playback; create a new VirtualVideo for
        // export.
        if (usedForPlayback) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        // A non-null editor means an export is already running; that case is reported as -2 at the
        // end of this method.
        if (editor == null) {
            editor = new EnhanceVideoEditor();
            editor.prepare();
            int authResult = AlvaZaAuth.enableEditorBase();
            // Auth fails only when both checks return non-zero; the listener then gets -401 with
            // the first check's result.
            if (authResult != 0 && AlvaZaAuth.enablePEAdv() != 0) {
                Log.e("AlvaZa(VirtualVideo)", "Export auth failed,result:" + authResult);
                // Destroying the editor here lets a later export try again.
                destroyEditor();
                if (listener != null) {
                    listener.onExportEnd(-401, authResult, "AlvaZa auth faild");
                }
            } else {
                // checkExport is called before the load; the export itself starts from one of the
                // two paths below.
                AlvaZaAuth.checkExport();
                // load returns true when nothing has to load asynchronously, and then
                // export starts here. Otherwise the listener starts it once the fragment arrives,
                // so export begins from exactly one of the two paths.
                boolean loadComplete = aeTimelineBuilder.load(context, currentMvId,
                                                                       extVirtual.getScenes(),
                                                                       new AEFragmentTimelineBuilder.AEFragmentLoadListener() {
                                                                           @Override
                                                                           public
                                                                           void onLoaded(AEFragmentInfoImpl aeFragment) {
                                                                               if (aeFragment != null) {
                                                                                   aeFragment.setUseAllScene(true);
                                                                                   addFragment(aeFragment, 0f, 0f,
                                                                                               true);
                                                                               }
                                                                               startExport(savePath, config,
                                                                                           listener);
                                                                           }
                                                                       });
                if (loadComplete) {
                    startExport(savePath, config, listener);
                }
            }
        } else {//判断是否处于导出中
            // Reached when editor is already set, i.e. while another export holds it.
            Log.e("AlvaZa(VirtualVideo)", "Exporting.");
            if (listener != null) {
                listener.onExportEnd(-2, 0, "Exporting");
            }
        }
        return this;
    }
    /**
     * 异步获取预览的屏幕大小
     *
     * @param videoView
     *         {@link VirtualVideoView}
     * @param callBack
     *         {@link PreviewSizeCallBack}
     *
     * @throws InvalidArgumentException
     *         参数为空，抛出异常
     */
    public
    void asyncGetPreviewSize(final VirtualVideoView videoView,
                             final PreviewSizeCallBack callBack)
        throws InvalidArgumentException {
        // Throws for a null view or callback, and also when there are no scenes yet.
        if (videoView == null || callBack == null || extVirtual.getScenes().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        // With an MV id the fragment must be loaded first; without one the size is computed and
        // delivered on this thread.
        if (currentMvId != 0) {
            asyncGetPreview(videoView, callBack);
        } else {
            // Aspect ratio 0 lets the size come from the scenes alone.
            final Size size = new Size(0, 0);
            // the longer side
            size.set(videoView.getPreviewMaxWH(), 0);
            getMediaObjectOutSize(extVirtual.getScenes(), 0, size, false, false);
            callBack.onPreivewSize(size);
        }
    }
    /**
     * Loads the fragment for the current MV and reports the preview size. In the listener the
     * fragment's aspect ratio is used (0 when there is no fragment); when load completes at once,
     * 0 is passed directly.
     */
    private
    void asyncGetPreview(final VirtualVideoView
                             videoView,
                         final PreviewSizeCallBack callBack) {
        boolean complete =
            aeTimelineBuilder.load(videoView.getContext(),
                                            currentMvId,
                                            extVirtual.getScenes(),
                                            new AEFragmentTimelineBuilder.AEFragmentLoadListener() {
                                                @Override
                                                public
                                                void onLoaded(
                                                    AEFragmentInfoImpl
                                                        aeFragmentInfo) {
                                                    // A missing fragment gives 0, so the scenes decide
                                                    // the aspect ratio.
                                                    float
                                                        fragAspect =
                                                        aeFragmentInfo != null
                                                        ? aeFragmentInfo.getAspectRatio() : 0;
                                                    final Size size = new Size(0, 0);
                                                    // the longer side
                                                    size.set(videoView.getPreviewMaxWH(), 0);
                                                    getMediaObjectOutSize(extVirtual.getScenes(),
                                                                          fragAspect, size,
                                                                          false,
                                                                          false);
                                                    callBack.onPreivewSize(size);
                                                }
                                            });
        if (complete) {
            final Size size = new Size(0, 0);
            // the longer side
            size.set(videoView.getPreviewMaxWH(), 0);
            getMediaObjectOutSize(extVirtual.getScenes(), 0,
                                  size, false, false);
            callBack.onPreivewSize(size);
        }
    }
    /**
     * Sizes the output, builds the editor, applies watermark and trailer, then either copies a
     * ready file that ExportBuilder returns or encodes through exportWithEditor. Result and
     * progress go to the listener in both cases.
     */
    private
    void startExport(final String savePath, VideoConfig config, final ExportListener listener) {
        LogUtil.i("AlvaZa(VirtualVideo)", "Export config: " + config);
        // The config's size is the starting point; buildEditor may change outputSize, and the
        // final size is written back into the config below.
        outputSize.set(config.getVideoWidth(), config.getVideoHeight());
        aspectRatio = config.getAspectRatio();
        hwEncoder = config.isEnableHWEncoder();
        // The editor gets hardware encoding only when wanted and CoreUtils.hasP() is false, while
        // hwEncoder itself keeps the wanted value unless buildEditor cleared it.
        boolean useHwEncoder = hwEncoder && !CoreUtils.hasP();
        buildEditor(editor, config.getAspectRatio(), useHwEncoder, true, false);
        // Reports back to the caller whether hardware encoding remained enabled.
        config.enableHWEncoder(hwEncoder);//硬编码是否可用
        config.setVideoSize(outputSize.getWidth(), outputSize.getHeight());
        LogUtil.i("AlvaZa(VirtualVideo)", "Export  fixed config:" + config);
        //使用组件添加或者使用原水印
        if (watermarkBuilder != null) {
            // The view is bound to the builder's path before a Watermark is created from that same
            // path.
            MediaUtils.bindWatermarkView(watermarkBuilder.getView(), watermarkBuilder.getPath());
            Watermark wt = new Watermark(watermarkBuilder.getPath());
            // Gravity mode places the watermark by gravity plus x/y adjustments; otherwise by its
            // explicit rect.
            if (watermarkBuilder.isGravityMode()) {
                wt.setGravity(watermarkBuilder.getGravity());
                wt.setXAdj(watermarkBuilder.getXAdj());
                wt.setYAdj(watermarkBuilder.getYAdj());
            } else {
                wt.setShowRect(watermarkBuilder.getShowRect());
            }
            // The time range applies in both placement modes.
            wt.setStartTime(watermarkBuilder.getStartTime());
            wt.setEndTime(watermarkBuilder.getEndTime());
            applyWatermark(wt, editor);
        } else if (watermark != null) {
            applyWatermark(watermark, editor);
        }
        // The trailer is applied after the watermark, to the same editor.
        if (trailer != null) {
            applyTrailer(editor);
        }
        ExportConfiguration2 exportConfiguration2 = config.getVideoConfiguration();
        // An empty path throws here, after the editor has been built.
        if (TextUtils.isEmpty(savePath)) {
            throw new IllegalArgumentException("Export filepath is null.");
        }
        // Missing parent directories are created; a bare file name has no parent and skips this.
        File file = new File(savePath);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Returns a media object or null. When the result has an absolute file path, that file is
        // copied to savePath instead of running the encoder.
        MediaObject encodedMediaObject = ExportBuilder.build(config.getAspectRatio(),
                                                             config.getVideoWidth(), currentMvId,
                                                             multiFilter, musics, watermarkBuilder,
                                                             trailer,
                                                             extVirtual.getScenes(),
                                                             exportDuration,
                                                             subtitles,maskSubtitles, captions, dewatermarks,
                                                             mvEffects, animationsOld,
                                                             outEffects, aeFragments,
                                                             customDraws
            , inEffects
        );
        // Picture-in-picture media rules out the copy path and forces encoding.
        if (effectManager.hasVisuals()) {
            encodedMediaObject = null;
        }
        LogUtil.i("AlvaZa(VirtualVideo)", "Export :" + savePath + ">> " + encodedMediaObject);
        // Only paths starting with "/" count as files.
        if (encodedMediaObject != null && !TextUtils.isEmpty(encodedMediaObject.getMediaPath())
            && encodedMediaObject.getMediaPath().startsWith("/")) {//如果是文件路径
            if (listener != null) {
                listener.onExportStart();
            }
            // Turns copy progress into listener calls; returning true from onProgress is used once
            // the copy is cancelled or stopped.
            FileUtils.IExport2 iExport2 = new FileUtils.IExport2() {
                @Override
                public
                void onError() {
                    // A copy error is reported as a cancel, not as a separate failure code.
                    destroyEditor();
                    if (listener != null) {
                        listener.onExportEnd(WHAT_EXPORT_CANCEL, 0, "Export cancel");
                    }
                }
                @Override
                public
                boolean onProgress(int curValue, int maxLen) {
                    // Progress below max is intermediate: the listener can cancel by returning
                    // false, and losing export permission stops with -401. Both destroy the editor
                    // and return true. Reaching max counts as success.
                    if (curValue < maxLen) {
                        if (listener != null && !listener.onExporting(curValue, maxLen)) {
                            destroyEditor();
                            listener.onExportEnd(WHAT_EXPORT_CANCEL, 0, "Export cancel");
                            return true;
                        }
                        // Checked on each intermediate step, so permission can end a copy midway.
                        if (!AlvaZaAuth.exportEnable()) {
                            destroyEditor();
                            if (listener != null) {
                                listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                            }
                            return true;
                        }
                    } else {
                        // Example: curValue 100 of maxLen 100 reaches this branch and reports
                        // RESULT_SUCCESS.
                        destroyEditor();
                        if (listener != null) {
                            listener.onExportEnd(RESULT_SUCCESS, 0, null);
                        }
                    }
                    return false;
                }
            };
            // Copies from the built media path to the requested save path.
            FileUtils.AsyncCopyFile(new File(encodedMediaObject.getMediaPath()),
                                    new File(savePath), iExport2);
        } else {
            // Encodes through the editor when there is no ready file.
            exportWithEditor(savePath, config, exportConfiguration2, listener);
        }
    }
    /**
     * Starts the editor export. Progress can be cancelled by the listener or by losing permission;
     * onFinish reports success or failure, and an immediate failing return code is handled after
     * the call.
     */
    private
    void exportWithEditor(String savePath, VideoConfig config, final ExportConfiguration2 exportConfiguration,
                          final ExportListener listener) {
        int result = editor.export(savePath, exportConfiguration, config.getAudioConfiguration(),
                                   new EnhanceVideoEditor.ExportProgressListener() {
                                       // Set once cancel has been requested, so later progress
                                       // calls return early instead of cancelling again or asking
                                       // the listener.
                                       private
                                       boolean cancelled;
                                       @Override
                                       public
                                       void onProgress(EnhanceVideoEditor editor, int progress, int max) {
                                           // Ignores progress that arrives after a cancel.
                                           if (cancelled) {
                                               return;
                                           }
                                           if (listener != null && !listener.onExporting(progress, max)) {
                                               cancelled = true;
                                               VirtualVideo.this.editor.cancel();
                                           }
                                           // Checked even after a listener cancel in the same
                                           // callback; the flag is set and cancel called again.
                                           if (!AlvaZaAuth.exportEnable()) {
                                               cancelled = true;
                                               VirtualVideo.this.editor.cancel();
                                           }
                                       }
                                       @Override
                                       public
                                       void onStart(EnhanceVideoEditor editor) {
                                           if (listener != null) {
                                               listener.onExportStart();
                                           }
                                       }
                                       @Override
                                       public
                                       void onFinish(EnhanceVideoEditor editor, int result) {
                                           // The editor is destroyed before the listener hears the
                                           // result.
                                           VirtualVideo.this.destroyEditor();
                                           // Losing permission during export overrides the editor
                                           // result with -401.
                                           if (AlvaZaAuth.exportEnable()) {
                                               if (listener != null) {
                                                   if (MediaUtils.isSuccessResult(result)) {
                                                       listener.onExportEnd(result, 0, null);
                                                   } else {
                                                       listener.onExportEnd(-101, result, null);
                                                   }
                                               }
                                           } else {
                                               android.util.Log.e("AlvaZa(VirtualVideo)",
                                                                  "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                                               if (listener != null) {
                                                   listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                                               }
                                           }
                                       }
                                   }, -1f, false,
                                   config.getVideoDescription());
        // A return value below RESULT_SUCCESS is handled here at once and reported the same way as
        // in onFinish.
        if (result < RESULT_SUCCESS) {
            destroyEditor();
            if (listener != null) {
                if (MediaUtils.isSuccessResult(result)) {
                    listener.onExportEnd(result, 0, null);
                } else {
                    listener.onExportEnd(-101, result, null);
                }
            }
        }
    }
    /**
     * Positions the watermark against the current output size and scenes.
     */
    @Override
    protected
    void applyWatermark(Watermark watermark, EnhanceVideoEditor editor) {
        EditorHelper.applyWatermark(watermark, editor, outputSize, extVirtual.getScenes());
    }
    /**
     * Hands the trailer to the preview surface or editor it is given.
     */
    private
    void applyTrailer(PreviewSurface editor) {
        EditorHelper.applyTrailer(editor, trailer);
    }
    /**
     * The snapshot editor is stopped first so it is not running while clearAll releases it.
     */
    @Override
    public
    void reset() {
        if (sourceEditor != null) {
            sourceEditor.stop();
        }
        clearAll();
    }
    /**
     * Releases and empties what the builds and setters created: audio, animations, effects,
     * models, captions, subtitles, dewatermarks, visual sources, blends, both editors, fragments,
     * the drawer, the controllers and overlays. It then resets the flags to their constructed
     * values and asks for a garbage collection.
     */
    @Override
    synchronized
    void clearAll() {
        super.clearAll();
        watermark = null;
        watermarkEx = null;
        watermarkBuilder = null;
        trailer = null;
        aspectRatio = -1;
        previewAspectRatio = 0;
        usedForPlayback = false;
        removeMvMusic = false;
        currentMvId = 0;
        mvEffects.clear();
        if (visualTracks != null) {
            visualTracks.clear();
        }
        // Audio objects are released before their lists are emptied.
        for (AudioObject o : originalAudios) {
            o.release();
        }
        originalAudios.clear();
        for (AudioObject o : musicAudios) {
            o.release();
        }
        musicAudios.clear();
        for (AnimationEffects e : animationsOld) {
            e.release();
        }
        animationsOld.clear();
        outEffects.clear();
        for (AnimationEffects e : animationEffects) {
            e.release();
        }
        animationEffects.clear();
        inEffects.clear();
        for (AnimationEffects e : dewatermarkEffects) {
            e.release();
        }
        dewatermarkEffects.clear();
        // Music objects are unbound from their audio objects rather than released.
        for (Music music : musics) {
            music.setAudioObject(null);
        }
        musics.clear();
        clearEffectLists();
        for (M model : editorModels) {
            model.release();
        }
        editorModels.clear();
        // When the last build was not a preview, each scene media's bound image object is cleaned.
        if (!previewMode) {
            int scount = extVirtual.getScenes().size();
            for (int i = 0; i < scount; i++) {
                Scene scene = extVirtual.getScenes().get(i);
                List<MediaObject> items = scene.getAllMedia();
                if (items != null) {
                    int mcount = items.size();
                    for (int j = 0; j < mcount; j++) {
                        MediaObject item = items.get(j);
                        item.cleanBindedImageObjectInternal();
                    }
                }
            }
        }

        for (CaptionObject subtitle : captions) {
            subtitle.bindInternalObject(null);
        }
        captions.clear();


        for (CaptionLiteObject subtitle : subtitles) {
            subtitle.bindInternalObject(null);
        }
        subtitles.clear();
        for (DewatermarkObject objectes : dewatermarks) {
            objectes.recycle();
        }
        dewatermarks.clear();
        for (SEO source : visualSources) {
            source.release();
        }
        visualSources.clear();
        for (VisualM visual : blendVisuals) {
            visual.release();
        }
        blendVisuals.clear();
        for (CaptionLiteObject subtitle : maskSubtitles) {
            subtitle.bindInternalObject(null);
        }
        maskSubtitles.clear();
        // Both editors are released and set to null, so export and getSnapshot create new ones
        // afterwards.
        if (editor != null) {
            editor.release();
            editor = null;
        }
        if (sourceEditor != null) {
            sourceEditor.release();
            sourceEditor = null;
        }
        backgroundMedia.clear();
        enableTitlingAndSpEffectOuter = true;//初始为TRUE
        // Fragments are finished through aeTimelineBuilder before the list is emptied.
        clearAeFragments();
        if (customDrawer != null) {
            customDrawer.release();
            customDrawer = null;
        }
        if(endMediaController != null){
            endMediaController.release();
            endMediaController = null;
        }
        // effectManager is released but kept, unlike endMediaController.
        effectManager.release();
        extVirtual.clearAll();
        if (customDraws != null) {
            customDraws.clear();
        }
        if (watermarks != null) {
            watermarks.clear();
        }
        // Dynamic scene edits now fail until build is called again.
        sceneUpdater = null;
        if (overlayItems != null && !overlayItems.isEmpty()) {
            for (T item : overlayItems) {
                item.release();
            }
            overlayItems.clear();
        }
        // Only a request; the runtime may ignore it.
        System.gc();
    }
    /**
     * Returns a new instance with copies of scenes, captions, subtitles, mask subtitles,
     * dewatermarks, in and out effects, background media and custom draws, plus the MV id. Music,
     * watermarks, trailer, fragments and the effect indexes are not carried over.
     */
    @Override
    public
    VirtualVideo copy() {//拷贝
        super.copy();
        VirtualVideo virtualVideo = new VirtualVideo();
        int scount = extVirtual.getScenes().size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                // Copied scenes go straight into the new bridge's list without going through
                // addScene.
                virtualVideo.extVirtual.getScenes().add(extVirtual.getScenes().get(i).copy());
            }
        }
        scount = captions.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                virtualVideo.captions.add(captions.get(i).copy());
            }
        }
        scount = subtitles.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                virtualVideo.subtitles.add(subtitles.get(i).copy());
            }
        }
        scount = maskSubtitles.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                virtualVideo.maskSubtitles.add(maskSubtitles.get(i).copy());
            }
        }
        scount = dewatermarks.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                virtualVideo.dewatermarks.add(dewatermarks.get(i).copy());
            }
        }
        scount = outEffects.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                virtualVideo.outEffects.add(outEffects.get(i).copy());
            }
        }
        scount = inEffects.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                virtualVideo.inEffects.add(inEffects.get(i).copy());
            }
        }
        scount = backgroundMedia.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                virtualVideo.backgroundMedia.add(backgroundMedia.get(i).copy());
            }
        }
        // setMV also empties the copy's MV effects, which were never copied.
        virtualVideo.setMV(currentMvId);
        scount = customDraws.size();
        if (scount > 0) {
            for (int i = 0; i < scount; i++) {
                // A custom draw whose copy returns null is left out.
                CustomDrawObject obj = customDraws.get(i).copy();
                if (obj != null) {
                    virtualVideo.customDraws.add(obj);
                }
            }
        }
        return virtualVideo;
    }
    /**
     * 设置字说模式
     */
    public
    void setIsZishuo(boolean zishuo) {
        // With full duration on, buildDrawers stretches the drawer to each fragment's source
        // duration instead of its end time.
        aeTimelineBuilder.setUseFullDuration(zishuo);
    }
    /**
     * 预览
     *
     * @param view
     *         用于播放的 view
     *
     * @throws InvalidStateException
     *         无效状态异常，抛出异常
     */
    public synchronized
    void build(final VirtualVideoView view) throws InvalidStateException {
        // A null view returns silently; an uninitialised SDK is reported through
        // view.onPlayerError with -10.
        if (view == null) {
            return;
        }
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            view.onPlayerError(-10, 0, "AlvaZa  not be initialized");
            return;
        }
        // The view is stored and bound to the bridge before loading, so the listener can build
        // into it.
        this.view = view;
        view.bindBridge(extVirtual);
        // load returning true means no asynchronous load is needed and the view is built
        // right away. Otherwise the listener builds it.
        boolean load = aeTimelineBuilder.load(view.getContext(), currentMvId, extVirtual.getScenes(),
                                                       new AEFragmentTimelineBuilder.AEFragmentLoadListener() {
                                                           @Override
                                                           public
                                                           void onLoaded(AEFragmentInfoImpl aeFragment) {
                                                               // The template's frame rate is set on the view
                                                               // before it is built.
                                                               int rate = aeTimelineBuilder.getFrameRate();
                                                               VirtualVideo.this.view.setPreviewFrameRate(rate);
                                                               if (aeFragment != null) {
                                                                   // The fragment's aspect ratio becomes the preview
                                                                   // ratio, which buildView then uses for the output
                                                                   // size.
                                                                   view.setPreviewAspectRatio(
                                                                       aeFragment.getAspectRatio());
                                                                   aeFragment.setUseAllScene(true);
                                                                   addFragment(aeFragment, 0f, 0f, true);
                                                               }
                                                               buildView(view);
                                                           }
                                                       });
        if (load) {
            buildView(view);
        }
    }
    //同步片头列表
    void refreshPlayback() {
        // Marks the first fragments in aeFragments through the builder.
        if (aeTimelineBuilder != null) {
            aeTimelineBuilder.markFirstFragments(aeFragments);
        }
    }
    //释放片头列表
    void releaseFragments() {
        // Finishes all current fragment timelines without emptying the list.
        if (aeTimelineBuilder != null && aeFragments != null) {
            aeTimelineBuilder.finishAll(aeFragments);
        }
    }
    /**
     * Resets the view and then rebuilds in order: output size, scene visuals and overlays,
     * background media, scene fragments, drawers, timeline and preview size. After that it
     * attaches playback, seeks to 0, and sets up SceneUpdater for live scene edits.
     */
    private
    void buildView(final VirtualVideoView view) {
        view.reset();
        // The reset playback is begun again before the models arrive, so prepared is reported.
        view.getPlaybackPreview().beginBuild();
        // 整个矩阵按照长的边约束
        outputSize.set(view.getPreviewMaxWH(), 0);
        // outputSize height is 0 here, so the three-argument overload first sets the width to 9/16
        // of the longer side. Example: 1920 becomes 1080.
        previewAspectRatio =
            getMediaObjectOutSize(extVirtual.getScenes(), view.getPreviewAspectRatio(), outputSize);
        // A fresh list each build, so SceneUpdater does not keep tracks from an earlier build.
        visualTracks = new ArrayList<>();
        overlayItems.clear();
        // When a fragment uses all scenes, no scene visuals or text overlays are built.
        if (!hasAllSceneFragments()) {
            visualTracks = buildVisuals(view, false, false);
            this.visuals.addAll(visualTracks);
            List<T> overlays = buildTextOverlays();
            if (!overlays.isEmpty()) {
                overlayItems.addAll(overlays);
            }
        }
        extVirtual.setSize(outputSize);
        // Background objects go in at index 0 of visualTracks, before the scene visuals.
        buildBackgroundMedia(view.getContext(), visualTracks, false);
        // Must run before buildDrawers, which reads aeFragments to size the drawer.
        copySceneFragments();
        buildDrawers(view.getContext(), visualTracks, false);
        // Kept in the field so later filter changes reach this preview.
        timelineBuilder = new TimelineBuilder(view.getExtVirtualView());
        buildTimeline(view.getContext(), timelineBuilder, visualTracks, overlayItems);
        applyPreviewSize(view);
        if (trailer != null) {
            applyTrailer(view.getPlaybackPreview());
        }
        // Playback is attached only after the timeline has been built.
        view.attachPlayback();
        view.seekTo(0f);
        view.setBuildVirtualVideo(this);
        // Shares visualTracks, so later inserts change the same list.
        sceneUpdater = new SceneUpdater(extVirtual, view, visualTracks, view.getExtVirtualView());

        // From here on export throws for this object.
        usedForPlayback = true;
    }
    /**
     * True when any fragment's info is marked to use all scenes.
     */
    private
    boolean hasAllSceneFragments() {
        for (AEFragmentTimeLine f : aeFragments) {
            if (f.info.isUseAllScene()) {
                return true;
            }
        }
        return false;
    }
    /**
     * Only images and videos are converted; other media types are skipped. Each object is
     * positioned to fill the whole output rect, and videos also get loop, trim, timeline, volume,
     * speed and decoder settings.
     */
    private
    void buildBackgroundMedia(Context context, List<VisualM> visuals, boolean outerImageMode) {
        // Cleared first so repeated builds do not pile up objects.
        backgroundObjects.clear();
        for (MediaObject o : backgroundMedia) {
            ImageObject imageObject;
            if (o.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Durations go from seconds to ms: 2.5 s gives 2500.
                imageObject =
                    new ImageObject(o.getMediaPath(),
                                    (int) (o.getIntrinsicDuration() * 1000f),
                                    o.getWidthInternal(),
                                    o.getHeightInternal());
            } else if (o.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                imageObject =
                    new VideoObject(o.getMediaPath(),
                                    (int) (o.getIntrinsicDuration() *
                                           1000f),
                                    o.getWidthInternal(),
                                    o.getHeightInternal(),
                                    o.isHasAudio());
            } else {
                continue;
            }
            // The same rect is passed as both target areas, so the object fills the output size.
            Rect deviceRect = new Rect();
            deviceRect.set(0, 0, outputSize.width, outputSize.height);
            //填充到outputSize
            ObjectPositioner.position(context, imageObject, o, outerImageMode, deviceRect,
                                      new Rect(deviceRect), false, false);
            if (o.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject videoObj = (VideoObject) imageObject;
                // Loops when the length past the head offset is longer than what is left of the
                // source. Example: full 10000, head 0, source 6000, used 0 gives 10000 > 6000, so
                // it loops.
                int len = videoObj.getFullDuration() - videoObj.getHeadOffset();
                if (len > 0 &&
                    len > videoObj.getSourceLength() - videoObj.getUsedLength()) {
                    videoObj.setLoop(true);
                }
                // Ranges are set only when end exceeds start, so 0..0 keeps the object's own
                // defaults.
                if (o.getTrimEnd() > o.getTrimStart()) {
                    videoObj.setTrimRange(MiscUtils.s2ms(o.getTrimStart()),
                                          MiscUtils.s2ms(o.getTrimEnd()));
                }
                if (o.getTimelineTo() > o.getTimelineFrom()) {
                    videoObj.setTimelineRange(MiscUtils.s2ms(o.getTimelineFrom()),
                                              MiscUtils.s2ms(o.getTimelineTo()));
                }
                // Audio settings are copied from the media object.
                videoObj.setAudioMute(o.isAudioMute());
                videoObj.setMixFactor(o.getMixFactor());
                videoObj.setMixFactorPoints(ParamConverter.toMixFactorPoints(o.getMixFactorPoints()));
                videoObj.setSpeed(o.getSpeed(), o.getSpeedHoldPitch());
                videoObj.setSpeedCurvePoints(o.getSpeedCurvePoints());
                videoObj.setForceSWDecoder(o.isForceSWDecoder());
                // Mix mode 2 for an independent mix factor, otherwise 0.
                videoObj.setMixMode(o.isIndependentMixFactor() ? 2 : 0);
            }
            backgroundObjects.add(imageObject);
        }
        // Inserted at the front of the list, ahead of all earlier entries.
        visuals.addAll(0, backgroundObjects);
    }
    /**
     * Builds the fragments at the longer output side and adds the groups and audios of custom
     * draws and fragments to the build. When there is any of either, it creates one drawer whose
     * length is the span from the earliest start to the latest end.
     */
    private
    void buildDrawers(Context context, List<VisualM> visuals, boolean isExport) {
        final List<AETimelineItem> items = new ArrayList<>();
        // Fragment layers are built before their groups and audios are read below.
        aeTimelineBuilder.build(context, aeFragments, outputSize.max(), isExport, outputSize);
        // These track the earliest start and latest end across custom draws and fragments.
        float min = Float.MAX_VALUE, max = Float.MIN_VALUE;
        //guide的显示需要纳入VirtualVideo的 timerange
        for (CustomDrawObject o : customDraws) {
            min = Math.min(o.getTimelineFrom(), min);
            max = Math.max(o.getTimelineTo(), max);
            // Each custom draw is fitted to the output size before its groups are taken.
            o.fixMediaList(outputSize);
            visuals.addAll(o.getMGroupList());
            originalAudios.addAll(o.getOriginalAudios());
        }
        //片头时使用
        for (AEFragmentTimeLine f : aeFragments) {
            // The end is the source duration in full-duration mode, otherwise the fragment's end
            // time.
            min = Math.min(min, f.getStartTime());
            if (aeTimelineBuilder.isUseFullDuration()) {
                max = Math.max(max, f.getSourceDuration());
            } else {
                max = Math.max(max, f.getEndTime());
            }
            items.add(f);
            visuals.addAll(f.getGroups());
            originalAudios.addAll(f.getAudios());
        }
        // A drawer is created only when fragments or custom draws exist.
        if (items.size() > 0 || customDraws.size() > 0) {
            final float duration = max - min;
            // Seconds to ms. Example: a span from 1 s to 6 s gives duration 5 and value 5000.
            int value = (int) (duration * 1000);
            (customDrawer = new CustomDrawM(value) {
                // One Paint reused for every frame; it is reset to anti-aliased white on each
                // draw.
                Paint paint = new Paint();
                @Override
                public
                void draw(Canvas canvas, float percent) {
                    paint.setAntiAlias(true);
                    paint.setColor(-1);
                    // percent runs 0..1 over the drawer, so time is seconds from its start;
                    // percent 0.5 of a 5 s drawer is 2.5 s.
                    float time = duration * percent;
                    Rect rect = canvas.getClipBounds();
                    for (CustomDrawObject o : customDraws) {
                        // Draws with zero duration are skipped, and each interval includes its
                        // start but not its end.
                        if (o.getDuration() > 0 &&
                            o.getTimelineFrom() <= time &&
                            time < o.getTimelineTo()) {
                            CanvasDrawer.drawCustom(canvas, extVirtual, o, time, rect, paint);
                        }
                    }
                    for (AETimelineItem f : items) {//guide和片头
                        // On the last frame (percent 1) a fragment that ends exactly there is
                        // still drawn.
                        if ((time >= f.getStartTime() && time < f.getEndTime()) ||
                            (percent == 1f && time == f.getEndTime())) {
                            CanvasDrawer.drawItem(canvas, f, time, rect, paint);
                        } else if (time > f.getEndTime() + 10 && f instanceof AEFragmentTimeLine) {
                            AEFragmentTimeLine fragmentTimeLine = (AEFragmentTimeLine) f;
                            fragmentTimeLine.restart(f.getStartTime() == 0);
                        }
                    }
                }
            }).setTimelineRange(0, value);
            // The drawer gets all current filters, with i == 0 marking the first, and is finished
            // only after they are added.
            int dRange = filterConfigs.size();
            for (int i = 0; i < dRange; i++) {
                VisualFilterConfig filterConfig = filterConfigs.get(i);
                customDrawer.addFilter(filterConfig.getId(), filterConfig.build(), i == 0);
            }
            // Must come after addFilter and before the drawer is handed to the bridge.
            customDrawer.finish();
            extVirtual.setCustomDraw(customDrawer);
        }
    }
    /**
     * Adds the first fragment of each scene to aeFragments, shifted by the total length of the
     * scenes before it. Example: with scenes of 4 s and 6 s, a fragment at 1 s in the second scene
     * starts at 5 s. The copy has trim start 0 and repeat false.
     */
    private
    void copySceneFragments() {
        int size = extVirtual.getScenes().size();
        float offset = 0f;
        for (int i = 0; i < size; i++) {
            Scene scene = extVirtual.getScenes().get(i);
            List<AEFragmentTimeLine> fs = scene.getAllAEFragmentList();
            if (fs != null) {
                //只取第一个片头
                int c = Math.min(1, fs.size());
                for (int j = 0; j < c; j++) {
                    AEFragmentTimeLine fItem = fs.get(j);
                    AEFragmentTimeLine copyF =
                        new AEFragmentTimeLine(fItem.getFragmentInfo(),
                                               fItem.getStartTime() + offset, 0,
                                               fItem.getTrimEnd(), false);
                    aeFragments.add(copyF);
                }
            }
            // The offset grows after each scene, whether or not that scene had fragments.
            offset += scene.getDuration();
        }
    }
    /**
     * Shared by snapshot and export. It sizes the output, builds visuals, background media,
     * fragments, drawers and the timeline into the given editor, then appends the end media after
     * the main timeline.
     */
    private synchronized
    void buildEditor(EnhanceVideoEditor editor, float aspectRatio,
                     boolean fixAspectRatio, boolean forExport, boolean useAllTemplate) {
        // With no scenes, the size comes from fragments or the current outputSize; the overlay
        // reference size applies only to non-export builds with a fixed aspect ratio.
        if (extVirtual.getScenes().size() == 0) {
            resolveAspect(aspectRatio, outputSize, !forExport && fixAspectRatio);
        } else {
            getMediaObjectOutSize(extVirtual.getScenes(), aspectRatio, outputSize, !forExport && fixAspectRatio, false);
        }
        // Only export decides here whether hardware encoding must be turned off for this size.
        if (forExport) {
            if (MediaUtils.requiresSoftwareEncode(outputSize, fixAspectRatio)) {
                hwEncoder = false;
            }
            LogUtil.i("AlvaZa(VirtualVideo)", "build:" + fixAspectRatio + " aspectRatio:"
                           + aspectRatio + " mOutputSize:" + outputSize);
        }
        List<VisualM> visuals = new ArrayList<>();
        List<T> overlays = new ArrayList<>();
        // Same skip as in buildView when a fragment uses all scenes.
        if (!hasAllSceneFragments()) {
            visuals = buildVisuals(editor, !forExport, useAllTemplate);
            this.visuals.addAll(visuals);
            overlays = buildTextOverlays();
        }
        // outerImageMode is true for snapshot builds and false for export.
        buildBackgroundMedia(EnhanceVideoEditor.getContext(), visuals, !forExport);
        copySceneFragments();
        buildDrawers(EnhanceVideoEditor.getContext(), visuals, forExport);
        TimelineBuilder builder = new TimelineBuilder(editor);
        // last is the timeline's total duration in ms.
        int last = buildTimeline(EnhanceVideoEditor.getContext(), builder, visuals, overlays);
        // End media is added only when setEndMedia gave a media object.
        if (endMediaController != null) {
            MediaObject media = endMediaController.getMedia();
            if (media != null) {
                // End media without a valid timeline range starts after the main timeline, at the
                // larger of its total and the drawer length. Example: total 8000 ms, drawer 9000
                // ms and a 3 s media gives 9..12 s.
                if (!(media.getTimelineFrom() >= 0 && media.getTimelineFrom() < media.getTimelineTo())) {
                    float timelineFrom;
                    if (customDrawer != null) {
                        timelineFrom = MiscUtils.ms2s(Math.max(last, customDrawer.getDurationMs()));

                    } else {
                        timelineFrom = MiscUtils.ms2s(last);
                    }
                    media.setTimelineRange(timelineFrom, media.getDuration() +timelineFrom);
                }
                // End visuals are added to the editor directly, not through TimelineBuilder.
                List<VisualM> endVisuals = endMediaController.buildVisuals(EnhanceVideoEditor.getContext(),
                                                                           outputSize, false);
                for (VisualM v : endVisuals) {
                    editor.addVisual(v);
                }
            }
        }
    }
    /**
     * Order matters: effects become animations, the layout is made, then caption sources,
     * dewatermark blends and effects and the dynamic watermark are built, and everything is passed
     * to configure. Returns the total duration in ms.
     */
    private
    int buildTimeline(Context context, TimelineBuilder builder, List<VisualM> visuals, List<T> overlays) {
        // This local hides the field; the in-effect animations are appended to the
        // animationEffects field.
        List<AnimationEffects> inEffects = toAnimations(this.inEffects);
        if (inEffects.size() > 0) {
            animationEffects.addAll(inEffects);
        }
        // Picture-in-picture visuals from effectManager.
        List<VisualM> visualMs = effectManager.buildVisuals(context, outputSize, false);
        // Out effects become animations appended to animationsOld.
        List<AnimationEffects> animationEffects = toAnimations(outEffects);
        if (animationEffects.size() > 0) {
            animationsOld.addAll(animationEffects);
        }
        // Here this.animationEffects is the field with in-effect animations; the local
        // animationEffects above holds only this call's out-effect animations.
        builder.layout(visuals, this.animationEffects, visualMs, animationsOld, customDrawer);
        // Caption sources are rebuilt after layout and before rebuildCaptionSeos uses them.
        visualSources.clear();
        visualSources.addAll(buildVisualSources());
        rebuildCaptionSeos(builder);
        // Blend visuals and dewatermark effects are rebuilt from dewatermarks on each build,
        // rebinding each object.
        blendVisuals.clear();
        blendVisuals.addAll(buildDewatermarkBlends());
        this.dewatermarkEffects.clear();
        this.dewatermarkEffects.addAll(buildWatermarkEffects());
        // Reuses visualMs for previewController, which holds the dynamic watermark.
        visualMs = previewController.buildVisuals(context, outputSize, false);
        // configure receives lists rebuilt above plus the MV settings and layoutMode.
        builder.configure(enableTitlingAndSpEffectOuter, currentMvId, removeMvMusic,
                          audioModels, clipTracks, mvEffects,
                          filterConfigs, dewatermarkEffects,
                          blendVisuals, buildMaskBlends(),
                          visualSources, overlays, visualMs, layoutMode);
        // Both audio lists go to the builder after configure.
        builder.setAudios(originalAudios, musicAudios);
        applyFilterConfigs();
        // Used by buildEditor to place the end media.
        return builder.getTotalDuration();
    }
    /**
     * Pushes current tracks, audio models and filters into the preview timeline builder; does
     * nothing before a preview build.
     */
    private
    void refreshTimelineState() {
        if (timelineBuilder != null) {
            timelineBuilder.setTracks(clipTracks, audioModels, filterConfigs);
        }
    }
    /**
     * Adds each current filter to the drawer, with i == 0 marking the first, and finishes it;
     * nothing happens without a drawer.
     */
    private
    void refreshFilterDrawer() {
        if (customDrawer != null) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                customDrawer.addFilter(filterConfigs.get(i).getId(), filterConfigs.get(i).build(), i == 0);
            }
            customDrawer.finish();
        }
    }
    /**
     * 应用预览音频修改
     */
    public synchronized
    void updateMusic(VirtualVideoView view) {
        // Begins with a null audio and flag true, then attaches the original audios followed by
        // the music audios with flag false.
        view.attachAudio((AudioObject) null, true);
        for (int i = 0; i < originalAudios.size(); i++) {
            view.attachAudio(originalAudios.get(i), false);
        }
        for (int i = 0; i < musicAudios.size(); i++) {
            view.attachAudio(musicAudios.get(i), false);
        }
    }
    /**
     * 特效
     */
    public
    void updateEffects(VirtualVideoView view, MediaObject mediaObject) {
        // Old animations of the media are removed from the view without refreshing and then
        // released.
        List<AnimationEffects> animationEffectses = mediaObject.getInternalObj().getAnimations();
        if (animationEffectses != null) {
            for (AnimationEffects e : animationEffectses) {
                view.removeAnimation(e, false);
                e.release();
            }
            mediaObject.getInternalObj().setAnimations(null);
        }
        // The state is refreshed before the effects are read, so the new animations come from
        // current effects.
        mediaObject.getInternalObj().refreshState();
        animationEffectses = toAnimations(mediaObject.getInternalObj().getEffects());
        if (animationEffectses.size() > 0) {
            mediaObject.getInternalObj().setAnimations(animationEffectses);
        }
        // New animations go in at layer getInsertAt(3); a single refresh follows.
        for (AnimationEffects e : animationEffectses) {
            view.addAnimation(e, getInsertAt(3), false, false);
        }
        view.refresh();
    }
    @Override
    public
    void updateCaption(BaseVirtualView view, CaptionObject obj) {
        // The caption is stored once, then unbound and bound again at layer getInsertAt(4), so an
        // edited caption replaces its old rendering.
        if (obj != null && view != null) {
            if (!captions.contains(obj)) {
                captions.add(obj);
            }
            extVirtual.unbindCaption(view.getExtVirtualView(), obj, visualSources);
            extVirtual.addCaption(view.getExtVirtualView(), obj, visualSources,
                                   getInsertAt(4));
        }
    }
    @Override
    public
    void deleteCaption(BaseVirtualView view, CaptionObject obj) {
        // Unbinds even when the caption was not in the list.
        if (obj != null && view != null) {
            if (captions.contains(obj)) {
                captions.remove(obj);
            }
            extVirtual.unbindCaption(view.getExtVirtualView(), obj, visualSources);
        }
    }
    /**
     * delete dewatermarkObject
     */
    @Override
    public
    void deleteDewatermark(BaseVirtualView view, DewatermarkObject obj) {
        // Works without a view: the object is removed from the list and its bound internal object
        // released; only the view step is skipped.
        if (obj != null) {
            dewatermarks.remove(obj);
            releaseDewatermark(view, obj);
        }
    }
    /**
     * delete subtitleObject
     */
    public
    void deleteSubtitleObject(BaseVirtualView view, CaptionLiteObject obj) {
        // Without a view it is only removed from the list.
        if (obj != null) {
            subtitles.remove(obj);
            if (view != null) {
                extVirtual.unbindCaption(view.getExtVirtualView(), obj, visualSources);
            }
        }
    }

    /**
     * delete subtitleObject
     */
    public
    void deleteSubtitleObject(CaptionLiteObject obj) {
        // Uses the view stored by build, which may be null.
        deleteSubtitleObject(view,obj);
    }

    @Override
    public
    void updateSubtitleObject(BaseVirtualView view, CaptionLiteObject obj) {
        // Same unbind-then-bind pattern as updateCaption, using the lite caption path.
        if (obj != null && view != null) {
            if (!subtitles.contains(obj)) {
                subtitles.add(obj);
            }
            extVirtual.unbindCaption(view.getExtVirtualView(), obj, visualSources);
            extVirtual.addLiteCaption(view.getExtVirtualView(), obj, visualSources,
                                   getInsertAt(4));
        }
    }

    /**
     * Unbinds first, then releases whatever internal object was bound. An effect leaves
     * dewatermarkEffects and the view; a mosaic's blend visual leaves blendVisuals and the view.
     * When nothing was bound, nothing else happens.
     */
    private
    void releaseDewatermark(BaseVirtualView view, DewatermarkObject obj) {
        // Read before the binding is cleared, so the old object can still be released.
        Object object = obj.getBindInternalObject();
        obj.bindInternalObject(null);
        if (object instanceof AnimationEffects) {
            AnimationEffects effects = (AnimationEffects) object;
            dewatermarkEffects.remove(effects);
            if (view != null) {
                view.removeAnimation(effects, false);
            }
            effects.release();
        } else if (object instanceof ExtMosaic) {
            ExtMosaic mosaic = (ExtMosaic) object;
            if (view != null) {
                view.removeVisual(mosaic.getBlendVisual(), false);
            }
            blendVisuals.remove(mosaic.getBlendVisual());
            mosaic.release();
        }
    }

    /**
     * dynamic
     */
    @Override
    public
    void updateDewatermark(BaseVirtualView view, DewatermarkObject obj) {
        if (obj != null && view != null) {
            // Releasing first means the object does not end up with two bound internal objects.
            releaseDewatermark(view, obj);
            if (!dewatermarks.contains(obj)) {
                dewatermarks.add(obj);
            }
            // Mosaic and blur become blend visuals; the watermark type becomes an effect.
            if (obj.getType() == DewatermarkObject.Type.mosaic ||
                obj.getType() == DewatermarkObject.Type.blur) {
                buildMosaicBlend(obj, blendVisuals);
                // - add it to visual
                Object value = obj.getBindInternalObject();
                if (value instanceof ExtMosaic) {
                    ExtMosaic mosaic = (ExtMosaic) value;
                    SEO source = mosaic.getVisualSource();
                    // The blend visual is added to the view only while its source count is below
                    // the total.
                    if (source.getCurrentCount() < source.getTotalCount()) {
                        view.addVisual(mosaic.getBlendVisual(), getInsertAt(6), false, false);
                    }
                }
            } else if (obj.getType() == DewatermarkObject.Type.watermark) {
                // createEffect may return null; then nothing is bound or added.
                AnimationEffects fx = obj.createEffect();
                if (fx != null) {
                    obj.bindInternalObject(fx);
                    dewatermarkEffects.add(fx);
                    view.addAnimation(fx, getInsertAt(6), false, false);
                }
                // Only the watermark branch refreshes the view.
                view.refresh();
            }
        }
    }
    /**
     * 设置音乐滤镜，不设置时使用缺省滤镜{@link MusicFilterType#MUSIC_FILTER_NORMAL}
     *
     */
    public
    VirtualVideo setMusicFilter(String path, MusicFilterType type) {
        // Roots default to 0.
        setMusicFilter(path, type, 0);
        return VirtualVideo.this;
    }
    public
    VirtualVideo setMusicFilter(String path, MusicFilterType type, float roots) {
        // No reverb options.
        return setMusicFilter(path, type, roots, null, null);
    }
    public
    VirtualVideo setMusicFilter(String path, MusicFilterType type, float roots,
                                MusicFilterType.MusicReverbOption[] primaryOptions,
                                MusicFilterType.MusicReverbOption[] secondOptions) {
        setMusicFilter(path, type, roots, primaryOptions, secondOptions, 0.0f);
        return VirtualVideo.this;
    }
    public
    VirtualVideo setMusicFilter(String path, MusicFilterType type, float roots,
                                MusicFilterType.MusicReverbOption[] primaryOptions,
                                MusicFilterType.MusicReverbOption[] secondOptions,
                                float apulsatorDb) {
        // Passes the bridge's video objects, the original audios and the path to EditorHelper,
        // which applies the filter.
        final List<VideoObject> vList = extVirtual.getVideoObjects();
        EditorHelper.setMusicFilter(vList, originalAudios, path, type, roots,
                                    primaryOptions, secondOptions, apulsatorDb);
        return VirtualVideo.this;

    }
    /**
     * The value is stored in the config's delay slot and pushed at once through applyMusicFilters.
     */
    public
    VirtualVideo setApulsatorDB(float db) {
        extVirtual.getMusicConfig().setDelay(db);
        applyMusicFilters();
        return VirtualVideo.this;
    }
    /**
     * 设置音乐滤镜，不设置时使用缺省滤镜{@link MusicFilterType#MUSIC_FILTER_NORMAL}
     *
     */
    public
    VirtualVideo setMusicFilter(MusicFilterType type) {
        // Roots default to 0.5.
        setMusicFilter(type, 0.5f);
        return VirtualVideo.this;
    }
    public
    VirtualVideo setMusicFilter(MusicFilterType type, float roots) {
        return setMusicFilter(type, roots, null, null);
    }
    public
    VirtualVideo setMusicFilter(MusicFilterType type, float roots,
                                MusicFilterType.MusicReverbOption[] primaryOptions,
                                MusicFilterType.MusicReverbOption[] secondOptions) {
        // No delay or amplitude arrays.
        return setMusicFilter(type, roots, primaryOptions, secondOptions, null, null);
    }
    public
    VirtualVideo setMusicFilter(MusicFilterType type, float roots,
                                MusicFilterType.MusicReverbOption[] primaryOptions,
                                MusicFilterType.MusicReverbOption[] secondOptions, int[] delayMilliseconds,
                                float[] ampValue) {
        // Null means the normal filter.
        MusicFilterType filterType = type;
        if (filterType == null) {
            filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        final MusicReverbConfig config = extVirtual.getMusicConfig();
        config.setFilterType(filterType);
        // Roots and options are stored only for the custom filter, clamped to 0..1: 1.4 becomes
        // 1.0 and -0.2 becomes 0.
        boolean primaryRoots = filterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
        if (primaryRoots) {
            roots = Math.max(0, roots);
            roots = Math.min(1.0f, roots);
            config.set(roots, primaryOptions, secondOptions, delayMilliseconds, ampValue);
        }
        // Applies at once to the video objects, original audios and Music objects.
        applyMusicFilters();
        return VirtualVideo.this;
    }

    /**
     * 把设置的音乐滤镜应用到预览
     */
    private
    void applyMusicFilters() {
        // Pushes the shared music config to the bridge's video objects, to originalAudios and to
        // each Music; musicAudios are not changed here.
        MusicReverbConfig config = extVirtual.getMusicConfig();
        MusicFilterType filterType = config.getFilterType();
        List<VideoObject> vList = extVirtual.getVideoObjects();
        int vSize = vList.size();
        for (int i = 0; i < vSize; i++) {
            VideoObject videoObject = vList.get(i);
            // The filter type goes over as its ordinal, with the params converted from the config.
            videoObject.setFilter(filterType.ordinal(), ParamConverter.toFilterParams(config));
        }
        for (int j = 0; j < originalAudios.size(); j++) {
            AudioObject audioObject = originalAudios.get(j);
            audioObject.setFilter(filterType.ordinal(), ParamConverter.toFilterParams(config));
        }
        // Music objects get the filter, mix and both option sets, then the delay value.
        for (int i = 0; i < musics.size(); i++) {
            Music m = musics.get(i);
            m.setMusicFilter(filterType, config.getMix(), config.getOptions(),
                             config.getSecondaryOptions());
            m.setApulsatorDB(config.getDelay());
        }

    }
    /**
     * 设置原始音轨音量
     *
     * @param value
     *         音量
     */
    public
    void setOriginalMixFactor(int value) {
        // The volume goes to every scene video through the bridge, to the original audios and to
        // any AudioObject among the MV audio models.
        extVirtual.setAllMixFactor(value);
        for (int i = 0; i < originalAudios.size(); i++) {
            originalAudios.get(i).setMixFactor(value);
        }
        if (audioModels != null) {
            int scount = audioModels.size();
            for (int i = 0; i < scount; i++) {
                M model = audioModels.get(i);
                if (model instanceof AudioObject) {
                    AudioObject music = (AudioObject) model;
                    music.setMixFactor(value);
                }
            }
        }
    }
    public
    void setOriginalMixFactor(String path, int value) {
        // An empty path does nothing; only videos and original audios with this exact path change.
        if (!TextUtils.isEmpty(path)) {
            extVirtual.setVideoMix(path, value);
            for (int i = 0; i < originalAudios.size(); i++) {
                AudioObject oo = originalAudios.get(i);
                if (path.equals(oo.getPath())) {
                    oo.setMixFactor(value);
                }
            }
        }
    }
    /**
     * 设置加载的多条背景音乐的音量大小
     *
     * @param value
     *         音量
     */
    public
    void setMusicMixFactor(int value) {
        // Affects only musicAudios; the Music objects in musics keep their own mix factor.
        for (int i = 0; i < musicAudios.size(); i++) {
            musicAudios.get(i).setMixFactor(value);
        }
    }
    /**
     * Clears visuals and editorModels, records preview mode and builds through a new VisualBuilder
     * stored in helper. The finally block attaches the surface for export and snapshot builds or
     * all-template builds, even if build throws.
     */
    private
    List<VisualM> buildVisuals(Object editor, boolean preview, boolean useAllTemplate) {
        Context context = EnhanceVideoEditor.getContext();
        previewMode = preview;
        this.visuals.clear();
        editorModels.clear();
        PreviewSurface entryView = null;
        // Accepts a view or an editor; any other type leaves entryView null.
        if (editor instanceof VirtualVideoView) {
            entryView = ((VirtualVideoView) editor).getPlaybackPreview();
        } else if (editor instanceof EnhanceVideoEditor) {
            entryView = (PreviewSurface) editor;
        }
        // The builder reads outputSize, aspectRatio, hwEncoder and exportDuration as they stand
        // now, so callers set them before this call.
        helper =
            new VisualBuilder(context, outputSize, aspectRatio, hwEncoder, exportDuration, originalAudios,
                              aeTimelineBuilder,
                              outEffects, extVirtual);
        try {
            return helper.build(previewMode, useAllTemplate);
        } finally {
            // Plain preview builds skip the attach.
            if (!preview || useAllTemplate) {
                extVirtual.attachSurface(entryView);
            }
        }
    }
    /**
     * Converts effect resources to animations through EditorHelper.
     */
    private
    List<AnimationEffects> toAnimations(List<EffectResource> res) {
        return EditorHelper.toEffects(res);
    }
    /**
     * Builds sources from subtitles and captions at the current output size with the shared
     * trackState.
     */
    private
    List<SEO> buildVisualSources() {
        return EditorHelper.buildVisualSources(subtitles, outputSize, trackState, captions);
    }
    //Mosaic 使用
    private
    List<BlendVisualM> buildMaskBlends() {
        return EditorHelper.buildMaskBlends(maskSubtitles, outputSize);
    }
    /**
     * Only mosaic or blur objects with a lite caption are built. Times go from seconds to ms, e.g.
     * 1.5 s gives 1500. The ExtMosaic is bound to the object so releaseDewatermark and
     * updateDewatermark can find it later.
     */
    private
    void buildMosaicBlend(DewatermarkObject move, List<BlendVisualM> to) {
        if (move.getType() == DewatermarkObject.Type.mosaic || move.getType() == DewatermarkObject.Type.blur) {
            CaptionLiteObject o = move.getLiteObject();
            if (o != null) {
                SEO source = MosaicBuilder.buildSource(o, outputSize);
                ExtMosaic extMosaic =
                    new ExtMosaic(source, MiscUtils.s2ms(move.getTimelineStart()),
                                  MiscUtils.s2ms(move.getTimelineEnd()),
                                  move.getType(), move.getValue());
                // Binds before the blend visual is added to the target list.
                move.bindInternalObject(extMosaic);
                to.add(extMosaic.buildBlendVisual());
            }
        }
    }
    /**
     * Runs buildMosaicBlend for each dewatermark in order; watermark-type objects add nothing
     * here.
     */
    private
    List<BlendVisualM> buildDewatermarkBlends() {
        List<BlendVisualM> blends = new ArrayList<>();
        int count = dewatermarks.size();
        for (int i = 0; i < count; i++) {
            DewatermarkObject obj = dewatermarks.get(i);
            buildMosaicBlend(obj, blends);
        }
        return blends;
    }
    /**
     * Makes an effect for each watermark-type dewatermark and binds it to its object, so
     * releaseDewatermark can find it.
     */
    private
    List<AnimationEffects> buildWatermarkEffects() {
        List<AnimationEffects> result = new ArrayList<>();
        int count = dewatermarks.size();
        for (int i = 0; i < count; i++) {
            DewatermarkObject obj = dewatermarks.get(i);
            if (obj.getType() == DewatermarkObject.Type.watermark) {
                AnimationEffects fx = obj.createEffect();
                obj.bindInternalObject(fx);
                result.add(fx);
            }
        }
        return result;
    }
    /*
    *
    * MV custom filter
    */
    public
    void addMVEffect(BlendEffectObject effectObject) {
        // Kept until setMV or clearAll empties the list.
        mvEffects.add(effectObject);
    }
    //片头动画区
    public
    VirtualVideo addAEFragment(AEFragmentInfo info) {
        // The public variants pass repeat false, so a fragment marked to use all scenes resets
        // currentMvId to 0.
        return addFragment(info, 0f, false);
    }
    public
    VirtualVideo addAEFragment(AEFragmentInfo info, float start) {
        return addFragment(info, start, false);
    }
    public
    VirtualVideo addAEFragment(AEFragmentInfo info, float start, float end) {
        // The end is stored on the info itself before the timeline is made from it.
        info.setTrimEnd(end);
        addFragment(info, start, false);
        return VirtualVideo.this;
    }
    /**
     * Sets the trim end on the info and then adds it with the given repeat flag.
     */
    private
    VirtualVideo addFragment(AEFragmentInfo info, float start, float end, boolean repeat) {
        info.setTrimEnd(end);
        addFragment(info, start, repeat);
        return VirtualVideo.this;
    }
    private
    VirtualVideo addFragment(AEFragmentInfo info, float start, boolean repeat) {
        // The info is cast to AEFragmentInfoImpl, so another implementation fails with
        // ClassCastException.
        aeFragments.add(new AEFragmentTimeLine((AEFragmentInfoImpl) info, start, info.getTrimStart(),
                                               info.getTrimEnd(), repeat));
        // A fragment that uses all scenes and is added directly (not repeat) resets currentMvId to 0.
        if (info.isUseAllScene() && !repeat) {
            currentMvId = 0;
        }
        return VirtualVideo.this;
    }
    private
    void clearAeFragments() {
        // Finished before the list is emptied.
        aeTimelineBuilder.finishAll(aeFragments);
        aeFragments.clear();
    }
    /**
     * Builds text overlays from the scenes and the visuals built so far, so it must run after
     * buildVisuals.
     */
    private
    List<T> buildTextOverlays() {
        return EditorHelper.buildTextOverlays(extVirtual.getScenes(), this.visuals);
    }
    /**
     * Creates a Music for the path without adding it; pass it to addMusic.
     */
    public static
    Music createMusic(String srcPath) {
        return new Music(srcPath);
    }
    /**
     * 设置导出时长
     *
     * @param value
     *         导出视频的时长(秒)
     */
    public
    void setExportDuration(float value) {
        // Seconds to ms, truncating. Example: 12.5 s gives 12500.
        exportDuration = (int) (value * 1000);
    }
    /**
     * 获取媒体信息
     */
    public static
    float getMediaInfo(String path, VideoConfig info) {
        // Not precise by default.
        return getMediaInfo(path, info, false);
    }
    /**
     * 获取媒体信息
     */
    public static
    float getMediaInfo(String path, final VideoConfig info, boolean precise) {
        // Fills info from the media at path and returns the value that MediaUtils reports.
        return MediaUtils.getMediaInfo(path, info, precise);
    }
    /**
     * 判断此视频所有帧是否全部为关键帧
     *
     * @param path
     *         视频路径.
     */
    public static
    boolean isVideoAllKeyFrame(String path) {
        // Asks the editor whether every frame of the file is a key frame.
        return EnhanceVideoEditor.isAllKeyFrame(path);
    }
    /**
     * 计算输出大小，无场景时按片头或给定的宽高比计算
     *
     * @param displayAspectRatio
     *         显示屏宽高比
     * @param outSize
     *         大小
     */
    private
    float resolveAspect(float displayAspectRatio, final Size outSize, boolean overlay_ref_size) {
        // Three cases: with scenes the size comes from them; with only fragments it comes from a
        // shorter side and a ratio; with neither the current size is kept or 540x540 is used.
        float aspectRatio;
        if (extVirtual.getScenes().size() > 0) {
            aspectRatio =
                getMediaObjectOutSize(extVirtual.getScenes(), displayAspectRatio, outSize,
                                      overlay_ref_size, false);
        } else if (aeFragments.size() > 0) {
            // The shorter side is outSize.min(), or 540 when that is not positive.
            int initSize = outSize.min() > 0 ? outSize.min() : 540;
            // Without a display ratio, the first fragment's width/height sets the ratio. Example:
            // 1920x1080 gives 1.777 and, with 540, an output of 960x540.
            if (displayAspectRatio <= 0) {
                AEFragmentInfo info = aeFragments.get(0).getAEFragmentInfo();
                aspectRatio = (info.getWidth()) / (info.getHeight() + 0.0f);
                if (aspectRatio >= 1) {
                    outSize.set((int) (initSize * aspectRatio), initSize);
                } else {
                    outSize.set(initSize, (int) (initSize / aspectRatio));
                }
                return aspectRatio;
            }
            // Landscape ratios keep the short side as height and portrait ratios as width: ratio
            // 0.5 with 540 gives 540x1080.
            if (displayAspectRatio >= 1) {
                outSize.set((int) (initSize * displayAspectRatio), initSize);
            } else {
                outSize.set(initSize, (int) (initSize / displayAspectRatio));
            }
            return displayAspectRatio;
        } else {
            // A size already set is kept and its ratio returned; an unset size becomes 540x540
            // with ratio 1.
            if (outSize.max() > 0) {
                aspectRatio = outSize.getWidth() / (float) outSize.getHeight();
            } else {
                outSize.set(540, 540);
                aspectRatio = 1;
            }
        }
        return aspectRatio;
    }
    /**
     * 获取场景列表的输出画面大小
     *
     * @param mods
     * @param aspectRatio
     * @param outputSize
     * @return
     */
    public static
    float getMediaObjectOutSize(List<Scene> mods, float aspectRatio, Size outputSize) {
        // When one side is 0, the width becomes 9/16 of the larger side and the height 0. Example:
        // 1920 and 0 give width 1080.
        if (outputSize.width == 0 || outputSize.height == 0) {
            outputSize.width = Math.max(outputSize.width, outputSize.height);
            outputSize.width = Math.round(outputSize.width / 16f * 9f);
            outputSize.height = 0;
        }
        return getMediaObjectOutSize(mods, aspectRatio, outputSize, false, false);
    }
    /**
     * 获取场景列表的输出画面大小
     *
     * @param mods
     * @param aspectRatio
     * @param outputSize
     * @return
     */
    public static
    float getMediaObjectOutSize(List<Scene> mods, float aspectRatio, Size outputSize, boolean fitXActor,
                                boolean backgroundSceneLargest) {
        // Only fitXActor is passed on to MediaUtils.computeOutSize, which fills outputSize and
        // returns the aspect ratio.
        return MediaUtils.computeOutSize(mods, aspectRatio, outputSize, fitXActor);
    }

    /**
     * Receives the computed preview size, either on the caller's thread or from the fragment load
     * listener.
     */
    public
    interface PreviewSizeCallBack {
        /**
         * 异步返回预览的大小
         *
         * @param size
         *         {@link Size}
         */
        void onPreivewSize(Size size);
    }

}
