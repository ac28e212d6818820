/*
 * Declares the callbacks through which an export reports its start, progress and result.
 */
package com.alvaza.listener;

/**
 * Export progress. {@link #onExporting} returns false to cancel the export.
 */
public interface ExportListener {

    void onExportStart();

    boolean onExporting(int progress, int max);

    void onExportEnd(int result, int extra, String info);
}
