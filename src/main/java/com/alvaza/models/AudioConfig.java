/*
 * Holds three audio numbers, set together by one call, with defaults of 2 channels, 44100 Hz and
 * 128000 bit/s.
 */
package com.alvaza.models;

/**
 * Audio output settings of an audio export, or what a probe finds in a file: channels, sample
 * rate (Hz) and bit rate (bit/s).
 */
public class AudioConfig {

    private int audioNumChannels = 2;
    private int audioSampleRate = 44100;
    private int audioBitrate = 128000;

    /**
     * There is no range check; values are stored as given.
     */
    public void setAudioEncodingParameters(int numChannels, int sampleRate, int bitrate) {
        audioNumChannels = numChannels;
        audioSampleRate = sampleRate;
        audioBitrate = bitrate;
    }

    public int getAudioNumChannels() {
        return audioNumChannels;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    /** The parameters as the engine takes them: channels, sample rate, bit rate. */
    public int[] getAudioConfiguration() {
        // Returns a new array on each call, in the order channels, sample rate, bit rate, so
        // changing it does not touch this config.
        return new int[]{audioNumChannels, audioSampleRate, audioBitrate};
    }
}
