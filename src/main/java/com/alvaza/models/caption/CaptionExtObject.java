/*
 * Holds a caption's editable state and turns it into render objects for a virtual video: text
 * items, an optional frame-image sequence, placement rectangles, nine-patch stretch data, timeline
 * and animations. setVirtualVideo attaches a BaseVirtual and BaseVirtualView and takes the parent
 * size from the preview; refresh, cutoverCaption and removeListLiteObject return early until both
 * are attached. refresh rebuilds the CaptionLiteObject list from frameInfos when needed, writes
 * rect, nine-patch, angle, animation and timeline onto each lite, builds one LabelObject per
 * CaptionItem, then hands this object to BaseVirtual.updateCaptionExtObject. Rectangles are kept
 * as fractions of the parent and become pixels only through parentSize. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.animation.AnimationSource;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.FilterAnimationHelper;
import com.alvaza.utils.internal.IdGenerator;
import com.alvaza.utils.internal.BroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Caption extension class
 */
public class CaptionExtObject implements Parcelable, AnimationSource<CaptionExtObject> {
    // 场景内相对起始时间无效时的标记值
    private static final float INVALID_START_TIME = -2.1474836E09F;

    /**
     * Caption area as fractions of the parent size; setCenter moves it, while refreshSize,
     * refreshShowRectF and setOriginalRectF resize or replace it.
     */
    private RectF displayRect = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
    /**
     * Sub-rectangle, in displayRect's own unit space, through which lites and lite key frames are
     * placed; applyLiteProperties resets it to the full unit square when it is empty.
     */
    private RectF baseRect = new RectF(0f, 0f, 1f, 1f);

    /**
     * Rebuilt from captionItems by buildLabels on each refresh; transient and not written to the
     * Parcel.
     */
    private final transient ArrayList<LabelObject> labelObjects = new ArrayList<>();
    private ArrayList<CaptionItem> captionItems = new ArrayList<>();
    private ArrayList<CaptionLiteObject> captionLites = new ArrayList<>();
    /**
     * A non-empty list makes this a frame-image caption (see isCaptionLite); entry 0 is the lite's
     * first media path and later entries are added at their times, converted with MiscUtils.ms2s.
     */
    private ArrayList<FrameInfo> frameInfos = new ArrayList<>();
    private ArrayList<TimeArray> timeArrays = new ArrayList<>();

    /**
     * The three nine-patch fields are written only through setNinePatch; an empty ninePatchRect
     * means no stretching is applied.
     */
    private final RectF ninePatchRect = new RectF();
    private final float[] ninePatchScale = new float[2];
    private final RectF ninePatchPadding = new RectF();
    /**
     * displayRect at scale 1; refreshSize derives it, buildLabels uses it for pixel text bounds,
     * and refreshShowRectF divides by it to get the new scale.
     */
    private final RectF originalRectF = new RectF();
    private float scale = 1.0f;
    /**
     * Starts at 1x1, so the divisions by parentSize in refreshSize and setParentSize have a
     * non-zero divisor before a preview size is set.
     */
    private Point parentSize = new Point(1, 1);
    private boolean autoSize = false;
    /**
     * Timeline values are in seconds: buildLabels passes their difference to MiscUtils.s2ms, and
     * relativeStartTime compares them with MiscUtils.ms2s values.
     */
    protected float startTimeline;
    protected float endTimeline = 1.0f;
    private float rotateAngle;
    private float opacity = 1.0f;
    /**
     * setNormalAnimate and setKeyAnimate each clear the other field, so a caption carries plain or
     * key-frame animation but not both.
     */
    private CaptionAnimation normalAnimation;
    private List<AnimationObject> keyAnimates;
    /**
     * Advanced animations keyed by type; setAdvanceAnimate only stores keys 1 and 2.
     */
    private final HashMap<Integer, SimpleAnimation> animations = new HashMap<>();
    /**
     * Selects the CaptionItem for getText, setText, getCaptionItem and registered; captionItems
     * can shrink after setIndex, so every use rechecks it with hasValidIndex.
     */
    private int index = 0;
    /**
     * Ratio of new to old preview width from setParentSize; it multiplies label and key-frame
     * scale only for captions that are not auto-sized.
     */
    private float parentScaleRatio = 1f;
    private String id;
    private transient BaseVirtualView virtualView;
    private transient BaseVirtual baseVirtual;

    /**
     * When set, lite and label timelines are shifted to start relative to the scene group's
     * timeline start.
     */
    private transient Scene applyScene;


    /**
     * The timeline goes to setAdvanceAnimate as its duration, so a negative value with a positive
     * id changes nothing.
     */
    public Object setAnimation(int nType, int nAnimId, float timeline) {
        return setAnimationById(nType, nAnimId, timeline);
    }

    public Object setAnimation(int nType, IAnimation object, float timeline) {
        return setAnimationByObject(nType, object, timeline);
    }

    public Object setAnimationList(List keyFrames) {
        return setAnimationListStub(keyFrames);
    }

