/*
 * Wraps one MediaPlayer for a background music during recording, translating between positions on
 * the recording timeline and positions in the file. setMusic must succeed before any call that
 * uses the player. Positions passed in and out are relative to the trim start, while getStartTime
 * and getEndTime place the track on the recording. release ends the track, after which isPlaying
 * reports false.
 */
package com.alvaza.recorder;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.alvaza.Music;

import java.io.IOException;

/**
 * Plays one background music while recording: the music's trimmed part, placed on the recording
 * timeline from its timeline start to its timeline end (to the end of the recording when none).
 * Positions are in milliseconds.
 */
class MusicTrack {
    /**
     * This class never reads or writes started or startPosition; its callers set them.
     */
    boolean started;
    long startPosition;
    private Music music;
    private MediaPlayer player;
    private boolean prepared;
    private boolean needSeek;
    private Recorder recorder;

    /**
     * Loads the music; throws when its file can't be played.
     */
    void setMusic(Music music) throws IOException {
        // The player is prepared synchronously, so setMusic blocks until the file is opened.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(music.getMusicPath());
            mp.prepare();
        } catch (IOException | RuntimeException e) {
            // On failure the new player is released, and the track keeps its previous music and
            // player.
            mp.release();
            // Runtime errors from the player are wrapped, so callers handle one checked exception
            // type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        this.music = music;
        player = mp;
        prepared = true;
    }

    Music getMusic() {
        return music;
    }

    boolean isPrepared() {
        return prepared;
    }

    /**
     * The recorder that mixes this music into the recorded sound; null when not mixed.
     */
    void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    Recorder getRecorder() {
        return recorder;
    }

    int getStartTime() {
        // Converts the timeline start from seconds to ms, e.g. 1.5 gives 1500.
        return (int) (music.getTimelineStart() * 1000);
    }

    int getEndTime() {
        // An end at or before the start means the track is open-ended, so Integer.MAX_VALUE lets
        // it run to the end of the recording.
        return music.getTimelineEnd() > music.getTimelineStart()
                ? (int) (music.getTimelineEnd() * 1000) : Integer.MAX_VALUE;
    }

    /**
     * The trimmed length, or the whole file when the music is not trimmed.
     */
    int getDuration() {
        // E.g. a trim from 2.0 to 5.5 gives 3500. An untrimmed music gives a difference of 0 or
        // less and falls back to the file's length.
        int trimmed = (int) ((music.getTrimEnd() - music.getTrimStart()) * 1000);
        return trimmed > 0 ? trimmed : player.getDuration();
    }

    private int trimStart() {
        return (int) (music.getTrimStart() * 1000);
    }

    int getCurrentPosition() {
        // Makes the player position relative to the trim start: at 4200 in the file with a trim
        // start of 2.0, this returns 2200.
        return player.getCurrentPosition() - trimStart();
    }

    void seekTo(int position) {
        // The inverse of getCurrentPosition: position 0 seeks to the trim start.
        player.seekTo(trimStart() + position);
    }

    boolean isNeedSeek() {
        return needSeek;
    }

    void setNeedSeek(boolean needSeek) {
        this.needSeek = needSeek;
    }

    boolean isPlaying() {
        // prepared is checked first, so a released track never touches its player.
        return prepared && player.isPlaying();
    }

    void start() {
        player.start();
    }

    void pause() {
        player.pause();
    }

    void stop() {
        // Pauses only while playing, then rewinds to the trim start so the next start plays from
        // the trimmed beginning.
        if (player.isPlaying()) {
            player.pause();
        }
        player.seekTo(trimStart());
    }

    void setSpeed(double speed) {
        player.setPlaybackParams(new PlaybackParams().setSpeed((float) speed));
    }

    void release() {
        // Cleared before release so that isPlaying stops asking the released player.
        prepared = false;
        player.release();
    }
}
