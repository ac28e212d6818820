/*
 * Builds a VirtualVideoView from a four-second, one-picture video through the same reflective path
 * as the image view test. It then seeks and plays under Robolectric's paused main looper, where
 * moving the looper clock by a second moves playback by a second. Other tests check how a custom
 * drawing's start and length map onto its media group. They also check that a caption added
 * through CaptionExtObject is registered in the playback engine once, even after the same view is
 * built a second time. The engine's visuals are read through EnhancePlaybackView's private editor
 * field.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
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
        return built(video, new VirtualVideoView(ApplicationProvider.getApplicationContext(), null));
    }

    /**
     * Takes the view as an argument so the rebuild test can build the same view twice. The bridge
     * is bound before buildView is invoked, and the looper is idled so posted build work has run
     * before the view is returned.
     */
    private VirtualVideoView built(VirtualVideo video, VirtualVideoView view) throws Exception {
        video.view = view;
        view.bindBridge(video.extVirtual);
        Method buildView = VirtualVideo.class.getDeclaredMethod("buildView", VirtualVideoView.class);
        buildView.setAccessible(true);
        buildView.invoke(video, view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void aBuiltViewSeeksAndReportsItsPositionWhilePlaying() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // The time range is in seconds, which gives the 4 s duration asserted below.
        scene.addMedia(VirtualVideoTest.picture(tmp, 64, 36, Color.RED)).setTimeRange(0, 4);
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
        // Seek completion arrives through the main looper, so the looper is idled before the
        // listener's list is read; only the latest seek is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, seeks.get(seeks.size() - 1), 0.001);
        assertEquals(1.5f, view.getCurrentPosition(), 0.001);

        view.start();
        // idleFor advances the looper clock by 1000 ms, so playback that started at 1.5 s should
        // be near 2.5 s, within 0.1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(view.isPlaying());
        assertEquals(2.5f, view.getCurrentPosition(), 0.1);
        // The last position report matches the view's own position, which shows that reports are
        // sent as the looper advances.
        assertEquals(view.getCurrentPosition(), positions.get(positions.size() - 1), 0.1);
        view.pause();
        assertTrue(!view.isPlaying());
    }

    @Test
    public void aCustomDrawingsMediaIsShownOverTheDrawingsSpan() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(VirtualVideoTest.picture(tmp, 64, 36, Color.RED)).setTimeRange(0, 4);
        video.addScene(scene);
        // The two arguments act as a 1 s start and a 2 s length: the group asserted below runs
        // from 1000 to 3000 ms. draw does nothing because only the layout is checked.
        CustomDrawObject drawing = new CustomDrawObject(1f, 2f) {
            @Override
            public void draw(CanvasObject canvasObject, float time) {
            }

            @Override
            public CustomDrawObject copy() {
                // Returns the same object, so any copy the build keeps is this drawing, whose
                // getMGroupList the test reads.
                return this;
            }
        };
        drawing.setMediaList(Collections.singletonList(new MediaObject(VirtualVideoTest.picture(tmp, 32, 32, Color.GREEN))));
        video.addCustomDraw(drawing);
        built(video);

        assertEquals(1, drawing.getMGroupList().size());
        MGroup group = drawing.getMGroupList().get(0);
        assertEquals(1000, group.getTimelineStart());
        assertEquals(3000, group.getTimelineEnd());
        assertEquals(1, group.getChildCount());
        // The image's end of 2000 equals the group's length rather than its 3000 end, so child
        // times count from the group's start.
        assertEquals(2000, ((ImageObject) group.getItem(0)).getTimelineEnd());
    }

    /** The caption overlays the view's engine shows. */
    private static int captionsShown(VirtualVideoView view) throws Exception {
        // The engine is not exposed, so its editor is read through the private field, and caption
        // overlays are counted as its SEO visuals.
        Field editor = EnhancePlaybackView.class.getDeclaredField("editor");
        editor.setAccessible(true);
        int n = 0;
        for (VisualM v : ((EnhanceVideoEditor) editor.get(view.getPlaybackPreview())).getVisuals()) {
            n += v instanceof SEO ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aNewCaptionIsInTheEngineOnceAndStaysThereAcrossARebuild() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(VirtualVideoTest.picture(tmp, 64, 36, Color.RED)).setTimeRange(0, 4);
        video.addScene(scene);
        VirtualVideoView view = built(video);
        // As the flow editor's subtitle menu adds one: measured, spread over the video, measured again.
        CaptionExtObject caption = new CaptionExtObject();
        caption.setVirtualVideo(video, view);
        caption.addLabel(new CaptionItem());
        caption.refreshMeasuring();
        // The second measuring, done after the time range changes, must update the caption's
        // existing entry instead of adding a new one.
        caption.setTimeline(0f, 4f);
        caption.refreshMeasuring();
        assertEquals(1, video.captionSeos.size());
        assertEquals(1, captionsShown(view));

        // Picking a sky or reopening the draft builds the view again.
        built(video, view);
        // The rebuild must neither drop the caption's entry nor add a second one, either in the
        // video's captionSeos or in the engine.
        assertEquals(1, video.captionSeos.size());
        assertEquals(1, captionsShown(view));
    }
}
