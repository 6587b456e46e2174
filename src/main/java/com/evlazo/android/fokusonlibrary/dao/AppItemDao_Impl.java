/*
 * Stores AppItem rows in app_item_table through a Room database, keeping only the app id,
 * last-opened time and open count. The constructor builds an insert adapter, an update adapter and
 * a shared delete statement once, and they are reused for every call. insert, updateAppItem and
 * deleteAll each run their statement inside a transaction that is marked successful only if the
 * statement returns without throwing. The two readers bind their query, walk the cursor and copy
 * the three columns into new AppItem objects, so every other AppItem field keeps its default after
 * a read.
 */
package com.evlazo.android.fokusonlibrary.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evlazo.android.fokusonlibrary.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public final class AppItemDao_Impl implements AppItemDao {
  /**
   * Every transaction and query in this class runs against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppItem;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means inserting an item whose app_id already exists overwrites that row
    // instead of failing; inserting id "x" twice leaves one row holding the second item's values.
    this.__insertionAdapterOfAppItem = new EntityInsertionAdapter<AppItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_item_table`(`app_id`,`last_opened`,`no_of_times_opened`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppItem value) {
        // Parameter indexes follow the column list in createQuery (1 app_id, 2 last_opened, 3
        // no_of_times_opened), so changing one side means changing the other.
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        stmt.bindLong(2, value.getLastOpened());
        stmt.bindLong(3, value.getNoOfTimesOpened());
      }
    };
    this.__updateAdapterOfAppItem = new EntityDeletionOrUpdateAdapter<AppItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `app_item_table` SET `app_id` = ?,`last_opened` = ?,`no_of_times_opened` = ? WHERE `app_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppItem value) {
        if (value.getAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAppId());
        }
        stmt.bindLong(2, value.getLastOpened());
        stmt.bindLong(3, value.getNoOfTimesOpened());
        // Parameter 4 is the WHERE key and gets the same id as parameter 1, so an update rewrites
        // the row with that id; with a null id the condition becomes app_id = NULL, which SQL
        // never treats as true, so no row changes.
        if (value.getAppId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppId());
        }
      }
    };
    // One compiled DELETE is shared across calls, so each acquire must be paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_item_table";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AppItem appItem) {
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppItem.insert(appItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAppItem(final AppItem appItem) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAppItem.handle(appItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released only after endTransaction, so
    // it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AppItem> getAllAppItems() {
    final String _sql = "SELECT * from app_item_table ORDER BY app_id ASC";
    // There are no bind arguments, and rows come back sorted by app_id ascending; an empty table
    // gives an empty list, not null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
      final int _cursorIndexOfLastOpened = _cursor.getColumnIndexOrThrow("last_opened");
      final int _cursorIndexOfNoOfTimesOpened = _cursor.getColumnIndexOrThrow("no_of_times_opened");
      // The list is sized from the row count, so adding every row needs no regrowth.
      final List<AppItem> _result = new ArrayList<AppItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppItem _item;
        _item = new AppItem();
        final String _tmpAppId;
        // A NULL app_id cell comes back as null from getString.
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        final long _tmpLastOpened;
        _tmpLastOpened = _cursor.getLong(_cursorIndexOfLastOpened);
        _item.setLastOpened(_tmpLastOpened);
        final long _tmpNoOfTimesOpened;
        _tmpNoOfTimesOpened = _cursor.getLong(_cursorIndexOfNoOfTimesOpened);
        _item.setNoOfTimesOpened(_tmpNoOfTimesOpened);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and query object are freed even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppItem getAppItem(final String appId) {
    final String _sql = "SELECT * FROM app_item_table WHERE app_id = ? LIMIT 1";
    // There is one bind argument, and LIMIT 1 stops after the first row, since app_id is the
    // primary key.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
      final int _cursorIndexOfLastOpened = _cursor.getColumnIndexOrThrow("last_opened");
      final int _cursorIndexOfNoOfTimesOpened = _cursor.getColumnIndexOrThrow("no_of_times_opened");
      final AppItem _result;
      // When no row matches, including when appId is null, the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new AppItem();
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _result.setAppId(_tmpAppId);
        final long _tmpLastOpened;
        _tmpLastOpened = _cursor.getLong(_cursorIndexOfLastOpened);
        _result.setLastOpened(_tmpLastOpened);
        final long _tmpNoOfTimesOpened;
        _tmpNoOfTimesOpened = _cursor.getLong(_cursorIndexOfNoOfTimesOpened);
        _result.setNoOfTimesOpened(_tmpNoOfTimesOpened);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
