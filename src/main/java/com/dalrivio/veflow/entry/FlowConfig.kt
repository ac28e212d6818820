/*
 * Holds SDK settings — service URLs, an id, watermark path and placement, a VIP switch and minimum
 * versions for four effect libraries — and passes them between Android components as a Parcelable.
 * Callers fill a Builder through chained setters and call get(), which copies each builder field
 * into a new config through the private constructor. writeToParcel flattens the fields into a
 * marker int, one string list and one int array, and createFromParcel reads them back by fixed
 * index, so both sides must change together.
 */
package com.dalrivio.veflow.entry

import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity

class FlowConfig() : Parcelable {
    var baseUrl = ""
    var baseUploadUrl = ""
    var uuid = ""
    var watermarkPath: String = ""
    /**
     * Gravity flags are combined with or; the default is top-start.
     */
    var watermarkGravity = Gravity.TOP or Gravity.START
    var enabledWatermark = false
    var watermarkAdjX = 0
    var watermarkAdjY = 0

    /**
     * 打开模板的VIP功能
     */
    var vipFunction = false

    /**
     * 特效库的最小版本
     */
    var minVerSticker = 0

    var minVerFilter = 0

    var minVerEffect = 0

    var minVerSubtitle = 0

    /**
     * Copies every builder field; a field added to both classes but left out here keeps its
     * default.
     */
    private constructor(builder: Builder) : this() {
        this.baseUrl = builder.baseUrl
        this.baseUploadUrl = builder.baseUploadUrl
        this.uuid = builder.uuid
        this.enabledWatermark = builder.enabledWatermark
        this.watermarkPath = builder.watermarkPath
        this.watermarkGravity = builder.watermarkGravity
        this.watermarkAdjX = builder.watermarkAdjX
        this.watermarkAdjY = builder.watermarkAdjY
        this.vipFunction = builder.vipFunction

        minVerSticker = builder.minVerSticker
        minVerFilter = builder.minVerFilter
        minVerEffect = builder.minVerEffect
        minVerSubtitle = builder.minVerSubtitle
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A marker int, then every field in declaration order; createFromParcel reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A non-zero marker; createFromParcel returns null when it reads 0 here.
        parcel.writeInt(1)
        // The order here fixes indices s[0] to s[3] in createFromParcel.
        parcel.writeStringList(listOf(baseUrl, baseUploadUrl, uuid, watermarkPath))
        // Booleans are stored as 1 or 0; index 0 is gravity, 1 the watermark switch, 4 the VIP
        // switch and 5 to 8 the four minimum versions.
        parcel.writeIntArray(intArrayOf(watermarkGravity, if (enabledWatermark) 1 else 0, watermarkAdjX, watermarkAdjY,
            if (vipFunction) 1 else 0, minVerSticker, minVerFilter, minVerEffect, minVerSubtitle))
    }

    /**
     * Its defaults match FlowConfig's; setters return this for chaining, and the public vars can
     * also be assigned directly.
     */
    class Builder {
        var baseUrl = ""
        var baseUploadUrl = ""
        var uuid = ""
        var watermarkPath: String = ""
        var watermarkGravity = Gravity.TOP or Gravity.START
        var enabledWatermark = false
        var watermarkAdjX = 0
        var watermarkAdjY = 0

        var vipFunction = false

        var minVerSticker = 0

        var minVerFilter = 0

        var minVerEffect = 0

        var minVerSubtitle = 0

        fun setBaseUrl(url: String): Builder {
            this.baseUrl = url
            return this
        }

        fun setBaseUploadUrl(url: String): Builder {
            this.baseUploadUrl = url
            return this
        }

        /**
         * Only path is required, e.g. setWatermark(p) also resets gravity to top-start and both
         * offsets to 0; it does not switch the watermark on, enabledWatermark does.
         */
        fun setWatermark(
            path: String,
            gravity: Int = Gravity.TOP or Gravity.START,
            adjX: Int = 0,
            adjY: Int = 0,
        ): Builder {
            watermarkPath = path
            watermarkGravity = gravity
            watermarkAdjX = adjX
            watermarkAdjY = adjY
            return this
        }

        /**
         * 开启或关闭水印，默认关闭
         */
        fun enabledWatermark(enabledWatermark: Boolean): Builder {
            this.enabledWatermark = enabledWatermark
            return this
        }

        fun setUUID(id: String): Builder {
            this.uuid = id
            return this
        }

        fun setVipFunction(turnON: Boolean): Builder {
            this.vipFunction = turnON
            return this
        }

        fun setStickerVer(ver: Int): Builder {
            this.minVerSticker = ver
            return this
        }

        fun setFilterVer(ver: Int): Builder {
            this.minVerFilter = ver
            return this
        }

        fun setEffectVer(ver: Int): Builder {
            this.minVerEffect = ver
            return this
        }

        fun setSubVer(ver: Int): Builder {
            this.minVerSubtitle = ver
            return this
        }

        /**
         * Each call returns a new config, so later builder changes don't reach configs already
         * built.
         */
        fun get(): FlowConfig {
            return FlowConfig(this)
        }
    }

    companion object CREATOR : Parcelable.Creator<FlowConfig> {
        /**
         * The nullable return covers the 0-marker case.
         */
        override fun createFromParcel(parcel: Parcel): FlowConfig? {
            if (parcel.readInt() == 0) return null
            // The !! throws if a null list was written; writeToParcel always writes a four-item
            // list.
            val s = parcel.createStringArrayList()!!
            val i = parcel.createIntArray()!!
            // Starts from defaults, then overwrites each field by its position in the list or
            // array.
            return FlowConfig().apply {
                baseUrl = s[0]; baseUploadUrl = s[1]; uuid = s[2]; watermarkPath = s[3]
                watermarkGravity = i[0]; enabledWatermark = i[1] == 1; watermarkAdjX = i[2]; watermarkAdjY = i[3]
                vipFunction = i[4] == 1; minVerSticker = i[5]; minVerFilter = i[6]; minVerEffect = i[7]; minVerSubtitle = i[8]
            }
        }

        /**
         * Needed by Parcelable for typed arrays; every slot starts null.
         */
        override fun newArray(size: Int): Array<FlowConfig?> {
            return arrayOfNulls(size)
        }

    }
}