    /**
     * Each new object gets a random UUID as its id.
     */
    public CaptionExtObject() {
        id = UUID.randomUUID().toString();
    }

    /**
     * Remembers the read position so that, when the leading string is not NEW_VERSION_TAG, the
     * read can be undone and the object keeps its defaults with a fresh id.
     */
    protected CaptionExtObject(Parcel in) {
        final int pos = in.dataPosition();
        String tag = in.readString();
        if (NEW_VERSION_TAG.equals(tag)) {

            // Version 2 and later carry the id right after the version number.
            final int version = in.readInt();
            if (version >= 2) {
                id = in.readString();
            } else {
                //旧版本没有ID,需要赋值.
                id = UUID.randomUUID().toString();
            }
            // Order here must match writeToParcel: original rect, padding, scale array, then the
            // nine-patch rect.
            originalRectF.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
            RectF padding = in.readParcelable(RectF.class.getClassLoader());
            in.readFloatArray(ninePatchScale);
            RectF rect = in.readParcelable(RectF.class.getClassLoader());
            // A null rect leaves both nine-patch rects zeroed, but ninePatchScale has already been
            // filled by readFloatArray.
            setNinePatch(rect, padding, ninePatchScale[0], ninePatchScale[1]);

            normalAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
            keyAnimates = in.createTypedArrayList(AnimationObject.CREATOR);

            // animations is final, so readMap fills the existing map instead of replacing it.
            in.readMap(animations, getClass().getClassLoader());

            baseRect = in.readParcelable(RectF.class.getClassLoader());
            autoSize = in.readByte() == 1;
            displayRect = in.readParcelable(RectF.class.getClassLoader());
            captionItems = in.createTypedArrayList(CaptionItem.CREATOR);
            captionLites = in.createTypedArrayList(CaptionLiteObject.CREATOR);
            frameInfos = in.createTypedArrayList(FrameInfo.CREATOR);
            timeArrays = in.createTypedArrayList(TimeArray.CREATOR);
            rotateAngle = in.readFloat();
            parentSize = in.readParcelable(Point.class.getClassLoader());
            startTimeline = in.readFloat();
            endTimeline = in.readFloat();
            scale = in.readFloat();
            opacity = in.readFloat();
        } else {
            // Rewinds past the string just read, leaving the Parcel where it was on entry.
            in.setDataPosition(pos);
            id = UUID.randomUUID().toString();
        }
    }

    /**
     * Items, lites, key frames and animation entries are each passed through their copy();
     * frameInfos and timeArrays entries are added as the same references, and the attached views
     * and scene are shared.
     */
    public CaptionExtObject(CaptionExtObject object) {
        id = object.id;
        virtualView = object.virtualView;
        baseVirtual = object.baseVirtual;
        applyScene = object.applyScene;
        displayRect.set(object.getShowRectF());
        baseRect.set(object.baseRect);
        captionItems.clear();
        if (object.captionItems.size() > 0) {
            for (CaptionItem captionItem : object.captionItems) {
                captionItems.add(captionItem.copy());
            }
        }

        // getCaptionLiteList(false) may first run applyLiteProperties on the source when one of
        // its lites has a non-empty show rect, so the copies reflect the source's current
        // properties.
        for (CaptionLiteObject obj : object.getCaptionLiteList(false)) {
            captionLites.add(obj.copy());
        }
        frameInfos.addAll(object.frameInfos);
        timeArrays.addAll(object.timeArrays);
        rotateAngle = object.getRotateCaption();
        parentSize.set(object.parentSize.x, object.parentSize.y);
        setTimeline(object.getStartTimeline(), object.getEndTimeline());
        scale = object.scale;
        opacity = object.opacity;
        if (object.normalAnimation != null) {
            normalAnimation = object.normalAnimation.copy();
        }
        if (object.keyAnimates != null && object.keyAnimates.size() > 0) {
            keyAnimates = new ArrayList<>();
            for (AnimationObject object1 : object.keyAnimates) {
                keyAnimates.add(object1.copy());
            }
        }
        // 动画
        if (object.animations.size() > 0) {
            for (Map.Entry<Integer, SimpleAnimation> objectItem : object.animations.entrySet()) {
                animations.put(objectItem.getKey(), objectItem.getValue().copy());
            }
        }
        autoSize = object.autoSize;
        index = object.index;

        // setNinePatch copies into this object's own final rects, so the two objects do not share
        // nine-patch rects afterwards.
        setNinePatch(object.ninePatchRect, object.ninePatchPadding,
                object.ninePatchScale[0], object.ninePatchScale[1]);
        originalRectF.set(object.originalRectF);
        parentScaleRatio = object.parentScaleRatio;
    }

    public void setApplyScene(Scene scene) {
        applyScene = scene;
    }

    public CaptionExtObject copy() {
        return new CaptionExtObject(this);
    }

