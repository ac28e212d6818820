/*
 * Undo snapshot of one media item, saved under a step name.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.MediaInfo

class MediaUndo(
    name: String,
    var media: MediaInfo
) : UndoInfo(name)
