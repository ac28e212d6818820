/*
 * Holds a starting float value and receives each new value through onChange.
 */
package com.dalrivio.veflow.listener.menu

interface OnAlphaListener {
    val initValue: Float
    fun onChange(value: Float)
}
