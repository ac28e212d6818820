/*
 * Converts SDK music and voice-filter settings into engine AudioObject tracks and FilterParam
 * records, turning seconds into rounded milliseconds. toAudioObject copies each setting across and
 * picks the custom or the plain filter builder by filter type. Every filter builder starts from
 * toFilterParam, then adds pitch, mix or a flat option array made by options.
 */
package com.alvaza.utils.internal;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.MusicReverbConfig;

import java.util.ArrayList;
import java.util.List;

/** Turns the SDK's audio settings (Music, voice filters, mix points) into the engine's models. */
public class ParamConverter {

    /** The engine's track for a music: its file, trim, place, mix, speed, fades and voice filter. */
    public static AudioObject toAudioObject(Music music) {
        AudioObject audio = new AudioObject(music.getMusicPath());
        // Seconds become whole milliseconds by rounding, e.g. a 2.5 s trim start becomes 2500.
        audio.setTrimRange(Math.round(music.getTrimStart() * 1000), Math.round(music.getTrimEnd() * 1000));
        audio.setSpeed(music.getSpeed(), music.getSpeedHoldPitch());
        audio.setSpeedCurvePoints(music.getSpeedCurvePoints());
        float end = music.getTimelineEnd();
        // A timeline end of zero or less is passed as -1 rather than as 0 ms.
        audio.setTimelineRange(Math.round(music.getTimelineStart() * 1000), end > 0 ? Math.round(end * 1000) : -1);
        audio.setMixFactor(music.getMixFactor());
        audio.setMixFactorPoints(toMixFactorPoints(music.getMixFactorPoints()));
        audio.setFadeInOut(Math.round(music.getFadeInTime() * 1000), Math.round(music.getFadeOutTime() * 1000));
        audio.setNsLevel((byte) music.getMusicNsLevel());
        MusicFilterType type = music.getMusicFilter();
        if (type != null) {
            // The engine gets the enum ordinal as the filter id, so reordering MusicFilterType
            // changes the ids sent. Only the custom type carries pitch and echo/reverb values.
            audio.setFilter(type.ordinal(), type == MusicFilterType.MUSIC_FILTER_CUSTOM
                    ? toCustomFilterParam(music.getPitch(), music.getEchoParam(), music.getReverbParam(), music.getApulsatorDB(), music.getSampleEQ(), music.getGainEQ())
                    : toFilterParam(music.getApulsatorDB(), music.getSampleEQ(), music.getGainEQ()));
        }
        return audio;
    }

    /** Mix points as (ms, factor) pairs. */
    public static int[][] toMixFactorPoints(List<Music.MixFactorPoint> points) {
        // Null points give an empty array, so the engine gets no mix points rather than null.
        if (points == null) {
            return new int[0][];
        }
        int[][] result = new int[points.size()][];
        for (int i = 0; i < result.length; i++) {
            // Each point becomes {ms, factor}, e.g. time 1.5 s and factor 80 give {1500, 80}.
            result[i] = new int[]{Math.round(points.get(i).time * 1000), points.get(i).factor};
        }
        return result;
    }

    public static AudioObject.FilterParam toFilterParam(float apulsatorDB, int[] bands, float[] gains) {
        AudioObject.FilterParam p = new AudioObject.FilterParam();
        // The pulsator value is stored in the delay field. Null bands or gains become empty
        // arrays; any other array is stored as given, not copied.
        p.delay = apulsatorDB;
        p.eqBands = bands == null ? new int[0] : bands;
        p.eqGains = gains == null ? new float[0] : gains;
        return p;
    }

    /** A custom voice: pitch, echo and reverb options (delay/decay pairs), pulsator and EQ. */
    public static AudioObject.FilterParam toCustomFilterParam(float pitch, MusicFilterType.MusicReverbOption[] echo,
                                                              MusicFilterType.MusicReverbOption[] reverb, float apulsatorDB,
                                                              int[] bands, float[] gains) {
        AudioObject.FilterParam p = toFilterParam(apulsatorDB, bands, gains);
        p.pitch = pitch;
        p.values = options(echo, reverb);
        return p;
    }

    /**
     * Only the pulsator value is set: the EQ arrays are empty, and pitch, mix and values are left
     * unset.
     */
    public static AudioObject.FilterParam toFilterParams(float apulsatorDB) {
        return toFilterParam(apulsatorDB, null, null);
    }

    /** A room filter: the mix (distance 0..1) and both option sets. */
    public static AudioObject.FilterParam toFilterParams(float mix, MusicFilterType.MusicReverbOption[] primary,
                                                         MusicFilterType.MusicReverbOption[] secondary, float apulsatorDB) {
        AudioObject.FilterParam p = toFilterParam(apulsatorDB, null, null);
        p.mix = mix;
        p.values = options(primary, secondary);
        return p;
    }

    public static AudioObject.FilterParam toFilterParams(MusicReverbConfig config) {
        // The config's delay goes in through the pulsator slot and so ends up in the delay field.
        // Null indices or weights become empty arrays.
        AudioObject.FilterParam p = toFilterParams(config.getMix(), config.getOptions(), config.getSecondaryOptions(), config.getDelay());
        p.eqBands = config.getIndices() == null ? new int[0] : config.getIndices();
        p.eqGains = config.getWeights() == null ? new float[0] : config.getWeights();
        return p;
    }

    /**
     * Flattens both sets into delay, decay pairs, first set then second. One echo (d1,k1) and two
     * reverbs (d2,k2),(d3,k3) give [d1,k1,d2,k2,d3,k3].
     */
    private static float[] options(MusicFilterType.MusicReverbOption[] a, MusicFilterType.MusicReverbOption[] b) {
        List<Float> values = new ArrayList<>();
        for (MusicFilterType.MusicReverbOption[] set : new MusicFilterType.MusicReverbOption[][]{a, b}) {
            // A null set is skipped, so either option array, or both, may be null.
            for (int i = 0; set != null && i < set.length; i++) {
                values.add(set[i].getDelay());
                values.add(set[i].getDecay());
            }
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
