package com.alvaza.recorder;

/**
 * Stand-in for the recorder's encoder (a device: camera frames and microphone into a video
 * file). It keeps the paths and the volume it was started with; RecorderManager writes the file.
 */
public class Recorder {
    final String outPath;
    final String outAudioPath;
    final double audioVolume;

    Recorder(String outPath, String outAudioPath, double audioVolume) {
        this.outPath = outPath;
        this.outAudioPath = outAudioPath;
        this.audioVolume = audioVolume;
    }
}
