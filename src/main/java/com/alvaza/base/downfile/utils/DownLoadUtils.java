/*
 * Downloads one URL to a file on a background thread and reports to an IDownListener on the main
 * thread. DownFile adds the instance to a shared set so that forceCancelAll can flag it. The
 * thread then streams the body into saveTo plus ".tmp" and renames that over saveTo only when the
 * stream ended without a cancel. A normal end, a cancel and an IOException each post one final
 * event.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Downloads one URL to a file on its own thread. The file is written under a temporary name and
 * renamed when complete; progress is 0 to 100.
 */
public class DownLoadUtils {

    /** onFailed code: the server answered with an error status. */
    public static final int ERROR_HTTP = -1;
    /** onFailed code: reading or writing failed. */
    public static final int ERROR_IO = -2;

    /**
     * Copy-on-write, so forceCancelAll can iterate while download threads add and remove
     * themselves.
     */
    private static final Set<DownLoadUtils> RUNNING = new CopyOnWriteArraySet<>();

    private final long key;
    private final String url;
    private final String saveTo;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * volatile because forceCancelAll writes it from a different thread than the one reading it in
     * the copy loop.
     */
    private volatile boolean cancelled;

    public DownLoadUtils(Context context, long key, String url, String saveTo) {
        this.key = key;
        this.url = url;
        this.saveTo = saveTo;
    }

    /**
     * Cancels every running download; each reports Canceled.
     */
    public static void forceCancelAll() {
        for (DownLoadUtils down : RUNNING) {
            // Only sets the flag; the download thread sees it at its next chunk, so Canceled comes
            // after the current read returns.
            down.cancelled = true;
        }
    }

    public void DownFile(final IDownListener listener) {
        RUNNING.add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(listener);
                RUNNING.remove(DownLoadUtils.this);
            }
        }, "DownLoadUtils").start();
    }

    private void download(final IDownListener listener) {
        File target = new File(saveTo);
        File temp = new File(saveTo + ".tmp");
        HttpURLConnection connection = null;
        // Starts as ERROR_IO so that every failure other than the status check reports the I/O
        // code.
        int code = ERROR_IO;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Integer division keeps only the status class: 200 to 299 pass, while a 404 gives 4
            // and fails with ERROR_HTTP.
            if (connection.getResponseCode() / 100 != 2) {
                code = ERROR_HTTP;
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and progress then stays at 0.
            long total = connection.getContentLengthLong();
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 4096 of 10000 bytes gives 40. An event is posted only when the
                    // percent changes, so a large file posts at most 101 progress events.
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(key, progress);
                            }
                        });
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A cancel seen in the loop removes the partial temp file after both streams are
            // closed, and reports Canceled instead of Finished.
            if (cancelled) {
                temp.delete();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.Canceled(key);
                    }
                });
                return;
            }
            // The old file is deleted first so the rename never finds an existing file in its way.
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("rename failed");
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.Finished(key, saveTo);
                }
            });
        } catch (IOException e) {
            temp.delete();
            // Copied to a final local so the posted Runnable can read it.
            final int failure = code;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(key, failure);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }
}
