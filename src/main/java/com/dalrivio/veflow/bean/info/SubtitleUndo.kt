package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.SubtitleInfo

/**
 * 字幕撤销结构信息
 */
class SubtitleUndo(name: String,  var subtitleList: MutableList<SubtitleInfo>) :
    UndoInfo(name) {
}
