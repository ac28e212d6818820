/*
 * Describes one mask applied to a clip: its shape type, position, size, rotation, corner points
 * and edge styling. readTemplateJson rebuilds a mask from a template folder. registered gets an
 * engine id from RegisterManager, and getMaskObject turns the stored values into a MaskObject only
 * once that id is positive. onCopy duplicates a mask for separate editing, and toTemplateJson
 * writes the values under the keys readTemplateJson reads, plus distance.
 */
package com.dalrivio.veflow.bean.data

import android.graphics.PointF
import com.alvaza.BaseVirtual
import com.alvaza.models.MaskObject
import com.dalrivio.veflow.bean.NetworkData
import com.dalrivio.veflow.bean.info.template.ColorInfo
import com.dalrivio.veflow.bean.info.template.SizeInfo
import com.dalrivio.veflow.bean.type.MaskType
import com.dalrivio.veflow.manager.RegisterManager
import com.dalrivio.veflow.utils.FlowPathUtils
import com.dalrivio.veflow.utils.fileExists
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class MaskInfo(val networkData: NetworkData) : BaseInfo() {

    companion object {
        /**
         * JSON keys shared by readTemplateJson and toTemplateJson; renaming one makes existing
         * template JSON unreadable.
         */
        private const val KEY_RESOURCE_ID = "networkResourceId"
        private const val KEY_NAME = "name"
        private const val KEY_FOLDER_PATH = "folderPath"
        private const val KEY_SIZE = "sizeF"
        private const val KEY_CENTER = "centerF"
        private const val KEY_TOP_LEFT = "topLeft"
        private const val KEY_TOP_RIGHT = "topRight"
        private const val KEY_BOTTOM_LEFT = "bottomLeft"
        private const val KEY_BOTTOM_RIGHT = "bottomRight"
        private const val KEY_CORNER_RADIUS = "cornerRadius"
        private const val KEY_DEGREES = "degrees"
        private const val KEY_DISTANCE = "distance"
        private const val KEY_FEATHER = "featherStep"
        private const val KEY_INVERT = "invert"
        private const val KEY_EDGE_SIZE = "edgeSize"
        private const val KEY_EDGE_COLOR = "edgeColor"

        /**
         * Replaces the point at [index], or appends it when the list is not yet that long.
         */
        private fun MutableList<PointF>.setPoint(index: Int, point: PointF) {
            if (index < size) this[index] = point else add(point)
        }

        /**
         * Returns null when folderPath does not resolve to an existing file, so a mask whose file
         * is missing is dropped. Each optional object that readJson rejects leaves the default in
         * place: size stays 0.5 by 0.5 and center stays at 0,0.
         */
        @JvmStatic
        fun readTemplateJson(root: String, json: JSONObject): MaskInfo? {
            val maskPath = FlowPathUtils.getFilePath(root, json.optString(KEY_FOLDER_PATH))
            if (maskPath == null || !maskPath.fileExists()) return null

            val maskInfo = MaskInfo(NetworkData(json.optString(KEY_NAME), json.optString(KEY_RESOURCE_ID)))
            maskInfo.localPath = maskPath
            SizeInfo().let {
                if (it.readJson(json.optJSONObject(KEY_SIZE))) {
                    maskInfo.size.set(it.width, it.height)
                }
            }

            // optDouble yields NaN for a missing key, so an absent feather, corner radius or angle
            // becomes Float.NaN rather than 0.
            maskInfo.feather = json.optDouble(KEY_FEATHER).toFloat()
            maskInfo.cornerRadius = json.optDouble(KEY_CORNER_RADIUS).toFloat()
            maskInfo.angle = json.optDouble(KEY_DEGREES).toFloat()
            maskInfo.invert = json.optBoolean(KEY_INVERT)

            SizeInfo().let {
                if (it.readJson(json.optJSONObject(KEY_CENTER))) {
                    maskInfo.center.set(it.x, it.y)
                }
            }

            maskInfo.edgeSize = json.optDouble(KEY_EDGE_SIZE).toFloat()
            maskInfo.edgeColor = ColorInfo(0).readJson(json.optJSONObject(KEY_EDGE_COLOR))

            // Corners are stored clockwise from the top left: 0 top left, 1 top right, 2 bottom
            // right, 3 bottom left. setPoint appends when the list is short, so a missing corner
            // shifts later ones down; with only topRight present, it lands at index 0.
            SizeInfo().let {
                if (it.readJson(json.optJSONObject(KEY_TOP_LEFT))) {
                    maskInfo.pointF.setPoint(0, PointF(it.x, it.y))
                }
            }

            SizeInfo().let {
                if (it.readJson(json.optJSONObject(KEY_TOP_RIGHT))) {
                    maskInfo.pointF.setPoint(1, PointF(it.x, it.y))
                }
            }

            SizeInfo().let {
                if (it.readJson(json.optJSONObject(KEY_BOTTOM_RIGHT))) {
                    maskInfo.pointF.setPoint(2, PointF(it.x, it.y))
                }
            }

            SizeInfo().let {
                if (it.readJson(json.optJSONObject(KEY_BOTTOM_LEFT))) {
                    maskInfo.pointF.setPoint(3, PointF(it.x, it.y))
                }
            }
            return maskInfo
        }
    }

    init {
        markCover = networkData.cover
        markName = networkData.name
    }

    /**
     * Defaults to the mask path derived from the resource file, or empty when none is found.
     * readTemplateJson overwrites it with the template file, and registered passes it to
     * RegisterManager.
     */
    var localPath: String = FlowPathUtils.getMaskPath(networkData.file) ?: ""
    /**
     * Stays 0 until registered stores a positive id; while it is 0 or below, getMaskObject returns
     * null.
     */
    private var registerId: Int = 0

    val center = PointF(0f, 0f)
    val size = BaseVirtual.SizeF(0.5f, 0.5f)
    /**
     * Corner points for shapes that use them; toTemplateJson writes them only when at least four
     * are present.
     */
    val pointF: MutableList<PointF> = arrayListOf()

    var angle = 0f
    var cornerRadius = 0f
    var edgeColor = 0
    var edgeSize = 0f
    var feather = 0f
    var invert = false
    /**
     * Chosen by exact match of the resource name against fixed names; any other name gives NONE,
     * for which getMaskObject returns null.
     */
    val type: MaskType = when (networkData.name) {
        "矩形" -> MaskType.RECTANGLE
        "爱心" -> MaskType.LOVE
        "线性" -> MaskType.LINE
        "圆形" -> MaskType.ROUND
        "镜面" -> MaskType.MIRROR
        "四边形" -> MaskType.QUADRILATERAL
        "五角星" -> MaskType.STAR
        else -> MaskType.NONE
    }

    /**
     * Builds a new MaskObject on each call, so later changes to values such as angle or feather
     * reach the engine only through another call.
     */
    fun getMaskObject(): MaskObject? {
        return if (registerId <= 0 || type == MaskType.NONE) {
            null
        } else MaskObject().apply {
            maskId = registerId
            edgeColor = this@MaskInfo.edgeColor
            feather = this@MaskInfo.feather
            edgeSize = this@MaskInfo.edgeSize
            isInvert = this@MaskInfo.invert
            pointFList = pointF
            angle = this@MaskInfo.angle
            center = this@MaskInfo.center
            size = this@MaskInfo.size
            cornerRadius = this@MaskInfo.cornerRadius
        }
    }

    /**
     * Copies the mask into a new instance with its own point, center and size objects, so edits to
     * the copy leave this mask alone; registerId is copied, so the copy reuses the same registration.
     */
    fun onCopy(): MaskInfo {
        val info = MaskInfo(networkData)
        info.markName = markName
        info.markCover = markCover
        info.markCoverId = markCoverId
        info.localPath = localPath
        info.registerId = registerId
        info.center.set(center)
        info.size.set(size.width, size.height)
        pointF.forEach { info.pointF.add(PointF(it.x, it.y)) }
        info.angle = angle
        info.cornerRadius = cornerRadius
        info.edgeColor = edgeColor
        info.edgeSize = edgeSize
        info.feather = feather
        info.invert = invert
        return info
    }

    /**
     * Must run before getMaskObject can return anything; an id of 0 or below keeps the mask
     * unusable.
     */
    fun registered() {
        registerId = RegisterManager.registeredMask(localPath)
    }

    /**
     * Reports success without touching any file.
     */
    override fun moveFile(rootPath: String, subdirectory: String): Boolean {
        return true
    }

    @Transient
    private var movePath: String? = null

    @Throws(JSONException::class)
    override fun toTemplateJson(): JSONObject? {

        val json = JSONObject()
        //1.mask路径  2.资源Id  3.资源名称  4.宽高比  5.坐标点
        movePath?.let {
            json.put(KEY_FOLDER_PATH, it)
            json.put(KEY_RESOURCE_ID, networkData.id)
            json.put(KEY_NAME, networkData.name)

            val sizeF = SizeInfo()
            sizeF.setSize(size.width, size.height)
            json.put(KEY_SIZE, sizeF.toJson())
            // Smaller side of the size; for example, 0.5 by 0.3 gives 0.3.
            json.put(KEY_DISTANCE, Math.min(size.width, size.height))
            json.put(KEY_FEATHER, feather)
            json.put(KEY_CORNER_RADIUS, cornerRadius)
            json.put(KEY_DEGREES, angle)
            json.put(KEY_INVERT, invert)

            val centerF = SizeInfo(center)
            json.put(KEY_CENTER, centerF.toJson())

            json.put(KEY_EDGE_SIZE, edgeSize)
            val color = ColorInfo(edgeColor)
            json.put(KEY_EDGE_COLOR, color.toJson())
            // Corners are written only when there are four or more points, in the index order
            // readTemplateJson uses.
            if (pointF.size > 3) {
                val tlF = SizeInfo(pointF[0])
                json.put(KEY_TOP_LEFT, tlF.toJson())
                val trF = SizeInfo(pointF[1])
                json.put(KEY_TOP_RIGHT, trF.toJson())
                val brF = SizeInfo(pointF[2])
                json.put(KEY_BOTTOM_RIGHT, brF.toJson())
                val blF = SizeInfo(pointF[3])
                json.put(KEY_BOTTOM_LEFT, blF.toJson())
            }
        }
        return json
    }
}
