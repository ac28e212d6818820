package com.dalrivio.veflow.ui.fragment.subtitle

/**
 * File-private, so visible only within StyleInfoFragment.kt.
 */
private const val LEFT_VALUE = 0.1f
