/*
 * Stores and reads SearchDataEntity rows in the searchData table through a RoomDatabase. The
 * constructor builds two reusable statements: an insert adapter that maps each entity's 21 fields
 * onto positional parameters, and a shared delete-all statement. insertSearchData and
 * deleteAllSearchData each wrap their write in a transaction. getAllSearchData runs a one-off
 * query and turns each cursor row back into a new entity. The insert binding and the read mapping
 * must agree on column names and on two conversions: childList is stored as JSON text through
 * ItemListConverter, and isExpanded is stored as 1 or 0.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valmeza.android.storepulse.converter.ItemListConverter;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchDataDaoImpl implements SearchDao {
    /**
     * Database that every method here uses to begin its transactions or run its query.
     */
    private final RoomDatabase __db;
    /**
     * Built once per DAO and reused for every insert call; its query text and its bind method
     * together decide how an entity becomes a row.
     */
    private final EntityInsertionAdapter __insertionAdapterOfSearchDataEntity;
    /**
     * A single DELETE statement that is reused across calls through acquire and release rather
     * than compiled on each call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllSearchData;

    public SearchDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSearchDataEntity = new EntityInsertionAdapter<SearchDataEntity>(__db) {
            public String createQuery() {
                // INSERT OR REPLACE means that when a row clashes with an existing row on a
                // primary or unique key, the old row is removed and the new one goes in, instead
                // of the insert failing. The 21 column names are listed in the same order as the
                // bind indices 1 to 21 in bind, so adding or moving a column means changing both.
                return "INSERT OR REPLACE INTO `searchData`(`modelId`,`formStatus`,`txnCategory`,`modelType`,`frmCategory`,`traceId`,`searchParam`,`executionLevel`,`entityDescription`,`entityName`,`feedTitle`,`clusterChildId`,`feedDescription`,`tagList`,`clusterId`,`txnKey`,`feedKey`,`type`,`childList`,`isExpanded`,`insertionTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the parameters by position for one entity. Each String field is bound as SQL
            // NULL when it is null and as text otherwise, so a null field reads back as null
            // rather than as an empty string.
            public void bind(SupportSQLiteStatement stmt, SearchDataEntity value) {
                if (value.modelId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.modelId);
                }

                if (value.getFormStatus() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFormStatus());
                }

                if (value.txnCategory == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.txnCategory);
                }

                if (value.getModelType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getModelType());
                }

                if (value.getFrmCategory() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFrmCategory());
                }

                if (value.getTraceId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTraceId());
                }

                if (value.getSearchParam() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getSearchParam());
                }

                if (value.getExecutionLevel() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getExecutionLevel());
                }

                if (value.getEntityDescription() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getEntityDescription());
                }

                if (value.getEntityName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getEntityName());
                }

                if (value.getFeedTitle() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getFeedTitle());
                }

                if (value.getClusterChildId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getClusterChildId());
                }

                if (value.getFeedDescription() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFeedDescription());
                }

                if (value.getTagList() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getTagList());
                }

                if (value.getClusterId() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getClusterId());
                }

                if (value.getTxnKey() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getTxnKey());
                }

                // feedKey and type are bound as longs with no null check.
                stmt.bindLong(17, (long) value.getFeedKey());
                stmt.bindLong(18, (long) value.getType());
                // The child list is turned into JSON text by ItemListConverter.toJson, and a null
                // result is stored as NULL; getAllSearchData reads the text back with fromJson.
                String _tmp = ItemListConverter.toJson(value.getChildList());
                if (_tmp == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, _tmp);
                }

                // The boolean is kept as an integer: true becomes 1 and false becomes 0, and the
                // reader treats any non-zero value as true.
                int _tmp_1 = value.isExpanded() ? 1 : 0;
                stmt.bindLong(20, (long) _tmp_1);
                // insertionTime is the column getAllSearchData sorts on, so this value decides
                // where the row appears in the read order.
                stmt.bindLong(21, value.getInsertionTime());
            }
        };
        this.__preparedStmtOfDeleteAllSearchData = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM searchData";
            }
        };
    }

    @Override
    public void insertSearchData(List<SearchDataEntity> callList) {
        // The whole batch runs in one transaction. If insert throws partway,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row from this
        // call, so no partial batch is left; a list of three entities is either fully added or
        // replaced, or not written at all.
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfSearchDataEntity.insert(callList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteAllSearchData() {
        // The statement is acquired before the transaction and released in the finally block after
        // endTransaction, so it goes back for reuse even when the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllSearchData.acquire();
        this.__db.beginTransaction();

        try {
            // Removes every row; the returned row count is not used.
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAllSearchData.release(_stmt);
        }

    }

    @Override
    public List<SearchDataEntity> getAllSearchData() {
        // There are zero bind arguments because the SQL has no placeholders. Rows come back with
        // the oldest insertionTime first: times 300, 100 and 200 are returned as 100, 200, 300,
        // and rows with equal times have no set order among themselves.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM searchData ORDER BY searchData.insertionTime ASC", 0);
        Cursor _cursor = this.__db.query(_statement);

        try {
            // Column positions are looked up once, before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a named column is absent from the result.
            int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
            int _cursorIndexOfFormStatus = _cursor.getColumnIndexOrThrow("formStatus");
            int _cursorIndexOfTxnCategory = _cursor.getColumnIndexOrThrow("txnCategory");
            int _cursorIndexOfModelType = _cursor.getColumnIndexOrThrow("modelType");
            int _cursorIndexOfFrmCategory = _cursor.getColumnIndexOrThrow("frmCategory");
            int _cursorIndexOfTraceId = _cursor.getColumnIndexOrThrow("traceId");
            int _cursorIndexOfSearchParam = _cursor.getColumnIndexOrThrow("searchParam");
            int _cursorIndexOfExecutionLevel = _cursor.getColumnIndexOrThrow("executionLevel");
            int _cursorIndexOfEntityDescription = _cursor.getColumnIndexOrThrow("entityDescription");
            int _cursorIndexOfEntityName = _cursor.getColumnIndexOrThrow("entityName");
            int _cursorIndexOfFeedTitle = _cursor.getColumnIndexOrThrow("feedTitle");
            int _cursorIndexOfClusterChildId = _cursor.getColumnIndexOrThrow("clusterChildId");
            int _cursorIndexOfFeedDescription = _cursor.getColumnIndexOrThrow("feedDescription");
            int _cursorIndexOfTagList = _cursor.getColumnIndexOrThrow("tagList");
            int _cursorIndexOfClusterId = _cursor.getColumnIndexOrThrow("clusterId");
            int _cursorIndexOfTxnKey = _cursor.getColumnIndexOrThrow("txnKey");
            int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfChildList = _cursor.getColumnIndexOrThrow("childList");
            int _cursorIndexOfIsExpanded = _cursor.getColumnIndexOrThrow("isExpanded");
            int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");
            // The list is sized to the row count up front, and an empty table gives an empty list,
            // never null.
            List _result = new ArrayList(_cursor.getCount());

            while (_cursor.moveToNext()) {
                SearchDataEntity _item = new SearchDataEntity();
                // modelId and txnCategory are assigned as fields directly and the rest through
                // setters, mirroring how bind reads them.
                _item.modelId = _cursor.getString(_cursorIndexOfModelId);
                _item.setFormStatus(_cursor.getString(_cursorIndexOfFormStatus));
                _item.txnCategory = _cursor.getString(_cursorIndexOfTxnCategory);
                _item.setModelType(_cursor.getString(_cursorIndexOfModelType));
                _item.setFrmCategory(_cursor.getString(_cursorIndexOfFrmCategory));
                _item.setTraceId(_cursor.getString(_cursorIndexOfTraceId));
                _item.setSearchParam(_cursor.getString(_cursorIndexOfSearchParam));
                _item.setExecutionLevel(_cursor.getString(_cursorIndexOfExecutionLevel));
                _item.setEntityDescription(_cursor.getString(_cursorIndexOfEntityDescription));
                _item.setEntityName(_cursor.getString(_cursorIndexOfEntityName));
                _item.setFeedTitle(_cursor.getString(_cursorIndexOfFeedTitle));
                _item.setClusterChildId(_cursor.getString(_cursorIndexOfClusterChildId));
                _item.setFeedDescription(_cursor.getString(_cursorIndexOfFeedDescription));
                _item.setTagList(_cursor.getString(_cursorIndexOfTagList));
                _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                _item.setTxnKey(_cursor.getString(_cursorIndexOfTxnKey));
                _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                // Parses the JSON text written by ItemListConverter.toJson back into the child
                // list.
                _item.setChildList(ItemListConverter.fromJson(_cursor.getString(_cursorIndexOfChildList)));
                int _tmp = _cursor.getInt(_cursorIndexOfIsExpanded);
                // A stored 1 gives true and a stored 0 gives false.
                _item.setExpanded(_tmp != 0);
                _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                _result.add(_item);
            }

            List _result_1 = _result;
            return _result_1;
        } finally {
            // The cursor is closed and the query object released in finally, so both are freed
            // even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
