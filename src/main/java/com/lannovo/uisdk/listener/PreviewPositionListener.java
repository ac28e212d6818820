/*
 * Receives a position reported by the preview, as a single int.
 */
package com.lannovo.uisdk.listener;

public interface PreviewPositionListener {
    void onGetPosition(int position);
}
