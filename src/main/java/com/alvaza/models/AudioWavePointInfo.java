/*
 * Holds a waveform's range and levels as given. The array is stored and returned itself, not
 * copied, so changes to it show through.
 */
package com.alvaza.models;

/**
 * A waveform of an audio range: one peak level (0..1) per point, the points evenly spaced between
 * the start and end (ms).
 */
public class AudioWavePointInfo {
    private final int start, end;
    private final float[] points;

    public AudioWavePointInfo(int start, int end, float[] points) {
        this.start = start;
        this.end = end;
        this.points = points;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public float[] getPoints() {
        return points;
    }
}
