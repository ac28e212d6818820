package com.dalrivio.music.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One music category of the file server (typeData): its id is sent as the category of the list
 * requests.
 */
@Parcelize
data class Sort(
    val id: String,
    val name: String,
    val icon: String
) : Parcelable
