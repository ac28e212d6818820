/*
 * Records the device's ABI list once and tells whether the engine can run on it. isSupportedCPU
 * sees an empty list until readCpuAllInfo has run, and with an empty list it falls back to the
 * os.arch property.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;

/**
 * Reads the device's CPU ABIs once; the engine runs on ARM and x86, 32 or 64 bit.
 */
public class CpuInfoReader {

    private static String[] abis = new String[0];

    public static void readCpuAllInfo() {
        abis = Build.SUPPORTED_ABIS != null ? Build.SUPPORTED_ABIS : new String[0];
    }

    /**
     * True when an ABI of the device, or with none listed the host's architecture, is one the
     * engine is built for.
     */
    public static boolean isSupportedCPU() {
        for (String abi : abis) {
            // The prefix tests match "arm64-v8a", "armeabi-v7a", "x86" and "x86_64".
            if (abi != null && (abi.startsWith("arm64") || abi.startsWith("armeabi") || abi.startsWith("x86"))) {
                return true;
            }
        }
        String arch = System.getProperty("os.arch", "");
        // The fallback applies only when no ABI is listed, so a device that lists only other ABIs
        // returns false.
        return abis.length == 0 && (arch.startsWith("aarch64") || arch.startsWith("arm")
                || arch.equals("amd64") || arch.equals("x86_64") || arch.matches("i[3-6]86|x86"));
    }
}
