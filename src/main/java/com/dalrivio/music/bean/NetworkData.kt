/*
 * Carries one music record's fields and implements Parcelable so the record can pass between
 * Android components. It can also be built from a stored Music row, which fills the fields Music
 * lacks with fixed values. writeToParcel and Creator.createFromParcel must keep the same field
 * order and types, so adding a field means changing both, in constructor order.
 */
package com.dalrivio.music.bean

import android.os.Parcel
import android.os.Parcelable
import com.dalrivio.music.db.entity.Music

/**
 *自定义实体类
 */
data class NetworkData(
    val id: String,
    val ufid: String,
    val name: String,
    val duration: Int,
    val file: String,
    var cover: String,
    val suffix: String,
    val updatetime: String,
    val width: Int,
    val height: Int,
    val video: String,
    val sort: String,
    val version: String,
) : Parcelable {

    /**
     * Music supplies no suffix, width, height, video or sort, so these get "mp3", 0, 0 and two
     * empty strings.
     */
    constructor(music: Music) : this(
        music.id,
        music.ufid,
        music.name,
        music.duration,
        music.file,
        music.cover,
        "mp3",
        music.updateTime,
        0,
        0,
        "",
        "",
        music.version
    )

    /**
     * Writes thirteen values in constructor order; createFromParcel must read them back in exactly
     * this sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(ufid)
        writeString(name)
        writeInt(duration)
        writeString(file)
        writeString(cover)
        writeString(suffix)
        writeString(updatetime)
        writeInt(width)
        writeInt(height)
        writeString(video)
        writeString(sort)
        writeString(version)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents() = 0

    class Creator : Parcelable.Creator<NetworkData> {
        override fun createFromParcel(parcel: Parcel): NetworkData {
            // Each string read is forced non-null with !!, so a parcel holding a null string
            // throws here.
            return NetworkData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<NetworkData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NetworkData> = Creator()
    }
}
