/*
 * Exercises VirtualVideo's export path on a two-scene project: a 64×36 red picture followed by a
 * clip whose metadata is faked through Robolectric's retriever shadow. Each test sets a fresh
 * EnhanceVideoEditor on the video and invokes the private startExport by reflection. startExport
 * fills the editor with one MGroup per scene. The tests then inspect those groups for timeline
 * placement, clip audio settings and a sky picture layered under the scene. The static picture
 * helper is also used by the view tests in this package.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.dalrivio.veflow.bean.NetworkData;
import com.dalrivio.veflow.bean.Sort;
import com.dalrivio.veflow.bean.data.MediaInfo;
import com.dalrivio.veflow.bean.data.SkyInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** A video built from a picture scene and a clip scene, exported behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class VirtualVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a solid-colour w×h PNG into the temporary folder and returns its absolute path. The
     * file name comes from the colour's hex value, so calling it twice with one colour in the same
     * test would fail, because TemporaryFolder.newFile refuses a name that already exists.
     */
    static String picture(TemporaryFolder tmp, int w, int h, int color) throws IOException {
        File f = tmp.newFile("p" + Integer.toHexString(color) + ".png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** A 2 s clip with sound (the shadowed retriever answers for it; it decodes as no picture). */
    private String clip() throws IOException {
        File f = tmp.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The 64 zero bytes only make the file exist; its duration, size and audio all come
            // from the metadata registered below.
            out.write(new byte[64]);
        }
        String path = f.getAbsolutePath();
        // With this off, Robolectric's bitmap decoder returns no bitmap for the zero-filled file
        // instead of accepting it as image data.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The shadow keys metadata by path, so this must be the same absolute path that is later
        // passed to addMedia.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return path;
    }

    /**
     * Scene one is a picture with no time range set and scene two is the 2000 ms clip; the export
     * test expects the picture scene to take 3000 ms.
     */
    private VirtualVideo pictureThenClip() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene first = VirtualVideo.createScene();
        first.addMedia(picture(tmp, 64, 36, Color.RED));
        Scene second = VirtualVideo.createScene();
        second.addMedia(clip());
        return video.addScene(first).addScene(second);
    }

    @Test
    public void anExportLaysTheScenesOutOneAfterAnotherAndEndsRefusedByTheLicence() throws Exception {
        VirtualVideo video = pictureThenClip();
        String out = new File(tmp.getRoot(), "out/video.mp4").getAbsolutePath();
        final List<Integer> ends = new ArrayList<>();
        final int[] started = {0};
        ExportListener listener = new ExportListener() {
            @Override
            public void onExportStart() {
                started[0]++;
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                ends.add(result);
            }
        };
        // Behind export()'s licence check: the step it runs once the licence lets it through.
        video.editor = new EnhanceVideoEditor();
        Method startExport = VirtualVideo.class.getDeclaredMethod("startExport", String.class, VideoConfig.class, ExportListener.class);
        startExport.setAccessible(true);
        VideoConfig config = new VideoConfig();
        config.setVideoSize(320, 180);
        // Asks for a 320×180 output, the same 16:9 shape as the 64×36 sources.
        startExport.invoke(video, out, config, listener);

        EnhanceVideoEditor editor = video.editor;
        List<MGroup> scenes = new ArrayList<>();
        // Only MGroup entries are collected as scenes; other visual types in the list are skipped.
        for (VisualM v : editor.getVisuals()) {
            if (v instanceof MGroup) {
                scenes.add((MGroup) v);
            }
        }
        assertEquals(2, scenes.size());
        // Scenes are laid end to end in milliseconds. The picture scene spans 0–3000, and the clip
        // starts where that scene ends and lasts its 2000 ms metadata duration, so 3000–5000. The
        // same 5000 is the editor's total.
        assertEquals(0, scenes.get(0).getTimelineStart());
        assertEquals(3000, scenes.get(0).getTimelineEnd());
        assertEquals(3000, scenes.get(1).getTimelineStart());
        assertEquals(5000, scenes.get(1).getTimelineEnd());
        assertTrue(scenes.get(1).getItem(0) instanceof VideoObject);
        assertEquals(5000, editor.getDuration());
        // Rendering a frame at 1000 ms, inside the picture scene, into a 32×18 bitmap has to
        // succeed while the editor is still set.
        assertTrue(editor.snapshot(1000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888), true));

        // onExportStart and the refusal only reach the listener once the main looper runs, so
        // these asserts have to come after the idle call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, started[0]);
        // The licence is asked again while exporting, and it refuses.
        assertEquals(1, ends.size());
        assertEquals(BaseVirtual.WHAT_CODE_AUTH_FAILED, (int) ends.get(0));
        assertNull(video.editor);
    }

    @Test
    public void theVoiceFilterAndTheOriginalMixReachTheBuiltClips() throws Exception {
        VirtualVideo video = pictureThenClip();
        video.editor = new EnhanceVideoEditor();
        Method startExport = VirtualVideo.class.getDeclaredMethod("startExport", String.class, VideoConfig.class, ExportListener.class);
        startExport.setAccessible(true);
        // The listener is null here because this test only reads the clips that startExport built.
        startExport.invoke(video, new File(tmp.getRoot(), "v.mp4").getAbsolutePath(), new VideoConfig(), null);
        // Only the second scene holds a clip, so exactly one VideoObject exists; the picture scene
        // adds none.
        List<VideoObject> clips = video.getExtVirtual().getVideoObjects();
        assertEquals(1, clips.size());
        // The mix is set on the video after the build, yet the assert reads it from the
        // VideoObject already in the list, so the setter updates the built objects.
        video.setOriginalMixFactor(30);
        assertEquals(30, clips.get(0).getMixFactor());
        // The filter is matched by the clip's path; the test expects the stored voice filter to
        // equal 2, the index picked from values().
        video.setMusicFilter(clips.get(0).getPath(), MusicFilterType.values()[2], 0.5f);
        assertEquals(2, clips.get(0).getVoiceFilter());
    }

    @Test
    public void aPickedSkyLiesUnderTheScenesPicture() throws Exception {
        MediaInfo info = new MediaInfo();
        info.setScene(VirtualVideo.createScene());
        String picture = picture(tmp, 64, 36, Color.RED);
        info.getScene().addMedia(picture);
        SkyInfo sky = new SkyInfo(new Sort(), new NetworkData("sky", "sk101", "", ""));
        // The sky gets its own blue picture so that its path differs from the scene picture's path
        // in the asserts.
        sky.setLocalPath(picture(tmp, 64, 36, Color.BLUE));
        info.setSkyInfo(sky);
        // As the flow editor registers a draft's media before it builds the video.
        info.registered();
        VirtualVideo video = new VirtualVideo().addScene(info.getScene());
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        video.editor = editor;
        Method startExport = VirtualVideo.class.getDeclaredMethod("startExport", String.class, VideoConfig.class, ExportListener.class);
        startExport.setAccessible(true);
        startExport.invoke(video, new File(tmp.getRoot(), "sky.mp4").getAbsolutePath(), new VideoConfig(), null);

        // The sky is item 0 of the scene's group and the scene picture is item 1, so the sky lies
        // beneath the picture. The sky also ends exactly when the group ends.
        MGroup group = (MGroup) editor.getVisuals().get(0);
        assertEquals(sky.getLocalPath(), ((ImageObject) group.getItem(0)).getPath());
        assertEquals(picture, ((ImageObject) group.getItem(1)).getPath());
        assertEquals(group.getTimelineEnd(), ((ImageObject) group.getItem(0)).getTimelineEnd());
    }
}
