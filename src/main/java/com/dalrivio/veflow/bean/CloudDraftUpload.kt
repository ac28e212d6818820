/*
 * Wraps a single draft id, ubid, in a Parcelable data class.
 */
package com.dalrivio.veflow.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CloudDraftUpload(val ubid: String) : Parcelable
