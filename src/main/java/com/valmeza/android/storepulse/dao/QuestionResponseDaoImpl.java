/*
 * Implements QuestionResponseDao against a Room-backed SQLite table named questionResponse, with
 * rows looked up by qnId. The constructor prepares three statements on the shared RoomDatabase: an
 * insert-or-replace adapter, a single-row delete adapter and a delete that empties the table.
 * insert and deleteAll run in a transaction, while findByQnId and getAll bind a pooled query, copy
 * cursor rows into QuestionResponse objects, then close the cursor and release the query. The
 * interface's default methods are not overridden here, so getResponse, findById, saveResponse and
 * getAllResponses reach the database through these same methods.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valmeza.android.storepulse.model2.QuestionResponse;

import java.util.ArrayList;
import java.util.List;

public class QuestionResponseDaoImpl implements QuestionResponseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfQuestionResponse;

  /**
   * Deletes the row whose qnId equals the given entity's qnId.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfQuestionResponse;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuestionResponseDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestionResponse = new EntityInsertionAdapter<QuestionResponse>(__db) {
      @Override
      public String createQuery() {
        // Unlike the leadShipProject insert, qnId is bound as given with no nullif, so a qnId of 0
        // is stored as 0; a row that clashes on a key is replaced rather than causing a failure.
        return "INSERT OR REPLACE INTO `questionResponse`(`qnId`,`answer`,`questionType`,`questionSubType`,`attachments`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionResponse value) {
        // qnId is an int, bound as a long and never as NULL; the four text columns follow, each
        // bound as NULL when its getter returns null.
        stmt.bindLong(1, value.getQnId());
        if (value.getAnswer() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAnswer());
        }
        if (value.getQuestionType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getQuestionType());
        }
        if (value.getQuestionSubType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getQuestionSubType());
        }
        if (value.getAttachments() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAttachments());
        }
      }
    };
    this.__deletionAdapterOfQuestionResponse = new EntityDeletionOrUpdateAdapter<QuestionResponse>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `questionResponse` WHERE `qnId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestionResponse value) {
        stmt.bindLong(1, value.getQnId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM questionResponse";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QuestionResponse questionResponse) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionResponse.insert(questionResponse);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquired before the transaction and released in the finally block after it ends, so the
    // shared statement returns to its holder even if the delete fails.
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
  public QuestionResponse findByQnId(int qnId) {
    final String _sql = "SELECT * FROM questionResponse WHERE questionResponse.qnId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, qnId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfQnId = _cursor.getColumnIndexOrThrow("qnId");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfQuestionType = _cursor.getColumnIndexOrThrow("questionType");
      final int _cursorIndexOfQuestionSubType = _cursor.getColumnIndexOrThrow("questionSubType");
      final int _cursorIndexOfAttachments = _cursor.getColumnIndexOrThrow("attachments");
      final QuestionResponse _result;
      // Only the first row is read: with no match the method returns null, and any further rows
      // with the same qnId would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new QuestionResponse();
        final int _tmpQnId;
        _tmpQnId = _cursor.getInt(_cursorIndexOfQnId);
        _result.setQnId(_tmpQnId);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _result.setAnswer(_tmpAnswer);
        final String _tmpQuestionType;
        _tmpQuestionType = _cursor.getString(_cursorIndexOfQuestionType);
        _result.setQuestionType(_tmpQuestionType);
        final String _tmpQuestionSubType;
        _tmpQuestionSubType = _cursor.getString(_cursorIndexOfQuestionSubType);
        _result.setQuestionSubType(_tmpQuestionSubType);
        final String _tmpAttachments;
        _tmpAttachments = _cursor.getString(_cursorIndexOfAttachments);
        _result.setAttachments(_tmpAttachments);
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
  public List<QuestionResponse> getAll() {
    final String _sql = "SELECT * FROM questionResponse";
    // Zero arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfQnId = _cursor.getColumnIndexOrThrow("qnId");
      final int _cursorIndexOfAnswer = _cursor.getColumnIndexOrThrow("answer");
      final int _cursorIndexOfQuestionType = _cursor.getColumnIndexOrThrow("questionType");
      final int _cursorIndexOfQuestionSubType = _cursor.getColumnIndexOrThrow("questionSubType");
      final int _cursorIndexOfAttachments = _cursor.getColumnIndexOrThrow("attachments");
      // An empty table yields an empty list, never null; each row is mapped with the same setters
      // as in findByQnId.
      final List<QuestionResponse> _result = new ArrayList<QuestionResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuestionResponse _item;
        _item = new QuestionResponse();
        final int _tmpQnId;
        _tmpQnId = _cursor.getInt(_cursorIndexOfQnId);
        _item.setQnId(_tmpQnId);
        final String _tmpAnswer;
        _tmpAnswer = _cursor.getString(_cursorIndexOfAnswer);
        _item.setAnswer(_tmpAnswer);
        final String _tmpQuestionType;
        _tmpQuestionType = _cursor.getString(_cursorIndexOfQuestionType);
        _item.setQuestionType(_tmpQuestionType);
        final String _tmpQuestionSubType;
        _tmpQuestionSubType = _cursor.getString(_cursorIndexOfQuestionSubType);
        _item.setQuestionSubType(_tmpQuestionSubType);
        final String _tmpAttachments;
        _tmpAttachments = _cursor.getString(_cursorIndexOfAttachments);
        _item.setAttachments(_tmpAttachments);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
