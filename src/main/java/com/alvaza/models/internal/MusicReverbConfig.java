/*
 * Holds reverb settings for music: a mix level, a delay, a filter type, and option arrays with
 * matching indices and weights. set replaces the mix and arrays in one call and keeps the given
 * arrays by reference, while filter type and delay have their own setters. reset restores mix 0.5
 * and delay 0 and sets everything else back to null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

public class MusicReverbConfig {
    private float mix = 0.5f;
    private float delay = 0.0F;
    private MusicFilterType filterType;
    private MusicFilterType.MusicReverbOption[] options, secondaryOptions;
    private int[] indices;
    private float[] weights;

    /**
     * Leaves filterType and delay untouched, so they keep the values from earlier calls.
     */
    public void set(float mix, MusicFilterType.MusicReverbOption[] options, MusicFilterType.MusicReverbOption[] secondaryOptions, int[] indices, float[] weights) {
        this.mix = mix;
        this.options = options;
        this.secondaryOptions = secondaryOptions;
        this.indices = indices;
        this.weights = weights;
    }

    public void reset() {
        this.options = null;
        this.secondaryOptions = null;
        this.filterType = null;
        this.mix = 0.5F;
        this.delay = 0.0F;
        this.indices = null;
        this.weights = null;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public float getMix() {
        return mix;
    }

    public MusicFilterType.MusicReverbOption[] getOptions() {
        return options;
    }

    public MusicFilterType.MusicReverbOption[] getSecondaryOptions() {
        return secondaryOptions;
    }

    public int[] getIndices() {
        return indices;
    }

    public float[] getWeights() {
        return weights;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }
}
