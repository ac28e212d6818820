package com.dalrivio.engine.bean.config

import com.dalrivio.engine.bean.BaseSegmentationConfig

/**
 * Person segmentation by the ML Kit selfie segmenter. mode 1 hands back the raw mask buffer, any
 * other mode a mask bitmap.
 */
data class MLKitSegmentationConfig(var mode: Int = 0) : BaseSegmentationConfig()
