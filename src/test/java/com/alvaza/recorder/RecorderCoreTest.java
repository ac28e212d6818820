/*
 * Drives the static RecorderCore API under Robolectric. prepare() hands it a FrameLayout and a
 * callback that logs prepared, begin and end events into a list, and the main looper is advanced
 * by hand so that posted work runs. A recording needs prepare() first and ends through
 * stopRecord() or a time limit. onDestory() runs after each test, and nothingRecordsBeforePrepare
 * calls it first so that it starts from an unprepared recorder.
 */
package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderCore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Recording and pictures through RecorderCore, on the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderCoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled by the callback in the order the events arrive. JUnit builds a new test instance for
     * each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    private void prepare() {
        RecorderCore.prepare(new FrameLayout(ApplicationProvider.getApplicationContext()), new IRecorderCallBack() {
            @Override
            public void onPrepared(int result, String resultInfo) {
                events.add("prepared " + result);
            }

            @Override
            public void onRecordBegin(int result, String resultInfo) {
                events.add("begin " + result);
            }

            @Override
            public void onRecordEnd(int result, String resultInfo) {
                events.add("end " + result + " " + resultInfo);
            }

            @Override
            public void onGetRecordStatus(int position, int recordFPS, int delayed) {
            }

            @Override
            public void onCamera(int result, String resultInfo) {
            }
        });
        // Runs the main looper's due tasks, so anything prepare() posted there has run before
        // recording starts.
        idle(Duration.ZERO);
    }

    private static void idle(Duration duration) {
        // Advances the paused main looper's clock by duration and runs every task that falls due
        // in that time; with Duration.ZERO it runs only what is already due.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @After
    public void destroy() {
        RecorderCore.onDestory();
    }

    @Test
    public void recordsAClipAndTakesAPicture() throws Exception {
        prepare();
        String clip = new File(folder.getRoot(), "clip.mp4").getPath();
        assertTrue(RecorderCore.startRecord(clip));
        // One second of looper time passes during the recording, and the recorder must still be
        // running afterwards.
        idle(Duration.ofSeconds(1));
        assertTrue(RecorderCore.isRecording());
        RecorderCore.stopRecord();
        assertFalse(RecorderCore.isRecording());
        // stopRecord() delivers the end callback before it returns: the last logged event carries
        // result 0 and the clip path.
        assertEquals("end 0 " + clip, events.get(events.size() - 1));
        assertTrue(new File(clip).length() > 0);

        String picture = new File(folder.getRoot(), "shot.jpg").getPath();
        // The last two arguments set the saved JPEG's size, which is checked below as 64x48.
        RecorderCore.shotPicture(true, picture, 90, 64, 48);
        Bitmap bitmap = BitmapFactory.decodeFile(picture);
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
    }

    @Test
    public void recordTimeStopsAndBadAudioPathRefuses() throws Exception {
        prepare();
        // With this audio path, startRecord refuses at once: it returns false and nothing is
        // recording.
        assertFalse(RecorderCore.startRecord(folder.newFile().getPath(), "voice.wav", 1));
        assertFalse(RecorderCore.isRecording());

        // With a 500 ms limit, the recorder is still recording at 400 ms and has stopped by 700 ms
        // without a stopRecord call. The limit is put back to 0 afterwards because RecorderCore
        // holds it in static state.
        RecorderCore.setRecordTime(500);
        RecorderCore.startRecord(new File(folder.getRoot(), "short.mp4").getPath());
        idle(Duration.ofMillis(400));
        assertTrue(RecorderCore.isRecording());
        idle(Duration.ofMillis(300));
        assertFalse(RecorderCore.isRecording());
        RecorderCore.setRecordTime(0);

        // Noise suppression levels above 3 are refused, and 3 is accepted.
        assertFalse(RecorderCore.setAudioNsLevel(4));
        assertTrue(RecorderCore.setAudioNsLevel(3));
    }

    @Test
    public void nothingRecordsBeforePrepare() throws Exception {
        // Called first so the recorder is certainly unprepared; startRecord then leaves nothing
        // recording, and shotPicture with a callback returns false.
        RecorderCore.onDestory();
        RecorderCore.startRecord(new File(folder.getRoot(), "none.mp4").getPath());
        assertFalse(RecorderCore.isRecording());
        assertFalse(RecorderCore.shotPicture(true, bitmap -> { }));
    }
}
