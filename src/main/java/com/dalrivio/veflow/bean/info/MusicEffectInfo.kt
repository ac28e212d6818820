/*
 * Value type pairing display text with a type id; equality compares both.
 */
package com.dalrivio.veflow.bean.info

data class MusicEffectInfo(val text: String, val typeId: Int)
