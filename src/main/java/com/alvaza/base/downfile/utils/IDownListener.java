/*
 * Callbacks that a DownLoadUtils download posts on the main thread, each naming its download by
 * key.
 */
package com.alvaza.base.downfile.utils;

/**
 * Download events, on the main thread, each with the key the download was made with.
 */
public interface IDownListener {

    void onFailed(long key, int code);

    void onProgress(long key, int progress);

    void Finished(long key, String saveTo);

    void Canceled(long key);
}
