/*
 * Both entry points run the same download and differ only in which analyzer gets the model files:
 * person matting or sky. The callback is the caller's single signal to go on, and it is given
 * after a successful init, after a failed init, or after a failed download.
 */
package com.lannovo.uisdk.util.helper;

import android.content.Context;

import com.lannovo.analyzer.ModelAssetHelper;
import com.lannovo.uisdk.analyzer.AnalyzerManager;
import com.lannovo.uisdk.analyzer.SkyAnalyzerManager;

/**
 * Readies the matting models: the model pair is fetched (or found on disk) and the analyzer made;
 * the callback runs once either way, and without a model no segmentation is done.
 */
public class ModelHelperImp {

    /**
     * Runs once per load, whatever the outcome.
     */
    public interface Callbck {
        void inited();
    }

    public static void checkAnalyzer(Context context, Callbck cb) {
        load(context, cb, true);
    }

    public static void checkSkyAnalyzer(Context context, Callbck cb) {
        load(context, cb, false);
    }

    private static void load(Context context, Callbck cb, boolean person) {
        // Each call starts a new helper, and begin and progress are ignored.
        new ModelAssetHelper().startDownload(context, new ModelAssetHelper.Callback() {
            @Override
            public void begin() {
            }

            @Override
            public void progress(float progress) {
            }

            @Override
            public void complete(String bin, String param) {
                try {
                    if (person) {
                        AnalyzerManager.getInstance().init(bin, param);
                    } else {
                        SkyAnalyzerManager.getInstance().init(bin, param);
                    }
                } catch (RuntimeException | UnsatisfiedLinkError e) {
                    // A failing init or a missing native library is printed rather than thrown, so
                    // inited still runs.
                    e.printStackTrace();
                }
                cb.inited();
            }

            @Override
            public void failed() {
                cb.inited();
            }
        });
    }
}
