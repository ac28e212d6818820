package com.lannovo.bean.template

import android.os.Parcelable
import com.alvaza.models.PEImageObject
import kotlinx.parcelize.Parcelize

/**
 * A template slot handed to the album's template picker and back: the media it was filled with,
 * the template's cover of the slot, what it accepts and the group it shares its media with.
 */
@Parcelize
data class RReplaceMedia(
    var mediaObject: PEImageObject?,
    var cover: String?,
    var lockingType: LockingType?,
    var mediaType: ReplaceType?,
    var group: Int
) : Parcelable
