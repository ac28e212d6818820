/*
 * Base for template items: each instance gets a random markId, and subclasses implement moveFile
 * before toTemplateJson.
 */
package com.dalrivio.veflow.bean.data

import com.dalrivio.common.utils.CommonUtils
import org.json.JSONException
import org.json.JSONObject

abstract class BaseInfo {
    val markId = CommonUtils.getRandomId()
    var markName = ""
    var markCover = "0"
    var markCoverId = 0

    abstract fun moveFile(rootPath: String, subdirectory: String): Boolean

    @Throws(JSONException::class)
    abstract fun toTemplateJson(): JSONObject?
}
