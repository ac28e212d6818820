package com.dalrivio.veflow.bean.info

/**
 * A span of a style's animation, in ms from the caption's start.
 */
class TimeArrayInfo(val begin: Int, val end: Int)
