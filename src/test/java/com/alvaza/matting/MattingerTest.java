/*
 * Gets Mattinger instances from MattingerFactory using empty temporary model files, then mattes a
 * 40×40 grey picture with a red 20×20 square in its centre. The first test expects synchronous
 * processing to make the centre opaque and the corner transparent. It expects asynchronous
 * processing to pass its result to the success listener and keep it on the task. The second test
 * expects model paths that do not exist to be rejected at creation, and a closed Mattinger to
 * return null synchronously and fail asynchronously.
 */
package com.alvaza.matting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.alvaza.matting.tasks.MattingTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * Matting through MattingerFactory: the native library's loading is the device's (no-op here),
 * its inference the stand-in's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alvaza.matting")
public class MattingerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Mattinger mattinger(int type) throws Exception {
        // Both files exist but are empty; existence alone passes the factory, unlike the paths
        // that do not exist in the second test.
        File bin = folder.newFile(), param = folder.newFile();
        return MattingerFactory.getMattinger(new MattingerFactory.MattingerOption(type, bin.getPath(), param.getPath()));
    }

    /** A grey picture with a red square in the middle. */
    private static Bitmap portrait() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        // Pixels 10 to 29 on both axes are red, so (20, 20) lies inside the square and (2, 2) lies
        // in the grey border.
        for (int y = 10; y < 30; y++) for (int x = 10; x < 30; x++) bitmap.setPixel(x, y, Color.RED);
        return bitmap;
    }

    @Test
    public void mattesSyncAndAsync() throws Exception {
        Mattinger mattinger = mattinger(MattingerFactory.MattingerOption.PORTRAIT_MATTING);
        MattingResult result = mattinger.processSync(InputImage.fromBitmap(portrait()));
        assertEquals(255, Color.alpha(result.data.getPixel(20, 20)));
        assertEquals(0, Color.alpha(result.data.getPixel(2, 2)));

        final MattingResult[] heard = new MattingResult[1];
        MattingTask<MattingResult> task = mattinger.process(InputImage.fromBitmap(portrait()))
                .addOnSuccessListener(r -> heard[0] = r);
        // Polls for up to 100 rounds of 20 ms, idling the main looper so the success listener can
        // run.
        for (int i = 0; i < 100 && heard[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(heard[0]);
        // The red square keeps its full colour, opaque alpha included, in the asynchronous result.
        assertEquals(Color.RED, heard[0].data.getPixel(20, 20));
        assertEquals(heard[0], task.getResult());
        mattinger.close();
    }

    @Test
    public void missingModelOrClosedMattingerFails() throws Exception {
        try {
            // This option is built from the two paths alone; neither path exists, so getMattinger
            // throws before any matting.
            MattingerFactory.getMattinger(new MattingerFactory.MattingerOption("/no/model.bin", "/no/model.param"));
            throw new AssertionError("no exception");
        } catch (InvalidParameterException expected) {
        }
        Mattinger mattinger = mattinger(MattingerFactory.MattingerOption.SKY_MATTING);
        mattinger.close();
        // After close, processSync returns null instead of throwing.
        assertNull(mattinger.processSync(InputImage.fromBitmap(portrait())));

        final Exception[] failed = new Exception[1];
        mattinger.process(InputImage.fromBitmap(portrait())).addOnFailureListener(e -> failed[0] = e);
        for (int i = 0; i < 100 && failed[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The asynchronous call on a closed Mattinger fails with InvalidStateException instead.
        assertTrue(failed[0] instanceof com.alvaza.exception.InvalidStateException);
    }
}
