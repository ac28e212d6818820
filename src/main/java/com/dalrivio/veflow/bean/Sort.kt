package com.dalrivio.veflow.bean

/**
 * One category of a resource type, as the resource server's type/list gives it; type is the
 * resource type that file/list is asked for with this category's id.
 */
class Sort(var id: String = "", var name: String = "") {
    var type: String = ""
    var nameEn: String = ""
}
