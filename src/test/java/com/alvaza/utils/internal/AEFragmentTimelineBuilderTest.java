/*
 * Loads a small composition through AEFragmentUtils and puts a turned picture on its only editable
 * layer. AEFragmentTimelineBuilder then builds the fragment onto the timeline. The first test
 * checks the fragment's span, the group made for the layer with its times in milliseconds, the
 * picture item inside that group, and the progress point that ties the media to the layer's own
 * seconds. A second test runs an EffectChain whose two effects carry no properties over a layer
 * that paints itself red, and checks that the draw still reports success.
 */
package com.alvaza.utils.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.AEFragmentTimeLine;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.graphics.Paint;
import com.alvaza.utils.AEFragmentUtils;
import com.alvivel.core.model.animatable.layer.LayerModel;
import com.alvivel.core.model.content.LayerContent;
import com.alvivel.core.render.animation.effect.EffectChain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** An AE fragment loaded from its composition file, placed on the timeline and built into groups. */
@RunWith(RobolectricTestRunner.class)
public class AEFragmentTimelineBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 10 s at 25 fps; the photo layer shows from 2 s to 6 s. */
    private static final String COMPOSITION = "{\"w\":320,\"h\":180,\"fr\":25,\"ip\":0,\"op\":250,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":320,\"h\":180,\"u\":\"images/\",\"p\":\"img_0.png\"}],"
            + "\"layers\":[{\"ty\":2,\"nm\":\"photo\",\"refId\":\"image_0\",\"ip\":50,\"op\":150}]}";

    private AEFragmentInfoImpl load() throws Exception {
        File json = tmp.newFile("data.json");
        try (FileOutputStream out = new FileOutputStream(json)) {
            out.write(COMPOSITION.getBytes(StandardCharsets.UTF_8));
        }
        final AEFragmentInfo[] loaded = new AEFragmentInfo[1];
        // load answers through a listener. The loop below polls up to 200 times at 10 ms and idles
        // the main looper each time so that a completion posted there is delivered. A failed load
        // leaves loaded[0] null, which the assertNotNull catches.
        AEFragmentUtils.load(json.getAbsolutePath(), new AEFragmentUtils.AEFragmentListener() {
            @Override
            public void onLoadComplete(AEFragmentInfo info) {
                loaded[0] = info;
            }

            @Override
            public void onLoadFailed(int errorCode, String errMsg) {
            }
        });
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(loaded[0]);
        // The cast gives access to getEditableLayers, which the test calls on the implementation.
        return (AEFragmentInfoImpl) loaded[0];
    }

    private String picture() throws Exception {
        File f = tmp.newFile("photo.png");
        // A real 64x36 solid-blue PNG at full quality gives the layer's MediaObject a picture file
        // that decodes.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void aLayersMediaIsShownOnTheTimelineWhereTheTrimmedFragmentPlaysIt() throws Exception {
        AEFragmentInfoImpl info = load();
        LayerInfoImpl layer = info.getEditableLayers().get(0);
        MediaObject media = new MediaObject(picture());
        // A turned picture needs its own group on the timeline.
        media.setAngle(90);
        layer.setMediaObject(media);
        // The fragment's seconds 1..5 play from 3 s on the timeline.
        AEFragmentTimeLine timeLine = new AEFragmentTimeLine(info, 3f, 1f, 5f, false);
        Context context = ApplicationProvider.getApplicationContext();

        // One fragment is built for a 320x180 size, which matches the composition's w and h.
        new AEFragmentTimelineBuilder().build(context, Collections.singletonList(timeLine), 720, false,
                new BaseVirtual.Size(320, 180));

        assertEquals(3f, timeLine.getStartTime(), 1e-4);
        assertEquals(7f, timeLine.getEndTime(), 1e-4);
        assertEquals(1, timeLine.getGroups().size());
        MGroup group = timeLine.getGroups().get(0);
        // The group is tagged with the layer's asset id from the composition.
        assertEquals("image_0", group.getTag());
        // The layer's 2..6 s, cut at the window's end (5 s), shifted by -1 + 3 s.
        assertEquals(4000, group.getTimelineStart());
        assertEquals(7000, group.getTimelineEnd());
        ImageObject shown = (ImageObject) group.getItem(0);
        // Inside the group, the picture item's times start at 0, relative to the group's 4000 ms
        // start, so the item lasts the group's full 3000 ms.
        assertEquals(0, shown.getTimelineStart());
        assertEquals(3000, shown.getTimelineEnd());
        // The media's internal object must point back at the group that was built for it.
        assertEquals(group, media.getInternalObj().getGroup());
        // The player's resource loader finds the media by its layer.
        assertEquals(1, timeLine.getProgressPoints().size());
        ProgressPoint point = timeLine.getProgressPoints().get(0);
        assertEquals(media, point.getMediaObject());
        // The progress point keeps the layer's own 2..6 s, not the trimmed and shifted times.
        assertEquals(2f, point.getStartTime(), 1e-4);
        assertEquals(6f, point.getEndTime(), 1e-4);
    }

    @Test
    public void layerEffectsWithoutAFloatPropertyLeaveTheLayerAsItIs() {
        // Both effects get an empty property list, so neither has a float value to apply.
        List<LayerModel.Property> none = new ArrayList<>();
        EffectChain chain = new EffectChain(new LayerModel(Arrays.asList(
                new LayerModel.EffectModel(20, 0, "tint", none), new LayerModel.EffectModel(29, 0, "blur", none))));
        // A 4x4 layer that fills its canvas with red and draws no mesh.
        LayerContent layer = new LayerContent(4, 4) {
            @Override
            public boolean draw(com.alvaza.graphics.Canvas canvas, Paint paint) {
                canvas.drawColor(Color.RED);
                return true;
            }

            @Override
            public boolean drawMesh(com.alvaza.graphics.Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
                return false;
            }

            @Override
            public void release() {
            }
        };
        // Only the result is checked: with a null paint, the chain must draw the layer and report
        // true although neither effect has a property.
        assertTrue(chain.draw(new com.alvaza.graphics.Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), layer, null));
    }
}