    /**
     * 变更信息重新刷新内部label以及时间等信息
     *
     * @param isChangePic     文字或样式是否变化
     * @param isBuilderBitmap 是否需要生成文字图片，
     */
    public void refresh(boolean isChangePic, boolean isBuilderBitmap) {
        // Nothing is built until setVirtualVideo has attached both objects.
        if (baseVirtual == null || virtualView == null) {
            return;
        }
        boolean isAddLd = false;
        // Lites are rebuilt when the picture changed, when a frame caption has no lite yet, or
        // when no labels exist yet, such as on the first refresh.
        if (isChangePic || (frameInfos.size() > 0 && captionLites.size() <= 0) || labelObjects.size() <= 0) {
            removeListLiteObject();
            captionLites.clear();
            CaptionLiteObject captionLite;
            if (frameInfos.size() > 0) {
                // A single lite carries the whole frame sequence: frame 0 is its starting image
                // and each later frame is added at its time in seconds.
                captionLite = new CaptionLiteObject(IdGenerator.generate(), frameInfos.get(0).path);
                for (int i = 1; i < frameInfos.size(); i++) {
                    FrameInfo info = frameInfos.get(i);
                    captionLite.addMediaFilePath(MiscUtils.ms2s(info.time), info.path);
                }
                captionLites.add(captionLite);
            }
            isAddLd = true;
        }
        // 写入Lite
        applyLiteProperties();
        // 写入label
        buildLabels(isAddLd, isBuilderBitmap);
        // The second argument is true only when the existing lites were kept, that is, when
        // isAddLd stayed false.
        baseVirtual.updateCaptionExtObject(this, !isAddLd);
    }


    /**
     * Used only for captions that are not auto-sized; sizes come from the first CaptionItem only.
     */
    public void refreshSize() {
        if (captionItems.size() <= 0) {
            return;
        }
        CaptionItem item = captionItems.get(0);
        if (!isAutoSize()) {
            RectF rect = new RectF(displayRect);
            if (frameInfos.size() > 0 && !ninePatchRect.isEmpty()) {
                float[] sizes = item.getSize(scale, parentSize.x, parentSize.y);
                if (sizes != null && sizes[0] > 0 && sizes[1] > 0) {
                    // Padding as parent fractions: padding edges times ninePatchScale over parent
                    // size, where right and bottom are measured as 1 minus the edge. With parent
                    // 1000, scale 100 and padding 0.2/0.8, padLeft = padRight = 0.02.
                    float padLeft = ninePatchScale[0] * ninePatchPadding.left / parentSize.x;
                    float padRight = ninePatchScale[0] * (1f - ninePatchPadding.right) / parentSize.x;
                    float padTop = ninePatchScale[1] * ninePatchPadding.top / parentSize.y;
                    float padBottom = ninePatchScale[1] * (1f - ninePatchPadding.bottom) / parentSize.y;

                    float padWidth = padLeft + padRight;
                    float padHeight = padTop + padBottom;

                    float totalWidth = sizes[0] / scale + padWidth;
                    float totalHeight = sizes[1] / scale + padHeight;

                    // Continuing the example with text width 0.2 and scale 1: totalWidth 0.24,
                    // showW = 1 - 0.04/0.24 ≈ 0.833, and width = 0.2 / 0.833 = 0.24.
                    float showW = 1 - padWidth / totalWidth;
                    float showH = 1 - padHeight / totalHeight;

                    float width = sizes[0] / showW;
                    float height = sizes[1] / showH;

                    // Left and top stay fixed here; the rect is re-centred on its old centre after
                    // originalRectF is derived.
                    displayRect.right = displayRect.left + width;
                    displayRect.bottom = displayRect.top + height;

                    // 同时设置 showRect ,按displayRect 所占区域的百分比设置；
                    padLeft = padLeft / totalWidth;
                    padTop = padTop / totalHeight;
                    // padLeft and padTop are now fractions of the total box, so the text area in
                    // the example spans about 0.083 to 0.917 horizontally.
                    RectF rectF = new RectF(padLeft, padTop, showW + padLeft, showH + padTop);
                    item.setShowRect(rectF);

                }
            } else {
                // Without a nine-patch the CaptionItem computes the new rect itself.
                displayRect = item.refreshSize(displayRect, scale, parentSize.x, parentSize.y);
            }

            // originalRectF is displayRect shrunk by 1/scale about its centre; for example, width
            // 0.4 at scale 2 gives 0.2.
            Matrix matrix = new Matrix();
            matrix.postScale(1f / scale, 1f / scale, displayRect.centerX(), displayRect.centerY());
            matrix.mapRect(originalRectF, displayRect);

            // Moves the resized rect back onto the centre it had before resizing, so the caption
            // grows or shrinks around its centre.
            displayRect.offset(rect.centerX() - displayRect.centerX(),
                    rect.centerY() - displayRect.centerY());
            // Keeps the existing lites and asks for no new text bitmaps.
            refresh(false, false);
        }
    }

    public void refreshMeasuring() {
        // Text bitmaps are rebuilt only for captions that are not auto-sized.
        refresh(false, !isAutoSize());
    }

    public void fixAsp() {
        // label 非长宽自适应；
        if (!isAutoSize()) {
            refreshSize();
        }
    }

    public Scene getApplyScene() {
        return applyScene;
    }

