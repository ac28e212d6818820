package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.SubtitleExtInfo

/**
 * 字幕扩展撤销结构信息
 */
class SubtitleExtUndo(name: String,  var subtitleExtList: MutableList<SubtitleExtInfo>) :
    UndoInfo(name) {
}
