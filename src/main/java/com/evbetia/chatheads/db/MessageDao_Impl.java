/*
 * Runs each MessageDao operation against the RoomDatabase held in __db. Two adapters, built once
 * in the constructor, bind a Messages object's fields to positional parameters: one for INSERT OR
 * REPLACE over all seven columns, and one for DELETE keyed on uid. Each write wraps its adapter
 * call in a transaction that is marked successful only after the adapter returns. Each read takes
 * a pooled RoomSQLiteQuery, runs it through DBUtil.query, maps cursor rows to Messages, and closes
 * the cursor and releases the statement in finally.
 */
package com.evbetia.chatheads.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  // This database is used by every query here, and the write methods open and end its
  // transactions.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Messages> __insertionAdapterOfMessages;

  private final EntityDeletionOrUpdateAdapter<Messages> __deletionAdapterOfMessages;

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The parameter numbers 1 to 7 in bind must follow the column order in createQuery, so if the
    // column list changes, both must change together. Under OR REPLACE, a row with the same uid is
    // removed and the new row is stored in its place.
    this.__insertionAdapterOfMessages = new EntityInsertionAdapter<Messages>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Messages` (`uid`,`chatName`,`message`,`time`,`sender`,`type`,`image`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Messages value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
        if (value.chatName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.chatName);
        }
        if (value.message == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.message);
        }
        // time is a primitive long, so it cannot be null and is bound directly; it is 0 when it
        // was never set.
        stmt.bindLong(4, value.time);
        if (value.sender == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.sender);
        }
        if (value.type == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.type);
        }
        if (value.image == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.image);
        }
      }
    };
    // Only uid is bound, so only the primary key identifies the row to delete. If no row has that
    // uid, nothing is removed.
    this.__deletionAdapterOfMessages = new EntityDeletionOrUpdateAdapter<Messages>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Messages` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Messages value) {
        if (value.uid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uid);
        }
      }
    };
  }

  @Override
  public void insertAll(Messages... messages) {
    // Each method asserts this before it touches the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All varargs rows go in under one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every row. An empty
      // array commits without writing anything.
      __insertionAdapterOfMessages.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed. Whether it commits or
      // rolls back depends on the success flag.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Messages messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, and this method discards that number.
      __deletionAdapterOfMessages.handle(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Messages> getAll() {
    final String _sql = "SELECT * FROM Messages";
    // The statement is taken from a pool with zero arguments, which is why it is released in
    // finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, before the loop. This keeps the mapping
      // independent of the column order of SELECT *, and it throws if a column is missing.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfChatName = CursorUtil.getColumnIndexOrThrow(_cursor, "chatName");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      // The list is presized to the row count. An empty table yields an empty list, not null.
      final List<Messages> _result = new ArrayList<Messages>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Messages _item;
        _item = new Messages();
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.chatName = _cursor.getString(_cursorIndexOfChatName);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.sender = _cursor.getString(_cursorIndexOfSender);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.image = _cursor.getBlob(_cursorIndexOfImage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Messages> getSpecificChat(String name) {
    // Because this uses LIKE, % and _ in name act as wildcards, and in SQLite's default LIKE,
    // ASCII letters match regardless of case, so "bob" matches a chatName of "Bob". A null name is
    // bound as NULL, which matches no row and gives an empty list.
    final String _sql = "SELECT * FROM Messages where chatName LIKE  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Rows are mapped exactly as in getAll.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfChatName = CursorUtil.getColumnIndexOrThrow(_cursor, "chatName");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfSender = CursorUtil.getColumnIndexOrThrow(_cursor, "sender");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final List<Messages> _result = new ArrayList<Messages>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Messages _item;
        _item = new Messages();
        _item.uid = _cursor.getString(_cursorIndexOfUid);
        _item.chatName = _cursor.getString(_cursorIndexOfChatName);
        _item.message = _cursor.getString(_cursorIndexOfMessage);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.sender = _cursor.getString(_cursorIndexOfSender);
        _item.type = _cursor.getString(_cursorIndexOfType);
        _item.image = _cursor.getBlob(_cursorIndexOfImage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countUsers() {
    final String _sql = "SELECT COUNT(*) from Messages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns one row even on an empty table, so this normally reads that value; for
      // example, 3 stored messages give 3. The else branch returns 0 if the cursor has no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
