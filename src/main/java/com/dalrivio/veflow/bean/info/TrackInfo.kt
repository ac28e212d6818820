/*
 * Holds one flow-path track: its mode, points stored as fractions of the frame, stroke width,
 * speed, and the angle and radius used by the sports effect. readTemplateJson builds a track from
 * template JSON: TemplateHelper maps flowType and isErase to a mode, SizeInfo parses the points, a
 * single point becomes FIXED, and SPORTS tracks get a heading angle. getDrawTrack scales the
 * points by a frame width and height into the DrawTrack subclass for the mode. toTemplateJson
 * writes the same keys back.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.PointF
import com.dalrivio.common.utils.CommonUtils
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.helper.TemplateHelper
import com.dalrivio.veflow.widget.flowpath.DrawFixedTrack
import com.dalrivio.veflow.widget.flowpath.DrawFreezeTrack
import com.dalrivio.veflow.widget.flowpath.DrawRailingTrack
import com.dalrivio.veflow.widget.flowpath.DrawSportsTrack
import com.dalrivio.veflow.widget.flowpath.DrawThawTrack
import com.dalrivio.veflow.widget.flowpath.DrawTrack
import com.dalrivio.veflow.widget.flowpath.FlowPathView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.atan2
import kotlin.math.max

class TrackInfo {
    var type: FlowPathView.FlowMode = FlowPathView.FlowMode.DEFAULT
    /**
     * Each instance gets a fresh id, which getDrawTrack copies into mId so the drawn track can be
     * matched to this record.
     */
    var id = CommonUtils.getRandomId()
    val pointFList = arrayListOf<PointF>()
    var strokeWidth: Float = 30f
    var speed: Float = 0F

    //运动效果会用到
    var angle: Int = 0

    //运动效果会用到
    var radius: Float = 0.32f

    companion object {
        /**
         * Returns the direction from point1 to point2 in whole degrees, from -180 to 180,
         * truncated toward zero; for example (0,0) to (0,10) gives 90 and (0,0) to (-10,0) gives
         * 180.
         */
        private fun getDeg(point1: PointF, point2: PointF): Int {
            val deltaX = point2.x - point1.x
            val deltaY = point2.y - point1.y
            val radian = atan2(deltaY.toDouble(), deltaX.toDouble())
            return (radian * 180 / Math.PI).toInt()
        }

        @JvmStatic
        fun readTemplateJson(json: JSONObject): TrackInfo? {
            val flow2Track =
                TemplateHelper.getFlow2Track(json.optInt("flowType"), json.optBoolean("isErase"))
            // A DEFAULT mode has no drawing branch in getDrawTrack, so no track is built.
            if (flow2Track == FlowPathView.FlowMode.DEFAULT) {
                return null
            }
            val trackInfo = TrackInfo().apply {
                type = flow2Track
                // optDouble returns NaN for a missing key, so an absent lineWidth or speed leaves
                // NaN in the field.
                strokeWidth = json.optDouble("lineWidth").toFloat()
                speed = json.optDouble("speed").toFloat()
                // Radius is overwritten only when the key is present, so templates without it keep
                // the 0.32 default.
                if (json.has("radius")) {
                    radius = json.optDouble("radius").toFloat()
                }
            }
            val pointArray = json.optJSONArray("points")
            if (pointArray != null) {
                val length = pointArray.length()
                for (i in 0 until length) {
                    val sizeInfo = SizeInfo()
                    val items = pointArray.optJSONObject(i)
                    // Entries that SizeInfo.readJson rejects are skipped, so the list can be
                    // shorter than the JSON array.
                    if (sizeInfo.readJson(items)) {
                        trackInfo.pointFList.add(sizeInfo.getPointF())
                    }
                }
            }
            // One point cannot form a path, so it is drawn as a FIXED marker at that point.
            if (trackInfo.pointFList.size == 1) {
                trackInfo.type = FlowPathView.FlowMode.FIXED
            }
            if (trackInfo.type == FlowPathView.FlowMode.SPORTS) {
                val endPointF = trackInfo.pointFList[trackInfo.pointFList.size - 1]
                // The scan runs from the end backwards and stops at the first match, so angle is set by
                // the latest point more than 5 units from the end on either axis. If no point is
                // that far, angle stays 0. An empty list makes the lookup above throw.
                for (i in trackInfo.pointFList.size - 1 downTo 0) {
                    val pointF = trackInfo.pointFList[i]
                    // Example: with the end at (100,100), a point at (103,108) matches because its
                    // y differs by 8, and the angle runs from that point to the end.
                    if (Math.abs(endPointF.x - pointF.x) > 5 || Math.abs(endPointF.y - pointF.y) > 5) {
                        trackInfo.angle = getDeg(pointF, endPointF)
                        break
                    }
                }
            }
            return trackInfo
        }
    }

    /**
     * Stored coordinates are multiplied by fiW and fiH, so (0.5,0.25) in a 1080x1920 frame becomes
     * (540,480). FIXED, FREEZE and THAW read pointFList[0] and need at least one point; other
     * modes return null.
     */
    fun getDrawTrack(fiW: Float, fiH: Float): DrawTrack? {
        return when (type) {
            FlowPathView.FlowMode.SPORTS -> {
                DrawSportsTrack().apply {
                    mId = id
                    mRadiusScope = radius
                    pointFList.forEach {
                        trackToPoint(it.x * fiW, it.y * fiH)
                    }
                }
            }
            FlowPathView.FlowMode.RAILING -> {
                DrawRailingTrack().apply {
                    mId = id
                    pointFList.forEach {
                        trackToPoint(it.x * fiW, it.y * fiH)
                    }
                }
            }
            FlowPathView.FlowMode.FIXED -> {
                DrawFixedTrack().apply {
                    mId = id
                    mPoint.set(pointFList[0].x * fiW, pointFList[0].y * fiH)
                }
            }
            FlowPathView.FlowMode.FREEZE -> {
                DrawFreezeTrack().apply {
                    mId = id
                    // The first point starts the path and each later point extends it in list
                    // order.
                    startPoint(pointFList[0].x * fiW, pointFList[0].y * fiH)
                    for (index in 1 until pointFList.size) {
                        trackToPoint(pointFList[index].x * fiW, pointFList[index].y * fiH)
                    }
                    // A width above 1 is taken as pixels, otherwise as a fraction of the larger
                    // side: 0.02 in a 1080x1920 frame gives 38.4.
                    mStrokeWidth = if (strokeWidth > 1) {
                        strokeWidth
                    } else {
                        max(fiW, fiH) * strokeWidth
                    }
                }
            }
            FlowPathView.FlowMode.THAW -> {
                DrawThawTrack().apply {
                    mId = id
                    startPoint(pointFList[0].x * fiW, pointFList[0].y * fiH)
                    for (index in 1 until pointFList.size) {
                        trackToPoint(pointFList[index].x * fiW, pointFList[index].y * fiH)
                    }
                    // Same width rule as the FREEZE branch.
                    mStrokeWidth = if (strokeWidth > 1) {
                        strokeWidth
                    } else {
                        max(fiW, fiH) * strokeWidth
                    }
                }
            }
            else -> null
        }
    }


    /**
     * The speed key takes the videoSpeed argument, not the speed field. A negative flowType means
     * the mode has no template form, so null is returned.
     */
    fun toTemplateJson(videoSpeed: Float): JSONObject? {
        val json = JSONObject()
        try {
            val flowType = TemplateHelper.getTrack2Flow(type)
            if (flowType < 0) {
                return null
            }
            json.put(
                "flowType", flowType
            )
            // isErase is true only for THAW, which getFlow2Track reads back together with flowType
            // to rebuild the mode.
            json.put("isErase", type == FlowPathView.FlowMode.THAW)
            json.put("lineWidth", strokeWidth)
            json.put("speed", videoSpeed)
            json.put("radius", radius)
            val pointArray = JSONArray()
            pointFList.forEach { pointF ->
                pointArray.put(SizeInfo(pointF).toJson())
            }
            json.put("points", pointArray)
        } catch (e: JSONException) {
            return null
        }

        return json
    }
}
