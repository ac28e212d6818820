/*
 * Callbacks from the draft screen: opening a draft by id, closing a given fragment, backing up and
 * exporting.
 */
package com.dalrivio.veflow.listener

import com.dalrivio.common.base.BaseFragment

interface OnDraftListener {
    /**
     * 点击草稿箱
     */
    fun onClickFlow(id: Long)

    /**
     * 点击退出
     */
    fun onCancel(fragment: BaseFragment)

    /**
     * 点击备份草稿
     */
    fun onClickBackup()

    /**
     * 点击导出视频
     */
    fun onClickExport()
}
