/*
 * Room accessors for the draft table: insert, update, delete, and reads sorted newest createTime
 * first, either as observable LiveData or as a direct one-shot query.
 */
package com.dalrivio.veflow.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dalrivio.veflow.db.entity.Draft

@Dao
interface DraftDao {
    /**
     * When the insert is ignored because of a conflict, it returns -1 instead of the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(info: Draft): Long

    @Update
    fun update(info: Draft)

    @Delete
    fun deleteMusic(info: Draft)

    @Query("SELECT * FROM draft ORDER BY createTime DESC")
    fun getDraftAll(): LiveData<List<Draft>>

    /**
     * Filters on author before sorting; the Draft default author is "1".
     */
    @Query("SELECT * FROM draft where author = :author ORDER BY createTime DESC")
    fun getDraftAll(author: String): LiveData<List<Draft>>

    /**
     * LiveData reads run off the main thread; queryDraftInfo below is the synchronous variant.
     */
    @Query("select * from draft where id = :id")
    fun getDraftInfo(id: Long): LiveData<Draft>?

    @Query("select * from draft where id = :id")
    fun queryDraftInfo(id: Long): Draft?
}
