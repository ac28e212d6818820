/*
 * Undo and redo contract: undo and reduction each return an UndoInfo or null, while saveStep,
 * deleteStep and saveReduction record or drop steps.
 */
package com.dalrivio.veflow.listener

import com.dalrivio.veflow.bean.info.UndoInfo

interface UndoListener {

    /**
     * 点击撤销
     */
    fun onClickUndo(): UndoInfo?

    /**
     * 点击还原
     */
    fun onClickReduction(): UndoInfo?

    /**
     * 保存撤销数据
     */
    fun saveStep(info: UndoInfo?, reduction: Boolean)

    /**
     * 删除最后一步
     */
    fun deleteStep()

    /**
     * 保存还原数据
     */
    fun saveReduction(info: UndoInfo?)
}
