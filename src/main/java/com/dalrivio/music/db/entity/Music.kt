/*
 * Room entity for one row of the music table, holding the track's network fields plus local state:
 * a collected flag, a browse count and a category. One constructor copies a MusicInfo, and the
 * other takes every column, which Room can use when reading rows.
 */
package com.dalrivio.music.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalrivio.music.bean.MusicInfo

@Entity(tableName = "music")
class Music {

    /**
     * id is the primary key, so inserting a row whose id already exists replaces that row under
     * the DAO's REPLACE strategy.
     */
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String

    @ColumnInfo(name = "collect")
    var collect: Boolean

    /**
     * The DAO's browsed list compares this value with zero.
     */
    @ColumnInfo(name = "browsed")
    var browsed: Int

    @ColumnInfo(name = "category")
    var category: String

    @ColumnInfo(name = "ufid")
    val ufid: String
    @ColumnInfo(name = "duration")
    val duration: Int
    @ColumnInfo(name = "name")
    val name: String
    @ColumnInfo(name = "file")
    val file: String
    @ColumnInfo(name = "cover")
    val cover: String
    @ColumnInfo(name = "updateTime")
    val updateTime: String
    @ColumnInfo(name = "version")
    val version: String


    /**
     * Copies collect, browsed and category from the MusicInfo itself and all other columns from
     * its networkData; updatetime maps to updateTime.
     */
    constructor(info: MusicInfo) {
        this.id = info.networkData.id
        this.collect = info.collect
        this.browsed = info.browsed
        this.category = info.category
        this.ufid = info.networkData.ufid
        this.duration = info.networkData.duration
        this.name = info.networkData.name
        this.file = info.networkData.file
        this.cover = info.networkData.cover
        this.updateTime = info.networkData.updatetime
        this.version = info.networkData.version
    }

    constructor(
        id: String,
        collect: Boolean,
        browsed: Int,
        category: String,
        ufid: String,
        duration: Int,
        name: String,
        file: String,
        cover: String,
        updateTime: String,
        version: String
    ) {
        this.id = id
        this.collect = collect
        this.browsed = browsed
        this.category = category
        this.ufid = ufid
        this.duration = duration
        this.name = name
        this.file = file
        this.cover = cover
        this.updateTime = updateTime
        this.version = version
    }


}
