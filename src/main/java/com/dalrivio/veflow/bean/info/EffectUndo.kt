/*
 * Undo snapshot of the effect list, saved under a step name.
 */
package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.EffectInfo

class EffectUndo(
    name: String,
    var effectList: List<EffectInfo>
) : UndoInfo(name)
