/*
 * Shared helpers for the editor: extension functions for paths, colors and time units, plus the
 * FlowUtils object. FlowUtils replaces and mirrors media, corrects crop rectangles, measures text
 * and lays out list items. It also scales and inspects bitmaps and publishes exported images and
 * videos to the system gallery. Gallery work has two paths by API level. From Android 10 it
 * inserts a MediaStore row and streams bytes into it. Earlier versions register an existing file
 * path. Output that does not go through MediaStore, and the scaled copies from mediaScale, go to
 * the folders from FlowPathUtils, which must be initialized first.
 */
package com.dalrivio.veflow.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import android.text.TextUtils

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lannovo.utils.DateUtils
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.BitmapUtils
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.exception.InvalidArgumentException
import com.alvaza.models.FlipType
import com.alvaza.models.MediaObject
import com.alvaza.models.MediaType
import com.alvaza.models.VideoConfig
import com.alvaza.utils.MiscUtils
import com.dalrivio.common.helper.log
import com.dalrivio.common.utils.PathUtils
import com.dalrivio.veflow.R
import com.dalrivio.veflow.entry.FlowSdkInit
import com.dalrivio.veflow.manager.ValueManager

import java.io.BufferedInputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import kotlin.math.ceil

/**
 *
 * 功能描述 文件路径是否存在
 *
 */
fun String.fileExists(): Boolean {
    // Delegates to PathUtils, so both path checks follow its rules for what counts as existing.
    return PathUtils.fileExists(this)
}
/**
 *
 * 功能描述 文件路径是否存不存在
 *
 */
fun String.fileNotExists(): Boolean {
    return !PathUtils.fileExists(this)
}
/**
 *
 * 功能描述 color 数组转整型color
 *
 */
fun IntArray.toColor(): Int {
    // Only a three-element array is read, as red, green and blue with full alpha. For example,
    // [255, 0, 0] gives opaque red, and any other length gives fully transparent.
    return if (this.size == 3) {
        Color.argb(255, this[0], this[1], this[2])
    } else {
        Color.TRANSPARENT
    }
}
/**
 *
 * 功能描述 毫秒转秒
 *
 */
fun Int.ms2s(): Float {
    // Uses float division, so 1500 gives 1.5 rather than 1.
    return this / 1000f
}
/**
 *
 * 功能描述 秒转毫秒
 *
 */
fun Float.s2ms(): Int {
    // The Int conversion truncates toward zero, so 0.0019 s gives 1 ms, not 2.
    return (this * 1000).toInt()
}

object FlowUtils {
    private const val DIR_NAME = "/pe"

    /**
     * 检测后缀名是否是适配的
     * @param suffix String
     * @return Boolean
     */
    fun isCompatible(suffix: String): Boolean {
        // The comparison is exact and includes the dot, so ".HEIC" or "heic" return false. Callers
        // must pass the suffix lowercased, with its dot.
        return ".heic" == suffix || ".heif" == suffix
    }

    /**
     * Encodes the bitmap from MiscUtils.getBitmapByMedia into the media folder at quality 100. It
     * picks PNG when the source path ends in "png", else JPEG. The name comes from the bitmap's
     * hashCode. The bitmap is always recycled, and the result is null if saving throws.
     */
    fun mediaScale(media: MediaObject, maxSide: Int): String? {
        val map = MiscUtils.getBitmapByMedia(media, maxSide)
        val path = media.mediaPath
        val isPng = path.lowercase().endsWith("png")
        val dest = FlowPathUtils.getMediaPath(map.hashCode().toString() + if (isPng) ".png" else ".jpg")
        var result = false
        try {
            BitmapUtils.saveBitmapToFile(map, isPng, 100, dest)
            result = true
        } catch (e: Exception) {
        } finally {
            map.recycle()
        }
        return if (result) dest else null
    }

