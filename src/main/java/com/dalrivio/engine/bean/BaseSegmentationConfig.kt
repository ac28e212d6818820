package com.dalrivio.engine.bean

/**
 * What a segmentation engine is made from; each engine has its own subclass.
 */
open class BaseSegmentationConfig
