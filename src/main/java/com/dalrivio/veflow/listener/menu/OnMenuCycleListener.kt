/*
 * Holds the starting cycle type, receives each chosen type, and handles cancel.
 */
package com.dalrivio.veflow.listener.menu

interface OnMenuCycleListener {

    val initCycle: Int


    fun onCycleType(type: Int)

    fun onCancel()
}
