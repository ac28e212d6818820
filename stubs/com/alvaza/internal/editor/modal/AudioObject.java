package com.alvaza.internal.editor.modal;

import com.alvaza.models.SpeedCurvePoint;

import java.io.RandomAccessFile;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native media engine's model family (the engine is not rebuilt; see README): one audio track as the engine plays it: source trim, place on the timeline, speed or speed
 * curve, mix factor (0..100) or mix points, fades, noise suppression and a voice filter.
 */
public class AudioObject extends EditorModel {

    /** A voice filter's parameters: pitch, mix, option values and EQ bands. */
    public static class FilterParam {
        public float pitch = 1f;
        public float mix;
        public float delay;
        public float[] values = new float[0];
        public int[] eqBands = new int[0];
        public float[] eqGains = new float[0];
    }

    private int trimStart, trimEnd, timelineStart, timelineEnd = -1;
    private int mixFactor = 100;
    private Object mixFactorPoints;
    private float speed = 1f;
    private boolean keepPitch;
    private List<SpeedCurvePoint> speedCurvePoints = new ArrayList<>();
    private int fadeIn, fadeOut;
    private byte nsLevel;
    private int audioType;
    private boolean fromVideo;
    private int filterType;
    private FilterParam filterParam;

    public AudioObject(String path) {
        super(path);
    }

    public AudioObject copy() {
        AudioObject copy = new AudioObject(getPath());
        copy.trimStart = trimStart;
        copy.trimEnd = trimEnd;
        copy.timelineStart = timelineStart;
        copy.timelineEnd = timelineEnd;
        copy.mixFactor = mixFactor;
        copy.mixFactorPoints = mixFactorPoints;
        copy.speed = speed;
        copy.keepPitch = keepPitch;
        copy.speedCurvePoints = new ArrayList<>(speedCurvePoints);
        copy.fadeIn = fadeIn;
        copy.fadeOut = fadeOut;
        copy.nsLevel = nsLevel;
        copy.audioType = audioType;
        copy.fromVideo = fromVideo;
        copy.filterType = filterType;
        copy.filterParam = filterParam;
        copy.setTiming(getTimingStart(), getTimingEnd(), 0, false);
        return copy;
    }

    public void setTrimRange(int start, int end) {
        trimStart = start;
        trimEnd = end;
        if (timelineEnd < 0) {
            setTimelineRange(timelineStart, timelineEnd);
        }
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    /** Places the track on the timeline (ms); an end of -1 means its whole played length. */
    public void setTimelineRange(int start, int end) {
        timelineStart = start;
        timelineEnd = end;
        setTiming(start, end < 0 ? start + (int) ((trimEnd - trimStart) / speed) : end, 0, true);
    }

    public int getTimelineStart() {
        return timelineStart;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = Math.max(0, Math.min(100, mixFactor));
    }

    public void setMixFactorPoints(Object points) {
        mixFactorPoints = points;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed, boolean keepPitch) {
        this.speed = speed > 0 ? speed : 1f;
        this.keepPitch = keepPitch;
    }

    public void setSpeedCurvePoints(List<SpeedCurvePoint> points) {
        speedCurvePoints = points == null ? new ArrayList<SpeedCurvePoint>() : new ArrayList<>(points);
    }

    public void setFadeInOut(int fadeIn, int fadeOut) {
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }

    public void setNsLevel(byte level) {
        nsLevel = level;
    }

    public void setAudioType(int type) {
        audioType = type;
    }

    public void setFromVideo(boolean fromVideo) {
        this.fromVideo = fromVideo;
    }

    public void setFilter(int type, FilterParam param) {
        filterType = type;
        filterParam = param;
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Beat times (ms) at least minInterval seconds apart: the peaks of the file's bytes per 50 ms
     * slice that stand out from the mean (the stand-in decodes no audio codec).
     */
    public int[] detectBeats(float minInterval) {
        List<Integer> beats = new ArrayList<>();
        String path = getPath();
        int duration = trimEnd > trimStart ? trimEnd - trimStart : 10000;
        int slices = Math.max(1, duration / 50);
        float[] levels = new float[slices];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long length = file.length();
            byte[] buf = new byte[64];
            float sum = 0;
            for (int i = 0; i < slices; i++) {
                file.seek(length * i / slices);
                int n = file.read(buf);
                for (int k = 0; k < n; k++) {
                    levels[i] += Math.abs((int) buf[k]);
                }
                sum += levels[i];
            }
            float mean = sum / slices;
            int last = Integer.MIN_VALUE;
            for (int i = 0; i < slices; i++) {
                int t = trimStart + i * 50;
                if (levels[i] > mean * 1.2f && t - last >= minInterval * 1000) {
                    beats.add(t);
                    last = t;
                }
            }
        } catch (IOException | NullPointerException e) {
            return new int[0];
        }
        int[] result = new int[beats.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = beats.get(i);
        }
        return result;
    }
}
