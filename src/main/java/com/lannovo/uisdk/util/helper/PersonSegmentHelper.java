/*
 * Cuts a person or the sky out of collage pictures. For each collage whose media is tagged with an
 * ImageOb of segment type 1 or 2, it decodes the file, gets a mask from the matching analyzer and
 * keeps the picture only where the mask is opaque. The result is saved as a PNG beside the source
 * and replaces the collage's media, carrying over the show rect, angle, alpha and tag. A null at
 * any step skips that collage, and a save failure leaves the old media in place.
 */
package com.lannovo.uisdk.util.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lannovo.uisdk.analyzer.AnalyzerManager;
import com.lannovo.uisdk.analyzer.SkyAnalyzerManager;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.ImageOb;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.PEImageObject;

import java.io.IOException;

/**
 * Cuts the person (segment type 1) or the sky (2) out of each picture-in-picture that asks for it:
 * the picture is kept where the mask is, written beside the original and put in its place with
 * the same settings. Runs on a worker thread.
 */
public class PersonSegmentHelper {

    /**
     * Each collage is handled on its own, so one skipped or failing collage never stops the rest.
     */
    public void process(VirtualIImageInfo info) {
        for (CollageInfo collage : info.getCollageInfos()) {
            PEImageObject media = collage.getImageObject();
            if (media == null || !(media.getTag() instanceof ImageOb)) {
                continue;
            }
            int type = ((ImageOb) media.getTag()).getSegmentType();
            if (type != 1 && type != 2) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(media.getMediaPath());
            if (bitmap == null) {
                continue;
            }
            // Type 1 goes to the person analyzer; any other type reaching here, which can only be
            // 2, goes to the sky analyzer.
            Bitmap mask = type == 1 ? AnalyzerManager.getInstance().process(bitmap)
                    : SkyAnalyzerManager.getInstance().process(bitmap);
            if (mask == null) {
                continue;
            }
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(bitmap, 0, 0, null);
            Paint paint = new Paint();
            // DST_IN keeps the already drawn picture and multiplies it by the alpha of what is
            // drawn next, so pixels where the mask is transparent become transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // The mask is first stretched to the picture's size, so a 256x256 mask over a 1024x768
            // photo covers the whole photo.
            canvas.drawBitmap(Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, paint);
            // For example, /a/b.jpg with type 1 is written to /a/b.jpg.segment1.png.
            String path = media.getMediaPath() + ".segment" + type + ".png";
            try {
                BitmapUtils.saveBitmapToFile(out, true, 100, path);
                PEImageObject cut = new PEImageObject(path);
                cut.setShowRectF(media.getShowRectF());
                cut.setShowAngle(media.getShowAngle());
                cut.setAlpha(media.getAlpha());
                // The same ImageOb tag moves to the new media, so its segment type stays readable
                // there.
                cut.setTag(media.getTag());
                collage.setMedia(cut);
            } catch (IOException | InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
