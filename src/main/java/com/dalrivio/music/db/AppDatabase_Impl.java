/*
 * RoomDatabase calls these hooks while it opens the database. The open helper's delegate creates
 * the music table and, on each open, starts change tracking, which the DAO's LiveData queries
 * depend on. getMusicDao creates its DAO under a lock on first use.
 */
package com.dalrivio.music.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dalrivio.music.db.dao.MusicDao;
import com.dalrivio.music.db.dao.MusicDao_Impl;

/**
 * The AppDatabase Room builds at run time (Room.databaseBuilder loads AppDatabase_Impl by name),
 * written in the form Room generates: it creates the music table and hands out one MusicDao.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile for the double-checked creation in getMusicDao.
   */
  private volatile MusicDao _musicDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    // Delegate(1) carries the schema version, the same 1 as in AppDatabase's @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // The columns must match what MusicDao_Impl binds and reads. collect is stored as 0 or 1,
        // and id is the primary key that insert replaces on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `music` (`id` TEXT NOT NULL, `collect` INTEGER NOT NULL, `browsed` INTEGER NOT NULL, `category` TEXT NOT NULL, `ufid` TEXT NOT NULL, `duration` INTEGER NOT NULL, `name` TEXT NOT NULL, `file` TEXT NOT NULL, `cover` TEXT NOT NULL, `updateTime` TEXT NOT NULL, `version` TEXT NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        // Room calls this when it rebuilds the schema destructively.
        db.execSQL("DROP TABLE IF EXISTS `music`");
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase db) {
        // Recording the open database and starting invalidation tracking here is what lets the
        // DAO's LiveData lists refresh after writes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }
    }, "dalrivio_music_1");
    // config.name is the file name AppDatabase passed to Room.databaseBuilder.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "music");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread; the delete below commits only if it succeeds.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `music`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public MusicDao getMusicDao() {
    // A fast path without locking once the DAO exists.
    if (_musicDao != null) {
      return _musicDao;
    }
    synchronized (this) {
      if (_musicDao == null) {
        _musicDao = new MusicDao_Impl(this);
      }
      return _musicDao;
    }
  }
}
