/*
 * Implements StringDao over a RoomDatabase. It prepares the insert adapter and the delete
 * statement once in the constructor and reuses them for every call. Each write runs in its own
 * transaction, and every acquired statement or cursor is released in a finally block.
 */
package com.valmeza.android.storepulse.strings.data;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.List;

public class StringDaoImpl implements StringDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfResourceStringData;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public StringDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds key then value as parameters 1 and 2; a null field is bound as SQL NULL rather
        // than skipped.
        this.__insertionAdapterOfResourceStringData = new EntityInsertionAdapter<ResourceStringData>(__db) {
            public String createQuery() {
                // OR REPLACE makes a row with an existing key overwrite the old value instead of
                // failing the batch.
                return "INSERT OR REPLACE INTO `resourceStringData`(`resourceKey`,`resourceValue`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, ResourceStringData value) {
                if (value.getResourceKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getResourceKey());
                }

                if (value.getResourceValue() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getResourceValue());
                }

            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM resourceStringData";
            }
        };
    }

    public void insertAll(List<ResourceStringData> resources) {
        // The whole list is inserted in one transaction. If any row throws,
        // setTransactionSuccessful is never reached and endTransaction rolls back every row.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfResourceStringData.insert(resources);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void deleteAll() {
        // The shared statement is acquired before the transaction and released only after it ends,
        // so it can be reused by the next call.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }

    }

    public String getValue(String key) {
        // Acquires a pooled query with one bind argument; it is released in the finally block
        // below.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT resourceStringData.resourceValue FROM resourceStringData WHERE  resourceStringData.resourceKey= ?", 1);
        if (key == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, key);
        }

        Cursor _cursor = this.__db.query(_statement);

        String _result;
        readResult:
        {
            try {
                // Only the first row's value column is read; with no rows the result is null.
                if (_cursor.moveToFirst()) {
                    _result = _cursor.getString(0);
                    break readResult;
                }

                _result = null;
            } finally {
                // Runs on both the found and not-found paths before the value is returned.
                _cursor.close();
                _statement.release();
            }

            return _result;
        }

        return _result;
    }
}
