/*
 * Robolectric tests of exporting a picture scene. The non-public prepareExport is called through
 * reflection with a new EnhanceVideoEditor, and the helper polls until the listener reports an
 * end. The tests check a successful write that also clears the editor, an error when the output
 * folder is a plain file, and that a picture in picture covers its share of the output.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** A picture edit exported to a picture file, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class VirtualImageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Exports the picture behind export()'s licence check (the step it runs once the licence lets it through). */
    private List<Integer> export(VirtualImage image, String out, int width, int height) throws Exception {
        // Collects every result passed to onExportEnd; the tests expect exactly one.
        final List<Integer> ends = new ArrayList<>();
        ExportListener listener = new ExportListener() {
            @Override
            public void onExportStart() {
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
        // The editor is assigned directly because export() is bypassed; a successful export sets
        // the field back to null.
        image.editor = new EnhanceVideoEditor();
        // Looked up by its exact parameter types, so any change to prepareExport's signature makes
        // this throw NoSuchMethodException.
        Method prepareExport = VirtualImage.class.getDeclaredMethod("prepareExport", Context.class, String.class,
                BaseVirtual.Size.class, int.class, ExportListener.class);
        // setAccessible lets the test call the non-public method.
        prepareExport.setAccessible(true);
        prepareExport.invoke(image, ApplicationProvider.getApplicationContext(), out, new BaseVirtual.Size(width, height), 0, listener);
        // Polls up to 250 times, 20 ms apart, for about 5 s, idling the main looper each round so
        // callbacks posted there, such as the end report, get to run.
        for (int i = 0; i < 250 && ends.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Empty if the export did not end in time; callers then fail on the size check or on
        // get(0).
        return ends;
    }

    @Test
    public void anExportWritesTheComposedPicture() throws Exception {
        VirtualImage image = new VirtualImage();
        // Base picture from VirtualVideoTest.picture with 40, 20 and blue, the same size as the
        // export below.
        image.setPEScene(new PEScene().setPEImage(new PEImageObject(VirtualVideoTest.picture(tmp, 40, 20, Color.BLUE))));
        // The out folder does not exist yet, so this success shows that the export creates missing
        // parent folders.
        String out = new File(tmp.getRoot(), "out/picture.png").getAbsolutePath();
        List<Integer> ends = export(image, out, 40, 20);
        assertEquals(1, ends.size());
        assertEquals(BaseVirtual.RESULT_SUCCESS, (int) ends.get(0));
        // A successful export also clears the editor field.
        assertNull(image.editor);
        assertTrue(new File(out).length() > 0);
    }

    @Test
    public void anExportThatCannotWriteItsFileEndsInError() throws Exception {
        VirtualImage image = new VirtualImage();
        image.setPEScene(new PEScene().setPEImage(new PEImageObject(VirtualVideoTest.picture(tmp, 40, 20, Color.BLUE))));
        // The output's folder is a plain file, so the picture can't be written there.
        String out = new File(tmp.newFile("taken"), "picture.png").getAbsolutePath();
        List<Integer> ends = export(image, out, 40, 20);
        assertEquals(1, ends.size());
        assertEquals(VirtualImage.RESULT_ERROR, (int) ends.get(0));
        assertFalse(new File(out).exists());
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, so getPixel reads what the export
     * painted; the other tests only check the file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureInPictureIsInTheExportedPicture() throws Exception {
        VirtualImage image = new VirtualImage();
        image.setPEScene(new PEScene().setPEImage(new PEImageObject(VirtualVideoTest.picture(tmp, 40, 20, Color.BLUE))));
        // A template's picture in picture over the left half; it lasts the picture's 3 s.
        PEImageObject pip = new PEImageObject(VirtualVideoTest.picture(tmp, 20, 20, Color.RED));
        // Show rect in fractions of the output: 0 to 0.5 across and full height, that is pixels 0
        // to 20 of the 40-pixel width.
        pip.setShowRectF(new RectF(0, 0, 0.5f, 1));
        image.addPIPMediaObject(pip);
        String out = new File(tmp.getRoot(), "pip.png").getAbsolutePath();
        assertEquals(BaseVirtual.RESULT_SUCCESS, (int) export(image, out, 40, 20).get(0));
        Bitmap picture = BitmapFactory.decodeFile(out);
        // (5, 10) lies in the left half under the red inset, while (35, 10) in the right half
        // shows the blue base picture.
        assertEquals(Color.RED, picture.getPixel(5, 10));
        assertEquals(Color.BLUE, picture.getPixel(35, 10));
    }
}
