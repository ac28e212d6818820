/*
 * Gives the sky matting its own process-wide instance, reusing AnalyzerManager's init, process and
 * release with the sky option.
 */
package com.lannovo.uisdk.analyzer;

import com.alvaza.matting.MattingerFactory;

/**
 * The SDK's matting of the sky: AnalyzerManager with the sky model.
 */
public class SkyAnalyzerManager extends AnalyzerManager {
    private static final SkyAnalyzerManager INSTANCE = new SkyAnalyzerManager();

    private SkyAnalyzerManager() {
        super(MattingerFactory.MattingerOption.SKY_MATTING);
    }

    /**
     * Hides AnalyzerManager.getInstance, so the call through this class gives the sky instance and
     * not the portrait one.
     */
    public static SkyAnalyzerManager getInstance() {
        return INSTANCE;
    }
}
