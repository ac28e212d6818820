package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.ToningInfo

/**
 * 调色撤销结构信息
 */
class ToningUndo(name: String, var toning: ToningInfo?) :
    UndoInfo(name) {
}