    /**
     * 获取版本名称
     *
     * @param context
     * @return
     */
    fun getVersion(context: Context): String {
        return try {
            // Any failure, such as a missing package entry, falls back to FlowSdkInit.version.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            FlowSdkInit.version
        }
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    fun getVersionCode(context: Context): String {
        return try {
            // From Android 9 the long version code is read, and earlier versions use the older int
            // field. Both are returned as text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
            }
        } catch (e: Exception) {
            FlowSdkInit.version
        }
    }

    /**
     * 视频，图片等翻转
     * @param media MediaObject
     * @param ver Boolean 是否上下翻转
     * @param hor Boolean 是否左右翻转
     */
    fun mirror(media: MediaObject, ver: Boolean, hor: Boolean) {
        // Splits the current flip type into two axis flags, toggles the requested axes and encodes
        // the pair again. For example, a HORIZONTAL media with ver and hor both true becomes
        // VERTICAL. A null or unlisted type starts from no flip.
        val type = media.flipType
        var isHor = false
        var isVer = false
        if (type != null) {
            when (type) {
                FlipType.FLIP_TYPE_HORIZONTAL -> isHor = true
                FlipType.FLIP_TYPE_VERTICAL -> isVer = true
                FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL -> {
                    isHor = true
                    isVer = true
                }
                else -> {
                }
            }
        }
        if (ver) {
            isVer = !isVer
        }
        if (hor) {
            isHor = !isHor
        }
        if (isVer && isHor) {
            media.flipType = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
        } else if (isVer) {
            media.flipType = FlipType.FLIP_TYPE_VERTICAL
        } else if (isHor) {
            media.flipType = FlipType.FLIP_TYPE_HORIZONTAL
        } else {
            media.flipType = FlipType.FLIP_TYPE_NONE
        }
        // Applies the changed flip to the media object.
        media.refresh()
    }

