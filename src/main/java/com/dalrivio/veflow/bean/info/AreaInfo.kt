/*
 * Parcelable pair of a rectangle and an angle, so both can travel through a Parcel together.
 */
package com.dalrivio.veflow.bean.info

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

class AreaInfo(
    var rectF: RectF,
    var angle: Float
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(rectF, flags)
        parcel.writeFloat(angle)
    }

    class Creator : Parcelable.Creator<AreaInfo> {
        /**
         * Reads in the same order writeToParcel writes: the rect first, then the angle.
         */
        override fun createFromParcel(parcel: Parcel): AreaInfo
                = AreaInfo(parcel.readParcelable<RectF>(AreaInfo::class.java.classLoader)!!, parcel.readFloat())

        override fun newArray(size: Int): Array<AreaInfo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AreaInfo> = Creator()
    }
}
