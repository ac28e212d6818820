/*
 * Carries one record's fields (ids, name, duration, file, covers, size, video, sort, version) and
 * lets Android pass it between components as a Parcelable. writeToParcel writes the fourteen
 * fields in declaration order, and CREATOR.createFromParcel reads them back in that same order, so
 * the two lists must stay aligned.
 */
package com.dalrivio.veflow.bean

import android.os.Parcel
import android.os.Parcelable

data class NetworkData (

    val id: String,//配置ID
    val ufid: String,
    var name: String,//名称
    val duration: Int,
    val file: String,
    val cover: String,
    val cover2: String,
    val suffix: String,
    val updatetime: String,
    val width: Int,
    val height: Int,
    val video: String,
    val sort: String,
    val version: String
):Parcelable{

    /**
     * Builds a placeholder from a name alone: id also fills ufid, numbers become 0 and other
     * strings empty, so NetworkData("x") has id and ufid "0".
     */
    constructor(name: String, id: String = "0", file: String = "", cover: String = "")
            : this(id, id, name, 0, file, cover,
        "","","",0,0,"","","")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(ufid)
        parcel.writeString(name)
        parcel.writeInt(duration)
        parcel.writeString(file)
        parcel.writeString(cover)
        parcel.writeString(cover2)
        parcel.writeString(suffix)
        parcel.writeString(updatetime)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(video)
        parcel.writeString(sort)
        parcel.writeString(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NetworkData> {
        /**
         * Each !! throws NullPointerException if a string slot reads null; writeToParcel never
         * writes null there, because every String field is non-null.
         */
        override fun createFromParcel(parcel: Parcel): NetworkData {
            return NetworkData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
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
}