    @JvmStatic
    fun replaceMedia(newMedia: MediaObject, oldMedia: MediaObject) {
        // Read before any copying, because images then get their display length from the old
        // media.
        val isImage = newMedia.mediaType == MediaType.MEDIA_IMAGE_TYPE
        newMedia.effectInfos = oldMedia.effectInfos
        val infos = newMedia.effectInfos
        if (infos != null && infos.size > 0) {
            newMedia.effectInfos = infos
        }
        newMedia.alpha = oldMedia.alpha

        newMedia.showAngle = oldMedia.showAngle
        newMedia.flipType = oldMedia.flipType
        //音乐类
        newMedia.musicNsLevel = oldMedia.musicNsLevel
        newMedia.mixFactor = oldMedia.mixFactor
        newMedia.setMusicFilterType(oldMedia.musicFilterType, oldMedia.pitch)
        newMedia.audioFadeIn = oldMedia.audioFadeIn
        newMedia.audioFadeOut = oldMedia.audioFadeOut
        //时间轴
        newMedia.setSpeed(oldMedia.speed, oldMedia.speedHoldPitch)
        // Sets the plain speed with its pitch flag, then the speed curve points.
        newMedia.setSpeed(oldMedia.speedCurvePoints)
        //混合
        newMedia.maskObject = oldMedia.maskObject
        newMedia.blendParameters = oldMedia.blendParameters
        newMedia.chromaKey = oldMedia.chromaKey
        //动画
        val animationObjects = oldMedia.animGroupList
        // Only the first animation group of the old media is carried over.
        if (animationObjects != null && animationObjects.size > 0) {
            val animationObject = animationObjects[0]
            newMedia.setAnimationList_2(animationObject.animationObjectList)
        }
        //滤镜
        try {
            // An invalid filter list is logged and skipped, so the rest of the copy still goes
            // ahead.
            newMedia.changeFilterList(oldMedia.filterList)
        } catch (e: InvalidArgumentException) {
            log(e)
        }
        // The new clip is trimmed to the old clip's duration before speed.
        newMedia.setTimeRange(0f, oldMedia.durationNoneSpeed)
        if (isImage) {
            newMedia.intrinsicDuration = oldMedia.duration
        }

        //画面裁剪
        val oldClipRectF = oldMedia.clipRectF
        var newClipRectF: RectF
        val isOldClip = oldClipRectF != null && !oldClipRectF.isEmpty
        // Keeps the old crop's aspect, centered in the new media at the largest size that fits.
        // Example: an old crop of 200x100 (ratio 2) on new 1000x1000 media is wider than 1, so
        // height 500, top 250, giving (0, 250, 1000, 750).
        if (isOldClip) {
            val clipRatio = oldClipRectF.width() / oldClipRectF.height()
            val newRatio = newMedia.width * 1.0f / newMedia.height
            if (clipRatio > newRatio) {
                val height = newMedia.width / clipRatio
                val top = (newMedia.height - height) / 2
                newClipRectF = RectF(0f, top, newMedia.width.toFloat(), height + top)
            } else {
                val width = newMedia.height * clipRatio
                val left = (newMedia.width - width) / 2
                newClipRectF = RectF(left, 0f, width + left, newMedia.height.toFloat())
            }
        } else {
            // With no crop, the target aspect is the preview aspect times the old show rect's
            // aspect. For example, a preview aspect of 1 and a 2:1 show rect give 2. On 1000x1000
            // media, top = 1000 * (2 - 1) / (2 * 1 * 2) = 250, which again gives (0, 250, 1000,
            // 750).
            var ratio = ValueManager.previewAsp
            val showRectF = oldMedia.showRectF
            if (showRectF != null && !showRectF.isEmpty) {
                ratio *= showRectF.width() / showRectF.height()
            }
            // A ratio of zero or below leaves the crop empty.
            if (ratio > 0) {
                val newRatio = newMedia.width * 1.0f / newMedia.height
                if (ratio > newRatio) {
                    val top = newMedia.width * (ratio - newRatio) / (ratio * newRatio * 2)
                    newClipRectF = RectF(
                        0f, top, newMedia.width.toFloat(),
                        (newMedia.height - top).toFloat()
                    )
                } else {
                    val left = newMedia.height * (newRatio - ratio) / 2
                    newClipRectF = RectF(left, 0f, (newMedia.width - left).toFloat(), newMedia.height.toFloat())
                }
            } else {
                newClipRectF = RectF()
            }
        }

        newMedia.clipRectF = newClipRectF
        // The show rect is copied into a new RectF, so later edits to either media's rect don't
        // affect the other.
        newMedia.showRectF = RectF(oldMedia.showRectF)
    }

    @JvmStatic
    fun longToDate(lo: Long): String {
        return DateUtils.longToDate(lo)
    }

    @JvmStatic
    fun dateToLong(time: String): Long {
        return DateUtils.dateToLong(time)
    }

    /**
     * 矫正clip or show
     *
     * @param oldRectF 原来的clip or show
     * @param mediaAsp 适配的比例
     * @param oldAsp   原来的比例
     * @param newAsp   新的比例
     * @return 矫正后的裁剪框Rect
     */
    fun correctionRatio(
        oldRectF: RectF,
        mediaAsp: Float,
        oldAsp: Float,
        newAsp: Float
    ): RectF {
        // An empty rect is returned as the same object, not a copy.
        if (oldRectF.isEmpty) {
            return oldRectF
        }
        // The scale factor is the old rect's height when the old aspect is wider than the media,
        // and its width otherwise.
        val ratio = if (oldAsp > mediaAsp) {
            oldRectF.height()
        } else {
            oldRectF.width()
        }
        val newRect = RectF()
        // Builds a unit-normalized rect with the new aspect relative to the media, pinning one
        // side to 1. The Kotlin index assignment calls RectF.set(left, top, right, bottom).
        if (newAsp > mediaAsp) {
            //宽为准:
            newRect[0f, 0f, mediaAsp / newAsp] = 1f
        } else {
            newRect[0f, 0f, 1f] = newAsp / mediaAsp
        }
        val matrix = Matrix()
        // Scales about the new rect's center, then moves that center onto the old rect's center.
        // Example: media 1 and new 2 give (0, 0, 0.5, 1). An old rect (0.2, 0.1, 0.8, 0.9) with
        // old aspect 0.5 scales by its width 0.6 to (0.1, 0.2, 0.4, 0.8), then shifts 0.25 right
        // to (0.35, 0.2, 0.65, 0.8).
        matrix.postScale(ratio, ratio, newRect.centerX(), newRect.centerY())
        matrix.postTranslate(
            oldRectF.centerX() - newRect.centerX(),
            oldRectF.centerY() - newRect.centerY()
        )
        matrix.mapRect(newRect, newRect)
        return newRect
    }

