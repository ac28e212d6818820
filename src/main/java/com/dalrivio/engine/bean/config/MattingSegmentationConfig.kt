package com.dalrivio.engine.bean.config

import com.dalrivio.engine.bean.BaseSegmentationConfig

/**
 * Matting by the SDK's Mattinger. mode: 0 portrait, 1 sky (MattingerOption's model types);
 * binPath and protoPath: the model's two files.
 */
data class MattingSegmentationConfig(
    var mode: Int,
    var binPath: String,
    var protoPath: String
) : BaseSegmentationConfig()
