package com.dalrivio.engine.bean

/**
 * A segmentation failure: code 0 when the engine is not created, 1 when nothing was recognised.
 */
class EngineException(val code: Int, val msg: String) : Exception(msg)
