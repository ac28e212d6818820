/*
 * Data-access object for the Draft table of a Room database, covering insert, update and delete, a
 * one-off lookup by id, and observable queries. Each write uses its own adapter, created once in
 * the constructor, whose SQL template and bind order must match the Draft columns. Each write runs
 * inside a transaction on the shared database. The LiveData queries bind their arguments once and
 * keep their statement for as long as the LiveData lives. The invalidation tracker reruns that
 * statement whenever the draft table changes.
 */
package com.dalrivio.veflow.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrivio.veflow.db.entity.Draft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method below reads or writes through the single RoomDatabase passed to the constructor, so
 * all of them share its connection pool and invalidation tracker.
 */
public final class DraftDao_Impl implements DraftDao {
  /**
   * Shared by all adapters and queries; also the source of the invalidation tracker that refreshes
   * the LiveData results.
   */
  private final RoomDatabase db;

  /**
   * Builds and binds the upsert statement used by insert; it is created once and reused for every
   * call.
   */
  private final EntityInsertionAdapter<Draft> __insertionAdapterOfDraft;

  /**
   * Binds only the id, so deleting a Draft removes whichever row has that id, whatever its other
   * fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<Draft> __deletionAdapterOfDraft;

  /**
   * Rewrites all nine columns of the row whose id matches the Draft's current id.
   */
  private final EntityDeletionOrUpdateAdapter<Draft> __updateAdapterOfDraft;

