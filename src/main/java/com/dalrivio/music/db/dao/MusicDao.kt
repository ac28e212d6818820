/*
 * Room data access for the music table: inserts replace a row with the same id, lookups by id
 * return a list, and the collected and browsed lists are observed as LiveData.
 */
package com.dalrivio.music.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalrivio.music.db.entity.Music

@Dao
interface MusicDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(musicInfo: Music): Long

    @Update
    fun update(info :Music)

    @Query("select * from music where id=:id")
    fun getMusicInfo(id:String):List<Music>

    @Query("select * from music where collect = 1")
    fun getCollectList():LiveData<List<Music>>

    /**
     * Rows count as browsed when their counter is above zero.
     */
    @Query("select * from music where browsed > 0")
    fun getBrowsedList():LiveData<List<Music>>

    @Delete
    fun deleteMusic(info :Music?)
}
