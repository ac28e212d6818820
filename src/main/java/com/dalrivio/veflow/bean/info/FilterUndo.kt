/*
 * Undo snapshot of the filter list, saved under a step name.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.FilterInfo

class FilterUndo(
    name: String,
    var filterList: List<FilterInfo>
) : UndoInfo(name)
