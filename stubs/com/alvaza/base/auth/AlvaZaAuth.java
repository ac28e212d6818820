/*
 * Stand-in for the media SDK's licence check (in the product, native code that verifies the
 * app's key against the maker's licence). No licence can be verified here, so it always refuses:
 * every feature answers -1 ("not yet available", never 0), exports are not enabled, and no start,
 * setting or key passes it.
 */
package com.alvaza.base.auth;

public final class AlvaZaAuth {

    /** Feature state: not available. (0 would be "licensed", 1 "expired".) */
    private static final int NOT_AVAILABLE = -1;

    private AlvaZaAuth() {
    }

    public static int enableEditorBase() {
        return NOT_AVAILABLE;
    }

    public static int enablePEAdv() {
        return NOT_AVAILABLE;
    }

    public static int enablePEBase() {
        return NOT_AVAILABLE;
    }

    /**
     * Asks for an export licence; none is granted, so {@link #exportEnable()} stays false.
     */
    public static void checkExport() {
    }

    public static boolean exportEnable() {
        return false;
    }

    public static String exportFailedMsg() {
        return "AlvaZa auth failed: no licence for export";
    }
}
