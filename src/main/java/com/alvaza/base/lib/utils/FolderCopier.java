/*
 * Copies a directory tree into a target directory and reports progress on a 0 to 1000 scale to a
 * FileUtils.IExport2 listener, whose onProgress returning true requests cancellation. The
 * constructor measures the source size once, and copy() checks the inputs before running
 * copyFolder either inline or through ThreadPoolUtils with a Handler carrying progress updates.
 * copyFolder recurses through directories, and copyFile streams each file in 4 KB chunks into a
 * per-file callback that turns cumulative bytes into throttled progress. The shared fields
 * copiedBytes, cancelled, failed, lastUpdateTime and lastProgress are written across all levels;
 * copy() resets only cancelled and failed.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FolderCopier {
    private interface CopyProgressListener {
        boolean onBytesCopied(long copiedBytes, long totalBytes);
    }

    /**
     * Tag for progress messages, so handleMessage ignores any other message sent to the handler.
     */
    private final int progressMessage = 0x31e;
    private File source;
    private File target;
    private FileUtils.IExport2 listener;
    private Handler progressHandler = null;
    /**
     * Bytes of files already finished; a file's size is added only once its callback reports it
     * complete.
     */
    private int copiedBytes = 0;
    /**
     * Stays 0 when either folder is null or the source is missing at construction time.
     */
    private long totalSize = 0;
    private boolean cancelled = false;
    private boolean failed = false;
    private boolean async = false;
    /**
     * Time and value of the last progress actually sent, used to throttle updates to one per
     * minIntervalMs.
     */
    private long lastUpdateTime = 0;
    private int lastProgress = 0;
    private int minIntervalMs = 150;

    public FolderCopier(File sourceFolder, File targetFolder, FileUtils.IExport2 l) {
        this.source = sourceFolder;
        this.target = targetFolder;
        this.listener = l;

        if (source != null && target != null) {
            if (source.exists()) {
                totalSize = FileUtils.getFolderSize(source);
            }
        }
    }

    public void copy(boolean async) {
        this.async = async;
        this.cancelled = false;
        this.failed = false;

        final boolean notifyListener = (listener != null);

        // The no-argument Handler binds to the calling thread's Looper, so copy(true) must be
        // called on a thread that has one.
        if (async) createHandler();

        if (source == null || !source.exists() || target == null) {
            if (notifyListener) listener.onError();
            return;
        }

        if (notifyListener) {
            // The start value is sent synchronously before any copying; its return value is not
            // used for cancelling.
            listener.onProgress(0, 1000);
        }

        if (async) {
            final boolean listening = notifyListener;
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onprogressUpdate(int progress) {
                    // A true result sets cancelled, which the copy loop and the file callback
                    // check on their next step.
                    if (listening && listener.onProgress(progress, 1000)) {
                        cancelled = true;
                    }
                }

                @Override
                public void onBackground() {
                    copyFolder(source, target);
                    // The completion value 1000 is published only when no step marked the copy
                    // failed.
                    if (!failed) publishProgress(1000);
                }

                @Override
                public void onEnd() {
                    // Failure is reported once, after the background work ends.
                    if (failed && listening) listener.onError();
                }
            });
        } else {
            // Runs on the caller's thread; the listener then gets either onError or a final 1000,
            // never both.
            copyFolder(source, target);
            if (notifyListener) {
                if (failed) {
                    listener.onError();
                } else {
                    listener.onProgress(1000, 1000);
                }
            }
        }
    }

    private void createHandler() {
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == progressMessage && listener != null) {
                    // Cancellation requested from the handler thread takes effect on a later chunk
                    // or loop step of the copy.
                    if (reportProgress(msg.arg1)) cancelled = true;
                }
            }
        };
    }

    /**
     * Recursively copies the tree; any exception stops this level and marks the copy failed.
     */
    private void copyFolder(File source, File target) {
        try {
            if (!target.exists()) {
                // mkdirs also creates missing parents, so a deeply nested target works.
                target.mkdirs();
            }

            // If source is not a directory, list() returns null, reading its length throws, and
            // the catch marks the copy failed.
            String[] files = source.list();

            final boolean[] terminated = new boolean[]{false};

            // The loop stops at the end of the list or once the listener has cancelled.
            for (int i = 0, len = files.length; i < len && !terminated[0] && !cancelled; i++) {
                File sourceFile = new File(source, files[i]);
                File targetFile = new File(target, files[i]);

                if (sourceFile.isFile()) {
                    copyFile(sourceFile, targetFile, new CopyProgressListener() {//复制文件
                        @Override
                        public boolean onBytesCopied(long copiedBytes, long totalBytes) {
                            int progress;
                            if (copiedBytes < totalBytes) {
                                // Example: totalSize 10000, copiedBytes 4000, 2000 of a 3000-byte
                                // file done gives (4000+2000)/10000*1000 = 600.
                                progress = (int) ((FolderCopier.this.copiedBytes + copiedBytes) / (float) totalSize * 1000.0F); //最大值1000
                            } else {//某一项已完成
                                // When that file finishes, progress is 700 and copiedBytes becomes
                                // 7000 for the next file.
                                progress = (int) ((FolderCopier.this.copiedBytes + totalBytes) / (float) totalSize * 1000.0F);
                                FolderCopier.this.copiedBytes += totalBytes;
                            }

                            long now = System.currentTimeMillis();
                            // An update is sent only if more than 150 ms have passed and the value
                            // rose, or always once it reaches 1000.
                            if ((now - lastUpdateTime > minIntervalMs //节流
                                    && progress > lastProgress) || (progress >= 1000)) {//1.节流 2.变化/完成 才刷新
                                lastUpdateTime = now;
                                lastProgress = progress;

                                if (async && progressHandler != null) {
                                    // In async mode the value goes through the handler, and the
                                    // current flag is returned, so this file stops on a later
                                    // chunk.
                                    progressHandler.obtainMessage(progressMessage, progress, progress).sendToTarget();
                                    return cancelled;
                                }
                                if (reportProgress(progress)) cancelled = true;
                                return cancelled;
                            } else {
                                // Skipped updates return false in sync mode, so the file finishes;
                                // the loop still stops before the next entry if cancelled.
                                if (async) return cancelled;
                            }

                            return false;
                        }
                    });
                }
                // Directories are copied recursively; entries that are neither file nor directory
                // are skipped.
                if (sourceFile.isDirectory()) {
                    copyFolder(sourceFile, targetFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    private boolean reportProgress(int progress) {
        if (listener != null) {
            // Capped at 999 so that 1000 comes only from copy() after the whole tree has
            // succeeded.
            return listener.onProgress(Math.min(progress, 999), 1000);
        }
        return false;
    }

    private void copyFile(File sourceFile, File targetFile, CopyProgressListener l) {
        FileInputStream input = null;
        FileOutputStream output = null;

        int length;
        byte[] bytes = new byte[4096];
        final boolean notify = (l != null);

        try {
            input = new FileInputStream(sourceFile);
            output = new FileOutputStream(targetFile);
            // The bytes available right after opening are taken as the file's total length for
            // progress.
            long totalLen = input.available();
            long progress = 0;

            while ((length = input.read(bytes)) != -1) {
                output.write(bytes, 0, length);
                if (notify) {
                    progress += length;
                    // A true result stops this file early, leaving a partial target file.
                    if (l.onBytesCopied(progress, totalLen)) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            // Close errors on the input are ignored, while flush or close errors on the output
            // mark the copy failed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }

            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    failed = true;
                }
            }
        }
    }
}
