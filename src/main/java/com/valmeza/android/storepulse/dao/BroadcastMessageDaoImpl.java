/*
 * Implements the broadcast message DAO directly on a RoomDatabase. It holds one insertion adapter
 * and one shared delete statement, both built in the constructor and reused by later calls. Writes
 * run inside a transaction that commits only when setTransactionSuccessful is reached. Reads
 * acquire a RoomSQLiteQuery, map cursor rows to BroadcastMessage objects, and release both the
 * cursor and the query in finally blocks.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.valmeza.android.storepulse.model2.BroadcastMessage;

import java.util.ArrayList;
import java.util.List;

public class BroadcastMessageDaoImpl implements BroadcastMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfBroadcastMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BroadcastMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter's INSERT OR REPLACE makes a row with a conflicting key overwrite the stored one
    // instead of failing.
    this.__insertionAdapterOfBroadcastMessage = new EntityInsertionAdapter<BroadcastMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `broadcastMessage`(`broadcastId`,`broadcastMsgTitle`,`broadcastMsgDesc`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BroadcastMessage value) {
        stmt.bindLong(1, value.getBroadcastId());
        // A null title or description is bound with bindNull, so the column stores SQL NULL.
        if (value.getBroadcastMsgTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBroadcastMsgTitle());
        }
        if (value.getBroadcastMsgDesc() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBroadcastMsgDesc());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM broadcastMessage";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final ArrayList<BroadcastMessage> broadcastMessages) {
    // One transaction around the whole batch means a failure on any row also rolls back the rows
    // already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBroadcastMessage.insert(broadcastMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it returns to the pool even when the delete throws.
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
  public List<BroadcastMessage> getAll() {
    final String _sql = "Select * FROM broadcastMessage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before the loop; getColumnIndexOrThrow throws
      // if the result lacks one of these columns.
      final int _cursorIndexOfBroadcastId = _cursor.getColumnIndexOrThrow("broadcastId");
      final int _cursorIndexOfBroadcastMsgTitle = _cursor.getColumnIndexOrThrow("broadcastMsgTitle");
      final int _cursorIndexOfBroadcastMsgDesc = _cursor.getColumnIndexOrThrow("broadcastMsgDesc");
      // The list is presized to the cursor's row count; an empty table yields an empty list, never
      // null.
      final List<BroadcastMessage> _result = new ArrayList<BroadcastMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BroadcastMessage _item;
        _item = new BroadcastMessage();
        final int _tmpBroadcastId;
        _tmpBroadcastId = _cursor.getInt(_cursorIndexOfBroadcastId);
        _item.setBroadcastId(_tmpBroadcastId);
        final String _tmpBroadcastMsgTitle;
        _tmpBroadcastMsgTitle = _cursor.getString(_cursorIndexOfBroadcastMsgTitle);
        _item.setBroadcastMsgTitle(_tmpBroadcastMsgTitle);
        final String _tmpBroadcastMsgDesc;
        _tmpBroadcastMsgDesc = _cursor.getString(_cursorIndexOfBroadcastMsgDesc);
        _item.setBroadcastMsgDesc(_tmpBroadcastMsgDesc);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByIds(final List<Integer> list) {
    // The SQL is built on each call because the number of placeholders follows the list size: for
    // ids [4, 7] it becomes "... IN (?,?)", with 4 bound at index 1 and 7 at index 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT Count(1) FROM broadcastMessage WHERE broadcastId IN (");
    final int _inputSize = list.size();
    // one "?" placeholder per id in the IN clause
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : list) {
      // A null id is bound as NULL, and since "broadcastId IN (NULL)" is never true, it adds
      // nothing to the count.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT returns a single row, read from column 0; the zero branch covers a cursor that has
      // no rows.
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
