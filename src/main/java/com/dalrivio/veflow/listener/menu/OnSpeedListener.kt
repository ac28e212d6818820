/*
 * Holds a starting speed value and receives each new speed through onChange.
 */
package com.dalrivio.veflow.listener.menu

interface OnSpeedListener {

    /**
     * 初始数据
     */
    val initValue: Float

    /**
     * 改变速度
     */
    fun onChange(value: Float)
}
