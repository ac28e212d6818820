/*
 * Holds an MV's playable content on top of its id, name and folder. MVManager.parse fills it from
 * config.json.
 */
package com.alvaza.models.mv;

import java.util.ArrayList;
import java.util.List;

/** An MV's playable content: the animation (AE) folder, its frame rate and its audio files. */
public class MVInfo extends MVModel {
    private String aePath;
    /**
     * Stays 30 unless config.json gives fps.
     */
    private int frameRate = 30;
    private final List<String> audioFiles = new ArrayList<>();

    public String getAEPath() {
        return aePath;
    }

    public void setAEPath(String aePath) {
        this.aePath = aePath;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Returns the live list, with no setter, so callers add entries to it directly, as
     * MVManager.parse does.
     */
    public List<String> getAudioFiles() {
        return audioFiles;
    }
}
