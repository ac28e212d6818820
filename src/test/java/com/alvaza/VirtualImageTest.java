package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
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

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** A picture edit exported to a picture file, behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class VirtualImageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anExportWritesTheComposedPicture() throws Exception {
        VirtualImage image = new VirtualImage();
        image.setPEScene(new PEScene().setPEImage(new PEImageObject(VirtualVideoTest.picture(tmp, 40, 20, Color.BLUE))));
        String out = new File(tmp.getRoot(), "out/picture.png").getAbsolutePath();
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
        // Behind export()'s licence check: the step it runs once the licence lets it through.
        image.editor = new EnhanceVideoEditor();
        Method prepareExport = VirtualImage.class.getDeclaredMethod("prepareExport", Context.class, String.class,
                BaseVirtual.Size.class, int.class, ExportListener.class);
        prepareExport.setAccessible(true);
        prepareExport.invoke(image, ApplicationProvider.getApplicationContext(), out, new BaseVirtual.Size(40, 20), 0, listener);
        for (int i = 0; i < 250 && ends.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ends.size());
        assertEquals(BaseVirtual.RESULT_SUCCESS, (int) ends.get(0));
        assertNull(image.editor);
        assertTrue(new File(out).length() > 0);
    }
}
