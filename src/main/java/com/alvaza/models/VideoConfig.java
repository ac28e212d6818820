/*
 * Collects an export's picture and audio settings and hands them to the engine in the shapes it
 * takes: a size, bit-rate and frame-rate object, a three-int audio array and a text description. A
 * process-wide flag set by checkEncoderProfile limits the hardware encoder switch of every
 * instance, so that check should run before configs are built or read. setAspectRatio derives an
 * even frame size from a shorter side, while setVideoSize sets the size directly and leaves the
 * ratio untouched.
 */
package com.alvaza.models;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.alvaza.internal.editor.modal.ExportConfiguration2;

/**
 * Output settings of an export, and what a probe finds in a media file: the frame size (0 means
 * "as the source"), aspect ratio, video bit rate (bit/s) and frame rate, background colour, the
 * hardware codec switches, and the audio channels, sample rate (Hz) and bit rate (bit/s).
 */
public class VideoConfig {

    /**
     * Shared by all instances and true until checkEncoderProfile runs, so before that check the
     * hardware encoder switch is honoured as set.
     */
    private static boolean hwEncoderAvailable = true;

    private int videoWidth;
    private int videoHeight;
    private float aspectRatio;
    private int videoEncodingBitRate = 4000 * 1000;
    private int videoFrameRate = 30;
    private int backgroundColor;
    private boolean hwEncoder = true;
    private boolean hwDecoder = true;
    private int audioNumChannels = 2;
    private int audioSampleRate = 44100;
    private int audioBitrate = 128000;

    /**
     * Looks for a hardware H.264 encoder once; without one, {@link #enableHWEncoder} stays off.
     */
    public static void checkEncoderProfile() {
        boolean found = false;
        try {
            // Decoders and software-only codecs are skipped; any remaining codec that lists the
            // AVC type sets found.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder() || info.isSoftwareOnly()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                        found = true;
                    }
                }
            }
        } catch (RuntimeException e) {
            found = false;
        }
        hwEncoderAvailable = found;
    }

    /**
     * Sets the aspect ratio and a frame whose shorter side is minSide (both sides even).
     */
    public void setAspectRatio(int minSide, float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // A ratio of zero or less is still stored, but the current frame size is kept as it was.
        if (aspectRatio <= 0) {
            return;
        }
        // The shorter side becomes the height for landscape or square ratios and the width for
        // portrait ones. For minSide 720 and ratio 16/9 this gives 1280x720, and for ratio 9/16 it
        // gives 720x1280.
        if (aspectRatio >= 1) {
            setVideoSize(even(minSide * aspectRatio), even(minSide));
        } else {
            setVideoSize(even(minSide), even(minSide / aspectRatio));
        }
    }

    /**
     * Rounds to the nearest even integer by rounding half the value. For example, 481 halves to
     * 240.5, which rounds to 241 and gives 482.
     */
    private static int even(float value) {
        return Math.round(value / 2) * 2;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoEncodingBitRate(int bitRate) {
        videoEncodingBitRate = bitRate;
    }

    public int getVideoEncodingBitRate() {
        return videoEncodingBitRate;
    }

    public void setVideoFrameRate(int frameRate) {
        videoFrameRate = frameRate;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Hardware encoding is used only where {@link #checkEncoderProfile()} found an encoder.
     */
    public void enableHWEncoder(boolean enable) {
        // On a device where the check found no encoder this stores false. If a later check does
        // find one, the switch has to be set again.
        hwEncoder = enable && hwEncoderAvailable;
    }

    public boolean isEnableHWEncoder() {
        // The shared flag is tested again here, so a check that finds no encoder after the switch
        // was set still reports false.
        return hwEncoder && hwEncoderAvailable;
    }

    public void enableHWDecoder(boolean enable) {
        hwDecoder = enable;
    }

    public boolean isEnableHWDecoder() {
        return hwDecoder;
    }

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

    /** The audio parameters as the engine takes them: channels, sample rate, bit rate. */
    public int[] getAudioConfiguration() {
        // The order is channels, sample rate, bit rate; with the defaults this gives {2, 44100,
        // 128000}.
        return new int[]{getAudioNumChannels(), getAudioSampleRate(), getAudioBitrate()};
    }

    /** The picture as the engine encodes it: size, bit rate and frame rate. */
    public ExportConfiguration2 getVideoConfiguration() {
        return new ExportConfiguration2(videoWidth, videoHeight, videoEncodingBitRate, videoFrameRate);
    }

    /** The text the engine writes into the output file's description. */
    public String getVideoDescription() {
        // The description is the toString text, so changing toString's wording changes what goes
        // into exported files.
        return toString();
    }

    @Override
    public String toString() {
        return "VideoConfig{" + videoWidth + "x" + videoHeight + ", aspect " + aspectRatio + ", "
                + videoEncodingBitRate + " bit/s, " + videoFrameRate + " fps, hw " + isEnableHWEncoder()
                + ", audio " + audioNumChannels + "ch " + audioSampleRate + " Hz " + audioBitrate + " bit/s}";
    }
}
