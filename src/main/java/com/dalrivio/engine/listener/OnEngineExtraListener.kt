/*
 * How extraMedia reports its setup; EngineManager's own failures arrive with code 0 and the
 * exception text.
 */
package com.dalrivio.engine.listener

interface OnEngineExtraListener {
    /**
     * The engine is ready and the media's frames are masked from now on.
     */
    fun init()

    fun onFail(code: Int, msg: String)
}
