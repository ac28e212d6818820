/*
 * Pairs a path with an int id; the kok flag defaults to false.
 */
package com.dalrivio.veflow.bean.info

data class RegisterInfo(val path: String, val id: Int, val kok: Boolean = false)