    /**
     * Places every lite at baseRect mapped into displayRect, with the current animation,
     * nine-patch, angle and time range.
     */
    private void applyLiteProperties() {
        if (baseRect.isEmpty()) {
            baseRect.set(0, 0, 1, 1);
        }
        RectF rt = mapRelativeRect(displayRect, baseRect);
        for (CaptionLiteObject lite : captionLites) {
            RectF tagRect = new RectF(rt);
            // A plain animation wins; the lite's key frames are then cleared, and otherwise the
            // lite gets key frames remapped through baseRect.
            if (normalAnimation != null) {
                lite.setCaptionAnimation(normalAnimation);
                lite.setAnimationObjects(null);
            } else {
                lite.setCaptionAnimation(null);
                lite.setAnimationObjects(keyAnimatesForLite());
            }

            if (existsAnimation()) {
                for (Map.Entry<Integer, SimpleAnimation> object : animations.entrySet()) {
                    SimpleAnimation simpleAnimation = object.getValue();
                    lite.setAnimation(object.getKey(), simpleAnimation.getAnimId(),
                            simpleAnimation.getDuration(), simpleAnimation.getCycleDuration());
                }
            }

            if (!ninePatchRect.isEmpty()) {
                // Pixel aspect of the lite area: 0.4 x 0.2 on a 1000 x 500 parent gives 400 / 100
                // = 4, so horizontal nine-patch scale becomes 4 times the vertical one.
                float aspectRatio = (rt.width() * parentSize.x) / (rt.height() * parentSize.y);
                lite.setNinePatch(ninePatchRect, aspectRatio * ninePatchScale[1], ninePatchScale[1]);
            } else {
                lite.setNinePatch(ninePatchRect, 0, 0);
            }

            // The caption angle is negated and cut to an int for the lite.
            lite.setAngle((int) -rotateAngle);

            lite.setShowRectF(new RectF(tagRect));
            // The start is clamped at 0 but the end is not: start 2 s in a group starting at 3 s
            // with length 2 gives 0 to 1, while start 5 s gives 2 to 4.
            if (getApplyScene() != null) {
                float timelineStart = relativeStartTime();
                if (timelineStart != INVALID_START_TIME) {
                    lite.setTimelineRange(Math.max(0, timelineStart), timelineStart + (endTimeline - startTimeline));
                }
            } else {
                lite.setTimelineRange(startTimeline, endTimeline);
            }
        }
    }

    /**
     * Returns startTimeline minus the scene group's start converted from ms to seconds.
     */
    private float relativeStartTime() {
        MGroup mGroup = getApplyScene().getExtScene().getMGroup();
        float expandTimelineStart = MiscUtils.ms2s(mGroup.getTimelineStart());
        float expandTimelineEnd = MiscUtils.ms2s(mGroup.getTimelineEnd());
        float relativeStartTime = startTimeline - expandTimelineStart;
        return relativeStartTime;
    }

    /**
     * Clears and rebuilds one LabelObject per CaptionItem; an item whose getLabelObject returns
     * null is skipped.
     */
    private void buildLabels(boolean isAddLd, boolean isBuilderBitmap) {
        labelObjects.clear();
        if (captionItems.size() <= 0) {
            return;
        }
        for (CaptionItem item : captionItems) {
            LabelObject label = null;
            RectF rect = item.getShowRect();
            // Text bounds in pixels at scale 1: the item's show rect, a fraction of the caption
            // box, is mapped through originalRectF and multiplied by parentSize.
            RectF textRect = new RectF((rect.left * originalRectF.width() + originalRectF.left) * parentSize.x,
                    (rect.top * originalRectF.height() + originalRectF.top) * parentSize.y,
                    (rect.right * originalRectF.width() + originalRectF.left) * parentSize.x,
                    (rect.bottom * originalRectF.height() + originalRectF.top) * parentSize.y);

            float timeLen = endTimeline - startTimeline;
            // Same timing rule as the lites: with a scene, times are relative to the group start
            // with the start clamped at 0.
            if (getApplyScene() != null) {
                float timelineStart = relativeStartTime();
                if (timelineStart != INVALID_START_TIME) {
                    label = item.getLabelObject(Math.max(0, timelineStart), timelineStart + timeLen, textRect, autoSize, isAddLd);
                }
            } else {
                label = item.getLabelObject(startTimeline, endTimeline, textRect, autoSize, isAddLd);
            }
            if (label != null) {
                // Text area in parent fractions at the current display size; its top-left, in
                // pixels, becomes the label position.
                RectF tagRect = new RectF(rect.left * displayRect.width() + displayRect.left,
                        rect.top * displayRect.height() + displayRect.top,
                        rect.right * displayRect.width() + displayRect.left,
                        rect.bottom * displayRect.height() + displayRect.top);
                // 缩放百分比矩形矩；
                RectF normRect = scaleByParent(tagRect);
                label.setPosition(new PointF(normRect.left, normRect.top));
                // item.angle 自带角度  + 整体角度
                int angle = (int) (-item.getAngle() - rotateAngle);
                // tagRect 为文字矩形区域，
                float px = (displayRect.centerX() - tagRect.centerX() + tagRect.width() / 2) / tagRect.width();
                float py = (displayRect.centerY() - tagRect.centerY() + tagRect.height() / 2) / tagRect.height();
                label.setRotationCenter(angle, angle, new PointF(px, py));
                // Auto-sized captions use scale alone; others are also scaled by parentScaleRatio.
                label.setSize(autoSize ? scale : scale * parentScaleRatio);

                // Key frames are built only when there is no plain animation.
                if (normalAnimation == null) {
                    label.setKeyFrames(buildKeyFrames(item.getShowRect(), -item.getAngle()));
                }
                if (existsAnimation()) {
                    ArrayList<VisualM.EffectParams> filters = item.getFilterList();
                    // FilterAnimationHelper gets this object as the animation source and the label
                    // length in milliseconds.
                    FilterAnimationHelper.apply(filters, this, MiscUtils.s2ms(timeLen), true);
                    label.setFilters(filters);
                }
                label.setRebuildBitmap(isBuilderBitmap);
                labelObjects.add(label);
            }
        }
    }

