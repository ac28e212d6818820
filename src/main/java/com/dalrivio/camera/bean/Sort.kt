package com.dalrivio.camera.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A filter category of the file server.
 */
@Parcelize
data class Sort(val id: String, val name: String) : Parcelable
