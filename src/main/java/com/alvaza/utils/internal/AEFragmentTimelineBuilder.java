/*
 * Builds playback timelines for AE fragment templates. load resolves the current MV's AE path and
 * loads the fragment info asynchronously, then build runs prepareTimeline on each
 * AEFragmentTimeLine. prepareTimeline collects scene media and layer ref ids, pairs editable
 * layers with media, and turns media that needs timeline rendering into MGroup children, with
 * bound audio where allowed. It then installs a resource loader on the fragment's player that
 * serves groups or bitmaps by ref id, and fills sorted progress points and audio time points
 * before syncing the player. mediaObjects, refIds and aeImageSizeLimit are instance state shared
 * by these steps and read later by the loader.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.do_.do_.byte_;
import com.do_.do_.if__2;
import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.EditorModel;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.models.mv.MVInfo;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AEFragmentTimelineBuilder {
    /**
     * Set by load; gives the frame rate and the audio file list searched by findMatchingResource.
     */
    private MVInfo currentMV;
    private List<Scene> scenes;
    private String TAG = "ApplyLottieHandler";
    /**
     * Rebuilt from scenes, in scene order, on every prepareTimeline call; index i pairs with
     * editable layer i in use-all-scene mode and with refIds entry i in findMediaByRefId.
     */
    private List<MediaObject> mediaObjects;
    /**
     * When true, the first-fragment trim offset is skipped, layer times are copied onto the first
     * scene's media, and the resource loader's This(job) returns null; finishAll resets it to
     * false.
     */
    private boolean timelineRangeSet = false;
    private boolean useFullDuration = false;
    /**
     * Read by the resource loader at each request, not when the loader is created, so a later
     * build call changes the limit for later bitmap loads.
     */
    private int aeImageSizeLimit = CoreHelper.getAEImageSizeLimit();
    /**
     * Distinct non-empty ref ids of the editable layers, in layer order; cleared at the start of
     * each prepareTimeline.
     */
    private List<String> refIds = new ArrayList();

    public interface AEFragmentLoadListener {
        void onLoaded(AEFragmentInfoImpl info);
    }

    /**
     * Falls back to 30 when no MV has been loaded yet.
     */
    public int getFrameRate() {
        MVInfo mv = this.currentMV;
        if (mv != null) {
            return mv.getFrameRate();
        }
        return 30;
    }

    public void setUseFullDuration(boolean isUseFullDuration) {
        this.useFullDuration = isUseFullDuration;
    }

    public boolean isUseFullDuration() {
        return this.useFullDuration;
    }

    /**
     * Returns true when nothing was started: no MV, an empty or missing AE path, no listener, or
     * an InvalidArgumentException from AEFragmentUtils.load. Returns false once loading has
     * started; the listener later gets the info, or null on failure.
     */
    public boolean load(Context context, int index, List<Scene> scenes2, final AEFragmentLoadListener listener) {
        String fragPath;
        boolean fail = true;
        MVInfo currentMV2 = CoreHelper.getCurrentMV(index);
        this.currentMV = currentMV2;
        this.scenes = scenes2;
        if (currentMV2 != null) {
            fragPath = currentMV2.getAEPath();
        } else {
            fragPath = null;
        }
        // The empty check comes first, so a null path never reaches the file existence check.
        if (TextUtils.isEmpty(fragPath) || listener == null || !FileUtils.isExist(fragPath)) {
            return true;
        }
        try {
            AEFragmentUtils.load(fragPath, new AEFragmentUtils.AEFragmentListener() {

                @Override // com.alvaza.utils.AEFragmentUtils.AEFragmentListener
                public void onLoadComplete(AEFragmentInfo info) {
                    // The cast throws ClassCastException if the loader delivers any other
                    // AEFragmentInfo implementation.
                    listener.onLoaded((AEFragmentInfoImpl) info);
                }

                @Override // com.alvaza.utils.AEFragmentUtils.AEFragmentListener
                public void onLoadFailed(int errorCode, String errMsg) {
                    // The error code and message are dropped; the listener only sees null.
                    listener.onLoaded(null);
                }
            });
            return false;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return fail;
        }
    }

    private int getAeImageSizeLimit() {
        return this.aeImageSizeLimit;
    }

    /**
     * In use-all-scene mode resIndex also becomes the limit the resource loader uses; otherwise
     * the limit is reloaded from CoreHelper. Each timeline's info.imageSizeLimit is set to
     * resIndex after it has been prepared.
     */
    public void build(Context context, List<AEFragmentTimeLine> list, int resIndex, boolean useAllScene, BaseVirtual.Size videoSize) {
        this.aeImageSizeLimit = useAllScene ? resIndex : CoreHelper.getAEImageSizeLimit();
        for (AEFragmentTimeLine aeFragmentTimeLine : list) {
            prepareTimeline(context, aeFragmentTimeLine, useAllScene, videoSize);
            aeFragmentTimeLine.info.imageSizeLimit = resIndex;
        }
    }

    /**
     * Camera media skips the group path and binds itself to the timeline and layer. Other media
     * returns early if the layer starts after the fragment's AE end, or if the group range is
     * empty. The group range moves layer times from AE time into timeline time, in ms. Example: AE
     * start 2s, layer 3s to 8s, AE end 6s, timeline start 10s gives (3-2)+10 = 11000 ms and
     * (min(8,6)-2)+10 = 14000 ms, so gDuration is 3000.
     */
    private void buildGroup(AEFragmentTimeLine timeLine, LayerInfoImpl currentLayer, MediaObject object, BaseVirtual.Size videoSize) {
        ImageObject imageObject;
        // Runs for every media, camera media included, before any new objects are bound.
        object.cleanBindedImageObjectInternal();
        if (!(object instanceof CameraMedia)) {
            if (currentLayer.getStartTime() > timeLine.getAEEndTime()) {
                return;
            }
            timeLine.info.setRenderType(0);
            MGroup group = new MGroup();
            List<AEFragmentInfo.TimeLine> times = currentLayer.getTimeLine();
            float s = currentLayer.getStartTime();
            group.setTag(currentLayer.getRefId());
            // More than one layer timeline entry makes a split, multi-timeline group; otherwise
            // the group is single.
            if (times.size() > 1) {
                group.setMultiTimeline(true);
                group.setSplit(true);
            } else {
                group.setSplit(false);
                group.setSingle(true);
            }
            // In full-duration mode layer timing is ignored: the group spans from 0 to the smaller
            // of the media's trim end and the timeline duration.
            if (this.useFullDuration) {
                group.setTimelineRange(MiscUtils.s2ms(0.0f), MiscUtils.s2ms(Math.min(object.getTrimEnd(), timeLine.getTimelineDuration())));
            } else {
                group.setTimelineRange(MiscUtils.s2ms((currentLayer.getStartTime() - timeLine.getAEStartTime()) + timeLine.getStartTime()), MiscUtils.s2ms((Math.min(currentLayer.getEndTime(), timeLine.getAEEndTime()) - timeLine.getAEStartTime()) + timeLine.getStartTime()));
            }
            // gDuration caps both the trim length and the timeline end of every child.
            int gDuration = group.getTimelineEnd() - group.getTimelineStart();
            if (gDuration <= 0) {
                return;
            }
            // One clone is made per layer timeline entry; a single-instance internal object stops
            // after the first clone.
            for (AEFragmentInfo.TimeLine ti : times) {
                ImageObject ori = object.getInternalObj().cloneImageObject();
                boolean isVideo = ori instanceof VideoObject;
                if (isVideo) {
                    ((VideoObject) ori).setForceSWDecoder(CoreHelper.isForceSWDecoder());
                    ori.setInternal(true);
                }
                // With a valid trim window, trimming starts at the trim start and lasts at most
                // gDuration. Example: trim 1s to 2.5s with gDuration 3000 gives 1000 to 2500.
                // Otherwise it runs from 0 to the smaller of gDuration and the intrinsic duration.
                if (object.getTrimStart() < object.getTrimEnd()) {
                    int startTime = MiscUtils.s2ms(object.getTrimStart());
                    imageObject = ori;
                    imageObject.setTrimRange(startTime, Math.min(startTime + gDuration, MiscUtils.s2ms(object.getTrimEnd())));
                } else {
                    imageObject = ori;
                    imageObject.setTrimRange(0, Math.min(gDuration, MiscUtils.s2ms(object.getIntrinsicDuration())));
                }
                // The show angle is folded into the rotation and then reset to 0; the sum can
                // exceed 360, which is why applyClipRect reduces it modulo 360.
                imageObject.setRotation((360 - object.getShowAngle()) + object.getAngleInternal());
                MediaAttributes.apply(imageObject, object);
                imageObject.setShowAngle(0);
                Rect cr = object.getClipRect();
                // With no clip rect, one is derived from the layer's aspect ratio; otherwise the
                // media's own clip is adjusted to that ratio.
                if (cr == null || cr.isEmpty()) {
                    applyClipRect(object, imageObject, currentLayer.getAspectRatio());
                } else {
                    applyClipRectWithRatio(object, currentLayer.getAspectRatio(), imageObject);
                }
                // Child times are relative to the group and the layer start. Example: layer start
                // 3s and entry 3.5s to 5s with gDuration 3000 give 500 to 2000.
                imageObject.setTimelineRange(MiscUtils.s2ms(ti.getStartTime() - s), Math.min(gDuration, MiscUtils.s2ms(ti.getEndTime() - s)));
                MediaUtils.applyMediaEffects(object, currentLayer.getAspectRatio(), Collections.singletonList(imageObject));
                imageObject.setInternal(true);
                if (isVideo) {
                    ((VideoObject) imageObject).setEmbedded(true);
                    // Audio is extracted only when neither the timeline nor the media is muted.
                    // Its timeline is absolute: group start plus child offsets, e.g. 11000 + 500 =
                    // 11500.
                    if (!timeLine.isMute() && !object.isAudioMute()) {
                        EditorModel media = EnhanceVideoEditor.createMedia(null, imageObject.getPath(), true);
                        if (media instanceof AudioObject) {
                            AudioObject audioObject = (AudioObject) media;
                            audioObject.setFromVideo(true);
                            audioObject.setTrimRange(imageObject.getTrimStart(), imageObject.getTrimEnd());
                            audioObject.setTimelineRange(group.getTimelineStart() + imageObject.getTimelineStart(), group.getTimelineStart() + imageObject.getTimelineEnd());
                            audioObject.setAudioType(2);
                            audioObject.setMixFactor(object.getMixFactor());
                            audioObject.setMixFactorPoints(ParamConverter.toMixFactorPoints(object.getMixFactorPoints()));
                            object.addBindedAudioObjectInternal(audioObject);
                            timeLine.addAudio(audioObject);
                        }
                    }
                }
                // A child with an inverted range is logged and left out, but the loop goes on to
                // the next entry.
                if (imageObject.getTimelineStart() > imageObject.getTimelineEnd() || imageObject.getTrimStart() > imageObject.getTrimEnd()) {
                    Log.e(this.TAG, "buildAsMGroup: imageObject: " + imageObject);
                } else {
                    group.addChild(imageObject);
                }
                if (object.getInternalObj().isSingleInstance()) {
                    break;
                }
            }
            // A group with an empty range or no children is not added to the timeline, but it is
            // still set on the internal object and committed.
            if (group.getTimelineStart() >= group.getTimelineEnd() || group.getChildCount() <= 0) {
                Log.e(this.TAG, "buildAsMGroup: groupM: " + group);
            } else {
                timeLine.addGroup(group);
            }
            object.getInternalObj().setGroup(group);
            object.getInternalObj().commitGroup();
            return;
        }
        timeLine.info.setRenderType(0);
        ((CameraMedia) object).bindTimeline(timeLine, currentLayer);
    }

    /**
     * For 90 and 270 degree rotations, width and height are swapped before fitting the AE ratio.
     * The same rect is passed as both clip rects.
     */
    private void applyClipRect(MediaObject object, ImageObject imageObject, float aeRatio) {
        Rect rect = new Rect();
        int i = imageObject.getRotation() % 360;
        if (i == 90 || i == 270) {
            MiscUtils.fixClipRect(aeRatio, object.getHeight(), object.getWidth(), rect);
        } else {
            MiscUtils.fixClipRect(aeRatio, object.getWidth(), object.getHeight(), rect);
        }
        imageObject.setClipRects(rect, rect);
    }

    /**
     * The media's clip is kept when its ratio is within 0.01 of the AE ratio, or of its inverse
     * for landscape-rotated media. Otherwise a centred crop of that ratio is cut from it. The
     * chosen rect is then rotated by the show angle. Example: a 400x300 clip (1.333) against ratio
     * 1.0 is refitted.
     */
    private void applyClipRectWithRatio(MediaObject object, float aeRatio, ImageObject imageObject) {
        RectF clipRectF = object.getClipRectF();
        boolean isClipRatioEqualAERatio = Math.abs((clipRectF.width() / clipRectF.height()) - aeRatio) < 0.01f;
        if (object.checkIsLandRotate()) {
            isClipRatioEqualAERatio = Math.abs((clipRectF.width() / clipRectF.height()) - (1.0f / aeRatio)) < 0.01f;
        }
        // The landscape check only changes how isClipRatioEqualAERatio is computed above; both
        // arms choose the rect with the same expression.
        applyRotatedRect(object.checkIsLandRotate() ? isClipRatioEqualAERatio ? object.getClipRect() : computeRotatedClipRect(object.getShowAngle(), aeRatio, object.getClipRect()) : isClipRatioEqualAERatio ? object.getClipRect() : computeRotatedClipRect(object.getShowAngle(), aeRatio, object.getClipRect()), imageObject, object.getShowAngle(), object.getWidth(), object.getHeight());
    }

    /**
     * Maps the rect into the frame rotated by showAngle and swaps its size for 90 and 270.
     * Example: width 100, rect (10,20,40,60) at 90 gives left 20, top 100-40 = 60, right 20+40 =
     * 60, bottom 60+30 = 90. Other angles copy the rect unchanged.
     */
    private void applyRotatedRect(Rect rect, ImageObject imageObject, int showAngle, int width, int height) {
        Rect rotatedRect = new Rect(rect);
        if (showAngle == 90) {
            rotatedRect.left = rect.top;
            rotatedRect.top = width - rect.right;
            rotatedRect.right = rotatedRect.left + rect.height();
            rotatedRect.bottom = rotatedRect.top + rect.width();
        } else if (showAngle == 180) {
            rotatedRect.left = width - rect.right;
            rotatedRect.top = height - rect.bottom;
            rotatedRect.right = rotatedRect.left + rect.width();
            rotatedRect.bottom = rotatedRect.top + rect.height();
        } else if (showAngle == 270) {
            rotatedRect.left = height - rect.bottom;
            rotatedRect.top = rect.left;
            rotatedRect.right = rotatedRect.left + rect.height();
            rotatedRect.bottom = rotatedRect.top + rect.width();
        } else {
            rotatedRect = new Rect(rect);
        }
        imageObject.setClipRects(rotatedRect, new Rect(rotatedRect));
    }

    /**
     * fixClipRect fits a rect of the AE ratio, or its inverse for 90 and 270, into the clip's
     * size. The result is shifted so its centre matches the clip's centre, and the left and top
     * are floored.
     */
    private Rect computeRotatedClipRect(int showAngle, float aeRatio, Rect clipRect) {
        Rect fixRect = new Rect();
        if (showAngle == 90 || showAngle == 270) {
            MiscUtils.fixClipRect(1.0f / aeRatio, clipRect.width(), clipRect.height(), fixRect);
        } else {
            MiscUtils.fixClipRect(aeRatio, clipRect.width(), clipRect.height(), fixRect);
        }
        Rect newClippedRect = new Rect();
        newClippedRect.left = (int) Math.floor(clipRect.centerX() - (fixRect.centerX() - fixRect.left));
        newClippedRect.top = (int) Math.floor(clipRect.centerY() - (fixRect.centerY() - fixRect.top));
        newClippedRect.right = newClippedRect.left + fixRect.width();
        newClippedRect.bottom = newClippedRect.top + fixRect.height();
        return newClippedRect;
    }

    /**
     * True for video, for media with an effective filter, for single-instance internal objects,
     * for any show angle or angle, and for motion images. A plain still image is false and is
     * served as a bitmap by the resource loader.
     */
    private boolean needsTimeline(MediaObject mediaObject) {
        return mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE || (hasNoEffectiveFilter(mediaObject) ^ true) || mediaObject.getInternalObj().isSingleInstance() || mediaObject.getShowAngle() != 0 || mediaObject.getAngle() != 0 || (mediaObject.isMotionImage() && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
    }

    /**
     * The filter list counts as empty when it is null, has no entries, or holds one entry with id
     * 0.
     */
    private boolean hasNoEffectiveFilter(MediaObject mediaObject) {
        return mediaObject.getFilterList() == null || mediaObject.getFilterList().size() <= 0 || (mediaObject.getFilterList().size() == 1 && mediaObject.getFilterList().get(0).getId() == 0);
    }

    public void prepareTimeline(Context context, AEFragmentTimeLine result, boolean useAllScene, BaseVirtual.Size videoSize) {
        result.createPlayer(context, useAllScene);
        // A value of 1 means the trim runs to full progress unless the first-fragment offset below
        // replaces it.
        float start = 1.0f;
        result.info.splitLayers();
        List<LayerInfoImpl> layerInfoList = result.info.getEditableLayers();
        List<LayerInfoImpl> audioList = result.info.getAudioLayerList();
        this.mediaObjects = new ArrayList<>();
        // Null scenes and scenes with null media lists are skipped.
        if (this.scenes != null) {
            for (int i = 0; i < this.scenes.size(); i++) {
                Scene scene = this.scenes.get(i);
                if (!(scene == null || scene.getAllMedia() == null)) {
                    for (int j = 0; j < scene.getAllMedia().size(); j++) {
                        this.mediaObjects.add(scene.getAllMedia().get(j));
                    }
                }
            }
        }
        this.refIds.clear();
        for (int i2 = 0; i2 < layerInfoList.size(); i2++) {
            LayerInfoImpl layerInfo = layerInfoList.get(i2);
            if (layerInfo != null) {
                String refId = layerInfo.getRefId();
                if (!TextUtils.isEmpty(refId) && !this.refIds.contains(refId)) {
                    this.refIds.add(refId);
                }
            }
        }
        result.reset();
        boolean isUseAllScene = result.info.isUseAllScene();
        // Per-layer mode: each layer uses its own media, or media built from its path.
        if (!isUseAllScene) {
            // This loop only decides whether the timeline is used at all: true if any EDIT layer's
            // media needs it.
            for (LayerInfoImpl layerInfo2 : layerInfoList) {
                MediaObject layerMedia = layerInfo2.getMediaObject();
                boolean media;
                // The layer's own media is checked first; the path is tried when the media is null
                // or does not need a timeline.
                if (layerMedia != null && needsTimeline(layerMedia)) {
                    media = true;
                } else if (FileUtils.isExist(layerInfo2.getPath())) {
                    try {
                        media = needsTimeline(new MediaObject(layerInfo2.getPath()));
                    } catch (InvalidArgumentException e) {
                        Log.w(this.TAG, "prepareAEFragTimeLineInfo: a: " + layerInfo2.getPath());
                        media = false;
                    }
                } else {
                    media = false;
                }
                if (media && layerInfo2.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                    result.setUseTimeline(true);
                    break;
                }
            }
            for (LayerInfoImpl v : layerInfoList) {
                if (v != null) {
                    MediaObject object = v.getMediaObject();
                    // Media is built from the path only when the layer has none. A failed build is
                    // logged and the layer gets no group.
                    if (object == null && !TextUtils.isEmpty(v.getPath())) {
                        try {
                            object = new MediaObject(v.getPath());
                        } catch (InvalidArgumentException e2) {
                            Log.w(this.TAG, "prepareAEFragTimeLineInfo: b: " + v.getPath());
                        }
                    } else {
                        LogUtil.i(this.TAG, "prepareAEFragTimeLineInfo:  isUseAllScene:" + isUseAllScene + " , no data , refId:" + v.getRefId());
                    }
                    if (object != null && needsTimeline(object)) {
                        buildGroup(result, v, object, videoSize);
                    }
                }
            }
        } else {
            // Use-all-scene mode pairs mediaObjects[i] with editable layer i, up to the shorter of
            // the two lists.
            int mediaObjectCount = this.mediaObjects.size();
            if (this.timelineRangeSet) {
                // Assumes there are at least as many editable layers as media in the first scene;
                // otherwise get throws IndexOutOfBoundsException.
                for (int i3 = 0; i3 < this.scenes.get(0).getAllMedia().size(); i3++) {
                    LayerInfoImpl v2 = layerInfoList.get(i3);
                    this.scenes.get(0).getAllMedia().get(i3).setTimelineRange(v2.getStartTime(), v2.getEndTime());
                }
            }
            int aeMediaCount = layerInfoList.size();
            float startProgress;
            // With fewer media than layers, the trim end comes from the first unfilled layer.
            // Example: 3 media and 5 layers use layer 3's minStartRatio, e.g. 0.6, giving trim
            // progress 0 to 0.6 on a first fragment. Ratios of 0 or 1 and above are ignored.
            if (mediaObjectCount < aeMediaCount) {
                startProgress = layerInfoList.get(mediaObjectCount).minStartRatio();
            } else {
                startProgress = 1.0f;
            }
            if (!(startProgress <= 0.0f) && !(startProgress >= 1.0f) && !this.timelineRangeSet && result.firstFragment) {
                start = startProgress;
            }
            int min = Math.min(this.mediaObjects.size(), layerInfoList.size());
            for (int i4 = 0; i4 < min; i4++) {
                if (needsTimeline(this.mediaObjects.get(i4)) && layerInfoList.get(i4).getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                    result.setUseTimeline(true);
                    break;
                }
            }
            // Groups are built for every paired media that needs a timeline, whatever the layer
            // type.
            for (int i5 = 0; i5 < min; i5++) {
                MediaObject object3 = this.mediaObjects.get(i5);
                if (needsTimeline(object3)) {
                    buildGroup(result, layerInfoList.get(i5), object3, videoSize);
                }
            }
            result.setTrimProgress(0.0f, start);
        }
        // The loader reads progress points and groups when a request comes, so it can be installed
        // before the points are filled.
        bindResourceLoader(result);
        buildProgressPoints(isUseAllScene, result, audioList, layerInfoList);
    }

    /**
     * Layers with their own media or a path get a point; in use-all-scene mode, layers with
     * neither get the media matched by ref id. Audio layers span the whole fragment duration.
     */
    private void buildProgressPoints(boolean useAllScene, AEFragmentTimeLine result, List<LayerInfoImpl> audioList, List<LayerInfoImpl> layerInfoList) {
        float duration = result.info.getDuration();
        for (int i = 0; i < layerInfoList.size(); i++) {
            LayerInfoImpl layerInfo = layerInfoList.get(i);
            float inTime = layerInfo.getStartTime();
            float outTime = layerInfo.getEndTime();
            if (layerInfo.getMediaObject() != null) {
                result.getProgressPoints().add(new ProgressPoint(inTime, outTime, layerInfo.getRefId(), layerInfo.getMediaObject(), layerInfo));
            } else if (!TextUtils.isEmpty(layerInfo.getPath())) {
                result.getProgressPoints().add(new ProgressPoint(inTime, outTime, layerInfo.getRefId(), layerInfo.getPath(), layerInfo));
            } else if (useAllScene) {
                MediaObject object = findMediaByRefId(layerInfo.getRefId(), layerInfoList);
                result.getProgressPoints().add(new ProgressPoint(inTime, outTime, layerInfo.getRefId(), object, layerInfo));
            }
        }
        // Only the layer points added so far are sorted; audio points added below are appended
        // after them.
        Collections.sort(result.getProgressPoints(), new Comparator<ProgressPoint>() {

            @Override
            public int compare(ProgressPoint o1, ProgressPoint o2) {
                return Float.compare(o1.getStartTime(), o2.getStartTime());
            }
        });
        // Audio with media, or with a matched MV audio file, goes to the time points read by
        // thing(job); audio with a path goes to the progress points.
        if (audioList != null && audioList.size() > 0) {
            for (int j = 0; j < audioList.size(); j++) {
                LayerInfoImpl audioInfo = audioList.get(j);
                if (audioInfo.getMediaObject() != null) {
                    result.getTimePoints().add(new ProgressPoint(0.0f, duration, audioInfo.getRefId(), audioInfo.getMediaObject(), audioInfo));
                } else if (!TextUtils.isEmpty(audioInfo.getPath())) {
                    result.getProgressPoints().add(new ProgressPoint(0.0f, duration, audioInfo.getRefId(), audioInfo.getPath(), audioInfo));
                } else {
                    String v = findMatchingResource(audioInfo.getRefId(), audioList);
                    if (!TextUtils.isEmpty(v)) {
                        result.getTimePoints().add(new ProgressPoint(0.0f, duration, audioInfo.getRefId(), v, audioInfo));
                    }
                }
            }
        }
        // Runs after all points are in place.
        result.syncPlayer();
    }

    private void bindResourceLoader(final AEFragmentTimeLine result) {
        result.getPlayer().setResourceLoader(new if__2() {
            // Keys from job.darkness() that produced an empty bitmap; This(job) returns null for
            // them until This() clears the list.
            private ArrayList<String> skippedKeys = new ArrayList<>();

            // Linear scan that returns the first point whose ref id matches, or null.
            private String findPathByRef(List<ProgressPoint> list, String ref) {
                int c = list.size();
                for (int i = 0; i < c; i++) {
                    ProgressPoint point = list.get(i);
                    if (point.getRefId().equals(ref)) {
                        return point.getPath();
                    }
                }
                return null;
            }

            private MediaObject findMediaByRef(List<ProgressPoint> list, String ref) {
                int c = list.size();
                for (int i = 0; i < c; i++) {
                    ProgressPoint point = list.get(i);
                    if (point.getRefId().equals(ref)) {
                        return point.getMediaObject();
                    }
                }
                return null;
            }

            private AEFragmentInfo.LayerInfo layerInfoOf(byte_ job) {
                return result.info.getLayerByRefId(job.of());
            }

            @Override // com.do_.do_.if__2
            public if__2.do_<?> This(byte_ job) {
                // Returns null while timelineRangeSet is true or the key has been skipped.
                if (!AEFragmentTimelineBuilder.this.timelineRangeSet && !this.skippedKeys.contains(job.darkness())) {
                    MediaObject object = findMediaByRef(result.getProgressPoints(), job.of());
                    if__2.do_ data;
                    // A group tagged with the layer's ref id takes precedence over decoding a
                    // bitmap.
                    if (object != null) {
                        data = null;
                        // the first group bound to this layer wins
                        Iterator<MGroup> iterator = result.getGroups().iterator();
                        while (iterator.hasNext()) {
                            MGroup group = iterator.next();
                            Object tag = group.getTag();
                            if (tag != null && tag.equals(job.of())) {
                                data = com.do_.do_.if_.if_.if__2.This(group, layerInfoOf(job));
                                break;
                            }
                        }
                        if (data == null) {
                            data = com.do_.do_.if_.if_.do_.This(BitmapLoader.loadMediaBitmap(object, job, AEFragmentTimelineBuilder.this.getAeImageSizeLimit()), layerInfoOf(job));
                        }
                    } else {
                        String path = findPathByRef(result.getProgressPoints(), job.of());
                        if (!TextUtils.isEmpty(path)) {
                            data = null;
                            // There is no break here, so the last matching group is used.
                            for (MGroup group : result.getGroups()) {
                                Object tag = group.getTag();
                                if (tag != null && tag.equals(job.of())) {
                                    data = com.do_.do_.if_.if_.if__2.This(group, result.info.getLayerByRefId(job.of()));
                                }
                            }
                            if (data == null) {
                                data = com.do_.do_.if_.if_.do_.This(BitmapLoader.loadFileBitmap(path, job, AEFragmentTimelineBuilder.this.getAeImageSizeLimit()), layerInfoOf(job));
                            }
                        } else {
                            // With neither media nor a path, the image is looked up in the
                            // fragment's images folder.
                            data = loadFromImagesFolder(job);
                        }
                    }
                    // a resource without content is skipped on later requests
                    if (data instanceof com.do_.do_.if_.if_.do_ && data.This() == null) {
                        this.skippedKeys.add(job.darkness());
                        return null;
                    }
                    return data;
                }
                return null;
            }

            // Only a folder path starting with "/" is used; the file name joins job.I() and
            // job.darkness(). Any exception is printed and null is returned.
            private com.do_.do_.if_.if_.do_ loadFromImagesFolder(byte_ job) {
                String imageFolder = result.getFragmentInfo().getImagesFolder();
                if (!TextUtils.isEmpty(imageFolder) && imageFolder.startsWith("/")) {
                    try {
                        File imageFile = new File(imageFolder, job.I() + job.darkness());
                        if (FileUtils.isExist(imageFile.getAbsolutePath())) {
                            return com.do_.do_.if_.if_.do_.This(BitmapLoader.loadFileBitmap(imageFile.getAbsolutePath(), job, AEFragmentTimelineBuilder.this.getAeImageSizeLimit()), layerInfoOf(job));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override // com.do_.do_.if__2
            public if__2.do_<?> thing(byte_ job) {
                String ddPath = findPathByRef(result.getTimePoints(), job.of());
                if (!TextUtils.isEmpty(ddPath)) {
                    return com.do_.do_.if_.if_.do_.This(BitmapExFactory.decodeFile(ddPath), layerInfoOf(job));
                }
                return loadFromImagesFolder(job);
            }

            @Override // com.do_.do_.if__2
            public void This() {
                this.skippedKeys.clear();
            }
        });
    }

    /**
     * Uses the ref id's position in refIds as an index into mediaObjects; the search stops at the
     * smaller count. Example: refIds [a,b,c] with 2 media gives null for c.
     */
    private MediaObject findMediaByRefId(String refId, List<LayerInfoImpl> layerInfoList) {
        int i;
        int mediaObjectCount = this.mediaObjects.size();
        int c = Math.min(this.refIds.size(), mediaObjectCount);
        int i2 = 0;
        while (true) {
            if (i2 >= c) {
                i = -1;
                break;
            } else if (refId.equals(this.refIds.get(i2))) {
                i = i2;
                break;
            } else {
                i2++;
            }
        }
        if (i == -1 || mediaObjectCount <= i) {
            return null;
        }
        return this.mediaObjects.get(i);
    }

    /**
     * For the audio layer with this ref id, strips its name at the first dot and returns the first
     * MV audio file that contains the rest. Example: "bgm.mp3" matches "bgm_01.aac". Returns null
     * when there is no MV or no audio list.
     */
    private String findMatchingResource(String ResourceRefId, List<LayerInfoImpl> audioList) {
        for (LayerInfoImpl audioLayerInfo : audioList) {
            if (audioLayerInfo.getRefId().equals(ResourceRefId)) {
                if (this.currentMV == null || this.currentMV.getAudioFiles() == null) {
                    return null;
                }
                // A name without a dot is matched as a whole.
                int dotIndex = audioLayerInfo.getName().indexOf(".");
                String audioName = dotIndex < 0 ? audioLayerInfo.getName() : audioLayerInfo.getName().substring(0, dotIndex);
                for (String fileName : this.currentMV.getAudioFiles()) {
                    if (!TextUtils.isEmpty(fileName) && fileName.contains(audioName)) {
                        return fileName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only fragments whose start time is exactly 0 are marked first; null entries are skipped.
     */
    public void markFirstFragments(List<AEFragmentTimeLine> fragList) {
        for (AEFragmentTimeLine fragment : fragList) {
            if (fragment != null) {
                boolean isFirstFragment = true;
                if (fragment.getStartTime() != 0.0f) {
                    isFirstFragment = false;
                }
                fragment.setFirstFragment(isFirstFragment);
            }
        }
    }

    public void startPlayers(List<AEFragmentTimeLine> fragList) {
        for (AEFragmentTimeLine fragment : fragList) {
            if (fragment != null) {
                fragment.startPlayer();
            }
        }
    }

    /**
     * Releases each fragment's player and allows the timeline range loader to run again.
     */
    public void finishAll(List<AEFragmentTimeLine> fragList) {
        for (AEFragmentTimeLine fragment : fragList) {
            if (fragment != null) {
                fragment.release();
            }
        }
        this.timelineRangeSet = false;
    }
}
