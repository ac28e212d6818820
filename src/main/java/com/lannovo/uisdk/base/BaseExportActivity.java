/*
 * Runs an export in two steps: prepareExport reads the subclass's export configuration into
 * withWatermark and then calls onExport, which reads that flag.
 */
package com.lannovo.uisdk.base;

import com.lannovo.api.manager.ExportConfiguration;

/**
 * A template screen that exports its work: prepareExport reads the export settings (whether the
 * watermark is drawn) and hands on to onExport.
 */
public abstract class BaseExportActivity extends BaseActivity {
    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected boolean withWatermark = true;

    public abstract ExportConfiguration getExportConfig();

    public abstract void onExport();

    protected void prepareExport() {
        ExportConfiguration config = getExportConfig();
        // A missing configuration keeps the watermark, so withWatermark is false only when a
        // configuration says so.
        withWatermark = config == null || config.isWatermark();
        onExport();
    }
}
