/*
 * A Room database with only the draft table, built on first getDatabase call and cached in the
 * companion for later calls.
 */
package com.dalrivio.veflow.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.dalrivio.veflow.db.dao.DraftDao
import com.dalrivio.veflow.db.entity.Draft

/**
 * Because exportSchema is false, no schema file is written; raising the version needs a migration
 * added to the builder.
 */
@Database(entities = [Draft::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getDraftDao(): DraftDao

    companion object {
        private var instance: AppDatabase? = null
        fun getDatabase(context: Context): AppDatabase {
            // The application context keeps the cached database from holding an Activity.
            return instance ?: Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "dalrivio_flow_database"
            ).build().also { instance = it }
        }
    }
}
