/*
 * Gives callers the editor's VirtualVideo and its view, and reports when playback starts and
 * pauses.
 */
package com.dalrivio.veflow.listener

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView

interface OnFlowListener {
    fun getEditorVideo(): VirtualVideo
    fun getEditorView(): VirtualVideoView
    fun onVideoStart()
    fun onVideoPause()
}