    /**
     * Maps object, given in fractions of area, into area's coordinates: area (0.2, 0.2, 0.6, 0.6)
     * with object (0.5, 0, 1, 1) gives (0.4, 0.2, 0.6, 0.6).
     */
    private RectF mapRelativeRect(RectF area, RectF object) {
        return new RectF((object.left * area.width() + area.left),
                (object.top * area.height() + area.top),
                (object.right * area.width() + area.left),
                (object.bottom * area.height() + area.top));
    }

    /**
     * Multiplies fraction coordinates by parentSize to give pixels; a null rect yields null.
     */
    private RectF scaleByParent(RectF object) {
        if (object != null) {
            RectF normRect = new RectF(object);
            normRect.left = normRect.left * parentSize.x;
            normRect.top = normRect.top * parentSize.y;
            normRect.right = normRect.right * parentSize.x;
            normRect.bottom = normRect.bottom * parentSize.y;
            return normRect;
        }
        return null;
    }

    private boolean hasValidIndex() {
        return index >= 0 && index < captionItems.size();
    }

    /**
     * Copies the key frames for lites with rotation negated and baseRect mapped into each frame's
     * rect; null when there are none.
     */
    private List<AnimationObject> keyAnimatesForLite() {
        if (keyAnimates == null || keyAnimates.size() <= 0) {
            return null;
        }
        List<AnimationObject> aos = new ArrayList<>();
        for (AnimationObject object : keyAnimates) {
            AnimationObject item = object.copy();
            item.setRotate(-item.getRotate());
            RectF rectF = object.getRectPosition();
            rectF = mapRelativeRect(rectF, baseRect);
            item.setRectPosition(new RectF(rectF));
            aos.add(item);
        }
        return aos;
    }

    /**
     * Times go from seconds to whole milliseconds by truncation, so 1.2345 s becomes 1234 ms; each
     * frame rect is mapped into the item's show rect and its top-left turned into pixels.
     */
    private List<VisualM.KeyFrame> buildKeyFrames(RectF rectF, int parentRotate) {
        if (keyAnimates == null || keyAnimates.size() <= 0) {
            return null;
        }
        List<VisualM.KeyFrame> keyFrames = new ArrayList<>();
        for (AnimationObject object : keyAnimates) {
            int timeline = (int) (object.getAtTime() * 1000);
            RectF aosRect = object.getRectPosition();
            aosRect = mapRelativeRect(aosRect, rectF);
            // 缩放百分比矩形矩；
            RectF normRect = scaleByParent(aosRect);
            if (normRect == null) {
                continue;
            }
            PointF pointF = new PointF(normRect.left, normRect.top);
            VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(timeline, pointF,
                    autoSize ? object.getScale() : object.getScale() * parentScaleRatio);
            // Frame rotation is the item's negated angle minus the key frame's own rotation.
            keyFrame.setRotation(parentRotate - object.getRotate());
            keyFrames.add(keyFrame);
        }
        return keyFrames;
    }

    /**
     * Unlike refresh, always rebuilds the lites and labels with text bitmaps, then registers the
     * receiver on the current item before updating the virtual video.
     */
    public void cutoverCaption(BroadcastReceiver broadcastReceiver) {
        if (baseVirtual == null || virtualView == null) {
            return;
        }
        removeListLiteObject();
        captionLites.clear();
        CaptionLiteObject captionLite;
        if (frameInfos.size() > 0) {
            captionLite = new CaptionLiteObject(IdGenerator.generate(), frameInfos.get(0).path);
            for (int i = 1; i < frameInfos.size(); i++) {
                FrameInfo info = frameInfos.get(i);
                captionLite.addMediaFilePath(MiscUtils.ms2s(info.time), info.path);
                captionLite.setShowRectF(new RectF(0, 0, 0, 0));
                captionLite.setTimelineRange(0f, 0f);
            }
            captionLites.add(captionLite);
        }

        buildLabels(true, true);
        registered(broadcastReceiver);

        baseVirtual.updateCaptionExtObject(this, false);
    }

