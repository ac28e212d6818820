/*
 * Checks MusicPlayer and Music under Robolectric. In the first test a track trimmed to 1..3 s
 * plays, reports its progress and stops with one completion. In the second, auto-repeat switched
 * on between two builds keeps the track looping past its end. The third checks that a Music clip's
 * repeat flag and path come back unchanged through a Parcel. Time is moved on by idling the main
 * looper for set spans, and the assertions rely on playback advancing with that clock.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Parcel;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The music player (on VirtualAudio) plays a trimmed track and reports where it is. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 6 s sound file (the shadowed retriever answers for it). */
    private String sound() throws Exception {
        File f = tmp.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[256]);
        }
        // The 256 zero bytes are no real mp3. The shadowed retriever answers a 6000 ms duration
        // for this path, which is long enough for the 1..3 s trim used below.
        ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        return f.getAbsolutePath();
    }

    /** A counter that the player's completions raise. */
    private static int[] countCompletions(MusicPlayer player) {
        // A one-element array lets the anonymous listener raise a count that the test reads
        // afterwards.
        final int[] completions = {0};
        player.setOnCompletionListener(new MusicPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MusicPlayer mp) {
                completions[0]++;
            }
        });
        return completions;
    }

    @Test
    public void aTrimmedTrackPlaysAndReportsItsProgressUntilItEnds() throws Exception {
        MusicPlayer player = new MusicPlayer(ApplicationProvider.getApplicationContext());
        final List<Float> progress = new ArrayList<>();
        final int[] completions = countCompletions(player);
        player.setProgressListener(new MusicPlayer.OnProgressListener() {
            @Override
            public void onProgress(MusicPlayer mp, float position) {
                progress.add(position);
            }
        });
        player.setDataSource(sound());
        // The trim keeps 1 s to 3 s, so the built track lasts 3 - 1 = 2 s.
        assertTrue(player.setTimeRange(1f, 3f));
        player.build();
        assertEquals(2f, player.getDuration(), 0.01);

        player.start();
        // One second of looper time into the 2 s track, it is still playing at about 1 s. The last
        // reported progress must match getCurrentPosition within 0.05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
        assertEquals(1f, player.getCurrentPosition(), 0.05);
        assertEquals(player.getCurrentPosition(), progress.get(progress.size() - 1), 0.05);

        // Another 1.5 s carries playback past the 2 s end, so the player has stopped and the
        // completion listener has fired exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(player.isPlaying());
        assertEquals(1, completions[0]);
    }

    @Test
    public void autoRepeatTurnedOnAfterABuildHoldsForTheNextBuild() throws Exception {
        MusicPlayer player = new MusicPlayer(ApplicationProvider.getApplicationContext());
        final int[] completions = countCompletions(player);
        player.setDataSource(sound());
        assertTrue(player.setTimeRange(1f, 3f));
        player.build();
        // Repeat is switched on only after the first build, and the second build must keep it.
        player.setAutoRepeat(true);
        player.build();

        player.start();
        // Three seconds is past the 2 s track's end, yet the player is still playing with no
        // completion, so the track looped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(player.isPlaying());
        assertEquals(0, completions[0]);
    }

    @Test
    public void aClipWithRepeatOffStaysOffThroughAParcel() {
        Music music = new Music("/sdcard/song.mp3", 6f).setEnableRepeat(false);
        Parcel p = Parcel.obtain();
        music.writeToParcel(p, 0);
        // Rewinding to position 0 lets CREATOR read back from the first field that was written.
        p.setDataPosition(0);
        Music back = Music.CREATOR.createFromParcel(p);
        p.recycle();
        assertFalse(back.isRepeatEnabled());
        assertEquals("/sdcard/song.mp3", back.getMusicPath());
    }
}
