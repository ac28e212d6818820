package com.dalrivio.veflow.bean.info

import com.dalrivio.veflow.bean.data.StickerInfo

/**
 * The sticker list is kept in a mutable property here.
 */
class StickerUndo(name: String, stickerList: List<StickerInfo>) : UndoInfo(name) {
    var stickerList: List<StickerInfo> = stickerList
}
