package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.StickerInfo

/**
 * UndoInfo receives null as its second argument; the sticker list is kept in a mutable property
 * here.
 */
class StickerUndo(name: String, stickerList: List<StickerInfo>) : UndoInfo(name, null) {
    var stickerList: List<StickerInfo> = stickerList
}
