/*
 * Wraps one matting engine behind a process-wide instance. init creates the engine from the model
 * files only if none exists, process runs a synchronous matting on a bitmap, and release closes
 * the engine so a later init can create it again. All three are synchronized on the instance, so a
 * release cannot close the engine while process is using it.
 */
package com.lannovo.uisdk.analyzer;

import android.graphics.Bitmap;

import com.alvaza.matting.InputImage;
import com.alvaza.matting.Mattinger;
import com.alvaza.matting.MattingerFactory;
import com.alvaza.matting.MattingResult;

/**
 * The SDK's matting of people (SkyAnalyzerManager: of the sky), made once its model pair is on disk
 * and released when the template screen closes.
 */
public class AnalyzerManager {
    /**
     * Portrait matting; SkyAnalyzerManager is a separate instance with its own engine and its own
     * lock.
     */
    private static final AnalyzerManager INSTANCE = new AnalyzerManager(MattingerFactory.MattingerOption.PORTRAIT_MATTING);
    private final int mOption;
    private Mattinger mMattinger;

    protected AnalyzerManager(int option) {
        mOption = option;
    }

    public static AnalyzerManager getInstance() {
        return INSTANCE;
    }

    /**
     * Later calls with other paths are ignored until release() clears the engine.
     */
    public synchronized void init(String bin, String param) {
        if (mMattinger == null) {
            mMattinger = MattingerFactory.getMattinger(new MattingerFactory.MattingerOption(mOption, bin, param));
        }
    }

    /**
     * The mask of people (or sky) in bitmap (white where found); null when no model is ready.
     */
    public synchronized Bitmap process(Bitmap bitmap) {
        if (mMattinger == null) {
            return null;
        }
        // Blocks the caller until the matting finishes, and holds the lock for that time.
        MattingResult result = mMattinger.processSync(InputImage.fromBitmap(bitmap));
        return result != null ? result.data : null;
    }

    public synchronized void release() {
        if (mMattinger != null) {
            mMattinger.close();
            mMattinger = null;
        }
    }
}
