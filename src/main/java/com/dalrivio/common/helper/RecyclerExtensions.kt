/*
 * Receiver-style wrappers that only forward to RecyclerHelper's top-level functions, passing the
 * receiver as the first argument.
 */
@file:JvmName("RecyclerExtensions")

package com.dalrivio.common.helper

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/** The receiver forms of the helpers in RecyclerHelper.kt, as the callers write them. */
fun RecyclerView.init(adapter: RecyclerView.Adapter<*>, context: Context, orientation: Int) =
    init(this, adapter, context, orientation)

fun RecyclerView.init(adapter: RecyclerView.Adapter<*>, layoutManager: RecyclerView.LayoutManager) =
    init(this, adapter, layoutManager)

/**
 * The spread operator passes positions on unchanged as the vararg.
 */
fun RecyclerView.Adapter<*>.refreshItem(vararg positions: Int) = refreshItem(this, *positions)
