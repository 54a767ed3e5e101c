/*
 * Stores and reads lead-ship project rows in a Room-backed SQLite table named leadShipProject. The
 * constructor builds two reusable statements on the shared RoomDatabase: an insert-or-replace
 * adapter that binds each LeadShipProject field to a column in a fixed order, and a delete that
 * empties the table. Writes run inside a transaction, so a failure rolls back the whole call. Each
 * read binds its arguments into a pooled query and copies every cursor row into a new
 * LeadShipProject. The three reads differ only in their WHERE clause, and each also filters
 * legendSpan with LIKE.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valmeza.android.storepulse.model2.LeadShipProject;

import java.util.ArrayList;
import java.util.List;

public class LeadShipProjectDaoImpl implements LeadShipProjectDao {
  /**
   * Database that owns the connection and the transactions; every statement and query in this
   * class runs against it.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert statement for LeadShipProject rows, defined in the constructor and used by
   * insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLeadShipProject;

  /**
   * Shared DELETE statement handed out through acquire and taken back through release, so
   * deleteAll must always give it back after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LeadShipProjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLeadShipProject = new EntityInsertionAdapter<LeadShipProject>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that clashes on a key replace the existing row instead of
        // failing. The nullif(?, 0) around the first value turns an entityId of 0 into NULL, so a
        // zero id reaches the table as NULL, while any other id, say 42, is written as 42.
        return "INSERT OR REPLACE INTO `leadShipProject`(`entityId`,`projectId`,`projectTitle`,`status`,`priority`,`startDate`,`dueDate`,`projectType`,`projTypeDesc`,`legendType`,`legendId`,`startDateTime`,`dueDateTime`,`legendSpan`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LeadShipProject value) {
        // Placeholders are numbered from 1 in the same order as the column list above; reordering
        // either side would write values into the wrong columns.
        stmt.bindLong(1, value.getEntityId());
        // Each String field is checked first, so a null field is stored as SQL NULL and a set one
        // as its text; the same pattern repeats for columns 3 to 11 and 14.
        if (value.projectId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.projectId);
        }
        if (value.projectTitle == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.projectTitle);
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatus());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPriority());
        }
        if (value.startDate == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.startDate);
        }
        if (value.dueDate == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.dueDate);
        }
        if (value.projectType == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.projectType);
        }
        if (value.getProjectTypeDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProjectTypeDescription());
        }
        if (value.getLegendType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLegendType());
        }
        if (value.legendId == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.legendId);
        }
        // startDateTime and dueDateTime are primitive longs, so this adapter always binds them as
        // numbers and never as NULL; the read methods compare against these two columns.
        stmt.bindLong(12, value.startDateTime);
        stmt.bindLong(13, value.dueDateTime);
        if (value.legendSpan == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.legendSpan);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in leadShipProject.
        final String _query = "DELETE FROM leadShipProject";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<LeadShipProject> leadShipProject) {
    // The whole list is inserted in one transaction: if any row's insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLeadShipProject.insert(leadShipProject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken from the shared holder before the transaction begins and given back
    // in the finally block after it ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows that this call returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LeadShipProject> getByStartTime(long startTime, String legendSpan) {
    // Matches rows whose startDateTime equals startTime exactly and whose legendSpan matches the
    // pattern under SQL LIKE, so the caller may pass % or _ wildcards; for example "a%" matches
    // every span that starts with a. A null legendSpan binds NULL, and LIKE NULL is never true, so
    // the result is then empty.
    final String _sql = "SELECT * FROM leadShipProject WHERE leadShipProject.startDateTime = ? AND leadShipProject.legendSpan LIKE ?";
    // Takes a query object with room for two arguments from a shared pool; the finally block below
    // releases it so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2;
    if (legendSpan == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, legendSpan);
    }
    // From here on, the finally block closes the cursor and returns the statement to its pool,
    // whether the mapping succeeds or throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if a column is absent, and projTypeDesc is the column that fills projectTypeDescription.
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("projectId");
      final int _cursorIndexOfProjectTitle = _cursor.getColumnIndexOrThrow("projectTitle");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfDueDate = _cursor.getColumnIndexOrThrow("dueDate");
      final int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
      final int _cursorIndexOfProjectTypeDescription = _cursor.getColumnIndexOrThrow("projTypeDesc");
      final int _cursorIndexOfLegendType = _cursor.getColumnIndexOrThrow("legendType");
      final int _cursorIndexOfLegendId = _cursor.getColumnIndexOrThrow("legendId");
      final int _cursorIndexOfStartDateTime = _cursor.getColumnIndexOrThrow("startDateTime");
      final int _cursorIndexOfDueDateTime = _cursor.getColumnIndexOrThrow("dueDateTime");
      final int _cursorIndexOfLegendSpan = _cursor.getColumnIndexOrThrow("legendSpan");
      // The list is sized to the cursor's row count up front; with no matching rows the loop never
      // runs and an empty list, not null, is returned.
      final List<LeadShipProject> _result = new ArrayList<LeadShipProject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LeadShipProject _item;
        // Each row becomes a new LeadShipProject filled field by field, some through setters and
        // some by direct field assignment, mirroring how bind reads them.
        _item = new LeadShipProject();
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        _item.setEntityId(_tmpEntityId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        _item.projectId = _tmpProjectId;
        final String _tmpProjectTitle;
        _tmpProjectTitle = _cursor.getString(_cursorIndexOfProjectTitle);
        _item.projectTitle = _tmpProjectTitle;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpPriority;
        _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        _item.startDate = _tmpStartDate;
        final String _tmpDueDate;
        _tmpDueDate = _cursor.getString(_cursorIndexOfDueDate);
        _item.dueDate = _tmpDueDate;
        final String _tmpProjectType;
        _tmpProjectType = _cursor.getString(_cursorIndexOfProjectType);
        _item.projectType = _tmpProjectType;
        final String _tmpProjectTypeDescription;
        _tmpProjectTypeDescription = _cursor.getString(_cursorIndexOfProjectTypeDescription);
        _item.setProjectTypeDescription(_tmpProjectTypeDescription);
        final String _tmpLegendType;
        _tmpLegendType = _cursor.getString(_cursorIndexOfLegendType);
        _item.setLegendType(_tmpLegendType);
        final String _tmpLegendId;
        _tmpLegendId = _cursor.getString(_cursorIndexOfLegendId);
        _item.legendId = _tmpLegendId;
        final long _tmpStartDateTime;
        // The two time columns are read as longs, matching the bindLong calls used on insert.
        _tmpStartDateTime = _cursor.getLong(_cursorIndexOfStartDateTime);
        _item.startDateTime = _tmpStartDateTime;
        final long _tmpDueDateTime;
        _tmpDueDateTime = _cursor.getLong(_cursorIndexOfDueDateTime);
        _item.dueDateTime = _tmpDueDateTime;
        final String _tmpLegendSpan;
        _tmpLegendSpan = _cursor.getString(_cursorIndexOfLegendSpan);
        _item.legendSpan = _tmpLegendSpan;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Gives the pooled query object back so later calls can reuse it.
      _statement.release();
    }
  }

  @Override
  public List<LeadShipProject> getByDueTime(long dueTime, String legendSpan) {
    // Same as getByStartTime, except that dueTime is compared with dueDateTime; legendSpan follows
    // the same LIKE and null rules.
    final String _sql = "SELECT * FROM leadShipProject WHERE leadShipProject.dueDateTime = ? AND leadShipProject.legendSpan LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dueTime);
    _argIndex = 2;
    if (legendSpan == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, legendSpan);
    }
    // Rows are mapped exactly as in getByStartTime, so a change to the table's columns has to be
    // made in all three read methods.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("projectId");
      final int _cursorIndexOfProjectTitle = _cursor.getColumnIndexOrThrow("projectTitle");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfDueDate = _cursor.getColumnIndexOrThrow("dueDate");
      final int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
      final int _cursorIndexOfProjectTypeDescription = _cursor.getColumnIndexOrThrow("projTypeDesc");
      final int _cursorIndexOfLegendType = _cursor.getColumnIndexOrThrow("legendType");
      final int _cursorIndexOfLegendId = _cursor.getColumnIndexOrThrow("legendId");
      final int _cursorIndexOfStartDateTime = _cursor.getColumnIndexOrThrow("startDateTime");
      final int _cursorIndexOfDueDateTime = _cursor.getColumnIndexOrThrow("dueDateTime");
      final int _cursorIndexOfLegendSpan = _cursor.getColumnIndexOrThrow("legendSpan");
      final List<LeadShipProject> _result = new ArrayList<LeadShipProject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LeadShipProject _item;
        _item = new LeadShipProject();
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        _item.setEntityId(_tmpEntityId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        _item.projectId = _tmpProjectId;
        final String _tmpProjectTitle;
        _tmpProjectTitle = _cursor.getString(_cursorIndexOfProjectTitle);
        _item.projectTitle = _tmpProjectTitle;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpPriority;
        _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        _item.startDate = _tmpStartDate;
        final String _tmpDueDate;
        _tmpDueDate = _cursor.getString(_cursorIndexOfDueDate);
        _item.dueDate = _tmpDueDate;
        final String _tmpProjectType;
        _tmpProjectType = _cursor.getString(_cursorIndexOfProjectType);
        _item.projectType = _tmpProjectType;
        final String _tmpProjectTypeDescription;
        _tmpProjectTypeDescription = _cursor.getString(_cursorIndexOfProjectTypeDescription);
        _item.setProjectTypeDescription(_tmpProjectTypeDescription);
        final String _tmpLegendType;
        _tmpLegendType = _cursor.getString(_cursorIndexOfLegendType);
        _item.setLegendType(_tmpLegendType);
        final String _tmpLegendId;
        _tmpLegendId = _cursor.getString(_cursorIndexOfLegendId);
        _item.legendId = _tmpLegendId;
        final long _tmpStartDateTime;
        _tmpStartDateTime = _cursor.getLong(_cursorIndexOfStartDateTime);
        _item.startDateTime = _tmpStartDateTime;
        final long _tmpDueDateTime;
        _tmpDueDateTime = _cursor.getLong(_cursorIndexOfDueDateTime);
        _item.dueDateTime = _tmpDueDateTime;
        final String _tmpLegendSpan;
        _tmpLegendSpan = _cursor.getString(_cursorIndexOfLegendSpan);
        _item.legendSpan = _tmpLegendSpan;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LeadShipProject> getByDateSpan(long date, String legendSpan) {
    // Finds rows whose start-to-due range covers date, with both ends included. With startDateTime
    // 100 and dueDateTime 200, a date of 100, 150 or 200 matches, while 99 or 201 does not. A row
    // whose due time is earlier than its start time can never match.
    final String _sql = "SELECT * FROM leadShipProject WHERE leadShipProject.startDateTime <= ? AND leadShipProject.dueDateTime >= ? AND leadShipProject.legendSpan LIKE ?";
    // Three placeholders: the first two both receive date and the third receives legendSpan.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The same date is bound twice because the SQL uses a separate placeholder for each of the two
    // comparisons.
    _statement.bindLong(_argIndex, date);
    _argIndex = 2;
    _statement.bindLong(_argIndex, date);
    _argIndex = 3;
    if (legendSpan == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, legendSpan);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("projectId");
      final int _cursorIndexOfProjectTitle = _cursor.getColumnIndexOrThrow("projectTitle");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfDueDate = _cursor.getColumnIndexOrThrow("dueDate");
      final int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
      final int _cursorIndexOfProjectTypeDescription = _cursor.getColumnIndexOrThrow("projTypeDesc");
      final int _cursorIndexOfLegendType = _cursor.getColumnIndexOrThrow("legendType");
      final int _cursorIndexOfLegendId = _cursor.getColumnIndexOrThrow("legendId");
      final int _cursorIndexOfStartDateTime = _cursor.getColumnIndexOrThrow("startDateTime");
      final int _cursorIndexOfDueDateTime = _cursor.getColumnIndexOrThrow("dueDateTime");
      final int _cursorIndexOfLegendSpan = _cursor.getColumnIndexOrThrow("legendSpan");
      final List<LeadShipProject> _result = new ArrayList<LeadShipProject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LeadShipProject _item;
        _item = new LeadShipProject();
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        _item.setEntityId(_tmpEntityId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        _item.projectId = _tmpProjectId;
        final String _tmpProjectTitle;
        _tmpProjectTitle = _cursor.getString(_cursorIndexOfProjectTitle);
        _item.projectTitle = _tmpProjectTitle;
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpPriority;
        _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
        _item.setPriority(_tmpPriority);
        final String _tmpStartDate;
        _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        _item.startDate = _tmpStartDate;
        final String _tmpDueDate;
        _tmpDueDate = _cursor.getString(_cursorIndexOfDueDate);
        _item.dueDate = _tmpDueDate;
        final String _tmpProjectType;
        _tmpProjectType = _cursor.getString(_cursorIndexOfProjectType);
        _item.projectType = _tmpProjectType;
        final String _tmpProjectTypeDescription;
        _tmpProjectTypeDescription = _cursor.getString(_cursorIndexOfProjectTypeDescription);
        _item.setProjectTypeDescription(_tmpProjectTypeDescription);
        final String _tmpLegendType;
        _tmpLegendType = _cursor.getString(_cursorIndexOfLegendType);
        _item.setLegendType(_tmpLegendType);
        final String _tmpLegendId;
        _tmpLegendId = _cursor.getString(_cursorIndexOfLegendId);
        _item.legendId = _tmpLegendId;
        final long _tmpStartDateTime;
        _tmpStartDateTime = _cursor.getLong(_cursorIndexOfStartDateTime);
        _item.startDateTime = _tmpStartDateTime;
        final long _tmpDueDateTime;
        _tmpDueDateTime = _cursor.getLong(_cursorIndexOfDueDateTime);
        _item.dueDateTime = _tmpDueDateTime;
        final String _tmpLegendSpan;
        _tmpLegendSpan = _cursor.getString(_cursorIndexOfLegendSpan);
        _item.legendSpan = _tmpLegendSpan;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
