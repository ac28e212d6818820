/*
 * A Room row for one draft project: version, name, local path, timestamps, author and cloud-sync
 * fields; the secondary constructor fills name, createTime and updateTime from one time value.
 */
package com.dalrivio.veflow.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.dalrivio.veflow.utils.FlowUtils

@Entity(tableName = "draft")
class Draft(
    @ColumnInfo(name = "ver")
    val ver: String,
    @ColumnInfo(name = "name")
    var name: String,
    @ColumnInfo(name = "localpath")
    var localpath: String,
    @ColumnInfo(name = "createTime")
    val createTime: Long,
    @ColumnInfo(name = "updateTime")
    var updateTime: Long,
    @ColumnInfo(name = "author")
    var author: String = "1",
) {

    /**
     * The value 0 makes Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @ColumnInfo(name = "cloudId")
    var cloudId: String? = null

    @ColumnInfo(name = "cloudTime")
    var cloudTime: Long = 0

    constructor(time: Long, path: String) : this(
        "1",
        FlowUtils.longToDate(time),
        path,
        time,
        time
    )

    /**
     * True if not yet uploaded (cloudId null) or edited since the last sync, e.g. cloudTime 100,
     * updateTime 200 gives true.
     */
    fun isCancelCloud(): Boolean {
        return cloudId == null || cloudTime < updateTime
    }
}
