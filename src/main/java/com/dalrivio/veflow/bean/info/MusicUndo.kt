/*
 * Undo snapshot of the music list, saved under a step name.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.MusicInfo

class MusicUndo(
    name: String,
    var musicList: List<MusicInfo>
) : UndoInfo(name)
