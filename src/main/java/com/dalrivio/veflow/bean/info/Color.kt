/*
 * Holds a nullable int array of color values plus a float factor.
 */
package com.dalrivio.veflow.bean.info

class Color(
    var color: IntArray?,
    var factor: Float
)
