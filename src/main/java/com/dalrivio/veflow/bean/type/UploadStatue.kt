/*
 * Upload states, from DEFAULT through SUCCESS or the two failure kinds.
 */
package com.dalrivio.veflow.bean.type

enum class UploadStatue {
    DEFAULT,
    WAIT,
    UPLOAD,
    SUCCESS,
    FAIL,
    FAIL_AGAIN
}
