package com.dalrivio.veflow.ui.fragment

/**
 * Resolution limit for covers.
 */
private const val COVER_MAX = 720//封面的分辨率
/**
 * Highest speed multiplier allowed when changing speed.
 */
private const val maxSpeed = 5//设置支持变速的最大值
