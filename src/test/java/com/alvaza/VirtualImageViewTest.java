package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;
import com.alvaza.models.caption.CaptionObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** A picture edit previewed in a VirtualImageView, with a caption shown, moved and taken off. */
@RunWith(RobolectricTestRunner.class)
public class VirtualImageViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aBuiltViewIsPreparedAndACaptionIsShownOnceUntilDeleted() throws Exception {
        File f = tmp.newFile("blue.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VirtualImage image = new VirtualImage();
        image.setPEScene(new PEScene().setPEImage(new PEImageObject(f.getAbsolutePath())));
        VirtualImageView view = new VirtualImageView(ApplicationProvider.getApplicationContext(), null);
        final int[] prepared = {0};
        view.setOnPlaybackListener(new VirtualImageView.VirtualViewListener() {
            @Override
            public void onPrepared() {
                prepared[0]++;
            }
        });
        // What VirtualImage.build does once the SDK is initialised (it starts behind that check:
        // the SDK here has no key).
        image.view = view;
        view.bindBridge(image.extVirtual);
        Method buildView = VirtualImage.class.getDeclaredMethod("buildView", VirtualImageView.class);
        buildView.setAccessible(true);
        buildView.invoke(image, view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isBuilt());
        assertEquals(1, prepared[0]);

        int before = image.visualSources.size();
        CaptionObject caption = new CaptionObject(0, 1);
        image.updateCaption(view, caption);
        image.updateCaption(view, caption);
        assertEquals(before + 1, image.visualSources.size());
        image.deleteCaption(view, caption);
        assertEquals(before, image.visualSources.size());
    }
}
