/*
 * Wraps one mosaic or blur region on the video. A DewatermarkObject does the drawing, and the
 * class keeps its style and show rectangle in step with it. Call init first to bind the object to
 * a video and view and push the current style. setStyle, setShowRectF and onReset then update both
 * the local fields and the object. toTemplateJson writes type, intensity and the rectangle's four
 * corners, and readTemplateJson rebuilds an instance from those values.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.RectF

import com.alvaza.BaseVirtual
import com.alvaza.BaseVirtualView
import com.alvaza.VirtualVideo
import com.alvaza.VirtualVideoView
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.DewatermarkObject
import com.alvaza.models.DewatermarkObject.Type
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.helper.TemplateHelper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MosaicInfo : BaseInfo() {
    /**
     * Holds the region's timeline, intensity (value) and rectangle once init has bound it to a
     * video.
     */
    val markObject = DewatermarkObject()
    /**
     * The same instance is handed to markObject by setStyle, setShowRectF and onReset. By default
     * it covers the 0.4–0.6 span on both axes.
     */
    val showRectF = RectF(0.4f, 0.4f, 0.6f, 0.6f)
    var type: Type = Type.blur

    fun init(virtualVideo: VirtualVideo, virtualVideoView: VirtualVideoView) {

        markObject.setVirtualVideo(virtualVideo as BaseVirtual<*>, virtualVideoView as BaseVirtualView<*>)
        // Pushes the current type and showRectF, so an init done after the type was set still
        // applies that type.
        setStyle(type)
    }

    fun setTimeline(st: Float, et: Float) {
        markObject.setTimelineRange(st, et)
    }

    /**
     * The type field is stored before the call, so it changes even if markObject rejects the
     * rectangle and the exception is only printed.
     */
    fun setStyle(type: Type) {
        this.type = type
        try {
            markObject.setMORectF(type, showRectF)
        } catch (e: InvalidArgumentException) {
            e.printStackTrace()
        }
    }

    fun setShowRectF(rectF: RectF) {
        // Copies the values into the held rectangle instead of replacing it, so the reference
        // already given to markObject stays the same object.
        showRectF.set(rectF)
        markObject.setShowRectF(showRectF)
    }

    fun moveResource(path: String) {
        markObject.moveToDraft(path)
    }

    fun onReset() {
        showRectF.set(0.4f, 0.4f, 0.6f, 0.6f)
        markObject.setShowRectF(showRectF)
    }

    /**
     * Only the mark fields, the type and the timeline carry over. The copy's show rectangle and
     * intensity start at their defaults, and init binds the copy to the given video before its
     * timeline is set.
     */
    fun onCopy(virtualVideo: VirtualVideo, virtualVideoView: VirtualVideoView): MosaicInfo {
        return MosaicInfo().apply {
            markName = this@MosaicInfo.markName
            markCover = this@MosaicInfo.markCover
            markCoverId = this@MosaicInfo.markCoverId
            markName = this@MosaicInfo.markName
            markCoverId = this@MosaicInfo.markCoverId
            this.type = this@MosaicInfo.type
            init(virtualVideo, virtualVideoView)
            setTimeline(this@MosaicInfo.markObject.timelineStart, this@MosaicInfo.markObject.timelineEnd)
        }
    }

    override fun toTemplateJson(): JSONObject? {
        return JSONObject().let { json ->
            try {
                json.put(KEY_TYPE, TemplateHelper.getMosaicsIndex(type))
                json.put(KEY_INTENSITY, markObject.value)
                val jsonArray = JSONArray()
                // Corners go clockwise from top-left: (left,top), (right,top), (right,bottom),
                // (left,bottom). readTemplateJson reads this order back.
                jsonArray.put(SizeInfo(showRectF.left, showRectF.top).toJson())
                jsonArray.put(SizeInfo(showRectF.right, showRectF.top).toJson())
                jsonArray.put(SizeInfo(showRectF.right, showRectF.bottom).toJson())
                jsonArray.put(SizeInfo(showRectF.left, showRectF.bottom).toJson())
                json.put(KEY_SHOW_RECT, jsonArray)
                json
            } catch (e: JSONException) {
                // Any failure to build the JSON drops the whole entry, not just one field.
                null
            }
        }
    }

    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        return true
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_INTENSITY = "intensity"
        private const val KEY_SHOW_RECT = "pointsArray"
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): MosaicInfo? {
            val mosaicInfo = MosaicInfo()
            mosaicInfo.setStyle(TemplateHelper.getMosaicsType(json.optInt(KEY_TYPE)))
            // A missing intensity gives NaN from optDouble, which stays NaN as a Float.
            mosaicInfo.markObject.value = json.optDouble(KEY_INTENSITY).toFloat()
            val rect = json.optJSONArray(KEY_SHOW_RECT)
            // At least four points are needed, though only indexes 0 and 2 are read. For example,
            // points (0.1,0.2), (0.5,0.2), (0.5,0.7), (0.1,0.7) give left 0.1, top 0.2, right 0.5,
            // bottom 0.7.
            if (rect != null && rect.length() > 3) {
                // points 0 and 2 are the top-left and bottom-right corners
                val sizeInfo = SizeInfo()
                sizeInfo.readJson(rect.optJSONObject(0))
                val sizeInfo1 = SizeInfo()
                sizeInfo1.readJson(rect.optJSONObject(2))
                mosaicInfo.showRectF.left = sizeInfo.x
                mosaicInfo.showRectF.top = sizeInfo.y
                mosaicInfo.showRectF.right = sizeInfo1.x
                mosaicInfo.showRectF.bottom = sizeInfo1.y
            }
            return mosaicInfo
        }
    }
}
