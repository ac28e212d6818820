/*
 * Keeps one MusicTrack per distinct Music object and drives their playback from position and state
 * callbacks. onPosition turns the time elapsed since each track's anchor into a window check, then
 * seeks, starts or pauses the track. onStateChanged pauses every track while active; on a start it
 * clears anchors and rebinds the recorder, otherwise it resumes. Every method that touches the
 * list is synchronized except onSpeedChanged.
 */
package com.alvaza.recorder;

import com.alvaza.Music;
import com.alvaza.recorder.modal.PlaybackListener;
import com.alvaza.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 音樂管理
 */
class MusicTrackManager implements PlaybackListener {

    private final List<MusicTrack> tracks = new ArrayList<>();
    private boolean active;
    private long position;
    private RecorderPreviewUtil previewUtil;

    public void setPreviewUtil(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
    }

    /**
     * Duplicates are found by reference identity, so adding the same Music again returns true
     * without a second track; if setMusic throws, nothing is added and false is returned.
     */
    public synchronized boolean add(final Music music) {
        for (MusicTrack t : tracks) {
            if (t.getMusic() == music) {
                return true;
            }
        }
        MusicTrack track = new MusicTrack();
        try {
            track.setMusic(music);
            tracks.add(track);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Only the first track whose Music is the same reference is stopped, released and removed.
     */
    public synchronized boolean remove(Music music) {
        for (int i = 0; i < tracks.size(); i++) {
            MusicTrack t = tracks.get(i);
            if (t.getMusic() == music) {
                t.stop();
                t.release();
                tracks.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean clear() {
        if (tracks.size() > 0) {
            for (MusicTrack t : tracks) {
                t.stop();
                t.release();
            }
            tracks.clear();
            return true;
        }
        return false;
    }

    synchronized void updateRecorder(Recorder recorder) {
        for (MusicTrack t : tracks) {
            // When mix audio is disabled every track gets a null recorder.
            t.setRecorder(RecorderManager.getInstance().isMixAudioEnabled() ? recorder : null);
        }
    }

    public synchronized void onPosition(long position) {
        // While active, positions are ignored, so tracks stay paused as onStateChanged left them.
        if (active) {
            return;
        }
        this.position = position;
        for (MusicTrack t : tracks) {
            if (!t.isPrepared()) {
                continue;
            }
            // The first prepared callback only marks the track started and requests a seek; the
            // anchor is taken only when not recording, and playback begins on the next callback.
            if (!t.started) {
                t.started = true;
                t.setNeedSeek(true);
                if (!RecorderManager.getInstance().isRecording()) {
                    t.startPosition = position;
                }
                continue;
            }
            int realStart = (int) (this.position - t.startPosition);
            if (realStart >= t.getStartTime()
                    && realStart <= t.getEndTime()) {

                // The modulo loops the music inside its window: startTime 2000, duration 5000 and
                // realStart 9000 give seekPos 2000.
                int seekPos = (realStart - t.getStartTime()) % t.getDuration();
                // Seeking happens only when requested and the player is more than 1000 off, then
                // the request is cleared so later callbacks don't seek again.
                if (t.isNeedSeek() &&
                        Math.abs(t.getCurrentPosition() - seekPos) > 1000) {
                    Log.d("RecorderCore(Music)", "Player seek, current:"
                            + t.getCurrentPosition() + ", update pts:" + seekPos);
                    t.seekTo(seekPos);
                    t.setNeedSeek(false);
                }

                if (!t.isPlaying()) {
                    t.start();
                }
            } else if (t.isPlaying()) {
                t.pause();
            }

        }
    }

    public synchronized void reset() {
        position = 0;
        this.active = false;
        for (MusicTrack t : tracks) {
            t.started = false;
        }
    }

    @Override
    public synchronized void onStateChanged(boolean active, boolean start) {
        this.active = active;
        if (active) {
            for (MusicTrack t : tracks) {
                if (t.isPlaying()) {
                    t.pause();
                }
            }
        } else {
            if (start) {
                for (MusicTrack t : tracks) {
                    t.started = false;
                    t.startPosition = 0;
                    this.position = 0;
                }
                updateRecorder(RecorderManager.getInstance().getRecorder());
            } else {
                for (MusicTrack t : tracks) {
                    if (!t.isPlaying()) {
                        t.start();
                    }
                }
            }
        }
    }

    @Override
    public void onSpeedChanged(double rate) {
        for (MusicTrack t : tracks) {
            // Track speed is the inverse of the rate: rate 2.0 sets 0.5.
            t.setSpeed(1.0 / rate);
        }
    }

}
