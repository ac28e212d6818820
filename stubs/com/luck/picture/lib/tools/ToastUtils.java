package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for PictureSelector 2.x's toast helper (com.luck.picture.lib, not served): a short toast,
 * shown on the main thread whichever thread asks.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void s(Context context, String message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
