/*
 * Probes a file once when built, taking its kind, size, angle and duration, and then holds the
 * edit settings a caller changes through setters. The played length is derived, not stored: it is
 * the trimmed source length divided by the speed, or run along the speed curve. Each setter that
 * changes it also moves timelineTo to timelineFrom plus that length. Copies and drafts go through
 * a Parcel round trip, so writeToParcel and the Parcel constructor must keep one field order.
 * Fields outside the parcel are either carried by hand in copy or left for rebuilding.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music.MixFactorPoint;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.utils.internal.MediaController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One picture or clip of a scene: the file and its intrinsic size, duration and angle; the trim
 * (s of the source), the place on the timeline (s), the speed or speed curve; the crop (clip rect,
 * px of the source), the place in the frame (show rect, fractions), angle and flip; alpha, blend,
 * mask, blur, chroma key and filters; the sound's mix factor.
 */
public class MediaObject implements Parcelable {
    /** A picture's duration when nothing else sets it (s). */
    public static final float DEFAULT_IMAGE_DURATION = 3f;

    /**
     * Stays null for a media built by the protected no-file constructor.
     */
    private String mediaPath;
    private MediaType mediaType = MediaType.MEDIA_IMAGE_TYPE;
    /**
     * Intrinsic size in px before any turn. originalAngle is the file's own turn, from EXIF for a
     * picture or from rotation metadata for a video.
     */
    private int width, height, originalAngle;
    private float intrinsicDuration;
    private boolean hasAudio;
    /**
     * Source seconds; trimEnd starts at the intrinsic duration.
     */
    private float trimStart, trimEnd;
    /**
     * Timeline seconds. Duration setters keep timelineTo at timelineFrom plus getDuration, while
     * setTimelineRange sets both ends freely.
     */
    private float timelineFrom, timelineTo;
    private float speed = 1f;
    private boolean speedHoldPitch = true;
    /**
     * A non-empty curve replaces the flat speed in getDuration.
     */
    private List<SpeedCurvePoint> speedCurvePoints = new ArrayList<>();
    private int angle, showAngle;
    /**
     * clipRect and clipRectF are set together by the two crop setters and describe the same crop.
     */
    private Rect clipRect = new Rect();
    private RectF clipRectF = new RectF();
    private RectF showRectF = new RectF();
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private float alpha = 1f;
    private boolean blendEnabled;
    private BlendParameters blendParameters;
    private MaskObject maskObject;
    private VisualFilterConfig.BlurConfig blurConfig;
    private VisualFilterConfig.ChromaKey chromaKey;
    private List<VisualFilterConfig> filterList = new ArrayList<>();
    /**
     * Ranges 0..100. getMixFactor reports 0 while muted, but this value is kept.
     */
    private int mixFactor = 100;
    private List<MixFactorPoint> mixFactorPoints = new ArrayList<>();
    private boolean audioMute, independentMixFactor, forceSWDecoder, clearImageDefaultAnimation;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private List<EffectInfo> effectInfos = new ArrayList<>();
    private int musicNsLevel;
    private MusicFilterType musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float pitch, audioFadeIn, audioFadeOut;
    private List<AnimGroup> animGroupList = new ArrayList<>();
    /**
     * Transient fields are not written to the parcel.
     */
    private transient ExtraDrawFrameListener extraDrawListener;
    private transient ImageObject internalObj;
    private transient List<AudioObject> boundAudioObjects = new ArrayList<>();

    public MediaObject(Context context, String path) throws InvalidArgumentException {
        this(path);
    }

