/*
 * Carries a numeric code and a text in its own fields. Error codes start at 1001, and SUCCESS_CODE
 * is 100. Exception() gets no message, so getMessage() does not return msg.
 */
package com.dalrivio.veflow.bean.info.template

class TemplateException(val code: Int, val msg: String) : Exception() {

    companion object {
        const val SUCCESS_CODE = 100
        const val ERROR_CODE_MEDIA = 1001
        const val ERROR_CODE_FILTER = 1002
        const val ERROR_CODE_EFFECT = 1003
        const val ERROR_CODE_STICKER = 1004
        const val ERROR_CODE_SUBTITLE = 1005
        const val ERROR_CODE_SUBTITLE_TEMPLATE = 1006
        const val ERROR_CODE_MUSIC = 1007
        const val ERROR_CODE_COLLAGE = 1008
        const val ERROR_CODE_TONING = 1009
        const val ERROR_CODE_MOSAIC = 1010
        const val ERROR_CODE_FILTER_LIQUIFY = 1011
    }
}
