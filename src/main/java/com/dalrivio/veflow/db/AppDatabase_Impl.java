/*
 * Builds Room's open helper for schema version 1 with a single draft table, and supplies Room with
 * an invalidation tracker for that table and a lazily made DAO. On a fresh file the delegate
 * creates the table. On open, onValidateSchema compares the draft table in the file with the
 * columns listed here and fails when they differ. onOpen stores the database and starts
 * invalidation tracking before any user callback runs, so callbacks see a working database. The
 * CREATE statement, the validated columns and the Draft entity must change together.
 */
package com.dalrivio.veflow.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dalrivio.veflow.db.dao.DraftDao;
import com.dalrivio.veflow.db.dao.DraftDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's implementation of AppDatabase, which Room.databaseBuilder finds by name: it makes the
 * draft table (version 1), checks it on open and hands out the one DraftDao_Impl.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unlocked first read in getDraftDao sees a DAO fully built by another thread.
   */
  private volatile DraftDao _draftDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1 is what a stored file is compared against; a file with another version goes
    // through Room's migration handling rather than createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Only cloudId may be null; AUTOINCREMENT keeps SQLite from reusing the ids of deleted
        // drafts.
        db.execSQL("CREATE TABLE IF NOT EXISTS `draft` (`ver` TEXT NOT NULL, `name` TEXT NOT NULL, `localpath` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `author` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cloudId` TEXT, `cloudTime` INTEGER NOT NULL)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used when Room rebuilds the file from scratch; draft is the only table to drop.
        db.execSQL("DROP TABLE IF EXISTS `draft`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stored before the tracker and the callbacks run, so anything they do through this
        // database uses the open connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (androidx.room.RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The columns Draft declares, so a file made by another schema is refused rather than
        // read wrongly.
        final HashMap<String, TableInfo.Column> _columnsDraft = new HashMap<String, TableInfo.Column>(9);
        // Each Column gives the name, the type affinity, the not-null flag, the primary-key
        // position (1 only for id) and no default; all of these must equal what TableInfo.read
        // finds.
        _columnsDraft.put("ver", new TableInfo.Column("ver", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("localpath", new TableInfo.Column("localpath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("cloudId", new TableInfo.Column("cloudId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDraft.put("cloudTime", new TableInfo.Column("cloudTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoDraft = new TableInfo("draft", _columnsDraft, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // Reads the table as it stands in the file; a missing table also compares as different.
        final TableInfo _existingDraft = TableInfo.read(db, "draft");
        if (!_infoDraft.equals(_existingDraft)) {
          // A false result makes Room refuse to open the database, with a message that lists the
          // expected and the found columns.
          return new RoomOpenHelper.ValidationResult(false, "draft(com.dalrivio.veflow.db.entity.Draft).\n"
                  + " Expected:\n" + _infoDraft + "\n"
                  + " Found:\n" + _existingDraft);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3f1c4b6f2a0e8d9c7b5a4e3d2c1b0a99", "6b7e1a2c3d4f5e6a7b8c9d0e1f2a3b4c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only draft is tracked, with no shadow tables or views, so observed queries are told when
    // draft changes.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "draft");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, because the delete, the checkpoint and the vacuum all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `draft`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the write-ahead log is checkpointed even if the delete failed; VACUUM
      // then shrinks the file, and it runs only outside a transaction because SQLite refuses it
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DraftDao getDraftDao() {
    // Double-checked: once the DAO exists the fast path skips the lock, and the second check
    // inside the lock stops two threads from each making a DAO.
    if (_draftDao != null) {
      return _draftDao;
    } else {
      synchronized(this) {
        if (_draftDao == null) {
          _draftDao = new DraftDao_Impl(this);
        }
        return _draftDao;
      }
    }
  }
}
