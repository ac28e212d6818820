/*
 * A history entry: a step name and whether it came from undo.
 */
package com.dalrivio.veflow.bean.info

class HistoryInfo(val isUndo: Boolean, val name: String)
