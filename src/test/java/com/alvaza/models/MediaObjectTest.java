/*
 * Tests MediaObject through its timing, crop, rotation, copying and parcelling rules, building
 * each one from a real PNG written into a temporary folder. Each test calls picture() to get a
 * file of known pixel size, so clip and rotation results can be checked against exact numbers.
 * Scene is used where media must travel inside a container.
 */
package com.alvaza.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaObjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a w x h ARGB PNG into the rule's folder and returns its absolute path. The file name
     * carries the size, so newFile would reject a second call with the same size in one test.
     */
    private String picture(int w, int h) throws IOException {
        File f = tmp.newFile("p" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test(expected = InvalidArgumentException.class)
    public void aMissingFileIsRefused() throws Exception {
        // The path points into the temporary folder, but no file is ever created there, so the
        // constructor must throw InvalidArgumentException.
        new MediaObject(new File(tmp.getRoot(), "none.png").getAbsolutePath());
    }

    @Test
    public void trimSpeedAndCurveGiveThePlayedLength() throws Exception {
        MediaObject media = new MediaObject(picture(40, 20));
        // Trimming the source to seconds 1 through 3 gives 2 s of play.
        media.setTimeRange(1f, 3f);
        assertEquals(2f, media.getDuration(), 1e-4);
        // At speed 2, those 2 s play in 1 s, and the timeline end follows as from + 1.
        media.setSpeed(2f);
        assertEquals(1f, media.getDuration(), 1e-4);
        assertEquals(media.getTimelineFrom() + 1f, media.getTimelineTo(), 1e-4);
        // A speed curve held flat at 1 takes over from setSpeed, so the played length returns to
        // the trimmed 2 s; this is checked to 1e-3.
        media.setSpeedCurvePoints(Arrays.asList(new SpeedCurvePoint(0f, 1f), new SpeedCurvePoint(1f, 1f)));
        assertEquals(2f, media.getDuration(), 1e-3);
        // Given a reversed range, 5 then 4, the timeline start ends up at 4.
        media.setTimelineRange(5f, 4f);
        assertEquals(4f, media.getTimelineFrom(), 0);
    }

    @Test
    public void theCropStaysInPixelsAndQuarterTurnsSwapTheSides() throws Exception {
        MediaObject media = new MediaObject(picture(40, 20));
        // The right edge of 50 lies beyond the 40x20 picture's width, so the crop is cut to 40. It
        // stays in pixels, not fractions, in both the Rect and the RectF form.
        media.setClipRect(new Rect(10, 0, 50, 10));
        assertEquals(new Rect(10, 0, 40, 10), media.getClipRect());
        assertEquals(new RectF(10f, 0f, 40f, 10f), media.getClipRectF());
        // 100 degrees is held as a quarter turn, 90. That counts as a landscape rotation and swaps
        // the reported width and height to 20x40.
        media.setAngle(100);
        assertEquals(90, media.getAngle());
        assertTrue(media.checkIsLandRotate());
        assertEquals(20, media.getWidth());
        assertEquals(40, media.getHeight());
    }

    @Test
    public void mediaAndSceneSurviveAParcel() throws Exception {
        Scene scene = new Scene();
        // The media is added through the scene, so scene.writeToParcel writes it and Scene.CREATOR
        // reads it back, with no class-name header such as writeParcelable would add.
        MediaObject media = scene.addMedia(picture(40, 20));
        media.setTimeRange(0.5f, 2f);
        media.setSpeed(1.5f);
        media.setShowRectF(new RectF(0.1f, 0.1f, 0.9f, 0.9f));
        Parcel p = Parcel.obtain();
        scene.writeToParcel(p, 0);
        p.setDataPosition(0);
        Scene back = Scene.CREATOR.createFromParcel(p);
        p.recycle();
        MediaObject m = back.getAllMedia().get(0);
        assertEquals(media.getMediaPath(), m.getMediaPath());
        assertEquals(media.getDuration(), m.getDuration(), 1e-4);
        assertEquals(media.getShowRectF(), m.getShowRectF());
        // The scene's duration, derived from its media, must also match after the round trip.
        assertEquals(scene.getDuration(), back.getDuration(), 1e-4);
    }

    @Test
    public void aCopyKeepsItsBlendAndMixFactorPoints() throws Exception {
        MediaObject media = new MediaObject(picture(40, 20));
        BlendParameters blend = new BlendParameters.Screen();
        media.setBlendParameters(blend);
        media.getMixFactorPoints().add(new Music.MixFactorPoint(1f, 50));
        MediaObject copy = media.copy();
        // assertSame shows that the copy shares the very same BlendParameters instance, while the
        // mix factor points come across by value: one point with factor 50.
        assertSame(blend, copy.getBlendParameters());
        assertEquals(1, copy.getMixFactorPoints().size());
        assertEquals(50, copy.getMixFactorPoints().get(0).factor);
    }

    @Test
    public void anImagesNewLengthMovesItsTimelineEnd() throws Exception {
        MediaObject media = new MediaObject(picture(40, 20));
        // For a still image, the intrinsic length sets the played duration, and the timeline end
        // moves to from + 5.
        media.setIntrinsicDuration(5f);
        assertEquals(5f, media.getDuration(), 1e-4);
        assertEquals(media.getTimelineFrom() + 5f, media.getTimelineTo(), 1e-4);
    }
}
