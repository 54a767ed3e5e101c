/*
 * Implements the calendar feed index DAO on a RoomDatabase, using an insertion adapter and two
 * reusable delete statements created once in the constructor. Each call wraps its single statement
 * in a transaction. The delete methods acquire their shared statement first and release it in
 * finally after the transaction ends.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.valmeza.android.storepulse.model2.CalendarFeedIndex;

@SuppressWarnings({"unchecked", "deprecation"})
public class CalendarFeedIndexDaoImpl implements CalendarFeedIndexDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfCalendarFeedIndex;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  public CalendarFeedIndexDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCalendarFeedIndex = new EntityInsertionAdapter<CalendarFeedIndex>(__db) {
      @Override
      public String createQuery() {
        // Columns bind in this order: date as text, feedTabSource as an integer, and feedKey as
        // text; INSERT OR REPLACE overwrites a conflicting row.
        return "INSERT OR REPLACE INTO `calendarFeedIndices`(`date`,`feedTabSource`,`feedKey`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CalendarFeedIndex value) {
        // A null date or feedKey becomes SQL NULL through bindNull.
        if (value.getDate() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDate());
        }
        stmt.bindLong(2, value.getFeedTabSource());
        if (value.getFeedKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFeedKey());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM calendarFeedIndices";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM calendarFeedIndices WHERE calendarFeedIndices.feedKey = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CalendarFeedIndex index) {
    __db.beginTransaction();
    try {
      // The transaction commits only if setTransactionSuccessful runs; an exception from insert
      // skips that call, so endTransaction rolls back.
      __insertionAdapterOfCalendarFeedIndex.insert(index);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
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
  public void deleteByKey(final String feedKey) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null key binds NULL, and "feedKey = NULL" is never true in SQL, so such a call deletes
      // no rows, not even rows whose feedKey is NULL.
      if (feedKey == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, feedKey);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }
}
