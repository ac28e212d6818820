/*
 * Holds one album item's path, duration and type and moves it through a Parcel, writing the fields
 * in the order createFromParcel reads them.
 */
package com.lannovo.album.api.bean

import android.os.Parcel
import android.os.Parcelable

import com.lannovo.album.uisdk.utils.AlbumUtils

data class MediaInfo(

    val path: String,

    val duration: Long,

    val type: MediaType = MediaType.TYPE_IMAGE

) : Parcelable {

    /**
     * Declared outside the constructor, so it is neither parcelled nor used by equals, and each
     * construction, including createFromParcel, assigns it anew.
     */
    val id = AlbumUtils.getRandomId()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(duration)
        parcel.writeString(type.name)
    }

    companion object CREATOR : Parcelable.Creator<MediaInfo> {
        override fun createFromParcel(parcel: Parcel): MediaInfo {
            return MediaInfo(parcel.readString()!!, parcel.readLong(), MediaType.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<MediaInfo?> {
            return arrayOfNulls(size)
        }
    }
}
