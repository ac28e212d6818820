package com.dalrivio.veflow.ui.fragment.sticker

/**
 * Keys for the in, out and repeat sticker animations.
 */
private const val ANIM_IN = "in"
private const val ANIM_OUT = "out"
private const val ANIM_REPEAT = "repeat"
