package com.alvaza.base.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the SDK: existence (files, "asset://" paths and content URIs), delete, copy with
 * progress, zip and unzip, text read and write.
 */
public class FileUtils {

    /**
     * Both prefixes name app assets; after the first one a leading slash may follow, which open
     * drops.
     */
    private static final String ASSET = "asset://";
    private static final String ANDROID_ASSET = "file:///android_asset/";

    /**
     * Copy progress; onProgress returns true to stop the copy.
     */
    public interface IExport2 {
        void onError();

        /**
         * curValue is on a scale of maxLen, which the copies here always pass as 1000.
         */
        boolean onProgress(int curValue, int maxLen);
    }

    public static boolean isExist(String path) {
        // An empty or null path counts as missing, so callers need no null check.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    /**
     * Also finds "asset://" paths in the app's assets and content URIs through the resolver.
     */
    public static boolean isExist(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Without a context, asset and content paths are tested as plain file paths.
        if (context != null && (isAsset(path) || path.startsWith("content://"))) {
            InputStream in = null;
            try {
                in = open(context, path);
                // Existence means the stream opened; finally closes it right away.
                return in != null;
            } catch (IOException e) {
                return false;
            } finally {
                close(in);
            }
        }
        return isExist(path);
    }

    private static boolean isAsset(String path) {
        return path.startsWith(ASSET) || path.startsWith(ANDROID_ASSET);
    }

    private static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith(ANDROID_ASSET)) {
            return context.getAssets().open(path.substring(ANDROID_ASSET.length()));
        }
        if (path.startsWith(ASSET)) {
            String name = path.substring(ASSET.length());
            return context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
        }
        if (path.startsWith("content://")) {
            // The resolver can return null, and callers treat that as missing.
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        // Any other string is read as a file path.
        return new FileInputStream(path);
    }

    public static void deleteAll(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteAll(new File(path));
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so a file goes straight to delete. A folder is
        // emptied first, because a folder that isn't empty can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file gives its own length; a folder sums its tree, and a folder that can't be listed
        // adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static String readTxtFile(String path) {
        return TextUtils.isEmpty(path) ? null : readTxtFile(new File(path));
    }

    /**
     * @return the file's text (UTF-8), or null when it can't be read
     */
    public static String readTxtFile(File file) {
        // Folders and missing files give null, not an exception.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Reads a file, an "asset://" path or a content URI.
     */
    public static String readTxtFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = context != null ? open(context, path) : new FileInputStream(path);
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // The whole stream is buffered in memory and then decoded as UTF-8.
        return out.toString("UTF-8");
    }

    public static boolean writeText2File(String text, String path) {
        return !TextUtils.isEmpty(path) && writeText2File(text, new File(path));
    }

