/*
 * Carries per-category display flags and a span count across Android Parcel boundaries.
 * writeToParcel stores each field as an int in declaration order, and CREATOR reads them back in
 * that same order, turning any nonzero int into true.
 */
package com.dalrivio.veflow.bean.config

import android.os.Parcel
import android.os.Parcelable

/**
 * 分类需要显示的配置
 */
data class CategoryConfig(
    val isNone: Boolean = false,
    val isGif: Boolean = false,
    val hideName: Boolean = false,
    val hideAdjust: Boolean = true,
    val spanCount: Int = 0,
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CategoryConfig> {
        override fun createFromParcel(parcel: Parcel): CategoryConfig {
            // Argument order must match the write order in writeToParcel, or values land in the
            // wrong fields.
            return CategoryConfig(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<CategoryConfig?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isNone) 1 else 0)
        dest.writeInt(if (isGif) 1 else 0)
        dest.writeInt(if (hideName) 1 else 0)
        dest.writeInt(if (hideAdjust) 1 else 0)
        // spanCount is written raw, so zero and negatives round-trip unchanged.
        dest.writeInt(spanCount)
    }
}