    /**
     * 递增每个view view移动的距离
     *
     * @param context Context
     * @param num     一共多少个Item
     * @param width   当前的Item的宽
     * @return 递增的距离
     */
    @JvmStatic
    fun increaseDistance(
        context: Context,
        num: Int, width: Int
    ): Float {
        // Returns the gap between items of the given width in a row that is the screen width minus
        // 40 dp wide. The gap is at least 12 dp.
        val dip = CoreUtils.dip2px(context, 12f)
        val dis =
            CoreUtils.getMetrics().widthPixels - CoreUtils.dip2px(context, 40f)

        //如果等比例排放都放不下，那么让第一个和最后一个固定，其他的中间等间距放
        var increase = (dis - num * width) * 1.0f / num
        //至少有12距离
        increase = increase.coerceAtLeast(dip.toFloat())

        //放不下的时候
        if ((width + increase) * num >= dis) {
            // Finds the first count, from 3 up, whose slots overflow the row. The overflowing
            // item's visible share is clamped to 40 to 60 percent, and the gap is solved so it
            // peeks by that much. Example: a 1000 px row, width 200, gap 36 and num 6 give slot
            // 236, which overflows at 5. The overflow of 180/236 is clamped to 0.6, so the gap is
            // (1000 - 94.4) / 4 - 200 = 26.4. Below 3 items, the plain gap is returned.
            for (ct in 3..num) {
                if ((width + increase) * ct > dis) {
                    var p = ((((width + increase) * ct) - dis) * 1.0f / (width + increase))

                    //极限值
                    if (p <= 0.4) {
                        p = 0.4f
                    } else if (p >= 0.6) {
                        p = 0.6f
                    }
                    return ((dis - (width + increase) * (1 - p)) / (ct - 1) - width)
                }
            }
        }
        return increase
    }

    @JvmStatic
    fun getWidth(p: Paint, text: String): Int {
        var width = 0
        if (!TextUtils.isEmpty(text)) {
            val length = text.length
            val widths = FloatArray(length)
            p.getTextWidths(text, widths) // 测量字符串中各个字符的宽度
            for (i in 0 until length) { // 获取各个字符的宽度值的累加值
                width += ceil(widths[i].toDouble()).toInt() // 向上取整
            }
        }
        return width
    }

    /**
     * 返回文本的高度和descent
     */
    @JvmStatic
    fun getHeight(p: Paint): IntArray {
        // The height spans the font's top to bottom, not ascent to descent. Both values are
        // rounded up.
        val fm = p.fontMetrics
        val height = ceil((fm.bottom - fm.top).toDouble()).toInt()
        val baseY = ceil(fm.descent.toDouble()).toInt()
        return intArrayOf(height, baseY)
    }

    /**
     * 缩放图片，缩放后回收原图
     * @param origin Bitmap
     * @param newWidth Int
     * @param newHeight Int
     * @return Bitmap
     */
    @JvmStatic
    fun scaleBitmap(origin: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // Scales by separate x and y factors, so the aspect changes whenever the target
        // proportions differ.
        val height = origin.height
        val width = origin.width
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        // createBitmap can return the source itself, such as when the size is unchanged, and that
        // case must not be recycled. Otherwise the caller's original is always recycled.
        if (newBM !== origin && !origin.isRecycled) {
            origin.recycle()
        }
        return newBM
    }