    /**
     * True only when there is at least one item and every item reports a change; all items are
     * still processed after one fails.
     */
    public boolean refreshFontSize() {
        boolean isSuccess = false;
        if (captionItems.size() > 0) {
            isSuccess = true;
            for (CaptionItem captionItem : captionItems) {
                boolean isChange = captionItem.refreshFontSize();
                if (!isChange) {
                    isSuccess = false;
                }
            }
        }

        return isSuccess;
    }

    /**
     * Returns the current item's result, or null when index is out of range.
     */
    public String registered(BroadcastReceiver broadcastReceiver) {
        if (hasValidIndex()) {
            CaptionItem item = captionItems.get(index);
            return item.registered(broadcastReceiver);
        }
        return null;
    }

    /**
     * Unregisters through the BroadcastHelper singleton, not through a CaptionItem.
     */
    public void unRegistered(BroadcastReceiver broadcastReceiver) {
        BroadcastHelper.getInstance().unregisterReceiver(broadcastReceiver);
    }

    /**
     * The virtual video is asked to delete only when something was built; both lists are cleared
     * afterwards either way, but only when attached.
     */
    public void removeListLiteObject() {
        if (baseVirtual == null || virtualView == null) {
            return;
        }

        if (labelObjects.size() > 0 || captionLites.size() > 0) {
            baseVirtual.deleteSubtitleObject(this);
        }
        labelObjects.clear();

        captionLites.clear();
    }

    /**
     * Clears every list even when not attached, because removeListLiteObject returns early then;
     * id, rects, timeline and animations are kept.
     */
    public void reset() {
        removeListLiteObject();

        labelObjects.clear();

        captionItems.clear();
        captionLites.clear();
        frameInfos.clear();
        timeArrays.clear();
    }

    public void addLabel(CaptionItem captionItem) {
        captionItems.add(captionItem);
    }

