package com.dalrivio.veflow.helper

import androidx.lifecycle.MutableLiveData
import com.dalrivio.veflow.bean.info.HistoryInfo
import com.dalrivio.veflow.bean.info.UndoInfo
import com.dalrivio.veflow.listener.UndoListener
import java.util.Deque
import java.util.concurrent.LinkedBlockingDeque

private const val MAX_STEP = 30

/**
 * Keeps undo and redo steps in two deques capped at MAX_STEP, newest at the head. Each deque has a
 * history list kept in reverse order, newest at the end, so removing the last history entry
 * matches pollFirst on the deque.
 */
class UndoHelper : UndoListener {

    private val mUndoInfoList: Deque<UndoInfo> = LinkedBlockingDeque(MAX_STEP)

    private val mReductionInfoList: Deque<UndoInfo> = LinkedBlockingDeque(MAX_STEP)
    private val mHistoryUndoList: MutableList<HistoryInfo> = mutableListOf()
    private val mHistoryReductionList: MutableList<HistoryInfo> = mutableListOf()

    val undoSize: Int
        get() = mUndoInfoList.size

    val reductionSize: Int
        get() = mReductionInfoList.size

    val undoLiveData = MutableLiveData("0")

    val historyList: List<HistoryInfo>
        get() {
            val historyList = mutableListOf<HistoryInfo>()
            mHistoryUndoList.forEach {
                historyList.add(it)
            }
            mHistoryReductionList.forEach {
                historyList.add(it)
            }
            return historyList
        }

    /**
     * Discards the newest undo step without returning it. The redo side is left as it is.
     */
    override fun deleteStep() {
        if (mUndoInfoList.isNotEmpty()) {
            mUndoInfoList.pollFirst()
            if (mHistoryUndoList.size > 0) mHistoryUndoList.removeAt(mHistoryUndoList.size - 1)
            undoLiveData.postValue("0")
        }
    }

    override fun saveStep(info: UndoInfo?, reduction: Boolean) {
        info ?: return
        // A fresh step (reduction false) empties the redo stack and its history; with reduction
        // true the redo steps are kept.
        if (!reduction) {
            mReductionInfoList.clear()
            mHistoryReductionList.clear()
        }
        // Drop the oldest step (deque tail, history head) once the limit is reached
        if (mUndoInfoList.size >= MAX_STEP) {
            mUndoInfoList.pollLast()
            if (mHistoryUndoList.size > 0)
                mHistoryUndoList.removeAt(0)
        }

        // If the insert still fails after the size check above, the oldest step is dropped again
        // and the insert retried. History grows only when an insert succeeds.
        if (!mUndoInfoList.offerFirst(info)) {
            mUndoInfoList.pollLast()
            if (mHistoryUndoList.size > 0)
                mHistoryUndoList.removeAt(0)
            if (mUndoInfoList.offerFirst(info)) {
                mHistoryUndoList.add(HistoryInfo(true, info.name))
            }
        } else {
            mHistoryUndoList.add(HistoryInfo(true, info.name))
        }


        undoLiveData.postValue("0")
    }

    /**
     * The redo deque is bounded too: once it holds 30 steps, offerFirst returns false and the info
     * is dropped with no history entry.
     */
    override fun saveReduction(info: UndoInfo?) {
        info ?: return
        if (mReductionInfoList.offerFirst(info))
            mHistoryReductionList.add(HistoryInfo(false, info.name))
        undoLiveData.postValue("0")
    }

    /**
     * Pops the newest undo step, or returns null when empty. It neither pushes onto the redo side
     * nor posts to undoLiveData; the caller must call saveReduction itself.
     */
    override fun onClickUndo(): UndoInfo? {
        if (mUndoInfoList.isNotEmpty()) {
            if (mHistoryUndoList.size > 0)
                mHistoryUndoList.removeAt(mHistoryUndoList.size - 1)
            return mUndoInfoList.pollFirst()
        }
        return null
    }

    override fun onClickReduction(): UndoInfo? {
        if (mReductionInfoList.isNotEmpty()) {
            if (mHistoryReductionList.size > 0)
                mHistoryReductionList.removeAt(mHistoryReductionList.size - 1)
            return mReductionInfoList.pollFirst()
        }
        return null
    }

}
