package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A view built from a VirtualVideo seeks, plays and reports its position, and shows custom drawings. */
@RunWith(RobolectricTestRunner.class)
public class VirtualVideoViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the view the way VirtualVideo.build does once the SDK is initialised (it starts
     * behind that check: the SDK here has no key).
     */
    private VirtualVideoView built(VirtualVideo video) throws Exception {
        VirtualVideoView view = new VirtualVideoView(ApplicationProvider.getApplicationContext(), null);
        video.view = view;
        view.bindBridge(video.extVirtual);
        Method buildView = VirtualVideo.class.getDeclaredMethod("buildView", VirtualVideoView.class);
        buildView.setAccessible(true);
        buildView.invoke(video, view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private String picture() throws Exception {
        File f = tmp.newFile("red.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void aBuiltViewSeeksAndReportsItsPositionWhilePlaying() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(picture()).setTimeRange(0, 4);
        video.addScene(scene);
        VirtualVideoView view = built(video);
        final List<Float> seeks = new ArrayList<>();
        final List<Float> positions = new ArrayList<>();
        view.setOnSeekCompleteListener(new PlayerControl.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(float seconds) {
                seeks.add(seconds);
            }
        });
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
            }

            @Override
            public void onGetCurrentPosition(float seconds) {
                positions.add(seconds);
            }
        });

        assertTrue(view.isBuilt());
        assertEquals(4f, view.getDuration(), 0.01);
        view.seekTo(1.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, seeks.get(seeks.size() - 1), 0.001);
        assertEquals(1.5f, view.getCurrentPosition(), 0.001);

        view.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(view.isPlaying());
        assertEquals(2.5f, view.getCurrentPosition(), 0.1);
        assertEquals(view.getCurrentPosition(), positions.get(positions.size() - 1), 0.1);
        view.pause();
        assertTrue(!view.isPlaying());
    }

    @Test
    public void aCustomDrawingsMediaIsShownOverTheDrawingsSpan() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(picture()).setTimeRange(0, 4);
        video.addScene(scene);
        CustomDrawObject drawing = new CustomDrawObject(1f, 2f) {
            @Override
            public void draw(CanvasObject canvasObject, float time) {
            }

            @Override
            public CustomDrawObject copy() {
                return this;
            }
        };
        drawing.setMediaList(Collections.singletonList(new MediaObject(picture2())));
        video.addCustomDraw(drawing);
        built(video);

        assertEquals(1, drawing.getMGroupList().size());
        MGroup group = drawing.getMGroupList().get(0);
        assertEquals(1000, group.getTimelineStart());
        assertEquals(3000, group.getTimelineEnd());
        assertEquals(1, group.getChildCount());
    }

    private String picture2() throws Exception {
        File f = tmp.newFile("green.png");
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }
}