    /**
     * Each lite is replaced by its moved result, and the old file is deleted only when it had a
     * path and the new path differs.
     */
    public void moveToDraft(String dir) {
        int size = captionLites.size();
        String path, newPath;
        for (int i = 0; i < size; i++) {
            CaptionLiteObject captionLite = captionLites.get(i);
            path = captionLite.getPath();
            CaptionLiteObject target = captionLite.moveToDraft(dir);
            captionLites.set(i, target);
            if (!TextUtils.isEmpty(path)) {
                if (target != null) {
                    newPath = target.getPath();
                    if (!path.equals(newPath)) {
                        FileUtils.deleteAll(path);
                    }
                }
            }
        }
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public void setTimeline(float start, float end) {
        startTimeline = start;
        endTimeline = end;
    }

    /**
     * Null or empty rects are ignored; otherwise displayRect always takes the new rect, while
     * scale is updated only when originalRectF is non-empty.
     */
    public void refreshShowRectF(RectF rectF, boolean isScaleChange) {
        if (rectF == null || rectF.isEmpty()) {
            return;
        }
        displayRect.set(rectF);
        if (isScaleChange && !originalRectF.isEmpty()) {
            // 由于显示位置，变更，同时设置缩放比例值
            if (!isAutoSize() && captionItems.size() > 0) {
                CaptionItem item = captionItems.get(0);
                // With no text or hint the method returns here, after displayRect has already
                // changed but before scale is updated.
                String content = TextUtils.isEmpty(item.getTextContent()) ? item.getHintContent() : item.getTextContent();
                if (TextUtils.isEmpty(content))
                    return;
                int textVertical = item.getVertical();
                // Horizontal text scales by height, vertical text by width: originalRectF height
                // 0.1 and new height 0.25 give scale 2.5.
                if (textVertical == 0) {
                    scale = displayRect.height() / originalRectF.height();
                } else {
                    scale = displayRect.width() / originalRectF.width();
                }
            } else {
                scale = displayRect.height() / originalRectF.height();
            }
        }
    }

    public void setRotateCaption(float rotate) {
        rotateAngle = rotate;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setText(String text) {
        if (hasValidIndex()) {
            CaptionItem item = captionItems.get(index);
            item.setTextContent(text);
        }
    }

    public void setIndex(int index) {
        if (index >= 0 && index < captionItems.size()) {
            this.index = index;

        }
    }

    /**
     * Non-positive sizes are ignored; for example 540 after 1080 gives parentScaleRatio 0.5 when
     * showLiteUi is true.
     */
    public void setParentSize(int width, int height, boolean showLiteUi) {
        if (width > 0 && height > 0) {
            if (showLiteUi) {
                parentScaleRatio = width * 1.0f / parentSize.x;
            } else {
                parentScaleRatio = 1f;
            }
            parentSize.set(width, height);
        }
    }

    /**
     * 设置 displayRect 的中心点坐标
     */
    public void setCenter(PointF center) {
        if (center == null) {
            return;
        }
        // An empty rect is not moved.
        if (!displayRect.isEmpty()) {
            displayRect.offset(center.x - displayRect.centerX(),
                    center.y - displayRect.centerY());
        }
    }

    /**
     * SparseArray values come back in ascending key order, which becomes the frame order; both
     * lists are cleared even when the arguments are null.
     */
    public void setFrameArray(SparseArray<FrameInfo> infoSparseArray, ArrayList<TimeArray> timeArrays) {
        frameInfos.clear();
        this.timeArrays.clear();
        if (infoSparseArray != null) {
            int size = infoSparseArray.size();
            for (int i = 0; i < size; i++) {
                frameInfos.add(infoSparseArray.valueAt(i));
            }
        }

        if (timeArrays != null) {
            int size = timeArrays.size();
            for (int i = 0; i < size; i++) {
                TimeArray timeArray = timeArrays.get(i);
                this.timeArrays.add(timeArray);
            }
        }
    }

    /**
     * 设置九宫格拉伸区域
     *
     * @param rect    拉伸区域，为 null 时清除
     * @param padding 内边距
     * @param aspectX 横向比例
     * @param aspectY 纵向比例
     */
    public void setNinePatch(RectF rect, RectF padding, float aspectX, float aspectY) {
        // Both rects are zeroed first, so a null rect clears the nine-patch; padding must be
        // non-null whenever rect is, and the scale values change only then.
        ninePatchRect.set(0, 0, 0, 0);
        ninePatchPadding.set(0, 0, 0, 0);
        if (rect != null) {
            ninePatchRect.set(rect);
            ninePatchPadding.set(padding);
            ninePatchScale[0] = aspectX;
            ninePatchScale[1] = aspectY;
        }
    }

    /**
     * 还原变更后的缩放尺寸
     *
     * @param rectF    原始显示区域、
     * @param showRect 移动、缩放后区域
     */
    public void setOriginalRectF(RectF rectF, RectF showRect) {
        // A null or empty rect leaves originalRectF zeroed, which stops refreshShowRectF from
        // updating scale.
        originalRectF.set(0, 0, 0, 0);
        if (rectF != null && !rectF.isEmpty()) {
            originalRectF.set(rectF);
        }
        if (showRect != null && !showRect.isEmpty()) {
            displayRect.set(showRect);
        }
    }

    /**
     * 设置缩放比例
     */
    public void setScale(float scale) {
        this.scale = scale;
    }


    /**
     * 设置普通动画，同时清除关键帧动画
     */
    public void setNormalAnimate(CaptionAnimation animation) {
        normalAnimation = animation;
        keyAnimates = null;
    }


    /**
     * 设置关键帧动画，同时清除普通动画
     *
     * @param keyAnimates 关键帧列表
     */
    public void setKeyAnimate(List<AnimationObject> keyAnimates) {
        // The caller's elements are copied into this object's own list, so a later change to the
        // caller's list does not affect it.
        normalAnimation = null;
        if (this.keyAnimates == null) {
            this.keyAnimates = new ArrayList<>();
        } else {
            this.keyAnimates.clear();
        }

        if (keyAnimates != null && keyAnimates.size() > 0) {
            this.keyAnimates.addAll(keyAnimates);
        }
    }

    /**
     * 设置高级动画
     *
     * @param type       动画类型，仅支持 1 或 2
     * @param animId     <=0 时移除该类型的动画
     * @param timeline   >= 0 时生效
     * @param cycleStart 循环参数
     */
    public CaptionExtObject setAdvanceAnimate(int type, int animId, float timeline, float cycleStart) {
        // Types other than 1 and 2 are ignored; an id of 0 or less removes the entry, and a
        // positive id with a negative timeline changes nothing.
        if (type == 1 || type == 2) {
            if (animId <= 0) {
                animations.remove(type);
            } else if (timeline >= 0.0f) {
                animations.put(type, new SimpleAnimation(animId, timeline, false, cycleStart));
            }
        }
        return this;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the live rect, so changes made by the caller move the caption.
     */
    public RectF getShowRectF() {
        return displayRect;
    }

    public CaptionItem getCaptionItem() {
        if (hasValidIndex()) {
            return captionItems.get(index);
        }
        return null;
    }

    /**
     * New list holding the same CaptionItem objects.
     */
    public ArrayList<CaptionItem> getCaptionAll() {
        return new ArrayList<>(captionItems);
    }

    public float getStartTimeline() {
        return startTimeline;
    }

    public float getEndTimeline() {
        return endTimeline;
    }

    public float getRotateCaption() {
        return rotateAngle;
    }

    public String getText() {
        if (hasValidIndex()) {
            CaptionItem item = captionItems.get(index);
            return item.getTextContent();
        }
        return null;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public boolean isCaptionLite() {
        return frameInfos.size() > 0;
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }

    public RectF getOriginShow() {
        return originalRectF;
    }

    /**
     * Returns a copy, so editing the result does not change this caption.
     */
    public CaptionAnimation getNormalAnimate() {
        return normalAnimation != null ? normalAnimation.copy() : null;
    }

    public List<AnimationObject> getKeyFrameAnimateList() {
        return keyAnimates != null ? new ArrayList<>(keyAnimates) : null;
    }

    /**
     * With isHighly a missing lite is built from frameInfos first; properties are applied when
     * isHighly is set or any lite has a non-empty show rect, and the live list is returned.
     */
    public ArrayList<CaptionLiteObject> getCaptionLiteList(boolean isHighly) {
        if (frameInfos != null && frameInfos.size() > 0) {
            boolean isShow = false;
            if (isHighly && captionLites.size() <= 0) {
                CaptionLiteObject captionLite;
                captionLite = new CaptionLiteObject(IdGenerator.generate(), frameInfos.get(0).path);
                for (int i = 1; i < frameInfos.size(); i++) {
                    FrameInfo info = frameInfos.get(i);
                    captionLite.addMediaFilePath(MiscUtils.ms2s(info.time), info.path);
                }
                captionLites.add(captionLite);
            }
            for (CaptionLiteObject object : captionLites) {
                if (object.getShowRectF() == null || object.getShowRectF().isEmpty()) {
                    continue;
                } else {
                    isShow = true;
                }
            }
            if (isShow || isHighly) {
                applyLiteProperties();
            }
        }
        return captionLites;
    }

    /**
     * A repair rebuilds the labels as newly added and without text bitmaps; the live list is
     * returned.
     */
    public ArrayList<LabelObject> getLabelObjectList(boolean isRepair) {
        if (isRepair) {
            buildLabels(true, false);
        }
        return labelObjects;
    }

    /**
     * True as soon as any item is a mask.
     */
    public boolean isTransparent() {
        for (CaptionItem item : captionItems) {
            if (item.isMask()) {
                return true;
            }
        }
        return false;
    }

    public String getId() {
        return id;
    }

    /**
     * Fields are assigned before the null check, so a failed call still overwrites them; on
     * success parentScaleRatio is reset to 1.
     */
    public void setVirtualVideo(BaseVirtual baseVirtual, BaseVirtualView virtualView) throws InvalidArgumentException {
        this.baseVirtual = baseVirtual;
        this.virtualView = virtualView;
        if (baseVirtual == null || virtualView == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        setParentSize(virtualView.getPreviewWidth(), this.virtualView.getPreviewHeight(), false);
    }


    /**
     * Written first in every Parcel so the constructor can recognise this format.
     */
    private static final String NEW_VERSION_TAG = "210613NewObject";

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the reading order in the Parcel constructor; the version that
        // follows tells it whether an id is present.
        dest.writeString(NEW_VERSION_TAG);
        // 版本, id 起始版本=2
        dest.writeInt(2);

        dest.writeString(id);
        dest.writeParcelable(originalRectF, flags);
        dest.writeParcelable(ninePatchPadding, flags);
        dest.writeFloatArray(ninePatchScale);
        dest.writeParcelable(ninePatchRect, flags);
        dest.writeParcelable(normalAnimation, flags);
        // A null list is written as length -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(keyAnimates);
        dest.writeMap(animations);

        dest.writeParcelable(baseRect, flags);
        dest.writeByte((byte) (autoSize ? 1 : 0));
        dest.writeParcelable(displayRect, flags);
        dest.writeTypedList(captionItems);
        dest.writeTypedList(captionLites);
        dest.writeTypedList(frameInfos);
        dest.writeTypedList(timeArrays);
        dest.writeFloat(rotateAngle);
        dest.writeParcelable(parentSize, flags);
        dest.writeFloat(startTimeline);
        dest.writeFloat(endTimeline);
        dest.writeFloat(scale);
        dest.writeFloat(opacity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds objects through the Parcel constructor.
     */
    public static final Creator<CaptionExtObject> CREATOR = new Creator<CaptionExtObject>() {
        @Override
        public CaptionExtObject createFromParcel(Parcel in) {
            return new CaptionExtObject(in);
        }

        @Override
        public CaptionExtObject[] newArray(int size) {
            return new CaptionExtObject[size];
        }
    };

    /**
     * Stores the animation with a cycle start of 0 and returns this for chaining.
     */
    public CaptionExtObject setAnimationById(int type, int animationId, float duration) {
        setAdvanceAnimate(type, animationId, duration, 0);
        return this;
    }

    /**
     * Uses the object's id as the animation id; the object must be non-null.
     */
    public CaptionExtObject setAnimationByObject(int type, IAnimation object, float duration) {
        return setAdvanceAnimate(type, object.getId(), duration, 0);
    }

    /**
     * Returns null for a type that has no animation.
     */
    @Override
    public SimpleAnimation getAnimation(final int key) {
        return animations.get(key);
    }

    @Override
    public boolean existsAnimation() {
        return animations.size() > 0;
    }

    public CaptionExtObject setAnimationListStub(List<AnimationObject> keyFrames) {
        return this;
    }

    /**
     * Shows only the built label and lite lists.
     */
    @Override
    public String toString() {
        return "CaptionExtObject{" +
                ", mLabelObjectList=" + labelObjects +
                ", mCaptionLiteList=" + captionLites +
                '}';
    }
}
