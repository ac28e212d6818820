/*
 * Runs one export per call. loadData fills a fresh VirtualImage and gives the proportion, the
 * output size comes from that proportion and the SDK's maximum side, and an optional watermark
 * picture is drawn and saved first. The SDK listener wraps the caller's, and the VirtualImage is
 * released when the export ends, after the caller has heard the result.
 */
package com.lannovo.uisdk.export;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.Toast;

import com.lannovo.api.SdkEntry;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.alvaza.VirtualImage;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.ImageConfig;
import com.alvaza.models.Watermark;

import java.io.File;
import java.io.IOException;

/**
 * Exports a picture work through the SDK into the app's "export" folder, the longer side as the
 * export settings say, with a watermark (the app's name, lower right) when asked; on success the
 * activity returns the file's path as "edit_result" and finishes, else it says so. The listener,
 * when given, hears the export too.
 */
public class ExportHandler {
    private final Activity mActivity;
    private final VirtualIImageInfo mInfo;

    public ExportHandler(Activity activity, VirtualIImageInfo info) {
        mActivity = activity;
        mInfo = info;
    }

    public void export(ExportListener listener, boolean withWatermark) {
        VirtualImage image = new VirtualImage();
        float asp = DataManager.loadData(image, mInfo);
        // A work without a proportion is exported square.
        if (asp <= 0) asp = 1;
        int max = SdkEntry.getSdkService().getExportConfig().getMaxSide();
        // The longer side gets max: with a max of 1920, proportion 1.5 gives 1920 x 1280 and 0.5
        // gives 960 x 1920.
        int width = asp >= 1 ? max : Math.round(max * asp);
        int height = asp >= 1 ? Math.round(max / asp) : max;
        File dir = new File(mActivity.getFilesDir(), "export");
        dir.mkdirs();
        if (withWatermark) {
            String mark = createWatermark(dir);
            // When the watermark picture can't be saved, the export goes on without it.
            if (mark != null) {
                Watermark watermark = new Watermark(mark);
                // These are fractions of the picture: from 70% to 98% across and from 92% to 98%
                // down.
                watermark.setShowRect(new RectF(0.7f, 0.92f, 0.98f, 0.98f));
                image.setWatermark(watermark);
            }
        }
        // The millisecond timestamp gives each export its own file name.
        String path = new File(dir, "image_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        image.export(mActivity, path, new ImageConfig(width, height), new ExportListener() {
            @Override
            public void onExportStart() {
                if (listener != null) listener.onExportStart();
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // With no listener, the export is never asked to stop.
                return listener == null || listener.onExporting(progress, max);
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                if (listener != null) listener.onExportEnd(result, extra, info);
                image.release();
                // Success needs both a non-negative result and the file on disk.
                if (result >= 0 && new File(path).exists()) {
                    mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("edit_result", path));
                    mActivity.finish();
                } else {
                    Toast.makeText(mActivity, R.string.lannovo_template_unknown_mistake, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String createWatermark(File dir) {
        // Draws the app's label in white at 32 px on a transparent picture, with 4 px beside the
        // text on each side. The 44 px height with the baseline at 34 leaves room below for
        // descenders. The picture is saved as watermark.png, replacing the last one, and the
        // method returns null when saving fails.
        String text = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) paint.measureText(text) + 8), 44, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 4, 34, paint);
        File file = new File(dir, "watermark.png");
        try {
            BitmapUtils.saveBitmapToFile(bitmap, true, 100, file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
