/*
 * Lets a menu reach three FrameLayout containers and the editor's video and view, and report
 * playback start, pause and cancel.
 */
package com.dalrivio.veflow.listener.menu

import android.widget.FrameLayout

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView

interface OnMenuListener {
    fun getContainer(): FrameLayout
    fun getTopContainer(): FrameLayout
    fun getBottomContainer(): FrameLayout
    fun getEditorView(): VirtualVideoView
    fun getEditorVideo(): VirtualVideo
    fun onVideoStart()
    fun onVideoPause()
    fun onCancel()
}
