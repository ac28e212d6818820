/*
 * Keeps a list of ids for erased items; it draws nothing and returns no track info, so the id list
 * is all it holds.
 */
package com.dalrivio.veflow.widget.flowpath

import android.graphics.Canvas

import com.dalrivio.veflow.bean.info.TrackInfo

/**
 * 功能描述：擦除记录，保存被擦除轨迹的id
 */
class DrawEraseTrack : DrawTrack() {

    //保存去除绘制中的本地添加框id
    private val mBeanId = mutableListOf<String>()

    fun getEraseIdList() = mBeanId

    fun addEraseId(id: String) {
        mBeanId.add(id)
    }

    override fun getTrackInfo(w: Float, h: Float): TrackInfo? {
        return null
    }

    override fun draw(canvas: Canvas) {

    }

}
