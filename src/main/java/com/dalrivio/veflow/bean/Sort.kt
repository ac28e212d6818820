package com.dalrivio.veflow.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One category of a resource type, as the resource server's type/list gives it; type is the
 * resource type that file/list is asked for with this category's id.
 */
@Parcelize
class Sort(var id: String = "", var name: String = "", var type: String = "", var nameEn: String = "") : Parcelable
