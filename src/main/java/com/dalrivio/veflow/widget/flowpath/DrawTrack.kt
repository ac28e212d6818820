/*
 * Base type for drawn tracks: each gets a random mId, must draw itself and report TrackInfo, and
 * may feed a Liquify or draw a mask.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas
import com.alvaza.models.VisualFilterConfig
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.info.TrackInfo

abstract class DrawTrack {
    var mId: String = CommonUtils.getRandomId()
    abstract fun draw(canvas: Canvas)
    abstract fun getTrackInfo(w: Float, h: Float): TrackInfo?
    open fun startTrack(liquify: VisualFilterConfig.Liquify,zoom:Float){}
    open fun drawMask(canvas: Canvas){}
}