  public DraftDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfDraft = new EntityInsertionAdapter<Draft>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a Draft with id 0 is stored with a NULL id
        // rather than 0. Any other id that already exists makes OR REPLACE swap out the old row
        // instead of failing.
        return "INSERT OR REPLACE INTO `Draft` (`id`,`cloudId`,`cloudTime`,`ver`,`name`,`localpath`,`createTime`,`updateTime`,`author`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Draft value) {
        // Placeholders are 1-based and follow the column order in the template: id, cloudId,
        // cloudTime, ver, name, localpath, createTime, updateTime, author. Reordering either side
        // silently writes values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // String fields may be null and are bound as SQL NULL, because bindString does not accept
        // a null value.
        if (value.getCloudId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCloudId());
        }
        // cloudTime, createTime and updateTime are primitive longs, so they are always bound and
        // are never NULL.
        stmt.bindLong(3, value.getCloudTime());
        if (value.getVer() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVer());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getLocalpath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalpath());
        }
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getUpdateTime());
        if (value.getAuthor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAuthor());
        }
      }
    };
    this.__deletionAdapterOfDraft = new EntityDeletionOrUpdateAdapter<Draft>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Draft` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Draft value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDraft = new EntityDeletionOrUpdateAdapter<Draft>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw and undo this statement, unlike insert, which
        // replaces the row. The id is both set and matched, so this statement cannot move a row to
        // a new id.
        return "UPDATE OR ABORT `Draft` SET `id` = ?,`cloudId` = ?,`cloudTime` = ?,`ver` = ?,`name` = ?,`localpath` = ?,`createTime` = ?,`updateTime` = ?,`author` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Draft value) {
        stmt.bindLong(1, value.getId());
        if (value.getCloudId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCloudId());
        }
        stmt.bindLong(3, value.getCloudTime());
        if (value.getVer() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVer());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getLocalpath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalpath());
        }
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getUpdateTime());
        if (value.getAuthor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAuthor());
        }
        // Placeholder 10 feeds the WHERE clause. It uses the same getId value as placeholder 1, so
        // for a Draft with id 7 the statement becomes SET id = 7 ... WHERE id = 7.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public long insert(Draft draft) {
    // Blocking writes are refused while a suspending transaction is open on this database. The
    // begin, success and end calls then wrap the write, so it either commits whole or rolls back
    // on any exception.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Returns the row id of the inserted row. For a Draft with id 0, this is how the caller
      // learns which id it received.
      long _result = __insertionAdapterOfDraft.insertAndReturnId(draft);
      // Marking success before returning means endTransaction in the finally block commits. If an
      // exception skips this line, the same endTransaction rolls back.
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteMusic(Draft draft) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The count of deleted rows is dropped, so a Draft whose id matches no row leaves the table
      // as it was and raises nothing.
      __deletionAdapterOfDraft.handle(draft);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(Draft draft) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // The number of changed rows is ignored. Updating a Draft that was never inserted changes
      // nothing and reports nothing.
      __updateAdapterOfDraft.handle(draft);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public LiveData<Draft> getDraftInfo(final long id) {
    // SQLite matches table names without regard to case, so draft here names the same table as
    // `Draft` in the adapters.
    final String _sql = "select * from draft where id = ?";
    // The statement comes from Room's shared pool, sized for one argument. It is bound once here,
    // and each later rerun reuses that binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The LiveData watches the draft table and reruns the Callable whenever that table is
    // invalidated. The false flag means the query is not wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"draft"}, false, new Callable<Draft>() {
      @Override
      public Draft call() throws Exception {
        // The cursor is opened anew on every rerun and closed in finally. The statement itself
        // stays acquired across reruns.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Columns are found by name, so their order in the table does not matter. A missing
          // column throws rather than yielding a wrong index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
          final int _cursorIndexOfCloudTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudTime");
          final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocalpath = CursorUtil.getColumnIndexOrThrow(_cursor, "localpath");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final Draft _result;
          // Only the first row is read. When no row has this id, the LiveData emits null, so
          // observers must handle a null Draft.
          if (_cursor.moveToFirst()) {
            final String _tmpVer;
            _tmpVer = _cursor.getString(_cursorIndexOfVer);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocalpath;
            _tmpLocalpath = _cursor.getString(_cursorIndexOfLocalpath);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            // The constructor takes six values; id, cloudId and cloudTime are filled in afterward
            // through setters.
            _result = new Draft(_tmpVer,_tmpName,_tmpLocalpath,_tmpCreateTime,_tmpUpdateTime,_tmpAuthor);
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            final String _tmpCloudId;
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            _result.setCloudId(_tmpCloudId);
            final long _tmpCloudTime;
            _tmpCloudTime = _cursor.getLong(_cursorIndexOfCloudTime);
            _result.setCloudTime(_tmpCloudTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is returned only when this Callable is finalized, because every rerun
      // up to then reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Draft queryDraftInfo(final long id) {
    final String _sql = "select * from draft where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // This read runs on the caller's thread, so it is rejected in the same way as the writes while
    // a suspending transaction is open.
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      final int _cursorIndexOfCloudTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudTime");
      final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocalpath = CursorUtil.getColumnIndexOrThrow(_cursor, "localpath");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final Draft _result;
      // The rows are mapped as in getDraftInfo: first row only, six constructor fields, then id,
      // cloudId and cloudTime by setter.
      if (_cursor.moveToFirst()) {
        final String _tmpVer;
        _tmpVer = _cursor.getString(_cursorIndexOfVer);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLocalpath;
        _tmpLocalpath = _cursor.getString(_cursorIndexOfLocalpath);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result = new Draft(_tmpVer,_tmpName,_tmpLocalpath,_tmpCreateTime,_tmpUpdateTime,_tmpAuthor);
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpCloudId;
        _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
        _result.setCloudId(_tmpCloudId);
        final long _tmpCloudTime;
        _tmpCloudTime = _cursor.getLong(_cursorIndexOfCloudTime);
        _result.setCloudTime(_tmpCloudTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement serves one call, so it goes back to the pool as soon as the cursor is
      // closed.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Draft>> getDraftAll() {
    // Newest updateTime comes first. Rows with equal updateTime come back in no guaranteed order.
    final String _sql = "select * from draft order by updateTime desc";
    // No arguments are bound, so the pool is asked for a statement with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any insert, update or delete on the draft table reruns this query and emits a fresh list.
    return db.getInvalidationTracker().createLiveData(new String[]{"draft"}, false, new Callable<List<Draft>>() {
      @Override
      public List<Draft> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
          final int _cursorIndexOfCloudTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudTime");
          final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocalpath = CursorUtil.getColumnIndexOrThrow(_cursor, "localpath");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          // The list is presized to the cursor's row count. An empty table yields an empty list,
          // never null.
          final List<Draft> _result = new ArrayList<Draft>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once, in the
          // ORDER BY order.
          while(_cursor.moveToNext()) {
            final Draft _item;
            final String _tmpVer;
            _tmpVer = _cursor.getString(_cursorIndexOfVer);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocalpath;
            _tmpLocalpath = _cursor.getString(_cursorIndexOfLocalpath);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item = new Draft(_tmpVer,_tmpName,_tmpLocalpath,_tmpCreateTime,_tmpUpdateTime,_tmpAuthor);
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            final String _tmpCloudId;
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            _item.setCloudId(_tmpCloudId);
            final long _tmpCloudTime;
            _tmpCloudTime = _cursor.getLong(_cursorIndexOfCloudTime);
            _item.setCloudTime(_tmpCloudTime);
            // Each row becomes its own Draft object. Changing one item in the list does not change
            // the table until it is passed to update.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Draft>> getDraftAll(final String author) {
    final String _sql = "select * from draft where author = ? order by updateTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null author is bound as NULL. Because author = NULL is never true in SQL, the LiveData
    // then always emits an empty list, even for rows whose author is NULL.
    if (author == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, author);
    }
    // Like the unfiltered query, this one watches the whole draft table. A change to another
    // author's draft still reruns the query and emits a list.
    return db.getInvalidationTracker().createLiveData(new String[]{"draft"}, false, new Callable<List<Draft>>() {
      @Override
      public List<Draft> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
          final int _cursorIndexOfCloudTime = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudTime");
          final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLocalpath = CursorUtil.getColumnIndexOrThrow(_cursor, "localpath");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final List<Draft> _result = new ArrayList<Draft>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Draft _item;
            final String _tmpVer;
            _tmpVer = _cursor.getString(_cursorIndexOfVer);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpLocalpath;
            _tmpLocalpath = _cursor.getString(_cursorIndexOfLocalpath);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item = new Draft(_tmpVer,_tmpName,_tmpLocalpath,_tmpCreateTime,_tmpUpdateTime,_tmpAuthor);
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            final String _tmpCloudId;
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            _item.setCloudId(_tmpCloudId);
            final long _tmpCloudTime;
            _tmpCloudTime = _cursor.getLong(_cursorIndexOfCloudTime);
            _item.setCloudTime(_tmpCloudTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement holding the bound author is released only here, so it keeps that binding for
      // every rerun until this Callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
