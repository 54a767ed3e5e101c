/*
 * Saves FormModel objects into the SQLite table formModels through Room's low-level statement
 * classes, and turns rows of that table back into FormModel objects. The constructor builds one
 * insertion adapter and three reusable DELETE statements against the given RoomDatabase. The write
 * methods (insert, insertAll and the three deletes) each begin, mark and end their own transaction
 * around a single statement. The read methods bind their arguments into a pooled RoomSQLiteQuery,
 * run it, and copy the named columns into new FormModel objects, decoding two JSON text columns
 * through StringSetConverter and ModelConverter. The write path and the read paths must agree on
 * the column names and conversions, or a saved value comes back in the wrong field.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valmeza.android.storepulse.converter.ModelConverter;
import com.valmeza.android.storepulse.converter.StringSetConverter;
import com.valmeza.android.storepulse.model2.FormModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FormModelDao with one database reference and four prepared write helpers. All are
 * final and are created once in the constructor, so an instance is tied to a single RoomDatabase
 * for its whole life. The suppressed unchecked warning comes from calling insert on the raw
 * EntityInsertionAdapter field.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class FormModelDaoImpl implements FormModelDao {
    // Database that every statement and query in this class runs against, and whose transaction
    // calls wrap each write. It is the same object passed to the adapter and statement
    // constructors, so writes and their transactions share one connection source.
    private final RoomDatabase database;

    // Holds the prepared INSERT OR REPLACE for formModels together with the bind logic that copies
    // one FormModel into its placeholders. Both insert and insertAll go through it, so any change
    // to the column list must be matched in bindFormModel.
    private final EntityInsertionAdapter insertionAdapter;

    // Reusable "DELETE FROM formModels" with no arguments. Only deleteAll uses it, acquiring it
    // before the delete and releasing it after.
    private final SharedSQLiteStatement deleteAllStatement;

    // Reusable delete that takes a single tabCode argument at position 1. deleteByTab binds that
    // argument again on each call before executing.
    private final SharedSQLiteStatement deleteByTabCodeStatement;

    // Reusable delete that needs three arguments, in the order tabCode, modelId, formTraceId.
    // deleteByTabModelAndTrace binds all three on each call, so a value left over from an earlier
    // call is never reused.
    private final SharedSQLiteStatement deleteByKeysStatement;

    // Builds every write helper up front from the given database. Each helper takes its SQL from
    // createQuery, so the text is fixed here and only the bound arguments change between calls.
    public FormModelDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Anonymous adapter that pairs the fixed INSERT text with the code that binds a FormModel.
        // The adapter reads the SQL through createQuery and fills the placeholders through bind
        // for each entity it inserts.
        this.insertionAdapter = new EntityInsertionAdapter<FormModel>(database) {
            @Override
            public String createQuery() {
                // Lists 59 columns, and the bind code fills placeholders 1 to 59 in exactly this
                // order. If a row would clash with an existing row on a PRIMARY KEY or UNIQUE
                // constraint of formModels, SQLite drops the old row and writes this one. Saving a
                // model twice with the same key therefore overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `formModels`(`formTraceId`,`modelId`,`tabCode`,`txnTime`,`domainId`,`startTime`,`userId`,`creationTime`,`status`,`categoryId`,`lastUpdatedTime`,`commentFlag`,`discardFlag`,`editFlag`,`viewFlag`,`withdrawFlag`,`recallFlag`,`approveFlag`,`rejectFlag`,`detailsFlag`,`escalateFlag`,`previewFlag`,`reScheduleFlag`,`recordResponse`,`historyFlag`,`isOwner`,`isProfileBasedWalk`,`overdueFlag`,`showCommentBox`,`clusterChildId`,`offlineFlag`,`offlineClaim`,`reassignFlag`,`unreadComments`,`modelName`,`modelDescription`,`modelCategory`,`modelResponseString`,`showSummaryPercentage`,`showProgress`,`showModelPercentage`,`percentage`,`profileDept`,`endTime`,`executionLevel`,`langCode`,`allowPartial`,`txnCategory`,`fileKey`,`eventEndTime`,`eventStartTime`,`isVaild`,`modelLogo`,`lastFetchedTime`,`cycleNo`,`allowManualTask`,`formSummary`,`linkFlag`,`linkAddFlag`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Entry point the adapter calls once per entity. It hands the work to bindFormModel,
            // so the column mapping lives in one method.
            @Override
            public void bind(SupportSQLiteStatement stmt, FormModel value) {
                bindFormModel(stmt, value);
            }

            // Copies every FormModel field into its placeholder position. Reference values that
            // are null are bound as SQL NULL, because binding a null string directly is not
            // allowed. Primitive long and int values are bound with bindLong. Booleans are stored
            // as 1 or 0. Two object-valued fields are first turned into JSON text. Position
            // numbers here must follow the column list in createQuery one for one.
            public void bindFormModel(SupportSQLiteStatement stmt, FormModel value) {
                // Positions 1 to 3 hold formTraceId, modelId and tabCode, the three values that
                // the delete and find methods later match on. A null here becomes SQL NULL, and
                // such a row can never be matched by those "= ?" lookups.
                if (value.getFormTraceId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFormTraceId());
                }
                if (value.getModelId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getModelId());
                }
                if (value.getTabCode() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTabCode());
                }
                // txnTime and domainId come from primitive getters and are bound without a null
                // check. txnTime is the value that getByTabOrdered sorts on and that
                // getEarliestTxnTime takes the minimum of.
                stmt.bindLong(4, value.getTxnTime());
                stmt.bindLong(5, value.getDomainId());
                // The timestamp-like fields startTime, creationTime and lastUpdatedTime are
                // strings, not numbers. They are stored as text, so SQL comparisons on them follow
                // text order rather than numeric time.
                if (value.getStartTime() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStartTime());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUserId());
                }
                if (value.getCreationTime() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCreationTime());
                }
                // status and categoryId are plain strings, passed through unchanged, with null
                // kept as SQL NULL.
                if (value.getStatus() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getStatus());
                }
                if (value.getCategoryId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCategoryId());
                }
                if (value.getLastUpdatedTime() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getLastUpdatedTime());
                }
                // Booleans are stored as integers. For example, a model with isCommentFlag() true
                // writes 1 at position 12, and one with false writes 0. The readers turn any
                // non-zero value back into true.
                stmt.bindLong(12, value.isCommentFlag() ? 1L : 0L);
                stmt.bindLong(13, value.isDiscardFlag() ? 1L : 0L);
                stmt.bindLong(14, value.isEditFlag() ? 1L : 0L);
                stmt.bindLong(15, value.isViewFlag() ? 1L : 0L);
                stmt.bindLong(16, value.isWithdrawFlag() ? 1L : 0L);
                stmt.bindLong(17, value.isRecallFlag() ? 1L : 0L);
                stmt.bindLong(18, value.isApproveFlag() ? 1L : 0L);
                stmt.bindLong(19, value.isRejectFlag() ? 1L : 0L);
                stmt.bindLong(20, value.isDetailsFlag() ? 1L : 0L);
                stmt.bindLong(21, value.isEscalateFlag() ? 1L : 0L);
                stmt.bindLong(22, value.isPreviewFlag() ? 1L : 0L);
                stmt.bindLong(23, value.isReScheduleFlag() ? 1L : 0L);
                stmt.bindLong(24, value.isRecordResponse() ? 1L : 0L);
                stmt.bindLong(25, value.isHistoryFlag() ? 1L : 0L);
                // Column 26 is named isOwner, and its value comes from the getter isOwner(). The
                // read side restores it through setOwner.
                stmt.bindLong(26, value.isOwner() ? 1L : 0L);
                stmt.bindLong(27, value.isProfileBasedWalk() ? 1L : 0L);
                // overdueFlag and showCommentBox are strings rather than booleans, so they are
                // stored as text or NULL and not as 1 or 0.
                if (value.getOverdueFlag() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getOverdueFlag());
                }
                if (value.getShowCommentBox() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getShowCommentBox());
                }
                // clusterChildId is bound through bindLong. The readers take it back with getInt.
                stmt.bindLong(30, value.getClusterChildId());
                // offlineFlag and offlineClaim are also string values. They keep null as SQL NULL,
                // unlike the 1/0 boolean columns around them.
                if (value.getOfflineFlag() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getOfflineFlag());
                }
                if (value.getOfflineClaim() == null) {
                    stmt.bindNull(32);
                } else {
                    stmt.bindString(32, value.getOfflineClaim());
                }
                // reassignFlag goes to position 33. It is the last boolean before the JSON-encoded
                // field at 34.
                stmt.bindLong(33, value.isReassignFlag() ? 1L : 0L);
                // Position 34 is the column named unreadComments in the INSERT list. It receives
                // the selectedIds collection as JSON text from StringSetConverter. Every reader
                // maps that same column back through StringSetConverter.fromJson into
                // setSelectedIds, so the round trip stays consistent. If the converter returns
                // null, the column is stored as NULL.
                final String _tmp = StringSetConverter.toJson(value.getSelectedIds());
                if (_tmp == null) {
                    stmt.bindNull(34);
                } else {
                    stmt.bindString(34, _tmp);
                }
                // modelName, modelDescription and modelCategory are stored as given, in positions
                // 35 to 37.
                if (value.getModelName() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindString(35, value.getModelName());
                }
                if (value.getModelDescription() == null) {
                    stmt.bindNull(36);
                } else {
                    stmt.bindString(36, value.getModelDescription());
                }
                if (value.getModelCategory() == null) {
                    stmt.bindNull(37);
                } else {
                    stmt.bindString(37, value.getModelCategory());
                }
                // getModelResponse() is stored in the column named modelResponseString at position
                // 38. The readers look it up under that column name.
                if (value.getModelResponse() == null) {
                    stmt.bindNull(38);
                } else {
                    stmt.bindString(38, value.getModelResponse());
                }
                // The three show* values are strings at positions 39 to 41 and are stored as text
                // or NULL.
                if (value.getShowSummaryPercentage() == null) {
                    stmt.bindNull(39);
                } else {
                    stmt.bindString(39, value.getShowSummaryPercentage());
                }
                if (value.getShowProgress() == null) {
                    stmt.bindNull(40);
                } else {
                    stmt.bindString(40, value.getShowProgress());
                }
                if (value.getShowModelPercentage() == null) {
                    stmt.bindNull(41);
                } else {
                    stmt.bindString(41, value.getShowModelPercentage());
                }
                // percentage is a primitive bound with bindLong. The readers restore it with
                // getInt.
                stmt.bindLong(42, value.getPercentage());
                if (value.getProfileDept() == null) {
                    stmt.bindNull(43);
                } else {
                    stmt.bindString(43, value.getProfileDept());
                }
                if (value.getEndTime() == null) {
                    stmt.bindNull(44);
                } else {
                    stmt.bindString(44, value.getEndTime());
                }
                // executionLevel is bound as a long and read back with getLong, so it keeps its
                // full range on the round trip.
                stmt.bindLong(45, value.getExecutionLevel());
                // langCode, allowPartial, txnCategory and fileKey fill positions 46 to 49 as text
                // or NULL.
                if (value.getLangCode() == null) {
                    stmt.bindNull(46);
                } else {
                    stmt.bindString(46, value.getLangCode());
                }
                if (value.getAllowPartial() == null) {
                    stmt.bindNull(47);
                } else {
                    stmt.bindString(47, value.getAllowPartial());
                }
                if (value.getTxnCategory() == null) {
                    stmt.bindNull(48);
                } else {
                    stmt.bindString(48, value.getTxnCategory());
                }
                if (value.getFileKey() == null) {
                    stmt.bindNull(49);
                } else {
                    stmt.bindString(49, value.getFileKey());
                }
                // The event times are strings, like the other time fields except txnTime and
                // lastFetchedTime.
                if (value.getEventEndTime() == null) {
                    stmt.bindNull(50);
                } else {
                    stmt.bindString(50, value.getEventEndTime());
                }
                if (value.getEventStartTime() == null) {
                    stmt.bindNull(51);
                } else {
                    stmt.bindString(51, value.getEventStartTime());
                }
                // Column 52 is spelled isVaild, and the getter and setter use the same spelling.
                // Renaming one without the others would break the column lookup on read.
                if (value.getIsVaild() == null) {
                    stmt.bindNull(52);
                } else {
                    stmt.bindString(52, value.getIsVaild());
                }
                if (value.getModelLogo() == null) {
                    stmt.bindNull(53);
                } else {
                    stmt.bindString(53, value.getModelLogo());
                }
                // lastFetchedTime and cycleNo are primitives. lastFetchedTime is read back with
                // getLong, and cycleNo with getInt.
                stmt.bindLong(54, value.getLastFetchedTime());
                stmt.bindLong(55, value.getCycleNo());
                // allowManualTask is copied into a local and null-checked like the other strings.
                // It is bound as text at position 56.
                final String _tmp_1 = value.getAllowManualTask();
                if (_tmp_1 == null) {
                    stmt.bindNull(56);
                } else {
                    stmt.bindString(56, _tmp_1);
                }
                // formSummary is turned into JSON text by ModelConverter before binding at
                // position 57. The readers decode it with ModelConverter.fromJson. A null from the
                // converter is stored as NULL.
                final String _tmp_2 = ModelConverter.toJson(value.getFormSummary());
                if (_tmp_2 == null) {
                    stmt.bindNull(57);
                } else {
                    stmt.bindString(57, _tmp_2);
                }
                // The last two positions, 58 and 59, close the 59-column list. A new column added
                // to the INSERT text needs a bind call here at the matching position.
                stmt.bindLong(58, value.isLinkFlag() ? 1L : 0L);
                stmt.bindLong(59, value.isLinkAddFlag() ? 1L : 0L);
            }
        };
        // Deletes every row of formModels regardless of tab. The SQL has no placeholders, so
        // nothing needs binding before it runs.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM formModels";
            }
        };
        // Matches rows by exact tabCode. Under SQL's NULL rules, "tabCode = NULL" is never true,
        // so a NULL argument deletes nothing, not even rows whose tabCode is NULL.
        this.deleteByTabCodeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM formModels WHERE formModels.tabCode = ?";
            }
        };
        // All three conditions must hold for a row to be deleted. A NULL in any argument makes the
        // whole WHERE clause fail for every row.
        this.deleteByKeysStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM formModels WHERE formModels.tabCode = ? AND modelId = ? AND formTraceId = ?";
            }
        };
    }

    // Writes one model inside its own transaction. endTransaction commits only if
    // setTransactionSuccessful was reached, so an exception from the adapter rolls the insert
    // back.
    @Override
    public void insert(final FormModel model) {
        this.database.beginTransaction();
        try {
            // The adapter binds the model through bindFormModel and runs the INSERT OR REPLACE
            // once.
            this.insertionAdapter.insert(model);
            this.database.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction is always closed, whether the insert succeeded or
            // threw.
            this.database.endTransaction();
        }
    }

    // Writes a whole list inside one transaction. Either every row is committed, or, if any insert
    // throws, none of them are.
    @Override
    public void insertAll(final List<FormModel> models) {
        this.database.beginTransaction();
        try {
            // The adapter runs the INSERT once per list element, rebinding each time. An empty
            // list runs no insert, and the transaction commits with no change. Two elements with
            // the same key both go through, and the later one replaces the earlier.
            this.insertionAdapter.insert(models);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    // Empties the table inside a transaction. It is typically a step before refilling the whole
    // table through insertAll, though nothing here enforces that order.
    @Override
    public void deleteAll() {
        // Takes the shared compiled statement. Every acquire must be matched by the release in
        // finally, or the statement object stays checked out.
        final SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of removed rows. That count is dropped here,
            // so callers cannot tell whether anything was deleted.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Release comes after endTransaction in the same finally. The statement is handed back
            // whether the delete committed or threw.
            this.deleteAllStatement.release(stmt);
        }
    }

    // Removes every row whose tabCode equals the argument. For example, deleteByTab("T1") removes
    // all "T1" rows and leaves rows of other tabs and rows with a NULL tabCode.
    @Override
    public void deleteByTab(final String tabCode) {
        final SupportSQLiteStatement stmt = this.deleteByTabCodeStatement.acquire();
        this.database.beginTransaction();
        try {
            // The shared statement is bound afresh on every call, so a value left from an earlier
            // call is overwritten. A null argument is bound as SQL NULL, and the delete then
            // removes nothing.
            if (tabCode == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, tabCode);
            }
            // Runs inside the transaction begun above and commits only after
            // setTransactionSuccessful.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Hands the statement back to its SharedSQLiteStatement, so the next deleteByTab can
            // reuse it.
            this.deleteByTabCodeStatement.release(stmt);
        }
    }

    // Removes rows that match all three keys. For ("T1", "M5", "F9"), a row with tabCode "T1",
    // modelId "M5" and formTraceId "F9" is removed, while a row sharing only two of those values
    // stays.
    @Override
    public void deleteByTabModelAndTrace(final String tabCode, final String modelId, final String formTraceId) {
        final SupportSQLiteStatement stmt = this.deleteByKeysStatement.acquire();
        this.database.beginTransaction();
        try {
            // Positions 1 to 3 follow the WHERE clause order: tabCode, then modelId, then
            // formTraceId. Swapping two binds would silently match different rows.
            if (tabCode == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, tabCode);
            }
            if (modelId == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, modelId);
            }
            if (formTraceId == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindString(3, formTraceId);
            }
            // Deletes inside the transaction. If binding or the delete throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Returns the shared statement whether the call succeeded or threw.
            this.deleteByKeysStatement.release(stmt);
        }
    }

    // Returns all rows of one tab as new FormModel objects, sorted by txnTime from oldest to
    // newest. An empty list is returned when nothing matches, and also for a null tabCode, because
    // "= NULL" never matches.
    @Override
    public List<FormModel> getByTabOrdered(final String tabCode) {
        // Ascending txnTime order. For rows with txnTime 300, 120 and 450, the list comes back as
        // 120, 300, 450. Rows with equal txnTime have no defined order between them.
        final String _sql = "SELECT * FROM formModels WHERE formModels.tabCode = ? ORDER BY formModels.txnTime ASC";
        // Takes a pooled query object sized for one argument. The later release in finally returns
        // it to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (tabCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tabCode);
        }
        // Reads run without an explicit transaction here. The cursor is opened directly on the
        // bound query.
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column positions are looked up once by name before the loop and reused for every
            // row. getColumnIndexOrThrow throws if a named column is missing from the SELECT *
            // result, so a renamed table column fails here rather than in the loop.
            final int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
            final int _cursorIndexOfTabCode = _cursor.getColumnIndexOrThrow("tabCode");
            final int _cursorIndexOfTxnTime = _cursor.getColumnIndexOrThrow("txnTime");
            final int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
            final int _cursorIndexOfLastUpdatedTime = _cursor.getColumnIndexOrThrow("lastUpdatedTime");
            final int _cursorIndexOfCommentFlag = _cursor.getColumnIndexOrThrow("commentFlag");
            final int _cursorIndexOfDiscardFlag = _cursor.getColumnIndexOrThrow("discardFlag");
            final int _cursorIndexOfEditFlag = _cursor.getColumnIndexOrThrow("editFlag");
            final int _cursorIndexOfViewFlag = _cursor.getColumnIndexOrThrow("viewFlag");
            final int _cursorIndexOfWithdrawFlag = _cursor.getColumnIndexOrThrow("withdrawFlag");
            final int _cursorIndexOfRecallFlag = _cursor.getColumnIndexOrThrow("recallFlag");
            final int _cursorIndexOfApproveFlag = _cursor.getColumnIndexOrThrow("approveFlag");
            final int _cursorIndexOfRejectFlag = _cursor.getColumnIndexOrThrow("rejectFlag");
            final int _cursorIndexOfDetailsFlag = _cursor.getColumnIndexOrThrow("detailsFlag");
            final int _cursorIndexOfEscalateFlag = _cursor.getColumnIndexOrThrow("escalateFlag");
            final int _cursorIndexOfPreviewFlag = _cursor.getColumnIndexOrThrow("previewFlag");
            final int _cursorIndexOfReScheduleFlag = _cursor.getColumnIndexOrThrow("reScheduleFlag");
            final int _cursorIndexOfRecordResponse = _cursor.getColumnIndexOrThrow("recordResponse");
            final int _cursorIndexOfHistoryFlag = _cursor.getColumnIndexOrThrow("historyFlag");
            final int _cursorIndexOfIsOwner = _cursor.getColumnIndexOrThrow("isOwner");
            final int _cursorIndexOfIsProfileBasedWalk = _cursor.getColumnIndexOrThrow("isProfileBasedWalk");
            final int _cursorIndexOfOverdueFlag = _cursor.getColumnIndexOrThrow("overdueFlag");
            final int _cursorIndexOfShowCommentBox = _cursor.getColumnIndexOrThrow("showCommentBox");
            final int _cursorIndexOfClusterChildId = _cursor.getColumnIndexOrThrow("clusterChildId");
            final int _cursorIndexOfOfflineFlag = _cursor.getColumnIndexOrThrow("offlineFlag");
            final int _cursorIndexOfOfflineClaim = _cursor.getColumnIndexOrThrow("offlineClaim");
            final int _cursorIndexOfReassignFlag = _cursor.getColumnIndexOrThrow("reassignFlag");
            // The index for selectedIds comes from the column named unreadComments, which matches
            // where bindFormModel writes the JSON for selectedIds.
            final int _cursorIndexOfSelectedIds = _cursor.getColumnIndexOrThrow("unreadComments");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("modelName");
            final int _cursorIndexOfModelDescription = _cursor.getColumnIndexOrThrow("modelDescription");
            final int _cursorIndexOfModelCategory = _cursor.getColumnIndexOrThrow("modelCategory");
            // modelResponse is read from the column named modelResponseString, the same column the
            // insert writes it to.
            final int _cursorIndexOfModelResponse = _cursor.getColumnIndexOrThrow("modelResponseString");
            final int _cursorIndexOfShowSummaryPercentage = _cursor.getColumnIndexOrThrow("showSummaryPercentage");
            final int _cursorIndexOfShowProgress = _cursor.getColumnIndexOrThrow("showProgress");
            final int _cursorIndexOfShowModelPercentage = _cursor.getColumnIndexOrThrow("showModelPercentage");
            final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
            final int _cursorIndexOfProfileDept = _cursor.getColumnIndexOrThrow("profileDept");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final int _cursorIndexOfExecutionLevel = _cursor.getColumnIndexOrThrow("executionLevel");
            final int _cursorIndexOfLangCode = _cursor.getColumnIndexOrThrow("langCode");
            final int _cursorIndexOfAllowPartial = _cursor.getColumnIndexOrThrow("allowPartial");
            final int _cursorIndexOfTxnCategory = _cursor.getColumnIndexOrThrow("txnCategory");
            final int _cursorIndexOfFileKey = _cursor.getColumnIndexOrThrow("fileKey");
            final int _cursorIndexOfEventEndTime = _cursor.getColumnIndexOrThrow("eventEndTime");
            final int _cursorIndexOfEventStartTime = _cursor.getColumnIndexOrThrow("eventStartTime");
            final int _cursorIndexOfIsVaild = _cursor.getColumnIndexOrThrow("isVaild");
            final int _cursorIndexOfModelLogo = _cursor.getColumnIndexOrThrow("modelLogo");
            final int _cursorIndexOfLastFetchedTime = _cursor.getColumnIndexOrThrow("lastFetchedTime");
            final int _cursorIndexOfCycleNo = _cursor.getColumnIndexOrThrow("cycleNo");
            final int _cursorIndexOfAllowManualTask = _cursor.getColumnIndexOrThrow("allowManualTask");
            final int _cursorIndexOfFormSummary = _cursor.getColumnIndexOrThrow("formSummary");
            final int _cursorIndexOfLinkFlag = _cursor.getColumnIndexOrThrow("linkFlag");
            final int _cursorIndexOfLinkAddFlag = _cursor.getColumnIndexOrThrow("linkAddFlag");
            // The list is sized from the cursor's row count, so it does not need to grow while
            // rows are added.
            final List<FormModel> _result = new ArrayList<FormModel>(_cursor.getCount());
            // moveToNext starts before the first row and returns false after the last. An empty
            // result skips the loop and returns the empty list.
            while (_cursor.moveToNext()) {
                final FormModel _item;
                // Each row gets a new FormModel filled only through its setters. Fields whose
                // columns are NULL get whatever getString or the numeric getters return for NULL.
                _item = new FormModel();
                final String _tmpFormTraceId;
                _tmpFormTraceId = _cursor.getString(_cursorIndexOfFormTraceId);
                _item.setFormTraceId(_tmpFormTraceId);
                final String _tmpModelId;
                _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
                _item.setModelId(_tmpModelId);
                final String _tmpTabCode;
                _tmpTabCode = _cursor.getString(_cursorIndexOfTabCode);
                _item.setTabCode(_tmpTabCode);
                final long _tmpTxnTime;
                _tmpTxnTime = _cursor.getLong(_cursorIndexOfTxnTime);
                _item.setTxnTime(_tmpTxnTime);
                final long _tmpDomainId;
                _tmpDomainId = _cursor.getLong(_cursorIndexOfDomainId);
                _item.setDomainId(_tmpDomainId);
                final String _tmpStartTime;
                _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                _item.setStartTime(_tmpStartTime);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpCreationTime;
                _tmpCreationTime = _cursor.getString(_cursorIndexOfCreationTime);
                _item.setCreationTime(_tmpCreationTime);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final String _tmpLastUpdatedTime;
                _tmpLastUpdatedTime = _cursor.getString(_cursorIndexOfLastUpdatedTime);
                _item.setLastUpdatedTime(_tmpLastUpdatedTime);
                final boolean _tmpCommentFlag;
                // A stored boolean is true for any non-zero integer. So 1 reads as true, 0 as
                // false, and a stray 2 would also read as true.
                _tmpCommentFlag = _cursor.getInt(_cursorIndexOfCommentFlag) != 0;
                _item.setCommentFlag(_tmpCommentFlag);
                final boolean _tmpDiscardFlag;
                _tmpDiscardFlag = _cursor.getInt(_cursorIndexOfDiscardFlag) != 0;
                _item.setDiscardFlag(_tmpDiscardFlag);
                final boolean _tmpEditFlag;
                _tmpEditFlag = _cursor.getInt(_cursorIndexOfEditFlag) != 0;
                _item.setEditFlag(_tmpEditFlag);
                final boolean _tmpViewFlag;
                _tmpViewFlag = _cursor.getInt(_cursorIndexOfViewFlag) != 0;
                _item.setViewFlag(_tmpViewFlag);
                final boolean _tmpWithdrawFlag;
                _tmpWithdrawFlag = _cursor.getInt(_cursorIndexOfWithdrawFlag) != 0;
                _item.setWithdrawFlag(_tmpWithdrawFlag);
                final boolean _tmpRecallFlag;
                _tmpRecallFlag = _cursor.getInt(_cursorIndexOfRecallFlag) != 0;
                _item.setRecallFlag(_tmpRecallFlag);
                final boolean _tmpApproveFlag;
                _tmpApproveFlag = _cursor.getInt(_cursorIndexOfApproveFlag) != 0;
                _item.setApproveFlag(_tmpApproveFlag);
                final boolean _tmpRejectFlag;
                _tmpRejectFlag = _cursor.getInt(_cursorIndexOfRejectFlag) != 0;
                _item.setRejectFlag(_tmpRejectFlag);
                final boolean _tmpDetailsFlag;
                _tmpDetailsFlag = _cursor.getInt(_cursorIndexOfDetailsFlag) != 0;
                _item.setDetailsFlag(_tmpDetailsFlag);
                final boolean _tmpEscalateFlag;
                _tmpEscalateFlag = _cursor.getInt(_cursorIndexOfEscalateFlag) != 0;
                _item.setEscalateFlag(_tmpEscalateFlag);
                final boolean _tmpPreviewFlag;
                _tmpPreviewFlag = _cursor.getInt(_cursorIndexOfPreviewFlag) != 0;
                _item.setPreviewFlag(_tmpPreviewFlag);
                final boolean _tmpReScheduleFlag;
                _tmpReScheduleFlag = _cursor.getInt(_cursorIndexOfReScheduleFlag) != 0;
                _item.setReScheduleFlag(_tmpReScheduleFlag);
                final boolean _tmpRecordResponse;
                _tmpRecordResponse = _cursor.getInt(_cursorIndexOfRecordResponse) != 0;
                _item.setRecordResponse(_tmpRecordResponse);
                final boolean _tmpHistoryFlag;
                _tmpHistoryFlag = _cursor.getInt(_cursorIndexOfHistoryFlag) != 0;
                _item.setHistoryFlag(_tmpHistoryFlag);
                final boolean _tmpIsOwner;
                _tmpIsOwner = _cursor.getInt(_cursorIndexOfIsOwner) != 0;
                // The isOwner column goes to setOwner, the setter that matches the isOwner()
                // getter used when writing.
                _item.setOwner(_tmpIsOwner);
                final boolean _tmpIsProfileBasedWalk;
                _tmpIsProfileBasedWalk = _cursor.getInt(_cursorIndexOfIsProfileBasedWalk) != 0;
                _item.setProfileBasedWalk(_tmpIsProfileBasedWalk);
                final String _tmpOverdueFlag;
                _tmpOverdueFlag = _cursor.getString(_cursorIndexOfOverdueFlag);
                _item.setOverdueFlag(_tmpOverdueFlag);
                final String _tmpShowCommentBox;
                _tmpShowCommentBox = _cursor.getString(_cursorIndexOfShowCommentBox);
                _item.setShowCommentBox(_tmpShowCommentBox);
                final int _tmpClusterChildId;
                _tmpClusterChildId = _cursor.getInt(_cursorIndexOfClusterChildId);
                _item.setClusterChildId(_tmpClusterChildId);
                final String _tmpOfflineFlag;
                _tmpOfflineFlag = _cursor.getString(_cursorIndexOfOfflineFlag);
                _item.setOfflineFlag(_tmpOfflineFlag);
                final String _tmpOfflineClaim;
                _tmpOfflineClaim = _cursor.getString(_cursorIndexOfOfflineClaim);
                _item.setOfflineClaim(_tmpOfflineClaim);
                final boolean _tmpReassignFlag;
                _tmpReassignFlag = _cursor.getInt(_cursorIndexOfReassignFlag) != 0;
                _item.setReassignFlag(_tmpReassignFlag);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfSelectedIds);
                // Decodes the JSON text in unreadComments back into the selectedIds collection.
                // What a NULL column yields depends on StringSetConverter.fromJson.
                _item.setSelectedIds(StringSetConverter.fromJson(_tmp));
                final String _tmpModelName;
                _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                _item.setModelName(_tmpModelName);
                final String _tmpModelDescription;
                _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
                _item.setModelDescription(_tmpModelDescription);
                final String _tmpModelCategory;
                _tmpModelCategory = _cursor.getString(_cursorIndexOfModelCategory);
                _item.setModelCategory(_tmpModelCategory);
                final String _tmpModelResponse;
                _tmpModelResponse = _cursor.getString(_cursorIndexOfModelResponse);
                _item.setModelResponse(_tmpModelResponse);
                final String _tmpShowSummaryPercentage;
                _tmpShowSummaryPercentage = _cursor.getString(_cursorIndexOfShowSummaryPercentage);
                _item.setShowSummaryPercentage(_tmpShowSummaryPercentage);
                final String _tmpShowProgress;
                _tmpShowProgress = _cursor.getString(_cursorIndexOfShowProgress);
                _item.setShowProgress(_tmpShowProgress);
                final String _tmpShowModelPercentage;
                _tmpShowModelPercentage = _cursor.getString(_cursorIndexOfShowModelPercentage);
                _item.setShowModelPercentage(_tmpShowModelPercentage);
                final int _tmpPercentage;
                _tmpPercentage = _cursor.getInt(_cursorIndexOfPercentage);
                _item.setPercentage(_tmpPercentage);
                final String _tmpProfileDept;
                _tmpProfileDept = _cursor.getString(_cursorIndexOfProfileDept);
                _item.setProfileDept(_tmpProfileDept);
                final String _tmpEndTime;
                _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final long _tmpExecutionLevel;
                _tmpExecutionLevel = _cursor.getLong(_cursorIndexOfExecutionLevel);
                _item.setExecutionLevel(_tmpExecutionLevel);
                final String _tmpLangCode;
                _tmpLangCode = _cursor.getString(_cursorIndexOfLangCode);
                _item.setLangCode(_tmpLangCode);
                final String _tmpAllowPartial;
                _tmpAllowPartial = _cursor.getString(_cursorIndexOfAllowPartial);
                _item.setAllowPartial(_tmpAllowPartial);
                final String _tmpTxnCategory;
                _tmpTxnCategory = _cursor.getString(_cursorIndexOfTxnCategory);
                _item.setTxnCategory(_tmpTxnCategory);
                final String _tmpFileKey;
                _tmpFileKey = _cursor.getString(_cursorIndexOfFileKey);
                _item.setFileKey(_tmpFileKey);
                final String _tmpEventEndTime;
                _tmpEventEndTime = _cursor.getString(_cursorIndexOfEventEndTime);
                _item.setEventEndTime(_tmpEventEndTime);
                final String _tmpEventStartTime;
                _tmpEventStartTime = _cursor.getString(_cursorIndexOfEventStartTime);
                _item.setEventStartTime(_tmpEventStartTime);
                final String _tmpIsVaild;
                _tmpIsVaild = _cursor.getString(_cursorIndexOfIsVaild);
                _item.setIsVaild(_tmpIsVaild);
                final String _tmpModelLogo;
                _tmpModelLogo = _cursor.getString(_cursorIndexOfModelLogo);
                _item.setModelLogo(_tmpModelLogo);
                final long _tmpLastFetchedTime;
                _tmpLastFetchedTime = _cursor.getLong(_cursorIndexOfLastFetchedTime);
                _item.setLastFetchedTime(_tmpLastFetchedTime);
                final int _tmpCycleNo;
                _tmpCycleNo = _cursor.getInt(_cursorIndexOfCycleNo);
                _item.setCycleNo(_tmpCycleNo);
                final String _tmpAllowManualTask;
                _tmpAllowManualTask = _cursor.getString(_cursorIndexOfAllowManualTask);
                _item.setAllowManualTask(_tmpAllowManualTask);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfFormSummary);
                // formSummary text is decoded back into its object form by ModelConverter,
                // mirroring the toJson call in bindFormModel.
                _item.setFormSummary(ModelConverter.fromJson(_tmp_1));
                final boolean _tmpLinkFlag;
                _tmpLinkFlag = _cursor.getInt(_cursorIndexOfLinkFlag) != 0;
                _item.setLinkFlag(_tmpLinkFlag);
                final boolean _tmpLinkAddFlag;
                _tmpLinkAddFlag = _cursor.getInt(_cursorIndexOfLinkAddFlag) != 0;
                _item.setLinkAddFlag(_tmpLinkAddFlag);
                // Rows are added in cursor order, which is the ascending txnTime order from the
                // query.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen in finally. They run even
            // when getColumnIndexOrThrow or a converter throws partway through.
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up at most one row matching all three keys and returns it as a FormModel, or null if
    // there is no match. Any null argument binds SQL NULL, which makes the result null.
    @Override
    public FormModel findByTabModelAndTrace(final String tabCode, final String modelId,
                                            final String formTraceId) {
        final String _sql = "SELECT * FROM formModels WHERE formModels.tabCode = ? AND modelId = ? AND formTraceId = ?";
        // Pooled query sized for three arguments. The bind positions below must stay 1, 2 and 3 in
        // the WHERE clause order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (tabCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tabCode);
        }
        // The argument index is set explicitly before each bind. Position 2 is modelId and
        // position 3 is formTraceId.
        _argIndex = 2;
        if (modelId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, modelId);
        }
        _argIndex = 3;
        if (formTraceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, formTraceId);
        }
        // The result of the three-key query can hold more than one row if the table allows
        // duplicates on these keys. Only the first row is mapped below.
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
            final int _cursorIndexOfTabCode = _cursor.getColumnIndexOrThrow("tabCode");
            final int _cursorIndexOfTxnTime = _cursor.getColumnIndexOrThrow("txnTime");
            final int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
            final int _cursorIndexOfLastUpdatedTime = _cursor.getColumnIndexOrThrow("lastUpdatedTime");
            final int _cursorIndexOfCommentFlag = _cursor.getColumnIndexOrThrow("commentFlag");
            final int _cursorIndexOfDiscardFlag = _cursor.getColumnIndexOrThrow("discardFlag");
            final int _cursorIndexOfEditFlag = _cursor.getColumnIndexOrThrow("editFlag");
            final int _cursorIndexOfViewFlag = _cursor.getColumnIndexOrThrow("viewFlag");
            final int _cursorIndexOfWithdrawFlag = _cursor.getColumnIndexOrThrow("withdrawFlag");
            final int _cursorIndexOfRecallFlag = _cursor.getColumnIndexOrThrow("recallFlag");
            final int _cursorIndexOfApproveFlag = _cursor.getColumnIndexOrThrow("approveFlag");
            final int _cursorIndexOfRejectFlag = _cursor.getColumnIndexOrThrow("rejectFlag");
            final int _cursorIndexOfDetailsFlag = _cursor.getColumnIndexOrThrow("detailsFlag");
            final int _cursorIndexOfEscalateFlag = _cursor.getColumnIndexOrThrow("escalateFlag");
            final int _cursorIndexOfPreviewFlag = _cursor.getColumnIndexOrThrow("previewFlag");
            final int _cursorIndexOfReScheduleFlag = _cursor.getColumnIndexOrThrow("reScheduleFlag");
            final int _cursorIndexOfRecordResponse = _cursor.getColumnIndexOrThrow("recordResponse");
            final int _cursorIndexOfHistoryFlag = _cursor.getColumnIndexOrThrow("historyFlag");
            final int _cursorIndexOfIsOwner = _cursor.getColumnIndexOrThrow("isOwner");
            final int _cursorIndexOfIsProfileBasedWalk = _cursor.getColumnIndexOrThrow("isProfileBasedWalk");
            final int _cursorIndexOfOverdueFlag = _cursor.getColumnIndexOrThrow("overdueFlag");
            final int _cursorIndexOfShowCommentBox = _cursor.getColumnIndexOrThrow("showCommentBox");
            final int _cursorIndexOfClusterChildId = _cursor.getColumnIndexOrThrow("clusterChildId");
            final int _cursorIndexOfOfflineFlag = _cursor.getColumnIndexOrThrow("offlineFlag");
            final int _cursorIndexOfOfflineClaim = _cursor.getColumnIndexOrThrow("offlineClaim");
            final int _cursorIndexOfReassignFlag = _cursor.getColumnIndexOrThrow("reassignFlag");
            final int _cursorIndexOfSelectedIds = _cursor.getColumnIndexOrThrow("unreadComments");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("modelName");
            final int _cursorIndexOfModelDescription = _cursor.getColumnIndexOrThrow("modelDescription");
            final int _cursorIndexOfModelCategory = _cursor.getColumnIndexOrThrow("modelCategory");
            final int _cursorIndexOfModelResponse = _cursor.getColumnIndexOrThrow("modelResponseString");
            final int _cursorIndexOfShowSummaryPercentage = _cursor.getColumnIndexOrThrow("showSummaryPercentage");
            final int _cursorIndexOfShowProgress = _cursor.getColumnIndexOrThrow("showProgress");
            final int _cursorIndexOfShowModelPercentage = _cursor.getColumnIndexOrThrow("showModelPercentage");
            final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
            final int _cursorIndexOfProfileDept = _cursor.getColumnIndexOrThrow("profileDept");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final int _cursorIndexOfExecutionLevel = _cursor.getColumnIndexOrThrow("executionLevel");
            final int _cursorIndexOfLangCode = _cursor.getColumnIndexOrThrow("langCode");
            final int _cursorIndexOfAllowPartial = _cursor.getColumnIndexOrThrow("allowPartial");
            final int _cursorIndexOfTxnCategory = _cursor.getColumnIndexOrThrow("txnCategory");
            final int _cursorIndexOfFileKey = _cursor.getColumnIndexOrThrow("fileKey");
            final int _cursorIndexOfEventEndTime = _cursor.getColumnIndexOrThrow("eventEndTime");
            final int _cursorIndexOfEventStartTime = _cursor.getColumnIndexOrThrow("eventStartTime");
            final int _cursorIndexOfIsVaild = _cursor.getColumnIndexOrThrow("isVaild");
            final int _cursorIndexOfModelLogo = _cursor.getColumnIndexOrThrow("modelLogo");
            final int _cursorIndexOfLastFetchedTime = _cursor.getColumnIndexOrThrow("lastFetchedTime");
            final int _cursorIndexOfCycleNo = _cursor.getColumnIndexOrThrow("cycleNo");
            final int _cursorIndexOfAllowManualTask = _cursor.getColumnIndexOrThrow("allowManualTask");
            final int _cursorIndexOfFormSummary = _cursor.getColumnIndexOrThrow("formSummary");
            final int _cursorIndexOfLinkFlag = _cursor.getColumnIndexOrThrow("linkFlag");
            final int _cursorIndexOfLinkAddFlag = _cursor.getColumnIndexOrThrow("linkAddFlag");
            final FormModel _result;
            // moveToFirst returns false on an empty result, which sends control to the null
            // branch. Otherwise only the first row is copied, using the same column mapping as
            // getByTabOrdered.
            if (_cursor.moveToFirst()) {
                _result = new FormModel();
                final String _tmpFormTraceId;
                _tmpFormTraceId = _cursor.getString(_cursorIndexOfFormTraceId);
                _result.setFormTraceId(_tmpFormTraceId);
                final String _tmpModelId;
                _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
                _result.setModelId(_tmpModelId);
                final String _tmpTabCode;
                _tmpTabCode = _cursor.getString(_cursorIndexOfTabCode);
                _result.setTabCode(_tmpTabCode);
                final long _tmpTxnTime;
                _tmpTxnTime = _cursor.getLong(_cursorIndexOfTxnTime);
                _result.setTxnTime(_tmpTxnTime);
                final long _tmpDomainId;
                _tmpDomainId = _cursor.getLong(_cursorIndexOfDomainId);
                _result.setDomainId(_tmpDomainId);
                final String _tmpStartTime;
                _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                _result.setStartTime(_tmpStartTime);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpCreationTime;
                _tmpCreationTime = _cursor.getString(_cursorIndexOfCreationTime);
                _result.setCreationTime(_tmpCreationTime);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _result.setCategoryId(_tmpCategoryId);
                final String _tmpLastUpdatedTime;
                _tmpLastUpdatedTime = _cursor.getString(_cursorIndexOfLastUpdatedTime);
                _result.setLastUpdatedTime(_tmpLastUpdatedTime);
                final boolean _tmpCommentFlag;
                _tmpCommentFlag = _cursor.getInt(_cursorIndexOfCommentFlag) != 0;
                _result.setCommentFlag(_tmpCommentFlag);
                final boolean _tmpDiscardFlag;
                _tmpDiscardFlag = _cursor.getInt(_cursorIndexOfDiscardFlag) != 0;
                _result.setDiscardFlag(_tmpDiscardFlag);
                final boolean _tmpEditFlag;
                _tmpEditFlag = _cursor.getInt(_cursorIndexOfEditFlag) != 0;
                _result.setEditFlag(_tmpEditFlag);
                final boolean _tmpViewFlag;
                _tmpViewFlag = _cursor.getInt(_cursorIndexOfViewFlag) != 0;
                _result.setViewFlag(_tmpViewFlag);
                final boolean _tmpWithdrawFlag;
                _tmpWithdrawFlag = _cursor.getInt(_cursorIndexOfWithdrawFlag) != 0;
                _result.setWithdrawFlag(_tmpWithdrawFlag);
                final boolean _tmpRecallFlag;
                _tmpRecallFlag = _cursor.getInt(_cursorIndexOfRecallFlag) != 0;
                _result.setRecallFlag(_tmpRecallFlag);
                final boolean _tmpApproveFlag;
                _tmpApproveFlag = _cursor.getInt(_cursorIndexOfApproveFlag) != 0;
                _result.setApproveFlag(_tmpApproveFlag);
                final boolean _tmpRejectFlag;
                _tmpRejectFlag = _cursor.getInt(_cursorIndexOfRejectFlag) != 0;
                _result.setRejectFlag(_tmpRejectFlag);
                final boolean _tmpDetailsFlag;
                _tmpDetailsFlag = _cursor.getInt(_cursorIndexOfDetailsFlag) != 0;
                _result.setDetailsFlag(_tmpDetailsFlag);
                final boolean _tmpEscalateFlag;
                _tmpEscalateFlag = _cursor.getInt(_cursorIndexOfEscalateFlag) != 0;
                _result.setEscalateFlag(_tmpEscalateFlag);
                final boolean _tmpPreviewFlag;
                _tmpPreviewFlag = _cursor.getInt(_cursorIndexOfPreviewFlag) != 0;
                _result.setPreviewFlag(_tmpPreviewFlag);
                final boolean _tmpReScheduleFlag;
                _tmpReScheduleFlag = _cursor.getInt(_cursorIndexOfReScheduleFlag) != 0;
                _result.setReScheduleFlag(_tmpReScheduleFlag);
                final boolean _tmpRecordResponse;
                _tmpRecordResponse = _cursor.getInt(_cursorIndexOfRecordResponse) != 0;
                _result.setRecordResponse(_tmpRecordResponse);
                final boolean _tmpHistoryFlag;
                _tmpHistoryFlag = _cursor.getInt(_cursorIndexOfHistoryFlag) != 0;
                _result.setHistoryFlag(_tmpHistoryFlag);
                final boolean _tmpIsOwner;
                _tmpIsOwner = _cursor.getInt(_cursorIndexOfIsOwner) != 0;
                _result.setOwner(_tmpIsOwner);
                final boolean _tmpIsProfileBasedWalk;
                _tmpIsProfileBasedWalk = _cursor.getInt(_cursorIndexOfIsProfileBasedWalk) != 0;
                _result.setProfileBasedWalk(_tmpIsProfileBasedWalk);
                final String _tmpOverdueFlag;
                _tmpOverdueFlag = _cursor.getString(_cursorIndexOfOverdueFlag);
                _result.setOverdueFlag(_tmpOverdueFlag);
                final String _tmpShowCommentBox;
                _tmpShowCommentBox = _cursor.getString(_cursorIndexOfShowCommentBox);
                _result.setShowCommentBox(_tmpShowCommentBox);
                final int _tmpClusterChildId;
                _tmpClusterChildId = _cursor.getInt(_cursorIndexOfClusterChildId);
                _result.setClusterChildId(_tmpClusterChildId);
                final String _tmpOfflineFlag;
                _tmpOfflineFlag = _cursor.getString(_cursorIndexOfOfflineFlag);
                _result.setOfflineFlag(_tmpOfflineFlag);
                final String _tmpOfflineClaim;
                _tmpOfflineClaim = _cursor.getString(_cursorIndexOfOfflineClaim);
                _result.setOfflineClaim(_tmpOfflineClaim);
                final boolean _tmpReassignFlag;
                _tmpReassignFlag = _cursor.getInt(_cursorIndexOfReassignFlag) != 0;
                _result.setReassignFlag(_tmpReassignFlag);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfSelectedIds);
                // Uses the same unreadComments-to-selectedIds decoding as the list reader, so a
                // row fetched here matches one fetched there.
                _result.setSelectedIds(StringSetConverter.fromJson(_tmp));
                final String _tmpModelName;
                _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                _result.setModelName(_tmpModelName);
                final String _tmpModelDescription;
                _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
                _result.setModelDescription(_tmpModelDescription);
                final String _tmpModelCategory;
                _tmpModelCategory = _cursor.getString(_cursorIndexOfModelCategory);
                _result.setModelCategory(_tmpModelCategory);
                final String _tmpModelResponse;
                _tmpModelResponse = _cursor.getString(_cursorIndexOfModelResponse);
                _result.setModelResponse(_tmpModelResponse);
                final String _tmpShowSummaryPercentage;
                _tmpShowSummaryPercentage = _cursor.getString(_cursorIndexOfShowSummaryPercentage);
                _result.setShowSummaryPercentage(_tmpShowSummaryPercentage);
                final String _tmpShowProgress;
                _tmpShowProgress = _cursor.getString(_cursorIndexOfShowProgress);
                _result.setShowProgress(_tmpShowProgress);
                final String _tmpShowModelPercentage;
                _tmpShowModelPercentage = _cursor.getString(_cursorIndexOfShowModelPercentage);
                _result.setShowModelPercentage(_tmpShowModelPercentage);
                final int _tmpPercentage;
                _tmpPercentage = _cursor.getInt(_cursorIndexOfPercentage);
                _result.setPercentage(_tmpPercentage);
                final String _tmpProfileDept;
                _tmpProfileDept = _cursor.getString(_cursorIndexOfProfileDept);
                _result.setProfileDept(_tmpProfileDept);
                final String _tmpEndTime;
                _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                _result.setEndTime(_tmpEndTime);
                final long _tmpExecutionLevel;
                _tmpExecutionLevel = _cursor.getLong(_cursorIndexOfExecutionLevel);
                _result.setExecutionLevel(_tmpExecutionLevel);
                final String _tmpLangCode;
                _tmpLangCode = _cursor.getString(_cursorIndexOfLangCode);
                _result.setLangCode(_tmpLangCode);
                final String _tmpAllowPartial;
                _tmpAllowPartial = _cursor.getString(_cursorIndexOfAllowPartial);
                _result.setAllowPartial(_tmpAllowPartial);
                final String _tmpTxnCategory;
                _tmpTxnCategory = _cursor.getString(_cursorIndexOfTxnCategory);
                _result.setTxnCategory(_tmpTxnCategory);
                final String _tmpFileKey;
                _tmpFileKey = _cursor.getString(_cursorIndexOfFileKey);
                _result.setFileKey(_tmpFileKey);
                final String _tmpEventEndTime;
                _tmpEventEndTime = _cursor.getString(_cursorIndexOfEventEndTime);
                _result.setEventEndTime(_tmpEventEndTime);
                final String _tmpEventStartTime;
                _tmpEventStartTime = _cursor.getString(_cursorIndexOfEventStartTime);
                _result.setEventStartTime(_tmpEventStartTime);
                final String _tmpIsVaild;
                _tmpIsVaild = _cursor.getString(_cursorIndexOfIsVaild);
                _result.setIsVaild(_tmpIsVaild);
                final String _tmpModelLogo;
                _tmpModelLogo = _cursor.getString(_cursorIndexOfModelLogo);
                _result.setModelLogo(_tmpModelLogo);
                final long _tmpLastFetchedTime;
                _tmpLastFetchedTime = _cursor.getLong(_cursorIndexOfLastFetchedTime);
                _result.setLastFetchedTime(_tmpLastFetchedTime);
                final int _tmpCycleNo;
                _tmpCycleNo = _cursor.getInt(_cursorIndexOfCycleNo);
                _result.setCycleNo(_tmpCycleNo);
                final String _tmpAllowManualTask;
                _tmpAllowManualTask = _cursor.getString(_cursorIndexOfAllowManualTask);
                _result.setAllowManualTask(_tmpAllowManualTask);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfFormSummary);
                _result.setFormSummary(ModelConverter.fromJson(_tmp_1));
                final boolean _tmpLinkFlag;
                _tmpLinkFlag = _cursor.getInt(_cursorIndexOfLinkFlag) != 0;
                _result.setLinkFlag(_tmpLinkFlag);
                final boolean _tmpLinkAddFlag;
                _tmpLinkAddFlag = _cursor.getInt(_cursorIndexOfLinkAddFlag) != 0;
                _result.setLinkAddFlag(_tmpLinkAddFlag);
            } else {
                // No row matched, so callers receive null and must check for it before use.
                _result = null;
            }
            return _result;
        } finally {
            // Frees the cursor and the pooled query on every exit path, including the null return.
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up one row by tab and trace id without modelId. Returns the first matching row, or
    // null when none match or either argument is null.
    @Override
    public FormModel findByTabAndTrace(final String tabCode, final String formTraceId) {
        // Without modelId in the filter, several rows may match. With no ORDER BY, which of them
        // comes first is not defined by SQL.
        final String _sql = "SELECT * FROM formModels WHERE formModels.tabCode = ? AND formTraceId = ?";
        // Pooled query sized for two arguments: tabCode at 1 and formTraceId at 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (tabCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tabCode);
        }
        _argIndex = 2;
        if (formTraceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, formTraceId);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            final int _cursorIndexOfModelId = _cursor.getColumnIndexOrThrow("modelId");
            final int _cursorIndexOfTabCode = _cursor.getColumnIndexOrThrow("tabCode");
            final int _cursorIndexOfTxnTime = _cursor.getColumnIndexOrThrow("txnTime");
            final int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("startTime");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
            final int _cursorIndexOfLastUpdatedTime = _cursor.getColumnIndexOrThrow("lastUpdatedTime");
            final int _cursorIndexOfCommentFlag = _cursor.getColumnIndexOrThrow("commentFlag");
            final int _cursorIndexOfDiscardFlag = _cursor.getColumnIndexOrThrow("discardFlag");
            final int _cursorIndexOfEditFlag = _cursor.getColumnIndexOrThrow("editFlag");
            final int _cursorIndexOfViewFlag = _cursor.getColumnIndexOrThrow("viewFlag");
            final int _cursorIndexOfWithdrawFlag = _cursor.getColumnIndexOrThrow("withdrawFlag");
            final int _cursorIndexOfRecallFlag = _cursor.getColumnIndexOrThrow("recallFlag");
            final int _cursorIndexOfApproveFlag = _cursor.getColumnIndexOrThrow("approveFlag");
            final int _cursorIndexOfRejectFlag = _cursor.getColumnIndexOrThrow("rejectFlag");
            final int _cursorIndexOfDetailsFlag = _cursor.getColumnIndexOrThrow("detailsFlag");
            final int _cursorIndexOfEscalateFlag = _cursor.getColumnIndexOrThrow("escalateFlag");
            final int _cursorIndexOfPreviewFlag = _cursor.getColumnIndexOrThrow("previewFlag");
            final int _cursorIndexOfReScheduleFlag = _cursor.getColumnIndexOrThrow("reScheduleFlag");
            final int _cursorIndexOfRecordResponse = _cursor.getColumnIndexOrThrow("recordResponse");
            final int _cursorIndexOfHistoryFlag = _cursor.getColumnIndexOrThrow("historyFlag");
            final int _cursorIndexOfIsOwner = _cursor.getColumnIndexOrThrow("isOwner");
            final int _cursorIndexOfIsProfileBasedWalk = _cursor.getColumnIndexOrThrow("isProfileBasedWalk");
            final int _cursorIndexOfOverdueFlag = _cursor.getColumnIndexOrThrow("overdueFlag");
            final int _cursorIndexOfShowCommentBox = _cursor.getColumnIndexOrThrow("showCommentBox");
            final int _cursorIndexOfClusterChildId = _cursor.getColumnIndexOrThrow("clusterChildId");
            final int _cursorIndexOfOfflineFlag = _cursor.getColumnIndexOrThrow("offlineFlag");
            final int _cursorIndexOfOfflineClaim = _cursor.getColumnIndexOrThrow("offlineClaim");
            final int _cursorIndexOfReassignFlag = _cursor.getColumnIndexOrThrow("reassignFlag");
            final int _cursorIndexOfSelectedIds = _cursor.getColumnIndexOrThrow("unreadComments");
            final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("modelName");
            final int _cursorIndexOfModelDescription = _cursor.getColumnIndexOrThrow("modelDescription");
            final int _cursorIndexOfModelCategory = _cursor.getColumnIndexOrThrow("modelCategory");
            final int _cursorIndexOfModelResponse = _cursor.getColumnIndexOrThrow("modelResponseString");
            final int _cursorIndexOfShowSummaryPercentage = _cursor.getColumnIndexOrThrow("showSummaryPercentage");
            final int _cursorIndexOfShowProgress = _cursor.getColumnIndexOrThrow("showProgress");
            final int _cursorIndexOfShowModelPercentage = _cursor.getColumnIndexOrThrow("showModelPercentage");
            final int _cursorIndexOfPercentage = _cursor.getColumnIndexOrThrow("percentage");
            final int _cursorIndexOfProfileDept = _cursor.getColumnIndexOrThrow("profileDept");
            final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("endTime");
            final int _cursorIndexOfExecutionLevel = _cursor.getColumnIndexOrThrow("executionLevel");
            final int _cursorIndexOfLangCode = _cursor.getColumnIndexOrThrow("langCode");
            final int _cursorIndexOfAllowPartial = _cursor.getColumnIndexOrThrow("allowPartial");
            final int _cursorIndexOfTxnCategory = _cursor.getColumnIndexOrThrow("txnCategory");
            final int _cursorIndexOfFileKey = _cursor.getColumnIndexOrThrow("fileKey");
            final int _cursorIndexOfEventEndTime = _cursor.getColumnIndexOrThrow("eventEndTime");
            final int _cursorIndexOfEventStartTime = _cursor.getColumnIndexOrThrow("eventStartTime");
            final int _cursorIndexOfIsVaild = _cursor.getColumnIndexOrThrow("isVaild");
            final int _cursorIndexOfModelLogo = _cursor.getColumnIndexOrThrow("modelLogo");
            final int _cursorIndexOfLastFetchedTime = _cursor.getColumnIndexOrThrow("lastFetchedTime");
            final int _cursorIndexOfCycleNo = _cursor.getColumnIndexOrThrow("cycleNo");
            final int _cursorIndexOfAllowManualTask = _cursor.getColumnIndexOrThrow("allowManualTask");
            final int _cursorIndexOfFormSummary = _cursor.getColumnIndexOrThrow("formSummary");
            final int _cursorIndexOfLinkFlag = _cursor.getColumnIndexOrThrow("linkFlag");
            final int _cursorIndexOfLinkAddFlag = _cursor.getColumnIndexOrThrow("linkAddFlag");
            final FormModel _result;
            // Same single-row mapping as findByTabModelAndTrace. Only the first matching row is
            // read, and an empty result gives null.
            if (_cursor.moveToFirst()) {
                _result = new FormModel();
                final String _tmpFormTraceId;
                _tmpFormTraceId = _cursor.getString(_cursorIndexOfFormTraceId);
                _result.setFormTraceId(_tmpFormTraceId);
                final String _tmpModelId;
                _tmpModelId = _cursor.getString(_cursorIndexOfModelId);
                _result.setModelId(_tmpModelId);
                final String _tmpTabCode;
                _tmpTabCode = _cursor.getString(_cursorIndexOfTabCode);
                _result.setTabCode(_tmpTabCode);
                final long _tmpTxnTime;
                _tmpTxnTime = _cursor.getLong(_cursorIndexOfTxnTime);
                _result.setTxnTime(_tmpTxnTime);
                final long _tmpDomainId;
                _tmpDomainId = _cursor.getLong(_cursorIndexOfDomainId);
                _result.setDomainId(_tmpDomainId);
                final String _tmpStartTime;
                _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
                _result.setStartTime(_tmpStartTime);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpCreationTime;
                _tmpCreationTime = _cursor.getString(_cursorIndexOfCreationTime);
                _result.setCreationTime(_tmpCreationTime);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _result.setCategoryId(_tmpCategoryId);
                final String _tmpLastUpdatedTime;
                _tmpLastUpdatedTime = _cursor.getString(_cursorIndexOfLastUpdatedTime);
                _result.setLastUpdatedTime(_tmpLastUpdatedTime);
                final boolean _tmpCommentFlag;
                _tmpCommentFlag = _cursor.getInt(_cursorIndexOfCommentFlag) != 0;
                _result.setCommentFlag(_tmpCommentFlag);
                final boolean _tmpDiscardFlag;
                _tmpDiscardFlag = _cursor.getInt(_cursorIndexOfDiscardFlag) != 0;
                _result.setDiscardFlag(_tmpDiscardFlag);
                final boolean _tmpEditFlag;
                _tmpEditFlag = _cursor.getInt(_cursorIndexOfEditFlag) != 0;
                _result.setEditFlag(_tmpEditFlag);
                final boolean _tmpViewFlag;
                _tmpViewFlag = _cursor.getInt(_cursorIndexOfViewFlag) != 0;
                _result.setViewFlag(_tmpViewFlag);
                final boolean _tmpWithdrawFlag;
                _tmpWithdrawFlag = _cursor.getInt(_cursorIndexOfWithdrawFlag) != 0;
                _result.setWithdrawFlag(_tmpWithdrawFlag);
                final boolean _tmpRecallFlag;
                _tmpRecallFlag = _cursor.getInt(_cursorIndexOfRecallFlag) != 0;
                _result.setRecallFlag(_tmpRecallFlag);
                final boolean _tmpApproveFlag;
                _tmpApproveFlag = _cursor.getInt(_cursorIndexOfApproveFlag) != 0;
                _result.setApproveFlag(_tmpApproveFlag);
                final boolean _tmpRejectFlag;
                _tmpRejectFlag = _cursor.getInt(_cursorIndexOfRejectFlag) != 0;
                _result.setRejectFlag(_tmpRejectFlag);
                final boolean _tmpDetailsFlag;
                _tmpDetailsFlag = _cursor.getInt(_cursorIndexOfDetailsFlag) != 0;
                _result.setDetailsFlag(_tmpDetailsFlag);
                final boolean _tmpEscalateFlag;
                _tmpEscalateFlag = _cursor.getInt(_cursorIndexOfEscalateFlag) != 0;
                _result.setEscalateFlag(_tmpEscalateFlag);
                final boolean _tmpPreviewFlag;
                _tmpPreviewFlag = _cursor.getInt(_cursorIndexOfPreviewFlag) != 0;
                _result.setPreviewFlag(_tmpPreviewFlag);
                final boolean _tmpReScheduleFlag;
                _tmpReScheduleFlag = _cursor.getInt(_cursorIndexOfReScheduleFlag) != 0;
                _result.setReScheduleFlag(_tmpReScheduleFlag);
                final boolean _tmpRecordResponse;
                _tmpRecordResponse = _cursor.getInt(_cursorIndexOfRecordResponse) != 0;
                _result.setRecordResponse(_tmpRecordResponse);
                final boolean _tmpHistoryFlag;
                _tmpHistoryFlag = _cursor.getInt(_cursorIndexOfHistoryFlag) != 0;
                _result.setHistoryFlag(_tmpHistoryFlag);
                final boolean _tmpIsOwner;
                _tmpIsOwner = _cursor.getInt(_cursorIndexOfIsOwner) != 0;
                _result.setOwner(_tmpIsOwner);
                final boolean _tmpIsProfileBasedWalk;
                _tmpIsProfileBasedWalk = _cursor.getInt(_cursorIndexOfIsProfileBasedWalk) != 0;
                _result.setProfileBasedWalk(_tmpIsProfileBasedWalk);
                final String _tmpOverdueFlag;
                _tmpOverdueFlag = _cursor.getString(_cursorIndexOfOverdueFlag);
                _result.setOverdueFlag(_tmpOverdueFlag);
                final String _tmpShowCommentBox;
                _tmpShowCommentBox = _cursor.getString(_cursorIndexOfShowCommentBox);
                _result.setShowCommentBox(_tmpShowCommentBox);
                final int _tmpClusterChildId;
                _tmpClusterChildId = _cursor.getInt(_cursorIndexOfClusterChildId);
                _result.setClusterChildId(_tmpClusterChildId);
                final String _tmpOfflineFlag;
                _tmpOfflineFlag = _cursor.getString(_cursorIndexOfOfflineFlag);
                _result.setOfflineFlag(_tmpOfflineFlag);
                final String _tmpOfflineClaim;
                _tmpOfflineClaim = _cursor.getString(_cursorIndexOfOfflineClaim);
                _result.setOfflineClaim(_tmpOfflineClaim);
                final boolean _tmpReassignFlag;
                _tmpReassignFlag = _cursor.getInt(_cursorIndexOfReassignFlag) != 0;
                _result.setReassignFlag(_tmpReassignFlag);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfSelectedIds);
                // Decodes the selectedIds JSON from the unreadComments column, like the other two
                // readers.
                _result.setSelectedIds(StringSetConverter.fromJson(_tmp));
                final String _tmpModelName;
                _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                _result.setModelName(_tmpModelName);
                final String _tmpModelDescription;
                _tmpModelDescription = _cursor.getString(_cursorIndexOfModelDescription);
                _result.setModelDescription(_tmpModelDescription);
                final String _tmpModelCategory;
                _tmpModelCategory = _cursor.getString(_cursorIndexOfModelCategory);
                _result.setModelCategory(_tmpModelCategory);
                final String _tmpModelResponse;
                _tmpModelResponse = _cursor.getString(_cursorIndexOfModelResponse);
                _result.setModelResponse(_tmpModelResponse);
                final String _tmpShowSummaryPercentage;
                _tmpShowSummaryPercentage = _cursor.getString(_cursorIndexOfShowSummaryPercentage);
                _result.setShowSummaryPercentage(_tmpShowSummaryPercentage);
                final String _tmpShowProgress;
                _tmpShowProgress = _cursor.getString(_cursorIndexOfShowProgress);
                _result.setShowProgress(_tmpShowProgress);
                final String _tmpShowModelPercentage;
                _tmpShowModelPercentage = _cursor.getString(_cursorIndexOfShowModelPercentage);
                _result.setShowModelPercentage(_tmpShowModelPercentage);
                final int _tmpPercentage;
                _tmpPercentage = _cursor.getInt(_cursorIndexOfPercentage);
                _result.setPercentage(_tmpPercentage);
                final String _tmpProfileDept;
                _tmpProfileDept = _cursor.getString(_cursorIndexOfProfileDept);
                _result.setProfileDept(_tmpProfileDept);
                final String _tmpEndTime;
                _tmpEndTime = _cursor.getString(_cursorIndexOfEndTime);
                _result.setEndTime(_tmpEndTime);
                final long _tmpExecutionLevel;
                _tmpExecutionLevel = _cursor.getLong(_cursorIndexOfExecutionLevel);
                _result.setExecutionLevel(_tmpExecutionLevel);
                final String _tmpLangCode;
                _tmpLangCode = _cursor.getString(_cursorIndexOfLangCode);
                _result.setLangCode(_tmpLangCode);
                final String _tmpAllowPartial;
                _tmpAllowPartial = _cursor.getString(_cursorIndexOfAllowPartial);
                _result.setAllowPartial(_tmpAllowPartial);
                final String _tmpTxnCategory;
                _tmpTxnCategory = _cursor.getString(_cursorIndexOfTxnCategory);
                _result.setTxnCategory(_tmpTxnCategory);
                final String _tmpFileKey;
                _tmpFileKey = _cursor.getString(_cursorIndexOfFileKey);
                _result.setFileKey(_tmpFileKey);
                final String _tmpEventEndTime;
                _tmpEventEndTime = _cursor.getString(_cursorIndexOfEventEndTime);
                _result.setEventEndTime(_tmpEventEndTime);
                final String _tmpEventStartTime;
                _tmpEventStartTime = _cursor.getString(_cursorIndexOfEventStartTime);
                _result.setEventStartTime(_tmpEventStartTime);
                final String _tmpIsVaild;
                _tmpIsVaild = _cursor.getString(_cursorIndexOfIsVaild);
                _result.setIsVaild(_tmpIsVaild);
                final String _tmpModelLogo;
                _tmpModelLogo = _cursor.getString(_cursorIndexOfModelLogo);
                _result.setModelLogo(_tmpModelLogo);
                final long _tmpLastFetchedTime;
                _tmpLastFetchedTime = _cursor.getLong(_cursorIndexOfLastFetchedTime);
                _result.setLastFetchedTime(_tmpLastFetchedTime);
                final int _tmpCycleNo;
                _tmpCycleNo = _cursor.getInt(_cursorIndexOfCycleNo);
                _result.setCycleNo(_tmpCycleNo);
                final String _tmpAllowManualTask;
                _tmpAllowManualTask = _cursor.getString(_cursorIndexOfAllowManualTask);
                _result.setAllowManualTask(_tmpAllowManualTask);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfFormSummary);
                // Decodes formSummary from its JSON text, mirroring the write path.
                _result.setFormSummary(ModelConverter.fromJson(_tmp_1));
                final boolean _tmpLinkFlag;
                _tmpLinkFlag = _cursor.getInt(_cursorIndexOfLinkFlag) != 0;
                _result.setLinkFlag(_tmpLinkFlag);
                final boolean _tmpLinkAddFlag;
                _tmpLinkAddFlag = _cursor.getInt(_cursorIndexOfLinkAddFlag) != 0;
                _result.setLinkAddFlag(_tmpLinkAddFlag);
            } else {
                // No matching row, so null is returned.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup mirrors the other readers: the cursor is closed and the query is returned to
            // the pool.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the smallest txnTime stored for one tab. For rows in tab "A" with txnTime 300, 120
    // and 450, the result is 120.
    @Override
    public long getEarliestTxnTime(final String tabCode) {
        // MIN is an aggregate with no GROUP BY, so SQLite returns exactly one row even when no
        // rows match. In that case the single value is NULL.
        final String _sql = "SELECT MIN(txnTime) FROM formModels WHERE formModels.tabCode = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (tabCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tabCode);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final long _result;
            // Because the aggregate always yields a row, moveToFirst succeeds here for a tab with
            // no rows too. The value then comes from getLong on a NULL column, not from the else
            // branch.
            if (_cursor.moveToFirst()) {
                // Column 0 is the only column in the result, the MIN value.
                _result = _cursor.getLong(0);
            } else {
                // Fallback used only if the cursor holds no row at all.
                _result = 0;
            }
            return _result;
        } finally {
            // Closes the cursor and releases the pooled query whether the read succeeded or threw.
            _cursor.close();
            _statement.release();
        }
    }
}
