/*
 * Implements MusicDao over the music table with Room's statement adapters and cursors. Three
 * adapters built in the constructor do the writes: insert, delete by id and update by id. Every
 * read maps rows to Music through readMusicList, whether it runs once (getMusicInfo) or is rerun
 * by the invalidation tracker (the collect and browsed lists). bindMusic and readMusicList must
 * both follow the table's column order.
 */
package com.dalrivio.music.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrivio.music.db.entity.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the music table, written in the form Room generates. Each write runs in its
 * own transaction; the list reads are LiveData that refresh when the music table changes.
 */
public final class MusicDao_Impl implements MusicDao {
  /**
   * The owning database; every transaction, query and invalidation goes through it.
   */
  private final RoomDatabase db;

  private final EntityInsertionAdapter<Music> __insertionAdapterOfMusic;

  private final EntityDeletionOrUpdateAdapter<Music> __deletionAdapterOfMusic;

  private final EntityDeletionOrUpdateAdapter<Music> __updateAdapterOfMusic;

  public MusicDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfMusic = new EntityInsertionAdapter<Music>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row whose id already exists is deleted and the new one written, so
        // inserting a known id overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `music` (`id`,`collect`,`browsed`,`category`,`ufid`,`duration`,`name`,`file`,`cover`,`updateTime`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Music value) {
        bindMusic(stmt, value);
      }
    };
    this.__deletionAdapterOfMusic = new EntityDeletionOrUpdateAdapter<Music>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the Music passed in don't matter.
        return "DELETE FROM `music` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Music value) {
        stmt.bindString(1, value.getId());
      }
    };
    this.__updateAdapterOfMusic = new EntityDeletionOrUpdateAdapter<Music>(__db) {
      @Override
      public String createQuery() {
        // The twelfth parameter is the id for the WHERE clause. It is bound from the same getId as
        // the first, so the id itself never changes and no row with another id is touched.
        return "UPDATE OR ABORT `music` SET `id` = ?,`collect` = ?,`browsed` = ?,`category` = ?,`ufid` = ?,`duration` = ?,`name` = ?,`file` = ?,`cover` = ?,`updateTime` = ?,`version` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Music value) {
        bindMusic(stmt, value);
        stmt.bindString(12, value.getId());
      }
    };
  }

  /** Binds the eleven columns in table order; every column is NOT NULL. */
  private static void bindMusic(SupportSQLiteStatement stmt, Music value) {
    stmt.bindString(1, value.getId());
    // collect is stored as 1 or 0, which getCollectList's collect = 1 and readMusicList's != 0
    // rely on.
    stmt.bindLong(2, value.getCollect() ? 1 : 0);
    // browsed is stored as a number, and getBrowsedList keeps values above 0.
    stmt.bindLong(3, value.getBrowsed());
    stmt.bindString(4, value.getCategory());
    stmt.bindString(5, value.getUfid());
    stmt.bindLong(6, value.getDuration());
    stmt.bindString(7, value.getName());
    stmt.bindString(8, value.getFile());
    stmt.bindString(9, value.getCover());
    stmt.bindString(10, value.getUpdateTime());
    stmt.bindString(11, value.getVersion());
  }

  @Override
  public long insert(Music musicInfo) {
    // Room throws here if the thread is inside a suspending (coroutine) transaction, which this
    // blocking call can't join.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMusic.insertAndReturnId(musicInfo);
      // Marking success before endTransaction commits the write; an exception skips this line, and
      // endTransaction rolls back.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(Music info) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // A Music whose id has no row changes nothing and throws nothing.
      __updateAdapterOfMusic.handle(info);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteMusic(Music info) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __deletionAdapterOfMusic.handle(info);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Music> getMusicInfo(final String id) {
    // id is the primary key, so the list holds at most one row, and it is empty when none matches.
    final String _sql = "select * from music where id=?";
    // A pooled statement with one argument slot; release in the finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, id);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      return readMusicList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Music>> getCollectList() {
    return createListLiveData("select * from music where collect = 1");
  }

  @Override
  public LiveData<List<Music>> getBrowsedList() {
    // browsed > 0 leaves out rows never browsed; e.g. browsed 3 is listed and browsed 0 is not.
    return createListLiveData("select * from music where browsed > 0");
  }

  /**
   * A LiveData of the rows the query returns, rerun whenever the music table is invalidated by a
   * write. The statement is reused on every run and released when the callable is collected.
   */
  private LiveData<List<Music>> createListLiveData(final String _sql) {
    // Acquired once per LiveData and reused by every rerun, since its SQL has no arguments to
    // rebind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the music table, with false meaning the query runs outside a transaction. The
    // callable runs on Room's query executor when the LiveData becomes active, and again after
    // each invalidation while it has observers.
    return db.getInvalidationTracker().createLiveData(new String[]{"music"}, false, new Callable<List<Music>>() {
      @Override
      public List<Music> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return readMusicList(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // No earlier point works, because the LiveData can rerun the query until the callable
        // itself is gone.
        _statement.release();
      }
    });
  }

  private static List<Music> readMusicList(Cursor _cursor) {
    // Indices are looked up once per cursor; a missing column throws IllegalArgumentException
    // instead of reading the wrong one.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCollect = CursorUtil.getColumnIndexOrThrow(_cursor, "collect");
    final int _cursorIndexOfBrowsed = CursorUtil.getColumnIndexOrThrow(_cursor, "browsed");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
    final int _cursorIndexOfUfid = CursorUtil.getColumnIndexOrThrow(_cursor, "ufid");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
    final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
    // Sized to the row count; an empty cursor gives an empty list, never null.
    final List<Music> _result = new ArrayList<Music>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The arguments follow Music's constructor order, which matches the table's; collect turns
      // back into a boolean with != 0.
      _result.add(new Music(
          _cursor.getString(_cursorIndexOfId),
          _cursor.getInt(_cursorIndexOfCollect) != 0,
          _cursor.getInt(_cursorIndexOfBrowsed),
          _cursor.getString(_cursorIndexOfCategory),
          _cursor.getString(_cursorIndexOfUfid),
          _cursor.getInt(_cursorIndexOfDuration),
          _cursor.getString(_cursorIndexOfName),
          _cursor.getString(_cursorIndexOfFile),
          _cursor.getString(_cursorIndexOfCover),
          _cursor.getString(_cursorIndexOfUpdateTime),
          _cursor.getString(_cursorIndexOfVersion)));
    }
    return _result;
  }
}
