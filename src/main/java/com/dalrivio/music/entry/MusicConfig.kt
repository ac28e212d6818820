/*
 * Configuration object that carries a base URL, is built through Builder and can be passed as a
 * Parcelable.
 */
package com.dalrivio.music.entry

import android.os.Parcel
import android.os.Parcelable
import com.dalrivio.common.ServerConfig

/*
* MusicConfig 初始化其他设置 其他业务配置
*
*
 */

class MusicConfig :android.os.Parcelable {

    /**
     * Empty when built with the no-arg constructor; Builder supplies the server URL with a
     * trailing slash unless setBaseUrl overrides it.
     */
    var baseUrl :String  = ""

    constructor()

    private constructor(builder: Builder):this(){
        baseUrl = builder.baseUrl
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<MusicConfig> {
        /**
         * Reads the one int that writeToParcel stores; zero yields null, and any other value
         * yields a config from the no-arg constructor.
         */
        override fun createFromParcel(parcel: Parcel): MusicConfig? {
            val hasProcessor = parcel.readInt() != 0
            if (!hasProcessor) {
                return null
            }
            return MusicConfig()

        }

        override fun newArray(size: Int): Array<MusicConfig?> {
            return arrayOfNulls(size)
        }
    }

    class Builder {
        var baseUrl = ServerConfig.URL + "/"

        /**
         * Returns the same builder so calls can be chained before get.
         */
        fun setBaseUrl(url: String): Builder {
            baseUrl = url
            return this
        }

        /**
         * Builds the config from the builder's current baseUrl, the server setting unless
         * setBaseUrl was called.
         */
        fun get(): MusicConfig {
            return MusicConfig(this)
        }
    }

}
