/*
 * The Room database with its single music table.
 */
package com.dalrivio.music.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.dalrivio.music.db.dao.MusicDao
import com.dalrivio.music.db.entity.Music

@Database(entities = [Music::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract val musicDao: MusicDao

    companion object {
        /**
         * Cached after the first getDatabase call and returned from then on.
         */
        private var instance: AppDatabase? = null
        fun getDatabase(context: Context): AppDatabase {
            // The application context keeps the database from holding an activity;
            // "dalrivio_music_database" is the database file name.
            return instance ?: Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "dalrivio_music_database"
            ).build().also { instance = it }
        }
    }
}
