/*
 * Checks FlowViewModel's undo history: its cap, undoing and redoing several steps at once, and the
 * loss of redo after a new edit. edit() records the state before each change, so the entry named
 * "toning i" holds brightness i − 1, and the values traced below follow from that.
 */
package com.dalrivio.veflow

import com.dalrivio.veflow.bean.data.ToningInfo
import com.dalrivio.veflow.bean.info.ToningUndo
import com.dalrivio.veflow.viewmodel.FlowViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UndoTest {

    /** One edit as a menu makes it: the state before goes to the history, then the change. */
    private fun edit(model: FlowViewModel, value: Float) {
        model.onModifyDraft(ToningUndo("toning $value", model.shortVideo.toningInfo?.onCopy()), saveToDraft = false)
        model.shortVideo.toningInfo = ToningInfo(brightnessValue = value)
    }

    @Test
    fun undoAndRedoWalkTheLastThirtySteps() {
        FlowTestSupport.init()
        val model = FlowViewModel()
        for (i in 1..32) edit(model, i.toFloat())
        // 32 edits under a cap of 30 drop the first two, so the oldest entry left is edit 3.
        assertEquals(30, model.undoSize)
        assertEquals("toning 3.0", model.historyList.first().name)

        // name starts as a marker other than null, because the callback can report null.
        var name: String? = "none"
        // Undoing 3 steps reverses edits 32, 31 and 30; the last one undone is named toning 30.0
        // and restores brightness 29.
        model.onClickAddUndo(3) { name = it }
        FlowTestSupport.waitFor { name != "none" }
        assertEquals("toning 30.0", name)
        assertEquals(29f, model.shortVideo.toningInfo!!.brightnessValue)
        assertEquals(27, model.undoSize)
        assertEquals(3, model.reductionSize)

        name = "none"
        model.onClickReduction(2) { name = it }
        FlowTestSupport.waitFor { name != "none" }
        // Redoing 2 reapplies edits 30 and 31, so brightness is 31 and one redo remains.
        assertEquals(31f, model.shortVideo.toningInfo!!.brightnessValue)
        assertEquals(1, model.reductionSize)

        // A new edit drops what could still be redone.
        edit(model, 99f)
        assertEquals(0, model.reductionSize)
        name = "none"
        model.onClickReduction(1) { name = it }
        FlowTestSupport.waitFor { name != "none" }
        // With nothing left to redo, the callback reports null.
        assertNull(name)
    }
}
