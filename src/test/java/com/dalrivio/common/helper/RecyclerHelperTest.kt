/*
 * Checks both refreshItem helpers against a five-row adapter whose observer records the start
 * position of every change notification, so only positions that were actually refreshed appear.
 */
package com.dalrivio.common.helper

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecyclerHelperTest {
    /**
     * Five items backed by plain Views; only the adapter's notifications matter here.
     */
    private class Rows : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = 5
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    @Test
    fun refreshItemSkipsNegativePositions() {
        val adapter = Rows()
        val changed = ArrayList<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // RecyclerView routes both plain and payload change notifications to this
            // three-argument form, so one override catches both.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                changed.add(positionStart)
            }
        })
        // -1: the old check of a list that had none, or an item that indexOfFirst didn't find
        refreshItem(adapter, -1, 3)
        adapter.refreshItem(2, -1)
        // Each call gets one negative and one valid position; only the valid ones, 3 and then 2,
        // are notified, in call order.
        assertEquals(listOf(3, 2), changed)
    }
}
