/*
 * All folders hang under one static root set by initialize, which must run before any getter. Each
 * getter builds its path from that root and creates the folder when it is missing. Names are
 * hashed with MD5, so URLs and template names become plain folder names.
 */
package com.lannovo.uisdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

/**
 * Folders of the template part: downloaded templates and their zips, and the templates made here.
 */
public class PathUtils {
    private static File sRoot;

    /**
     * The root is the app's external files folder "template", or its internal files folder when
     * there is no external one.
     */
    public static void initialize(Context context) {
        // Only the first call sets the root; later calls, even with another context, change
        // nothing.
        if (sRoot == null) {
            File dir = context.getExternalFilesDir("template");
            sRoot = dir != null ? dir : new File(context.getFilesDir(), "template");
        }
    }

    private static String getDir(String name) {
        File dir = new File(sRoot, name);
        // This runs on every lookup, so a deleted folder comes back the next time it is asked for.
        checkPath(dir);
        return getFilePath(dir);
    }

    public static void checkPath(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    public static String getFilePath(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Where downloaded templates are unzipped.
     */
    public static String getDownTemplate() {
        return getDir("down");
    }

    /**
     * The folder of one downloaded template, named from its file URL.
     */
    public static String getDownTemplate(String file) {
        // The same URL always maps to the same folder, so a template downloaded again lands where
        // it was before; null and empty URLs share one folder.
        return getFilePath(getDownTemplate(), MD5.getMD5(TextUtils.isEmpty(file) ? "" : file));
    }

    public static String getDownloadZip(String name) {
        return getFilePath(getDir("zip"), name + ".zip");
    }

    /**
     * The folder a template made here is written to.
     */
    public static String getSaveTemplate(String name) {
        // The current time in the hash gives every save its own folder, even for the same name.
        return getFilePath(getDir("mine"), MD5.getMD5(name + System.currentTimeMillis()));
    }

    /**
     * Deletes the templates made here once they are uploaded.
     */
    public static void cleanUpMineTemplate() {
        // getDir makes sure the folder exists before it is emptied.
        FileUtils.deleteAll(getDir("mine"));
    }
}
