/*
 * An export result listener: onSuccess receives a path, onFail a message.
 */
package com.dalrivio.veflow.entry

interface FlowSdkExportCallBack {
    fun onSuccess(path: String)

    fun onFail(msg: String)
}
