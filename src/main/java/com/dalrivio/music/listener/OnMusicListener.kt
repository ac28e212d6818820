package com.dalrivio.music.listener

interface OnMusicListener {
    /**
     *
     * 音乐页选中后
     * 其他页在 use 回调中设置
     */
    fun onUseMusic(path :String?)

    /**
     *取消操作
     */
    fun onCancel()



}
