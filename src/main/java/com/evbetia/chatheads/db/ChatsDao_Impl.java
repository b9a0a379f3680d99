/*
 * Runs the two ChatsDao operations against the RoomDatabase. insert binds a Chats row into a
 * prepared INSERT OR REPLACE inside a transaction. getAll runs a pooled query, maps each cursor
 * row into a new Chats by column name and always frees the cursor and statement.
 */
package com.evbetia.chatheads.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatsDao_Impl implements ChatsDao {
  private final RoomDatabase __db;

  // Built once per DAO, so the INSERT statement is prepared and reused on every call.
  private final EntityInsertionAdapter<Chats> __insertionAdapterOfChats;

  public ChatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChats = new EntityInsertionAdapter<Chats>(__db) {
      @Override
      public String createQuery() {
        // REPLACE means a second row for the same chatName deletes the old row first. The bind
        // indexes 1 to 4 below follow this column order.
        return "INSERT OR REPLACE INTO `Chats` (`chatName`,`lastMessage`,`time`,`image`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chats value) {
        // A null chatName binds NULL, which the NOT NULL primary-key column rejects.
        if (value.chatName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.chatName);
        }
        if (value.lastMessage == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.lastMessage);
        }
        // time is a primitive, so it is bound directly with no null branch.
        stmt.bindLong(3, value.time);
        if (value.image == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.image);
        }
      }
    };
  }

  @Override
  public void insert(Chats chat) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction; if it throws, endTransaction rolls it back because
    // setTransactionSuccessful was never reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChats.insert(chat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Chats> getAll() {
    final String _sql = "SELECT * FROM Chats ORDER BY time DESC";
    // Takes a pooled statement with 0 bind arguments, because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and a missing column throws.
      final int _cursorIndexOfChatName = CursorUtil.getColumnIndexOrThrow(_cursor, "chatName");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final List<Chats> _result = new ArrayList<Chats>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Chats _item;
        _item = new Chats();
        _item.chatName = _cursor.getString(_cursorIndexOfChatName);
        _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        // getBlob returns null for a NULL image, so chats without a picture get a null array.
        _item.image = _cursor.getBlob(_cursorIndexOfImage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the statement goes back to the
      // pool.
      _cursor.close();
      _statement.release();
    }
  }
}
