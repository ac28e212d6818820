package com.dalrivio.veflow.listener.menu

import android.widget.FrameLayout

import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView

interface OnMenuListener {
    val container: FrameLayout
    val topContainer: FrameLayout
    val bottomContainer: FrameLayout
    val editorView: VirtualVideoView
    val editorVideo: VirtualVideo
    fun onVideoStart()
    fun onVideoPause()
    fun onCancel()
}
