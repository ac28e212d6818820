/*
 * Creates one ExportConfiguration with the service and returns that same object on every call.
 */
package com.lannovo.api;

import com.lannovo.api.manager.ExportConfiguration;

/**
 * The settings the host gives the image SDK.
 */
public class SdkService {
    private final ExportConfiguration mExportConfig = new ExportConfiguration();

    public ExportConfiguration getExportConfig() {
        return mExportConfig;
    }
}
