/*
 * Pairs a MediaInfo with two selection flags and parcels it by writing MediaInfo's fields first,
 * then each flag as 1 or 0.
 */
package com.lannovo.album.api.bean

import android.os.Parcel
import android.os.Parcelable

data class PreviewInfo(val mediaInfo: MediaInfo,
                       var oldSelected: Boolean,
                       var selected: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        mediaInfo.writeToParcel(parcel, 0)
        parcel.writeInt(if (oldSelected) 1 else 0)
        parcel.writeInt(if (selected) 1 else 0)

    }

    companion object CREATOR : Parcelable.Creator<PreviewInfo> {
        override fun createFromParcel(parcel: Parcel): PreviewInfo {
            // Kotlin evaluates arguments left to right, so MediaInfo is read first, then
            // oldSelected, then selected, matching writeToParcel.
            return PreviewInfo(MediaInfo.createFromParcel(parcel), parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PreviewInfo?> {
            return arrayOfNulls(size)
        }
    }
}