    fun getImagePath(context: Context, name: String): String? {
        // From Android 10 this inserts a pending MediaStore image row under DCIM/pe and returns
        // its content Uri as text, or null if the insert fails. Earlier versions return a file
        // path in the download folder.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //设置保存参数到ContentValues中
            val contentValues = ContentValues()
            //设置文件名
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, name)
            // The row is declared as a GIF image.
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
            //设置时间
            contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            //保存到DCIM/pe文件夹中（RELATIVE_PATH是相对路径）
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + DIR_NAME)
            val uri = context.contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            uri?.toString()
        } else {
            FlowPathUtils.getExportPath(name)
        }
    }

    fun getVideoPath(context: Context, name: String): String? {
        // Same as getImagePath, for an MP4 video row.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //设置保存参数到ContentValues中
            val mContentValues = ContentValues()
            //设置文件名
            mContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name)
            mContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            //设置时间
            mContentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis())
            //保存到DCIM/pe文件夹中（RELATIVE_PATH是相对路径）
            mContentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + DIR_NAME)
            val uri = context.contentResolver
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContentValues)
            uri?.toString()
        } else {
            FlowPathUtils.getExportPath(name)
        }
    }

    /**
     * 保存图片到相册
     * @param context Context
     * @param path String
     * @return Boolean
     */
    @JvmStatic
    fun savePhoto2Gallery(context: Context, path: String): Boolean {
        //小于Android 10.0，版本直接把文件插入到相册即可；
        //大于等于Android 10.0，版本需要通过ContentResolver.insert获取Uri，然后根据Uri把文件流写入相册；
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Inserts the row as pending, copies the file in 4 KB chunks, then clears IS_PENDING
            // so the gallery shows it. On an IOException the row is deleted and false is returned.
            // The source file is kept.
            val mediaFile = File(path)
            val mContentValues = ContentValues()
            mContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaFile.getName())
            mContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            mContentValues.put(MediaStore.Images.Media.TITLE, "Image.jpg")
            mContentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            //保存到DCIM/pe文件夹中
            mContentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + DIR_NAME)
            mContentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
            mContentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
            mContentValues.put(MediaStore.Images.Media.ORIENTATION, 0)
            //ContentResolver:
            // 用于获取内容提供者中的数据，并封装成Uri对象。
            //然后使用ContentResolver的insert()方法将图像插入到系统图库
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mContentValues)
            if (uri == null) {
                return false
            }
            var inputStream: BufferedInputStream? = null
            var outputStream: OutputStream? = null
            try {
                //字节流（中间流）
                inputStream = BufferedInputStream(mediaFile.inputStream())
                outputStream = resolver.openOutputStream(uri)
                if (outputStream != null) {
                    val buf = ByteArray(4096)
                    var len: Int
                    while (inputStream.read(buf).also { len = it } != -1) {
                        //写入到系统图库
                        outputStream.write(buf, 0, len)
                    }
                    outputStream.flush()
                    //新版本停止此文件的挂起状态，仅适用于Android 10.0及以上
                    mContentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)

                    //刷新
                    resolver.update(uri, mContentValues, null, null)
                }

            } catch (e: IOException) {
                // Removes the half-written row so no empty entry stays in the gallery.
                resolver.delete(uri, null, null)
                return false
            } finally {
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    log(e)
                }
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    log(e)
                }
            }
            return true
        } else {
            //把文件插入到系统图库
            val bitmap = decodeFile(context, path)
            val values = ContentValues()

            val fp = File(path)
            values.put(MediaStore.Images.Media.TITLE, "title")
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fp.getName())
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Images.Media.DATA, path)
            values.put(MediaStore.Images.Media.WIDTH, bitmap?.width)
            values.put(MediaStore.Images.Media.HEIGHT, bitmap?.height)
            try {
                val url = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                if (url != null) {
                    // Sent through LocalBroadcastManager, so only receivers in this process get
                    // it.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            Intent(
                                    "com.android.camera.NEW_PICTURE",
                                    url
                            )
                    )
                    return true
                }
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    /**
     * 保存视频到相册
     * @param context Context
     * @param path String
     * @return Boolean
     */
    @JvmStatic
    fun saveVideo2Gallery(context: Context, path: String): Boolean {
        //小于Android 10.0，版本直接把文件插入到相册即可；
        //大于等于Android 10.0，版本需要通过ContentResolver.insert获取Uri，然后根据Uri把文件流写入相册；
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Same pending-insert and stream-copy flow as savePhoto2Gallery.
            val mediaFile = File(path)
            val mContentValues = ContentValues()
            mContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaFile.getName())
            mContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            mContentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            //保存到DCIM/pe文件夹中
            mContentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + DIR_NAME)
            mContentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
            //ContentResolver:
            // 用于获取内容提供者中的数据，并封装成Uri对象。
            //然后使用ContentResolver的insert()方法将视频插入到系统图库
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContentValues)
            if (uri == null) {
                return false
            }
            var inputStream: BufferedInputStream? = null
            var outputStream: OutputStream? = null
            try {
                //字节流（中间流）
                inputStream = BufferedInputStream(mediaFile.inputStream())
                outputStream = resolver.openOutputStream(uri)
                if (outputStream != null) {
                    val buf = ByteArray(4096)
                    var len: Int
                    while (inputStream.read(buf).also { len = it } != -1) {
                        //写入到系统图库
                        outputStream.write(buf, 0, len)
                    }
                    outputStream.flush()
                    //新版本停止此文件的挂起状态，仅适用于Android 10.0及以上
                    mContentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)

                    //刷新
                    resolver.update(uri, mContentValues, null, null)
                    // Unlike the photo path, the source file is deleted once the gallery copy is
                    // published.
                    FileUtils.deleteAll(path)
                }

            } catch (e: IOException) {
                resolver.delete(uri, null, null)
                return false
            } finally {
                try {
                    outputStream?.close()
                } catch (e: IOException) {
                    log(e)
                }
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    log(e)
                }
            }
        } else {
            try {
                //把文件插入到系统图库
                val outInfo = VideoConfig()
                // getMediaInfo's result is treated as seconds and converted to milliseconds, and
                // it fills outInfo with the video size.
                val duration = VirtualVideo.getMediaInfo(path, outInfo).s2ms()
                val w = outInfo.videoWidth
                val h = outInfo.videoHeight

                insertToGallery(context, path, duration, w, h)
            } catch (e: Exception) {
                // Any failure while reading the info or inserting returns false.
                return false
            }
        }
        return true
    }

    /**
     * 插入到MediaStore
     * @param context Context
     * @param path String?
     * @param duration Int
     * @param width Int
     * @param height Int
     */
    @JvmStatic
    fun insertToGallery(context: Context, path: String?, duration: Int, width: Int, height: Int) {
        val values = ContentValues()
        // Title, artist and description all use the same app string resource. The file is
        // referenced by DATA path rather than streamed, so this suits the pre-Android-10 flow.
        val mVideoFileName = context.getString(R.string.flow_main)
        values.put(MediaStore.Video.VideoColumns.TITLE, mVideoFileName)
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.VideoColumns.DATA, path)

        values.put(MediaStore.Video.VideoColumns.ARTIST, mVideoFileName)
        values.put(
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                System.currentTimeMillis().toString()
        )
        values.put(MediaStore.Video.VideoColumns.DESCRIPTION, mVideoFileName)
        values.put(MediaStore.Video.VideoColumns.DURATION, duration)
        //注意:此处要获取视频宽高
        values.put(MediaStore.Video.VideoColumns.WIDTH, width)
        values.put(MediaStore.Video.VideoColumns.HEIGHT, height)

        context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * 从文件读取图片
     * @param pathOUri String 文件路径或者是Uri
     * @param op Options?
     * @return Bitmap?
     */
    @JvmStatic
    fun decodeFile(context: Context, pathOUri: String, op: BitmapFactory.Options? = null): Bitmap? {
        // A Uri string is decoded from its descriptor. Anything else, including a Uri that failed
        // to open, is treated as a file path.
        val descriptor = getFileDescriptor(context, pathOUri)
        return if (descriptor != null) {
            BitmapFactory.decodeFileDescriptor(descriptor, null, op)
        } else {
            BitmapFactory.decodeFile(pathOUri, op)
        }
    }

    @JvmStatic
    fun getFileDescriptor(context: Context, uriString: String): FileDescriptor? {
        try {
            // Only strings that UriUtils.isUri accepts are opened, read-only. Plain paths and
            // failed opens return null after logging.
            if (UriUtils.isUri(uriString)) {
                val fd = context.contentResolver.openFileDescriptor(Uri.parse(uriString), "r")
                return fd?.fileDescriptor
            }
        } catch (e: FileNotFoundException) {
            log(e)
        } catch (e: Exception) {
            log(e)
        }
        return null
    }

    /**
     * 写文件到uri
     * @param context Context
     * @param path String?
     * @param uri Uri?
     */
    fun  writeFile(context: Context, path: String?, uri: Uri?): Boolean {
        // Copies the file to the Uri in 4 KB chunks. It returns false for a null path or Uri, an
        // output stream that cannot be opened, or an IOException.
        if (path == null || uri == null) return false
        var inputStream: BufferedInputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = BufferedInputStream(File(path).inputStream())
            outputStream = context.contentResolver.openOutputStream(uri) ?: return false
            val buf = ByteArray(4096)
            var len: Int
            while (inputStream.read(buf).also { len = it } != -1) {
                //写入到自定义文件夹中
                outputStream.write(buf, 0, len)
            }
            outputStream.flush()
        } catch (e: IOException) {
            log(e)
            return false
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                log(e)
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                log(e)
            }
        }
        return true
    }

    /**
     * 是否是64位系统
     * @return Boolean
     */
    @JvmStatic
    fun is64Bit(): Boolean {
        val is64Bit: Boolean
        // From Android 8 it asks the process directly. On 6.0 and 7.x it looks for "64" in
        // os.arch, and earlier versions always report false.
        is64Bit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Process.is64Bit()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val property = System.getProperty("os.arch")
            property != null && property.contains("64")
        } else {
            false
        }
        return is64Bit
    }

    /**
     * 判断bitmap是否包含alpha
     * 大于1%则认为包含
     * @param alphaBmp Bitmap
     * @return Boolean
     */
    fun hasAlpha(alphaBmp: Bitmap): Boolean {
        // Expects 4 bytes per pixel, with alpha at byte 3 and rows packed at width times 4, as in
        // ARGB_8888. Any pixel with alpha below 255 counts.
        val byteArray: ByteArray = bitmapToBytes(alphaBmp)
        val width = alphaBmp.width
        val height = alphaBmp.height
        var cnt = 0
        for (i in 0 until height) {
            for (j in 0 until width) {
                // 获取 Alpha 分量
                if (byteArray[(i * width + j) * 4 + 3] != 0xFF.toByte()) {
                    cnt++
                }
            }
        }
        //大于1%则认为包含
        return cnt / (width * height * 1.0f) > 0.01f
    }

    /**
     * Bitmap转byte数组
     * @param bmp Bitmap
     * @return ByteArray
     */
    private fun bitmapToBytes(bmp: Bitmap): ByteArray {
        // Sized to byteCount, so the buffer holds every row including any padding. The array is in
        // the bitmap's raw memory layout.
        val buffer = ByteBuffer.allocate(bmp.byteCount)
        bmp.copyPixelsToBuffer(buffer)
        return buffer.array()
    }
}
