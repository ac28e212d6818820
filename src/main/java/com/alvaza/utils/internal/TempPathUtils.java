/*
 * Builds an absolute path in the app's cache folder, or in the JVM temp folder when no context is
 * set; e.g. name clip and extension mp4 give .../clip.mp4.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.io.File;

/** Paths for the SDK's temporary files, in the app's cache folder. */
public class TempPathUtils {
    public static String getTempFilePath(String name, String extension) {
        File dir = EnhanceVideoEditor.getContext() != null ? EnhanceVideoEditor.getContext().getCacheDir()
                : new File(System.getProperty("java.io.tmpdir"));
        return new File(dir, name + "." + extension).getAbsolutePath();
    }
}
