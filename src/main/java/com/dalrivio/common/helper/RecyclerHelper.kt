/*
 * Attaches adapters and layout managers to RecyclerViews and refreshes chosen rows. The context
 * form builds a non-reversed LinearLayoutManager and hands it to the layout-manager form.
 */
@file:JvmName("RecyclerHelper")

package com.dalrivio.common.helper

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Sets [adapter] on [recyclerView] with a linear layout of [orientation] (0 horizontal, 1 vertical). */
fun init(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, context: Context, orientation: Int) {
    init(recyclerView, adapter, LinearLayoutManager(context, orientation, false))
}

fun init(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>, layoutManager: RecyclerView.LayoutManager) {
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter
}

/** Redraws the rows at [positions]; negative positions (nothing found, nothing checked) are skipped. */
fun refreshItem(adapter: RecyclerView.Adapter<*>, vararg positions: Int) {
    // Positions past the end are dropped too, and a position given twice is notified once; e.g.
    // (2, -1, 2, 9) with 5 rows refreshes only row 2.
    positions.filter { it >= 0 && it < adapter.itemCount }.distinct().forEach { adapter.notifyItemChanged(it) }
}