    /**
     * Writes the text (UTF-8) over the file, making its folder when needed.
     */
    public static boolean writeText2File(String text, File file) {
        // A null text returns false without touching the file, while an empty text truncates the
        // file to zero bytes.
        if (text == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies one file on the calling thread, reporting progress on a 0 to 1000 scale.
     *
     * @return true when the whole file was copied
     */
    public static boolean syncCopyFile(File source, File target, IExport2 listener) {
        if (source == null || !source.isFile() || target == null) {
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // max(1, …) keeps the division below from dividing by zero when the file is empty.
        long total = Math.max(1, source.length());
        long done = 0;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // done < total keeps the last chunk from reporting 1000 here, so 1000 is sent
                // once, after the streams close. For example, the first 8192-byte chunk of a
                // 20000-byte file reports 409.
                if (listener != null && done < total
                        && listener.onProgress((int) (done * 1000 / total), 1000)) {
                    // A stop request closes the output before deleting the partial target and
                    // returns false without onError; out is set to null so finally doesn't close
                    // it a second time.
                    close(out);
                    out = null;
                    target.delete();
                    return false;
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            return false;
        } finally {
            close(in);
            close(out);
        }
        // Reached only after a full copy, so the final 1000 event comes after both streams are
        // closed.
        if (listener != null) {
            listener.onProgress(1000, 1000);
        }
        return true;
    }

    /**
     * Copies one file on a pool thread; progress and the end come on the main thread.
     */
    public static void AsyncCopyFile(final File source, final File target, final IExport2 listener) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Set by onprogressUpdate and read by the background onProgress, so a stop the
            // listener asks for reaches the copy at a later chunk.
            private boolean cancelled;
            private boolean failed;

            @Override
            public void onBackground() {
                // A null listener passes null, so syncCopyFile makes no callbacks. The wrapper's
                // onError does nothing, because onEnd reports a failure once through failed.
                failed = !syncCopyFile(source, target, listener == null ? null : new IExport2() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public boolean onProgress(int curValue, int maxLen) {
                        // The 1000 value is held back here because onEnd sends it.
                        if (curValue < maxLen) {
                            publishProgress(curValue);
                        }
                        return cancelled;
                    }
                });
            }

            @Override
            public void onprogressUpdate(int progress) {
                // Once the listener has asked to stop, later updates are dropped and onEnd sends
                // nothing.
                if (!cancelled && listener.onProgress(progress, 1000)) {
                    cancelled = true;
                }
            }

            @Override
            public void onEnd() {
                // A cancelled copy ends with no further event; if syncCopyFile saw the flag, it
                // has already deleted the partial target.
                if (listener == null || cancelled) {
                    return;
                }
                if (failed) {
                    listener.onError();
                } else {
                    listener.onProgress(1000, 1000);
                }
            }
        });
    }

    /**
     * Copies a folder tree on the calling thread.
     */
    public static void syncCopyFolder(File source, File target, IExport2 listener) {
        new FolderCopier(source, target, listener).copy(false);
    }

    /**
     * Unzips into the folder.
     *
     * @return the archive's single top folder when it has one, else the target folder
     */
    public static String unzip(String zipPath, String targetDir) throws IOException {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(targetDir)) {
            throw new IOException("unzip: empty path");
        }
        InputStream in = new FileInputStream(zipPath);
        try {
            return unzip(in, new File(targetDir));
        } finally {
            close(in);
        }
    }

    /**
     * Unzips a file, an "asset://" path or a content URI.
     */
    public static String unzip(Context context, String zipPath, String targetDir) throws IOException {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(targetDir)) {
            throw new IOException("unzip: empty path");
        }
        InputStream in = context != null ? open(context, zipPath) : new FileInputStream(zipPath);
        if (in == null) {
            throw new IOException("unzip: can't open " + zipPath);
        }
        try {
            return unzip(in, new File(targetDir));
        } finally {
            close(in);
        }
    }

    private static String unzip(InputStream source, File target) throws IOException {
        // The trailing separator makes "/data/out2" fail the prefix test for the target
        // "/data/out".
        String canonicalTarget = target.getCanonicalPath() + File.separator;
        String top = null;
        boolean single = true;
        ZipInputStream zip = new ZipInputStream(source);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            String name = entry.getName();
            // Entries under "__MACOSX" are skipped and don't count toward the single top folder.
            if (name.startsWith("__MACOSX")) {
                continue;
            }
            File out = new File(target, name);
            // Canonical paths resolve "..", so a name like "../x" is rejected before it is
            // written; entries extracted before it stay on disk.
            if (!out.getCanonicalPath().startsWith(canonicalTarget)) {
                throw new IOException("unzip: entry outside the target: " + name);
            }
            int slash = name.indexOf('/');
            String first = slash < 0 ? null : name.substring(0, slash);
            // "pack/a.png" and "pack/b/c.png" keep top as "pack"; an entry such as "readme.txt"
            // (no slash) or "other/x" clears single.
            if (first == null || (top != null && !top.equals(first))) {
                single = false;
            } else {
                top = first;
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            // A file entry may come before its folder's entry, so the parent folder is made here.
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                copy(zip, os);
            } finally {
                close(os);
            }
        }
        target.mkdirs();
        // With top "pack" and target "/out" this returns "/out/pack"; an empty archive returns
        // "/out".
        return single && top != null ? new File(target, top).getAbsolutePath() : target.getAbsolutePath();
    }

    /**
     * Zips what the folder holds (its paths relative to it), leaving out the files and folders
     * with the given names.
     */
    public static void zip(String sourceDir, String zipPath, String... excludedNames) throws IOException {
        File source = new File(sourceDir);
        if (!source.isDirectory()) {
            throw new IOException("zip: not a folder: " + sourceDir);
        }
        // An exclusion matches a bare name at any depth, so "cache" drops every file or folder
        // named cache.
        List<String> excluded = Arrays.asList(excludedNames == null ? new String[0] : excludedNames);
        File zipFile = new File(zipPath);
        File temp = new File(zipPath + ".tmp");
        File parent = temp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
        try {
            // The archive's final and temporary files are passed in so that zipping into the
            // source folder doesn't add the archive to itself.
            addToZip(out, source, "", excluded, zipFile.getCanonicalFile(), temp.getCanonicalFile());
        } finally {
            close(out);
        }
        // Reached only when adding succeeded; a failure while adding throws before the earlier
        // archive is deleted.
        zipFile.delete();
        if (!temp.renameTo(zipFile)) {
            throw new IOException("zip: can't write " + zipPath);
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix, List<String> excluded,
                                 File zipFile, File temp) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Sorting fixes the entry order, so the same tree always gives its entries in the same
        // order.
        Arrays.sort(children);
        for (File child : children) {
            File canonical = child.getCanonicalFile();
            if (excluded.contains(child.getName()) || canonical.equals(zipFile) || canonical.equals(temp)) {
                continue;
            }
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                // Folders get their own entries ending in "/", so empty folders come back when the
                // archive is unzipped.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                addToZip(out, child, name + "/", excluded, zipFile, temp);
            } else {
                out.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(child);
                try {
                    copy(in, out);
                } finally {
                    close(in);
                }
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Errors while closing are ignored, so cleanup never hides the result or the exception that
     * came first.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