    /**
     * Reads the file's kind, size, angle and duration; a missing file, or one that is no picture and
     * no video with a size, is refused.
     */
    public MediaObject(String path) throws InvalidArgumentException {
        if (path == null || !new File(path).exists()) {
            throw new InvalidArgumentException("media not exists: " + path);
        }
        mediaPath = path;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated; outWidth is positive only when the
        // file decodes as a picture.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth > 0) {
            mediaType = MediaType.MEDIA_IMAGE_TYPE;
            width = o.outWidth;
            height = o.outHeight;
            originalAngle = readExifAngle(path);
            // A picture has no length of its own, so it gets the default.
            intrinsicDuration = DEFAULT_IMAGE_DURATION;
        } else {
            mediaType = MediaType.MEDIA_VIDEO_TYPE;
            // Anything that is not a decodable picture is tried as a video; one with no readable
            // size is refused.
            readVideo(path);
            if (width <= 0 || height <= 0) {
                throw new InvalidArgumentException("not a picture or video: " + path);
            }
        }
        // A new media is trimmed to its whole length and, at speed 1, takes that much timeline
        // from 0.
        trimEnd = intrinsicDuration;
        timelineTo = intrinsicDuration;
    }

    /** A picture from a bitmap: saved to a cache file first. */
    public MediaObject(Bitmap bitmap) throws InvalidArgumentException {
        // When the save fails the path is null, and the constructor refuses it with
        // InvalidArgumentException.
        this(saveBitmap(bitmap));
    }

    /** A media with no file behind it (the camera's live picture). */
    protected MediaObject() {
    }

    private static String saveBitmap(Bitmap bitmap) {
        try {
            // Makes a new file in the default temp folder on each call; nothing here deletes it.
            File file = File.createTempFile("media", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static int readExifAngle(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain turns are mapped; mirrored and other orientations read as 0.
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private void readVideo(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            width = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            originalAngle = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Metadata gives ms, so "12345" becomes 12.345 s.
            intrinsicDuration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            hasAudio = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (RuntimeException e) {
            // A file the retriever can't read keeps width and height at 0, which the constructor
            // then refuses.
            intrinsicDuration = 0;
        } finally {
            try {
                // Released in finally so the retriever is freed on failure too; failures of
                // release itself are ignored.
                r.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    private static int parse(String s) {
        try {
            // Missing or non-numeric metadata reads as 0.
            return s == null ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getMime() {
        return EditorUtils.getMimeType(mediaPath);
    }

    public boolean isMotionImage() {
        // A GIF counts as a moving picture; the mime type is looked up on every call.
        return mediaType == MediaType.MEDIA_IMAGE_TYPE && "image/gif".equals(getMime());
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    /** Intrinsic size before the angle. */
    public int getWidthInternal() {
        return width;
    }

    public int getHeightInternal() {
        return height;
    }

    /** Whether the shown picture is turned a quarter (so its sides swap). */
    public boolean checkIsLandRotate() {
        // The file's angle and the set one add up: 90 and 0 give true, while 90 and 90 give 180
        // and false.
        return (originalAngle + angle) % 180 != 0;
    }

    /** The picture's whole size (the crop left aside), sides swapped for a quarter turn. */
    public int getWidth() {
        // A 1920×1080 file turned 90 reports width 1080 and height 1920.
        return checkIsLandRotate() ? height : width;
    }

    public int getHeight() {
        return checkIsLandRotate() ? width : height;
    }

    public int getOriginalAngle() {
        return originalAngle;
    }

    public int getAngle() {
        return angle;
    }

    /** The angle the engine turns by: the file's own plus the set one, 0..359. */
    public int getAngleInternal() {
        // The second modulo keeps a negative sum in range: -90 gives 270.
        return ((originalAngle + angle) % 360 + 360) % 360;
    }

    /** Quarter turns only: 100 becomes 90. */
    public void setAngle(int angle) {
        // Integer division drops the remainder toward zero: 100 gives 90, 450 gives 90, and -100
        // gives -90, then 270.
        this.angle = ((angle / 90) * 90 % 360 + 360) % 360;
    }

    public int getShowAngle() {
        return showAngle;
    }

    public void setShowAngle(int showAngle) {
        this.showAngle = showAngle;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * Trims the source to start..end (s), kept within the intrinsic duration (for a video); an
     * end at or before the start means to the source's end.
     */
    public MediaObject setTimeRange(float start, float end) {
        // Only a video with a known length bounds the trim; pictures and unknown lengths use
        // Float.MAX_VALUE.
        float limit = mediaType == MediaType.MEDIA_VIDEO_TYPE && intrinsicDuration > 0 ? intrinsicDuration : Float.MAX_VALUE;
        trimStart = Math.max(0, Math.min(start, limit));
        // For a 10 s video, (2, 0) gives 2..10 and (2, 15) gives 2..10. For a 3 s picture, (1, 0)
        // gives 1..4, since the end is the start plus the intrinsic length.
        trimEnd = end <= trimStart ? (limit == Float.MAX_VALUE ? trimStart + intrinsicDuration : limit) : Math.min(end, limit);
        // The timeline end follows the new played length; timelineFrom stays.
        timelineTo = timelineFrom + getDuration();
        return this;
    }

    /** The source length used, before speed. */
    public float getDurationNoneSpeed() {
        // Clamped at 0, so a reversed trim gives no negative length.
        return Math.max(0, trimEnd - trimStart);
    }

    /** The played length: the trim divided by the speed, or played along the speed curve. */
    public float getDuration() {
        if (!speedCurvePoints.isEmpty()) {
            // The curve works in whole ms, so the trim is truncated to ms and the result is turned
            // back into seconds.
            return EditorUtils.getCurveSpeedDuration(speedCurvePoints, (long) (getDurationNoneSpeed() * 1000)) / 1000f;
        }
        // A 4 s trim at speed 2 plays for 2 s.
        return getDurationNoneSpeed() / speed;
    }

    public float getSpeed() {
        return speed;
    }

    /** Speeds outside 0.1..16 are clamped; the timeline end follows. */
    public MediaObject setSpeed(float speed) {
        // 20 becomes 16 and 0 becomes 0.1, so getDuration never divides by zero.
        this.speed = Math.max(0.1f, Math.min(16f, speed));
        timelineTo = timelineFrom + getDuration();
        return this;
    }

    public boolean getSpeedHoldPitch() {
        return speedHoldPitch;
    }

    public void setSpeedHoldPitch(boolean hold) {
        speedHoldPitch = hold;
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        return speedCurvePoints;
    }

    public void setSpeedCurvePoints(List<SpeedCurvePoint> points) {
        // The list is copied, so later changes to the caller's list don't change the media; null
        // means no curve.
        speedCurvePoints = points == null ? new ArrayList<SpeedCurvePoint>() : new ArrayList<>(points);
        timelineTo = timelineFrom + getDuration();
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    /** Place on the timeline (s); a to before from is swapped. */
    public void setTimelineRange(float from, float to) {
        // (5, 2) places the media from 2 to 5; the range is not checked against the played length.
        timelineFrom = Math.min(from, to);
        timelineTo = Math.max(from, to);
    }

    public Rect getClipRect() {
        return clipRect;
    }

    /** The crop in px; it is clipped to the picture, and the float crop follows. */
    public void setClipRect(Rect rect) {
        // A copy is kept, so the caller's rect can change freely. A crop of (-10, 0, 500, 500) on
        // a 400×300 picture becomes (0, 0, 400, 300), and an empty crop is kept as is.
        clipRect = rect == null ? new Rect() : new Rect(rect);
        if (!clipRect.isEmpty() && width > 0 && height > 0) {
            clipRect.intersect(0, 0, width, height);
        }
        // The float crop is rebuilt from the clipped int one, so the two match.
        clipRectF = new RectF(clipRect);
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    /** The crop in px of the picture, as floats; the int crop follows. */
    public void setClipRectF(RectF rectF) {
        // Edges are rounded, so (0.4, 0.6, 99.5, 100.2) becomes (0, 1, 100, 100); a null or empty
        // rect clears the crop.
        setClipRect(rectF == null || rectF.isEmpty() ? null : new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom)));
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rectF) {
        // Copied on the way in; null becomes an empty rect.
        showRectF = rectF == null ? new RectF() : new RectF(rectF);
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        // Null means no mirroring.
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamped to 0..1: 1.5 becomes 1.
        this.alpha = Math.max(0, Math.min(1, alpha));
    }

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public BlendParameters getBlendParameters() {
        return blendParameters;
    }

    public void setBlendParameters(BlendParameters blendParameters) {
        this.blendParameters = blendParameters;
    }

    public MaskObject getMaskObject() {
        return maskObject;
    }

    public void setMaskObject(MaskObject maskObject) {
        this.maskObject = maskObject;
    }

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return blurConfig;
    }

    public void setBlurConfig(VisualFilterConfig.BlurConfig blurConfig) {
        this.blurConfig = blurConfig;
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return chromaKey;
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.chromaKey = chromaKey;
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    public void changeFilterList(List<VisualFilterConfig> list) {
        filterList = list == null ? new ArrayList<VisualFilterConfig>() : new ArrayList<>(list);
    }

    public int getMixFactor() {
        // Muting reports 0 but keeps mixFactor, so unmuting brings the old level back.
        return audioMute ? 0 : mixFactor;
    }

    /** 0..100. */
    public void setMixFactor(int mixFactor) {
        // 150 becomes 100 and -5 becomes 0.
        this.mixFactor = Math.max(0, Math.min(100, mixFactor));
    }

    public List<MixFactorPoint> getMixFactorPoints() {
        return mixFactorPoints;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    public boolean isIndependentMixFactor() {
        return independentMixFactor;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public void setAspectRatioFitMode(AspectRatioFitMode mode) {
        aspectRatioFitMode = mode;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        extraDrawListener = listener;
    }

    public void setClearImageDefaultAnimation(boolean clear) {
        clearImageDefaultAnimation = clear;
    }

    public List<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    public void setEffectInfos(List<EffectInfo> infos) {
        effectInfos = infos == null ? new ArrayList<>() : new ArrayList<>(infos);
    }

    public int getMusicNsLevel() {
        return musicNsLevel;
    }

    public void setMusicNsLevel(int level) {
        musicNsLevel = level;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public float getPitch() {
        return pitch;
    }

    /** The voice filter and, for MUSIC_FILTER_CUSTOM, its pitch. */
    public void setMusicFilterType(MusicFilterType type, float pitch) {
        // The pitch is stored whatever the type.
        musicFilterType = type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type;
        this.pitch = pitch;
    }

    public float getAudioFadeIn() {
        return audioFadeIn;
    }

    public void setAudioFadeIn(float seconds) {
        audioFadeIn = seconds;
    }

    public float getAudioFadeOut() {
        return audioFadeOut;
    }

    public void setAudioFadeOut(float seconds) {
        audioFadeOut = seconds;
    }

    public MediaObject setSpeed(float speed, boolean holdPitch) {
        // Set before the speed so both change together; setSpeed then moves the timeline end.
        speedHoldPitch = holdPitch;
        return setSpeed(speed);
    }

    public void setSpeed(List<SpeedCurvePoint> points) {
        setSpeedCurvePoints(points);
    }

    /** An image's length (s) on the timeline; a video keeps the length it was read with. */
    public void setIntrinsicDuration(float seconds) {
        // Does nothing for a video. For a picture, the trim becomes the whole new length and the
        // timeline end follows.
        if (mediaType == MediaType.MEDIA_IMAGE_TYPE) {
            intrinsicDuration = seconds;
            trimStart = 0;
            trimEnd = seconds;
            timelineTo = timelineFrom + getDuration();
        }
    }

    /** The animation groups: the first holds a whole list, then one group per kind (in, out, group). */
    public List<AnimGroup> getAnimGroupList() {
        return animGroupList;
    }

    /** Sets the animation of a kind (1 in, 2 out, 3 group) by its registered id and length (s); id 0 clears it. */
    public MediaObject setAnimation_2(int kind, int animId, float duration) {
        // Walks backwards so removing an entry does not skip the next one; every group of that
        // kind is removed.
        for (int i = animGroupList.size() - 1; i >= 0; i--) {
            if (animGroupList.get(i).kind == kind) {
                animGroupList.remove(i);
            }
        }
        // Id 0 only removes, leaving no group of that kind.
        if (animId != 0) {
            AnimGroup group = new AnimGroup(kind);
            group.animId = animId;
            group.duration = duration;
            animGroupList.add(group);
        }
        return this;
    }

    /** Replaces every animation by one group of key frames. */
    public void setAnimationList_2(List<AnimationObject> list) {
        // Every group is removed, registered animations included.
        animGroupList.clear();
        if (list != null) {
            // Kind 0 marks the key-frame group.
            AnimGroup group = new AnimGroup(0);
            group.animationObjectList.addAll(list);
            animGroupList.add(group);
        }
    }

    /** One animation of a media: a registered animation (kind, id, length) or a list of key frames. */
    public static class AnimGroup implements Parcelable {
        public final int kind;
        public int animId;
        public float duration;
        private final List<AnimationObject> animationObjectList = new ArrayList<>();

        AnimGroup(int kind) {
            this.kind = kind;
        }

        public List<AnimationObject> getAnimationObjectList() {
            return animationObjectList;
        }

        AnimGroup(Parcel in) {
            // Read in the order writeToParcel writes.
            kind = in.readInt();
            animId = in.readInt();
            duration = in.readFloat();
            in.readTypedList(animationObjectList, AnimationObject.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(kind);
            dest.writeInt(animId);
            dest.writeFloat(duration);
            dest.writeTypedList(animationObjectList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AnimGroup> CREATOR = new Creator<AnimGroup>() {
            @Override
            public AnimGroup createFromParcel(Parcel in) {
                return new AnimGroup(in);
            }

            @Override
            public AnimGroup[] newArray(int size) {
                return new AnimGroup[size];
            }
        };
    }

    /** The engine model built for this media (built from its settings when none is yet). */
    public ImageObject getInternalObj() {
        // When no model is set, one is built on each call and not kept here; setInternalObj stores
        // one.
        return internalObj != null ? internalObj : MediaController.createVisual(this);
    }

    public void setInternalObj(ImageObject internalObj) {
        this.internalObj = internalObj;
    }

    public void addBindedAudioObjectInternal(AudioObject audio) {
        boundAudioObjects.add(audio);
    }

    /**
     * Drops the engine model and the bound audio so they are built afresh.
     */
    public void cleanBindedImageObjectInternal() {
        internalObj = null;
        boundAudioObjects.clear();
    }

    /** Re-reads nothing; drops the built engine model so the next build makes a new one. */
    public void refresh() {
        internalObj = null;
    }

    /** A copy whose file is copied into the draft folder; null when the copy fails. */
    public MediaObject moveToDraft(String folder) {
        File source = new File(mediaPath);
        // The target keeps the source's file name inside the folder.
        File target = new File(folder, source.getName());
        // A file already in the folder is not copied onto itself.
        if (!target.getAbsolutePath().equals(source.getAbsolutePath())) {
            FileUtils.syncCopyFile(source, target, null);
        }
        // Success is judged by the target existing, so a file already there under that name also
        // counts.
        if (!target.exists()) {
            return null;
        }
        MediaObject copy = copy();
        // Only the copy points at the new file; this media keeps its path.
        copy.mediaPath = target.getAbsolutePath();
        return copy;
    }

    public MediaObject copy() {
        Parcel p = Parcel.obtain();
        try {
            writeToParcel(p, 0);
            // Rewound so the constructor reads from the first value written.
            p.setDataPosition(0);
            MediaObject copy = new MediaObject(p);
            // Fields the parcel skips are carried by hand: the listener and blend parameters are
            // shared, and the mix points list is new but holds the same points. The engine model
            // and bound audio are not carried over.
            copy.extraDrawListener = extraDrawListener;
            copy.blendParameters = blendParameters;
            copy.mixFactorPoints = new ArrayList<>(mixFactorPoints);
            return copy;
        } finally {
            // Recycled in finally so the parcel goes back even when reading fails.
            p.recycle();
        }
    }

    protected MediaObject(Parcel in) {
        mediaPath = in.readString();
        // Enums are stored by ordinal, so reordering MediaType, FlipType, AspectRatioFitMode or
        // MusicFilterType changes what earlier parcels read as.
        mediaType = MediaType.values()[in.readInt()];
        width = in.readInt();
        height = in.readInt();
        originalAngle = in.readInt();
        intrinsicDuration = in.readFloat();
        hasAudio = in.readByte() != 0;
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
        speed = in.readFloat();
        speedHoldPitch = in.readByte() != 0;
        // Read into the lists made by the field initialisers, which run before this body.
        in.readTypedList(speedCurvePoints, SpeedCurvePoint.CREATOR);
        angle = in.readInt();
        showAngle = in.readInt();
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        flipType = FlipType.values()[in.readInt()];
        alpha = in.readFloat();
        blendEnabled = in.readByte() != 0;
        maskObject = in.readParcelable(MaskObject.class.getClassLoader());
        blurConfig = in.readParcelable(VisualFilterConfig.BlurConfig.class.getClassLoader());
        chromaKey = in.readParcelable(VisualFilterConfig.ChromaKey.class.getClassLoader());
        in.readTypedList(filterList, VisualFilterConfig.CREATOR);
        mixFactor = in.readInt();
        audioMute = in.readByte() != 0;
        independentMixFactor = in.readByte() != 0;
        forceSWDecoder = in.readByte() != 0;
        clearImageDefaultAnimation = in.readByte() != 0;
        aspectRatioFitMode = AspectRatioFitMode.values()[in.readInt()];
        in.readTypedList(effectInfos, EffectInfo.CREATOR);
        musicNsLevel = in.readInt();
        musicFilterType = MusicFilterType.values()[in.readInt()];
        pitch = in.readFloat();
        audioFadeIn = in.readFloat();
        audioFadeOut = in.readFloat();
        in.readTypedList(animGroupList, AnimGroup.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here must match a read in the Parcel constructor, in the same order and of
        // the same type.
        dest.writeString(mediaPath);
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(originalAngle);
        dest.writeFloat(intrinsicDuration);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineFrom);
        dest.writeFloat(timelineTo);
        dest.writeFloat(speed);
        dest.writeByte((byte) (speedHoldPitch ? 1 : 0));
        dest.writeTypedList(speedCurvePoints);
        dest.writeInt(angle);
        dest.writeInt(showAngle);
        dest.writeParcelable(clipRect, flags);
        dest.writeParcelable(clipRectF, flags);
        dest.writeParcelable(showRectF, flags);
        dest.writeInt(flipType.ordinal());
        dest.writeFloat(alpha);
        dest.writeByte((byte) (blendEnabled ? 1 : 0));
        dest.writeParcelable(maskObject, flags);
        dest.writeParcelable(blurConfig, flags);
        dest.writeParcelable(chromaKey, flags);
        dest.writeTypedList(filterList);
        dest.writeInt(mixFactor);
        dest.writeByte((byte) (audioMute ? 1 : 0));
        dest.writeByte((byte) (independentMixFactor ? 1 : 0));
        dest.writeByte((byte) (forceSWDecoder ? 1 : 0));
        dest.writeByte((byte) (clearImageDefaultAnimation ? 1 : 0));
        dest.writeInt(aspectRatioFitMode.ordinal());
        dest.writeTypedList(effectInfos);
        dest.writeInt(musicNsLevel);
        dest.writeInt(musicFilterType.ordinal());
        dest.writeFloat(pitch);
        dest.writeFloat(audioFadeIn);
        dest.writeFloat(audioFadeOut);
        dest.writeTypedList(animGroupList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
