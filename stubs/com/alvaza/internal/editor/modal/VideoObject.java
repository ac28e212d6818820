package com.alvaza.internal.editor.modal;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the native media engine's model family (the engine is not rebuilt; see README): a video clip: an image object with sound, speed, loop and mix settings. */
public class VideoObject extends ImageObject {
    private final boolean hasAudio;
    private float speed = 1f;
    private boolean loop, audioMute;
    private int mixFactor = 100;
    private final int fullDuration;
    private int[][] mixFactorPoints = new int[0][];
    private int mixMode;
    private List<SpeedCurvePoint> speedCurvePoints = new ArrayList<>();
    private boolean forceSWDecoder, embedded;
    private int voiceFilter;
    private AudioObject.FilterParam voiceParam;

    public VideoObject(String path, int durationMs, int width, int height, boolean hasAudio) {
        super(path, durationMs, width, height);
        this.hasAudio = hasAudio;
        fullDuration = durationMs;
    }

    /** The clip's whole length (ms). */
    public int getFullDuration() {
        return fullDuration;
    }

    /** Where the used part starts in the source (ms). */
    public int getHeadOffset() {
        return getTrimStart();
    }

    public int getSourceLength() {
        return fullDuration;
    }

    /** The length of the source in use (ms): the trim, or the whole clip when untrimmed. */
    public int getUsedLength() {
        return getTrimEnd() > getTrimStart() ? getTrimEnd() - getTrimStart() : fullDuration;
    }

    /** (ms, factor) pairs. */
    public void setMixFactorPoints(int[][] points) {
        mixFactorPoints = points == null ? new int[0][] : points;
    }

    /** 0 mixed with the others, 2 its own factor. */
    public void setMixMode(int mixMode) {
        this.mixMode = mixMode;
    }

    public void setSpeedCurvePoints(List<SpeedCurvePoint> points) {
        speedCurvePoints = points == null ? new ArrayList<SpeedCurvePoint>() : new ArrayList<>(points);
    }

    public void setForceSWDecoder(boolean force) {
        forceSWDecoder = force;
    }

    /** Played inside another visual (an AE layer), whose sound is added separately. */
    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    @Override
    public ImageObject cloneImageObject() {
        return new VideoObject(getPath(), fullDuration, getWidth(), getHeight(), hasAudio);
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setSpeed(float speed, boolean keepPitch) {
        this.speed = speed > 0 ? speed : 1f;
    }

    public float getSpeed() {
        return speed;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    public int getMixFactor() {
        return audioMute ? 0 : mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    /** The voice filter on the clip's sound (a MusicFilterType ordinal and its parameters). */
    public void setFilter(int type, AudioObject.FilterParam param) {
        voiceFilter = type;
        voiceParam = param;
    }

    public int getVoiceFilter() {
        return voiceFilter;
    }
}
