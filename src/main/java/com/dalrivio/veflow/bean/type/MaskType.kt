/*
 * Enumerates eight mask shapes, NONE among them, as plain constants.
 */
package com.dalrivio.veflow.bean.type

enum class MaskType {
    NONE, LINE, MIRROR, ROUND, RECTANGLE, STAR, LOVE, QUADRILATERAL
}
