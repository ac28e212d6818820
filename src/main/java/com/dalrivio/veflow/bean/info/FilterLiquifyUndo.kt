package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.FilterLiquifyInfo

/**
 * Undo snapshot holding the liquify state and the drawn paths to restore under the given step
 * name.
 */
class FilterLiquifyUndo(
    name: String,
    var liquify: FilterLiquifyInfo,
    var track: List<TrackInfo>
) : UndoInfo(name)
