/*
 * Built by CommonUtils.getPermission for each permission the app still lacks.
 */
package com.dalrivio.common.bean

/**
 * A runtime permission that a screen still lacks, with the icon shown while asking for it.
 */
class Permission(val permission: String) {
    var icon: Int = 0
}
