/*
 * Static device helpers. init stores an application context once; getMetrics and dpToPixel use it
 * when it is set and fall back to the system resources otherwise. dip2px, checkNetworkInfo and
 * checkDeviceVirtualBar take their context or activity from the caller.
 */
package com.alvaza.base.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device helpers: display metrics, dp conversion, network state, asset copy.
 */
@SuppressWarnings("deprecation")
public class CoreUtils {

    /** {@link #checkNetworkInfo} result: no connection. */
    public static final int UNCONNECTED = 0;
    public static final int CONNECTED_WIFI = 1;
    public static final int CONNECTED_MOBILE = 2;

    /**
     * Null until init runs.
     */
    private static Context appContext;

    public static void init(Context context) {
        // When the application context is null, the given context itself is stored.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DisplayMetrics getMetrics() {
        // Before init, falls back to the system resources' metrics.
        return appContext != null ? appContext.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static boolean hasP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPixel(float dp) {
        return Math.round(dp * getMetrics().density);
    }

    /**
     * @return {@link #UNCONNECTED}, {@link #CONNECTED_WIFI} or {@link #CONNECTED_MOBILE}
     */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return UNCONNECTED;
        }
        // Every connected type that isn't Wi-Fi, Ethernet included, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? CONNECTED_WIFI : CONNECTED_MOBILE;
    }

    /**
     * @return true when the screen's real height is taller than the app's, i.e. a navigation bar
     * takes part of it
     */
    public static boolean checkDeviceVirtualBar(Activity activity) {
        Point real = new Point();
        Point app = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        activity.getWindowManager().getDefaultDisplay().getSize(app);
        // getSize leaves out the area taken by system decorations such as the navigation bar,
        // while getRealSize counts the whole display; comparing x as well covers a bar at the side
        // in landscape.
        return real.y > app.y || real.x > app.x;
    }

    /**
     * Copies an asset to a file.
     *
     * @return true when it was copied
     */
    public static boolean assetRes2File(AssetManager assets, String assetName, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetName);
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Reached only after the whole asset was read; any IOException, such as a missing
            // asset or an output file that can't be created, returns false.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // Errors while closing are ignored, so they never turn a true result into false.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
