/*
 * Lists the voice filters an audio track can use, maps a stored ordinal back to a filter without
 * failing, and defines the parcelable delay and decay pair that makes up one stage of a custom
 * echo or reverb.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voice filters of an audio track; the engine and drafts use the ordinal.
 */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_REVERB,
    MUSIC_FILTER_ROOM,
    MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY,
    MUSIC_FILTER_ARENA,
    MUSIC_FILTER_ELECTRI,
    MUSIC_FILTER_CUSTOM;

    /**
     * @return the filter with this ordinal; {@link #MUSIC_FILTER_NORMAL} for any other number
     */
    public static MusicFilterType valueOf(int ordinal) {
        // Any number outside the 14 constants falls back to NORMAL instead of throwing: valueOf(3)
        // gives MONSTER, while valueOf(14) or valueOf(-1) gives NORMAL.
        MusicFilterType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : MUSIC_FILTER_NORMAL;
    }

    /**
     * One stage of a custom echo or reverb: its delay in milliseconds and how much of the signal
     * it feeds back (0 to 1).
     */
    public static class MusicReverbOption implements Parcelable {

        /**
         * Both values are final, so a stage cannot change once it is made.
         */
        private final float delay;
        private final float decay;

        public MusicReverbOption(float delay, float decay) {
            this.delay = delay;
            this.decay = decay;
        }

        /**
         * Reads the two floats in the same order writeToParcel writes them (delay, then decay);
         * changing one order without the other swaps the values.
         */
        protected MusicReverbOption(Parcel in) {
            delay = in.readFloat();
            decay = in.readFloat();
        }

        public float getDelay() {
            return delay;
        }

        public float getDecay() {
            return decay;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(delay);
            dest.writeFloat(decay);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                return new MusicReverbOption(in);
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };
    }
}
