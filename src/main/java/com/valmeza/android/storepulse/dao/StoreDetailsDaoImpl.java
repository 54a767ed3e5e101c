/*
 * Implements StoreDetailsDao directly against a RoomDatabase. The constructor prepares one
 * insertion adapter and three reusable statements. Each write method acquires its statement, binds
 * the arguments, runs it inside a transaction and releases it, so a failure leaves the table as it
 * was. Each read method builds a RoomSQLiteQuery, maps each cursor row to a StoreDetail by column
 * name, and closes the cursor and releases the query in finally. Booleans are stored as 1 or 0,
 * and null strings are bound as SQL NULL.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.valmeza.android.storepulse.model2.StoreDetail;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailsDaoImpl implements StoreDetailsDao {
  /**
   * Every statement and transaction in this class runs on this database.
   */
  private final RoomDatabase __db;
  /**
   * Writes StoreDetail rows by binding their fields to the INSERT OR REPLACE from createQuery.
   */
  private final EntityInsertionAdapter __insertionAdapterOfStoreDetail;
  /**
   * The shared statements are reused between calls; every acquire must be paired with a release or
   * the statement is not handed back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
  private final SharedSQLiteStatement __preparedStmtOfUpdateSelected;
  private final SharedSQLiteStatement __preparedStmtOfUpdateAllSelected;

  public StoreDetailsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoreDetail = new EntityInsertionAdapter<StoreDetail>(__db) {
      public String createQuery() {
        // nullif(?, 0) lets the database assign the id when entityId is 0
        return "INSERT OR REPLACE INTO `storeDetails`(`entityId`,`unitName`,`parentUnitId`,`unitId`,`orgLevel`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      // Binding positions follow the column list: 1 entityId, 2 unitName, 3 parentUnitId, 4
      // unitId, 5 orgLevel, 6 isSelected; changing one side without the other writes values into
      // the wrong columns.
      public void bind(SupportSQLiteStatement stmt, StoreDetail value) {
        stmt.bindLong(1, (long) value.getEntityId());
        // A null unitName is written as SQL NULL through bindNull; the next two strings follow the
        // same pattern.
        if (value.getUnitName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUnitName());
        }
        if (value.getParentUnitId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParentUnitId());
        }
        if (value.getUnitId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUnitId());
        }
        stmt.bindLong(5, (long) value.getOrgLevel());
        final int _tmp;
        // true becomes 1 and false becomes 0; the read methods turn any nonzero value back into
        // true.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(6, (long) _tmp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM storeDetails";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSelected = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "UPDATE storeDetails SET isSelected = ? WHERE storeDetails.unitId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllSelected = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "UPDATE storeDetails SET isSelected = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<StoreDetail> picture) {
    // The whole list is written in one transaction: if the 7th of 10 rows fails, endTransaction
    // runs without setTransactionSuccessful and none of the 10 rows is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStoreDetail.insert(picture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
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
  public void updateSelected(String unitId, boolean isSelected) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelected.acquire();
    __db.beginTransaction();
    try {
      // Argument 1 is the flag and argument 2 is unitId, matching the order of the ? marks in the
      // UPDATE.
      int _argIndex = 1;
      final int _tmp;
      _tmp = isSelected ? 1 : 0;
      _stmt.bindLong(_argIndex, (long) _tmp);
      _argIndex = 2;
      // A null unitId is bound as NULL, and "unitId = NULL" matches no row, so nothing changes.
      if (unitId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, unitId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSelected.release(_stmt);
    }
  }

  @Override
  public void updateAllSelected(boolean isSelected) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllSelected.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isSelected ? 1 : 0;
      // This is the only placeholder, so every row receives the same 1 or 0.
      _stmt.bindLong(_argIndex, (long) _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAllSelected.release(_stmt);
    }
  }

  @Override
  public List<StoreDetail> findBySelected(boolean isSelected) {
    final String _sql = "SELECT * FROM storeDetails WHERE storeDetails.isSelected = ?";
    // The second argument reserves one bind slot, which must equal the number of ? marks in _sql.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSelected ? 1 : 0;
    _statement.bindLong(_argIndex, (long) _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so their order in the table does not matter;
      // getColumnIndexOrThrow throws IllegalArgumentException if one is missing.
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _cursorIndexOfUnitName = _cursor.getColumnIndexOrThrow("unitName");
      final int _cursorIndexOfParentUnitId = _cursor.getColumnIndexOrThrow("parentUnitId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfOrgLevel = _cursor.getColumnIndexOrThrow("orgLevel");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("isSelected");
      // The list is sized from the row count to avoid regrowth; with no rows it stays empty and is
      // returned empty, never null.
      final List<StoreDetail> _result = new ArrayList<StoreDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoreDetail _item;
        _item = new StoreDetail();
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        _item.setEntityId(_tmpEntityId);
        final String _tmpUnitName;
        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
        _item.setUnitName(_tmpUnitName);
        final String _tmpParentUnitId;
        _tmpParentUnitId = _cursor.getString(_cursorIndexOfParentUnitId);
        _item.setParentUnitId(_tmpParentUnitId);
        final String _tmpUnitId;
        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.setUnitId(_tmpUnitId);
        final int _tmpOrgLevel;
        _tmpOrgLevel = _cursor.getInt(_cursorIndexOfOrgLevel);
        _item.setOrgLevel(_tmpOrgLevel);
        final boolean _tmpSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp_1 != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StoreDetail findByUnitId(String unitId) {
    final String _sql = "SELECT * FROM storeDetails WHERE storeDetails.unitId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (unitId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, unitId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _cursorIndexOfUnitName = _cursor.getColumnIndexOrThrow("unitName");
      final int _cursorIndexOfParentUnitId = _cursor.getColumnIndexOrThrow("parentUnitId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfOrgLevel = _cursor.getColumnIndexOrThrow("orgLevel");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final StoreDetail _result;
      // Only the first row is read; further rows with the same unitId are ignored, and an empty
      // cursor yields null.
      if(_cursor.moveToFirst()) {
        _result = new StoreDetail();
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        _result.setEntityId(_tmpEntityId);
        final String _tmpUnitName;
        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
        _result.setUnitName(_tmpUnitName);
        final String _tmpParentUnitId;
        _tmpParentUnitId = _cursor.getString(_cursorIndexOfParentUnitId);
        _result.setParentUnitId(_tmpParentUnitId);
        final String _tmpUnitId;
        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
        _result.setUnitId(_tmpUnitId);
        final int _tmpOrgLevel;
        _tmpOrgLevel = _cursor.getInt(_cursorIndexOfOrgLevel);
        _result.setOrgLevel(_tmpOrgLevel);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        _result.setSelected(_tmpSelected);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countSelected(boolean isSelected) {
    final String _sql = "SELECT COUNT(*) FROM storeDetails WHERE storeDetails.isSelected = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSelected ? 1 : 0;
    _statement.bindLong(_argIndex, (long) _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) returns a single row, so the 0 branch only covers an empty cursor.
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

  @Override
  public List<StoreDetail> findByOrgLevel(int orgLevel) {
    final String _sql = "SELECT * FROM storeDetails WHERE storeDetails.orgLevel = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, (long) orgLevel);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _cursorIndexOfUnitName = _cursor.getColumnIndexOrThrow("unitName");
      final int _cursorIndexOfParentUnitId = _cursor.getColumnIndexOrThrow("parentUnitId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfOrgLevel = _cursor.getColumnIndexOrThrow("orgLevel");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final List<StoreDetail> _result = new ArrayList<StoreDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoreDetail _item;
        _item = new StoreDetail();
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        _item.setEntityId(_tmpEntityId);
        final String _tmpUnitName;
        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
        _item.setUnitName(_tmpUnitName);
        final String _tmpParentUnitId;
        _tmpParentUnitId = _cursor.getString(_cursorIndexOfParentUnitId);
        _item.setParentUnitId(_tmpParentUnitId);
        final String _tmpUnitId;
        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.setUnitId(_tmpUnitId);
        final int _tmpOrgLevel;
        _tmpOrgLevel = _cursor.getInt(_cursorIndexOfOrgLevel);
        _item.setOrgLevel(_tmpOrgLevel);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StoreDetail> findByParentUnitIdAndOrgLevel(String pUnitId, int orgLevel) {
    final String _sql = "SELECT * FROM storeDetails WHERE storeDetails.parentUnitId = ? AND storeDetails.orgLevel = ?";
    // There are two bind slots: parentUnitId at 1, then orgLevel at 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null parent id matches no rows, so top-level units cannot be found this way.
    if (pUnitId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pUnitId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, (long) orgLevel);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entityId");
      final int _cursorIndexOfUnitName = _cursor.getColumnIndexOrThrow("unitName");
      final int _cursorIndexOfParentUnitId = _cursor.getColumnIndexOrThrow("parentUnitId");
      final int _cursorIndexOfUnitId = _cursor.getColumnIndexOrThrow("unitId");
      final int _cursorIndexOfOrgLevel = _cursor.getColumnIndexOrThrow("orgLevel");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("isSelected");
      final List<StoreDetail> _result = new ArrayList<StoreDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoreDetail _item;
        _item = new StoreDetail();
        final int _tmpEntityId;
        _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        _item.setEntityId(_tmpEntityId);
        final String _tmpUnitName;
        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
        _item.setUnitName(_tmpUnitName);
        final String _tmpParentUnitId;
        _tmpParentUnitId = _cursor.getString(_cursorIndexOfParentUnitId);
        _item.setParentUnitId(_tmpParentUnitId);
        final String _tmpUnitId;
        _tmpUnitId = _cursor.getString(_cursorIndexOfUnitId);
        _item.setUnitId(_tmpUnitId);
        final int _tmpOrgLevel;
        _tmpOrgLevel = _cursor.getInt(_cursorIndexOfOrgLevel);
        _item.setOrgLevel(_tmpOrgLevel);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateSelectedByUnitIds(boolean isSelected, List<String> unitIds) {
    // The SQL is rebuilt on every call because the number of placeholders depends on the list
    // size: 3 ids give "UPDATE storeDetails SET isSelected = ? WHERE storeDetails.unitId IN
    // (?,?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE storeDetails SET isSelected = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE storeDetails.unitId IN (");
    // A null unitIds list throws NullPointerException here, before any SQL runs.
    final int _inputSize = unitIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled fresh for each call instead of coming from a shared statement,
    // since its text changes with the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isSelected ? 1 : 0;
    _stmt.bindLong(_argIndex, (long) _tmp);
    // The ids occupy indexes 2 through n+1, after the flag at 1; for ["a","b"], index 2 gets "a"
    // and index 3 gets "b".
    _argIndex = 2;
    for (String _item : unitIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction, so a failure in the UPDATE rolls back every
    // row it touched.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
