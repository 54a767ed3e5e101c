/*
 * Stores WalkModel records in the walkModels table of a Room database and reads them back, mapping
 * fifty-six properties to columns by hand in both directions. Writes go through an insertion
 * adapter or one of three pre-compiled DELETE statements, and each runs in its own transaction
 * that commits only if the statement finishes. Reads take a pooled query, bind its arguments, copy
 * each cursor row into a new WalkModel, then close the cursor and return the query to its pool.
 * Two properties are stored as JSON text, converted on write and converted back on read.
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
import com.valmeza.android.storepulse.model2.WalkModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method works on the one RoomDatabase given to the constructor. Write methods wrap their
 * statement in an explicit transaction, while read methods run a single query without one.
 */
public class WalkModelDao2 implements WalkModelDao {
    /**
     * Source of transactions and cursors for every method. The insertion adapter and the three
     * shared statements are also bound to this same database.
     */
    private final RoomDatabase database;
    /**
     * Raw-typed adapter built once in the constructor. Its bind logic casts nothing itself, so
     * callers must pass only WalkModel instances, or lists of them, through insert and insertAll.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Statement with no parameters that clears the whole table. Being a SharedSQLiteStatement, it
     * is compiled once and reused by later deleteAll calls while it is not in use.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Reusable DELETE with one text parameter matched against tabCode. It must be bound before
     * each execution, because the compiled statement may keep the bindings of an earlier call.
     */
    private final SharedSQLiteStatement deleteByTabCodeStatement;
    /**
     * Reusable DELETE keyed on tabCode, modelId and formTraceId, bound in that order as parameters
     * 1, 2 and 3.
     */
    private final SharedSQLiteStatement deleteByKeyStatement;

    /**
     * Only builds the adapter and the statement objects. Room calls each createQuery when it first
     * needs to compile that SQL, so building them here touches no table.
     */
    public WalkModelDao2(RoomDatabase roomDatabase) {
        database = roomDatabase;
        // Turns a WalkModel into one INSERT by binding its properties to the 56 placeholders. Room
        // calls bind once for each entity it inserts.
        insertionAdapter = new EntityInsertionAdapter<WalkModel>(roomDatabase) {
            @Override
            public String createQuery() {
                // Column order here sets the numbering for bindWalkModel, where the n-th column
                // gets parameter n; for example unreadComments is 34th and unitId is 56th. Adding
                // or moving a column means renumbering every later bind call. OR REPLACE means a
                // row that collides on a primary-key or unique constraint is deleted and replaced,
                // not rejected.
                return "INSERT OR REPLACE INTO `walkModels`(`formTraceId`,`modelId`,`tabCode`,`txnTime`,`domainId`,`startTime`,`userId`,`creationTime`,`status`,`categoryId`,`lastUpdatedTime`,`commentFlag`,`discardFlag`,`editFlag`,`viewFlag`,`withdrawFlag`,`recallFlag`,`approveFlag`,`rejectFlag`,`detailsFlag`,`escalateFlag`,`previewFlag`,`reScheduleFlag`,`recordResponse`,`historyFlag`,`isOwner`,`isProfileBasedWalk`,`overdueFlag`,`showCommentBox`,`clusterChildId`,`offlineFlag`,`offlineClaim`,`reassignFlag`,`unreadComments`,`startDate`,`walkImageKey`,`scheduleCategory`,`announcedVisit`,`walkStartDate`,`walkName`,`profileId`,`walkDescription`,`claimDate`,`displayDate`,`cutOffTime`,`createdBy`,`claimFlag`,`walkParticipants`,`creatorUnit`,`walkSummary`,`showUnlockAll`,`departmentId`,`assignUnit`,`assignUnitName`,`displayApprovalDate`,`unitId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Called by EntityInsertionAdapter with a statement already compiled from createQuery.
            // All binding work is handed to the helper below.
            @Override
            public void bind(SupportSQLiteStatement stmt, WalkModel walkModel) {
                bindWalkModel(stmt, walkModel);
            }

            // Binds parameters 1 through 56 strictly in the column order of the INSERT. String
            // properties are null-checked first because Android's SQLite bindString rejects null,
            // so a missing value is sent as SQL NULL through bindNull instead. Primitive and
            // boolean properties need no check.
            public void bindWalkModel(SupportSQLiteStatement supportSQLiteStatement, WalkModel walkModel) {
                // formTraceId, modelId and tabCode are the same three values that deleteByKey and
                // findByKey match on. A row stored with NULL in any of them cannot be found by
                // those methods, since NULL never compares equal in SQL.
                if (walkModel.getFormTraceId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, walkModel.getFormTraceId());
                }
                if (walkModel.getModelId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, walkModel.getModelId());
                }
                if (walkModel.getTabCode() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, walkModel.getTabCode());
                }
                // txnTime and domainId are bound as integers without a null check. txnTime is the
                // ordering key for getByTabCode and the value that getMinTxnTime aggregates.
                supportSQLiteStatement.bindLong(4, walkModel.getTxnTime());
                supportSQLiteStatement.bindLong(5, walkModel.getDomainId());
                if (walkModel.getStartTime() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, walkModel.getStartTime());
                }
                if (walkModel.getUserId() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, walkModel.getUserId());
                }
                if (walkModel.getCreationTime() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, walkModel.getCreationTime());
                }
                if (walkModel.getStatus() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, walkModel.getStatus());
                }
                if (walkModel.getCategoryId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, walkModel.getCategoryId());
                }
                if (walkModel.getLastUpdatedTime() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, walkModel.getLastUpdatedTime());
                }
                // Booleans become 1 or 0 because SQLite has no boolean type. The read methods turn
                // any non-zero integer back into true, so true writes 1 and reads back as true.
                supportSQLiteStatement.bindLong(12, walkModel.isCommentFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(13, walkModel.isDiscardFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(14, walkModel.isEditFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(15, walkModel.isViewFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(16, walkModel.isWithdrawFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(17, walkModel.isRecallFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(18, walkModel.isApproveFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(19, walkModel.isRejectFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(20, walkModel.isDetailsFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(21, walkModel.isEscalateFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(22, walkModel.isPreviewFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(23, walkModel.isReScheduleFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(24, walkModel.isRecordResponse() ? 1 : 0);
                supportSQLiteStatement.bindLong(25, walkModel.isHistoryFlag() ? 1 : 0);
                supportSQLiteStatement.bindLong(26, walkModel.isOwner() ? 1 : 0);
                supportSQLiteStatement.bindLong(27, walkModel.isProfileBasedWalk() ? 1 : 0);
                // overdueFlag is stored as text, not as a 0/1 integer like the boolean flags
                // above. The read methods copy it back with getString unchanged.
                if (walkModel.getOverdueFlag() == null) {
                    supportSQLiteStatement.bindNull(28);
                } else {
                    supportSQLiteStatement.bindString(28, walkModel.getOverdueFlag());
                }
                if (walkModel.getShowCommentBox() == null) {
                    supportSQLiteStatement.bindNull(29);
                } else {
                    supportSQLiteStatement.bindString(29, walkModel.getShowCommentBox());
                }
                // clusterChildId is bound as an integer with no null check. Both read methods
                // restore it with getInt, not getLong.
                supportSQLiteStatement.bindLong(30, walkModel.getClusterChildId());
                if (walkModel.getOfflineFlag() == null) {
                    supportSQLiteStatement.bindNull(31);
                } else {
                    supportSQLiteStatement.bindString(31, walkModel.getOfflineFlag());
                }
                if (walkModel.getOfflineClaim() == null) {
                    supportSQLiteStatement.bindNull(32);
                } else {
                    supportSQLiteStatement.bindString(32, walkModel.getOfflineClaim());
                }
                supportSQLiteStatement.bindLong(33, walkModel.isReassignFlag() ? 1 : 0);
                // The set is turned into text by StringSetConverter before binding. When the
                // converter returns null, the column gets SQL NULL, and the read methods hand that
                // column's string back to StringSetConverter.fromJson.
                String unreadCommentsJson = StringSetConverter.toJson(walkModel.getUnreadComments());
                if (unreadCommentsJson == null) {
                    supportSQLiteStatement.bindNull(34);
                } else {
                    supportSQLiteStatement.bindString(34, unreadCommentsJson);
                }
                if (walkModel.getStartDate() == null) {
                    supportSQLiteStatement.bindNull(35);
                } else {
                    supportSQLiteStatement.bindString(35, walkModel.getStartDate());
                }
                if (walkModel.getWalkImageKey() == null) {
                    supportSQLiteStatement.bindNull(36);
                } else {
                    supportSQLiteStatement.bindString(36, walkModel.getWalkImageKey());
                }
                if (walkModel.getScheduleCategory() == null) {
                    supportSQLiteStatement.bindNull(37);
                } else {
                    supportSQLiteStatement.bindString(37, walkModel.getScheduleCategory());
                }
                if (walkModel.getAnnouncedVisit() == null) {
                    supportSQLiteStatement.bindNull(38);
                } else {
                    supportSQLiteStatement.bindString(38, walkModel.getAnnouncedVisit());
                }
                if (walkModel.getWalkStartDate() == null) {
                    supportSQLiteStatement.bindNull(39);
                } else {
                    supportSQLiteStatement.bindString(39, walkModel.getWalkStartDate());
                }
                if (walkModel.getWalkName() == null) {
                    supportSQLiteStatement.bindNull(40);
                } else {
                    supportSQLiteStatement.bindString(40, walkModel.getWalkName());
                }
                if (walkModel.getProfileId() == null) {
                    supportSQLiteStatement.bindNull(41);
                } else {
                    supportSQLiteStatement.bindString(41, walkModel.getProfileId());
                }
                if (walkModel.getWalkDescription() == null) {
                    supportSQLiteStatement.bindNull(42);
                } else {
                    supportSQLiteStatement.bindString(42, walkModel.getWalkDescription());
                }
                if (walkModel.getClaimDate() == null) {
                    supportSQLiteStatement.bindNull(43);
                } else {
                    supportSQLiteStatement.bindString(43, walkModel.getClaimDate());
                }
                if (walkModel.getDisplayDate() == null) {
                    supportSQLiteStatement.bindNull(44);
                } else {
                    supportSQLiteStatement.bindString(44, walkModel.getDisplayDate());
                }
                // cutOffTime is bound as a plain integer and read back with getLong, so its value
                // survives a round trip unchanged.
                supportSQLiteStatement.bindLong(45, walkModel.getCutOffTime());
                if (walkModel.getCreatedBy() == null) {
                    supportSQLiteStatement.bindNull(46);
                } else {
                    supportSQLiteStatement.bindString(46, walkModel.getCreatedBy());
                }
                if (walkModel.getClaimFlag() == null) {
                    supportSQLiteStatement.bindNull(47);
                } else {
                    supportSQLiteStatement.bindString(47, walkModel.getClaimFlag());
                }
                if (walkModel.getWalkParticipants() == null) {
                    supportSQLiteStatement.bindNull(48);
                } else {
                    supportSQLiteStatement.bindString(48, walkModel.getWalkParticipants());
                }
                if (walkModel.getCreatorUnit() == null) {
                    supportSQLiteStatement.bindNull(49);
                } else {
                    supportSQLiteStatement.bindString(49, walkModel.getCreatorUnit());
                }
                // walkSummary goes through ModelConverter, not StringSetConverter. The read
                // methods must use the matching ModelConverter.fromJson on column 50 for the value
                // to survive a round trip.
                String walkSummaryJson = ModelConverter.toJson(walkModel.getWalkSummary());
                if (walkSummaryJson == null) {
                    supportSQLiteStatement.bindNull(50);
                } else {
                    supportSQLiteStatement.bindString(50, walkSummaryJson);
                }
                // showUnlockAll is the last boolean column and follows the same 1/0 encoding as
                // the other flags.
                supportSQLiteStatement.bindLong(51, walkModel.isShowUnlockAll() ? 1 : 0);
                if (walkModel.getDepartmentId() == null) {
                    supportSQLiteStatement.bindNull(52);
                } else {
                    supportSQLiteStatement.bindString(52, walkModel.getDepartmentId());
                }
                if (walkModel.getAssignUnit() == null) {
                    supportSQLiteStatement.bindNull(53);
                } else {
                    supportSQLiteStatement.bindString(53, walkModel.getAssignUnit());
                }
                if (walkModel.getAssignUnitName() == null) {
                    supportSQLiteStatement.bindNull(54);
                } else {
                    supportSQLiteStatement.bindString(54, walkModel.getAssignUnitName());
                }
                if (walkModel.getDisplayApprovalDate() == null) {
                    supportSQLiteStatement.bindNull(55);
                } else {
                    supportSQLiteStatement.bindString(55, walkModel.getDisplayApprovalDate());
                }
                // unitId fills the 56th and last placeholder. Leaving any placeholder unbound
                // would make SQLite treat it as NULL rather than raise an error.
                if (walkModel.getUnitId() == null) {
                    supportSQLiteStatement.bindNull(56);
                } else {
                    supportSQLiteStatement.bindString(56, walkModel.getUnitId());
                }
            }
        };
        // Statement with no parameters, so deleteAll can execute it right after acquire without
        // binding anything.
        deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM walkModels";
            }
        };
        // A NULL bound here matches no rows, because tabCode = NULL is never true in SQL. As a
        // result, deleteByTabCode(null) deletes nothing.
        deleteByTabCodeStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM walkModels WHERE walkModels.tabCode = ?";
            }
        };
        // All three conditions must hold, so a row is deleted only when its tabCode, modelId and
        // formTraceId all equal the arguments.
        deleteByKeyStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM walkModels WHERE walkModels.tabCode = ? AND modelId = ? AND formTraceId = ?";
            }
        };
    }

    /**
     * Adds or replaces one row inside a transaction. If the insert throws,
     * setTransactionSuccessful is skipped and endTransaction rolls the write back before the
     * exception propagates.
     */
    @Override
    public void insert(WalkModel walkModel) {
        database.beginTransaction();
        try {
            // Runs the OR REPLACE statement from createQuery, so an existing row with the same key
            // is overwritten rather than causing a conflict error.
            insertionAdapter.insert(walkModel);
            database.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure, so every beginTransaction is matched by exactly
            // one endTransaction.
            database.endTransaction();
        }
    }

    /**
     * Inserts every element in one transaction, so a failure on any element rolls back the rows
     * already written by this call. An empty list binds nothing and commits an empty transaction.
     */
    @Override
    public void insertAll(List<WalkModel> list) {
        database.beginTransaction();
        try {
            insertionAdapter.insert(list);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Empties walkModels inside a transaction. The shared statement is taken before the
     * transaction starts and given back only after the transaction ends.
     */
    @Override
    public void deleteAll() {
        // acquire hands out the shared compiled statement when it is free, so repeated calls do
        // not recompile the DELETE.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Releasing inside finally returns the statement even when the delete throws; without
            // this, later calls could never reuse it.
            deleteAllStatement.release(statement);
        }
    }

    /**
     * Deletes every row whose tabCode equals the argument. A null argument is bound as NULL and
     * matches no rows.
     */
    @Override
    public void deleteByTabCode(String tabCode) {
        SupportSQLiteStatement statement = deleteByTabCodeStatement.acquire();
        database.beginTransaction();
        try {
            // Binding happens on each call, so a value left on the reused statement by an earlier
            // call never leaks into this one.
            if (tabCode == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, tabCode);
            }
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTabCodeStatement.release(statement);
        }
    }

    /**
     * Deletes the row, or rows, that match all three values. Any null argument binds NULL, which
     * makes its condition false and removes nothing.
     */
    @Override
    public void deleteByKey(String tabCode, String modelId, String formTraceId) {
        SupportSQLiteStatement statement = deleteByKeyStatement.acquire();
        database.beginTransaction();
        try {
            if (tabCode == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, tabCode);
            }
            if (modelId == null) {
                statement.bindNull(2);
            } else {
                statement.bindString(2, modelId);
            }
            if (formTraceId == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, formTraceId);
            }
            // executeUpdateDelete returns the count of deleted rows, but the count is discarded,
            // so callers cannot tell whether a match existed.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByKeyStatement.release(statement);
        }
    }

    /**
     * Returns every row for one tabCode, sorted by txnTime from smallest to largest; rows with
     * equal txnTime come back in no guaranteed order. No match, or a null tabCode, gives an empty
     * list, never null.
     */
    @Override
    public List<WalkModel> getByTabCode(String tabCode) {
        // RoomSQLiteQuery.acquire takes a query object from Room's pool sized for one argument.
        // The finally block must release it so that the pool can reuse it.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM walkModels WHERE walkModels.tabCode = ? ORDER BY walkModels.txnTime ASC", 1);
        if (tabCode == null) {
            roomSQLiteQuery.bindNull(1);
        } else {
            roomSQLiteQuery.bindString(1, tabCode);
        }
        // Runs outside any transaction, so the result reflects whatever is committed, or written
        // earlier on the same connection, when the cursor is filled.
        Cursor query = database.query(roomSQLiteQuery);
        try {
            // Each column index is looked up once, before the loop, and reused for every row.
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a named
            // column, so a schema that drops a column fails here rather than inside the loop.
            int columnIndexOrThrow = query.getColumnIndexOrThrow("formTraceId");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("modelId");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("tabCode");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("txnTime");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("domainId");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("startTime");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("creationTime");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("status");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("categoryId");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("lastUpdatedTime");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("commentFlag");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("discardFlag");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("editFlag");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("viewFlag");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("withdrawFlag");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("recallFlag");
            int columnIndexOrThrow18 = query.getColumnIndexOrThrow("approveFlag");
            int columnIndexOrThrow19 = query.getColumnIndexOrThrow("rejectFlag");
            int columnIndexOrThrow20 = query.getColumnIndexOrThrow("detailsFlag");
            int columnIndexOrThrow21 = query.getColumnIndexOrThrow("escalateFlag");
            int columnIndexOrThrow22 = query.getColumnIndexOrThrow("previewFlag");
            int columnIndexOrThrow23 = query.getColumnIndexOrThrow("reScheduleFlag");
            int columnIndexOrThrow24 = query.getColumnIndexOrThrow("recordResponse");
            int columnIndexOrThrow25 = query.getColumnIndexOrThrow("historyFlag");
            int columnIndexOrThrow26 = query.getColumnIndexOrThrow("isOwner");
            int columnIndexOrThrow27 = query.getColumnIndexOrThrow("isProfileBasedWalk");
            int columnIndexOrThrow28 = query.getColumnIndexOrThrow("overdueFlag");
            int columnIndexOrThrow29 = query.getColumnIndexOrThrow("showCommentBox");
            int columnIndexOrThrow30 = query.getColumnIndexOrThrow("clusterChildId");
            int columnIndexOrThrow31 = query.getColumnIndexOrThrow("offlineFlag");
            int columnIndexOrThrow32 = query.getColumnIndexOrThrow("offlineClaim");
            int columnIndexOrThrow33 = query.getColumnIndexOrThrow("reassignFlag");
            int columnIndexOrThrow34 = query.getColumnIndexOrThrow("unreadComments");
            int columnIndexOrThrow35 = query.getColumnIndexOrThrow("startDate");
            int columnIndexOrThrow36 = query.getColumnIndexOrThrow("walkImageKey");
            int columnIndexOrThrow37 = query.getColumnIndexOrThrow("scheduleCategory");
            int columnIndexOrThrow38 = query.getColumnIndexOrThrow("announcedVisit");
            int columnIndexOrThrow39 = query.getColumnIndexOrThrow("walkStartDate");
            int columnIndexOrThrow40 = query.getColumnIndexOrThrow("walkName");
            int columnIndexOrThrow41 = query.getColumnIndexOrThrow("profileId");
            int columnIndexOrThrow42 = query.getColumnIndexOrThrow("walkDescription");
            int columnIndexOrThrow43 = query.getColumnIndexOrThrow("claimDate");
            int columnIndexOrThrow44 = query.getColumnIndexOrThrow("displayDate");
            int columnIndexOrThrow45 = query.getColumnIndexOrThrow("cutOffTime");
            int columnIndexOrThrow46 = query.getColumnIndexOrThrow("createdBy");
            int columnIndexOrThrow47 = query.getColumnIndexOrThrow("claimFlag");
            int columnIndexOrThrow48 = query.getColumnIndexOrThrow("walkParticipants");
            int columnIndexOrThrow49 = query.getColumnIndexOrThrow("creatorUnit");
            int columnIndexOrThrow50 = query.getColumnIndexOrThrow("walkSummary");
            int columnIndexOrThrow51 = query.getColumnIndexOrThrow("showUnlockAll");
            int columnIndexOrThrow52 = query.getColumnIndexOrThrow("departmentId");
            int columnIndexOrThrow53 = query.getColumnIndexOrThrow("assignUnit");
            int columnIndexOrThrow54 = query.getColumnIndexOrThrow("assignUnitName");
            int columnIndexOrThrow55 = query.getColumnIndexOrThrow("displayApprovalDate");
            int columnIndexOrThrow56 = query.getColumnIndexOrThrow("unitId");
            // Sizing the list from getCount avoids regrowth; getCount also makes the cursor count
            // its rows before the loop starts.
            List<WalkModel> arrayList = new ArrayList<>(query.getCount());
            // moveToNext starts before the first row, so an empty cursor skips the loop and
            // returns the empty list.
            while (query.moveToNext()) {
                WalkModel walkModel = new WalkModel();
                walkModel.setFormTraceId(query.getString(columnIndexOrThrow));
                walkModel.setModelId(query.getString(columnIndexOrThrow2));
                walkModel.setTabCode(query.getString(columnIndexOrThrow3));
                // txnTime and domainId are read with getLong to match bindLong on the write side.
                walkModel.setTxnTime(query.getLong(columnIndexOrThrow4));
                walkModel.setDomainId(query.getLong(columnIndexOrThrow5));
                walkModel.setStartTime(query.getString(columnIndexOrThrow6));
                walkModel.setUserId(query.getString(columnIndexOrThrow7));
                walkModel.setCreationTime(query.getString(columnIndexOrThrow8));
                walkModel.setStatus(query.getString(columnIndexOrThrow9));
                walkModel.setCategoryId(query.getString(columnIndexOrThrow10));
                walkModel.setLastUpdatedTime(query.getString(columnIndexOrThrow11));
                // profileBasedWalk starts true and is cleared only when isProfileBasedWalk reads 0. This is the
                // same non-zero test as the other flags, written out in two steps.
                boolean profileBasedWalk = true;
                walkModel.setCommentFlag(query.getInt(columnIndexOrThrow12) != 0);
                walkModel.setDiscardFlag(query.getInt(columnIndexOrThrow13) != 0);
                walkModel.setEditFlag(query.getInt(columnIndexOrThrow14) != 0);
                walkModel.setViewFlag(query.getInt(columnIndexOrThrow15) != 0);
                walkModel.setWithdrawFlag(query.getInt(columnIndexOrThrow16) != 0);
                walkModel.setRecallFlag(query.getInt(columnIndexOrThrow17) != 0);
                walkModel.setApproveFlag(query.getInt(columnIndexOrThrow18) != 0);
                walkModel.setRejectFlag(query.getInt(columnIndexOrThrow19) != 0);
                walkModel.setDetailsFlag(query.getInt(columnIndexOrThrow20) != 0);
                walkModel.setEscalateFlag(query.getInt(columnIndexOrThrow21) != 0);
                walkModel.setPreviewFlag(query.getInt(columnIndexOrThrow22) != 0);
                walkModel.setReScheduleFlag(query.getInt(columnIndexOrThrow23) != 0);
                walkModel.setRecordResponse(query.getInt(columnIndexOrThrow24) != 0);
                walkModel.setHistoryFlag(query.getInt(columnIndexOrThrow25) != 0);
                walkModel.setOwner(query.getInt(columnIndexOrThrow26) != 0);
                // Only a stored 0 clears the flag, so any non-zero value such as 1 leaves
                // profileBasedWalk true.
                if (query.getInt(columnIndexOrThrow27) == 0) {
                    profileBasedWalk = false;
                }
                walkModel.setProfileBasedWalk(profileBasedWalk);
                walkModel.setOverdueFlag(query.getString(columnIndexOrThrow28));
                walkModel.setShowCommentBox(query.getString(columnIndexOrThrow29));
                // clusterChildId is read with getInt, while the write side bound it with bindLong.
                walkModel.setClusterChildId(query.getInt(columnIndexOrThrow30));
                walkModel.setOfflineFlag(query.getString(columnIndexOrThrow31));
                walkModel.setOfflineClaim(query.getString(columnIndexOrThrow32));
                walkModel.setReassignFlag(query.getInt(columnIndexOrThrow33) != 0);
                // Converts the stored text back with StringSetConverter, the same converter used
                // when the row was written.
                walkModel.setUnreadComments(StringSetConverter.fromJson(query.getString(columnIndexOrThrow34)));
                walkModel.setStartDate(query.getString(columnIndexOrThrow35));
                walkModel.setWalkImageKey(query.getString(columnIndexOrThrow36));
                walkModel.setScheduleCategory(query.getString(columnIndexOrThrow37));
                walkModel.setAnnouncedVisit(query.getString(columnIndexOrThrow38));
                walkModel.setWalkStartDate(query.getString(columnIndexOrThrow39));
                walkModel.setWalkName(query.getString(columnIndexOrThrow40));
                walkModel.setProfileId(query.getString(columnIndexOrThrow41));
                walkModel.setWalkDescription(query.getString(columnIndexOrThrow42));
                walkModel.setClaimDate(query.getString(columnIndexOrThrow43));
                walkModel.setDisplayDate(query.getString(columnIndexOrThrow44));
                walkModel.setCutOffTime(query.getLong(columnIndexOrThrow45));
                walkModel.setCreatedBy(query.getString(columnIndexOrThrow46));
                walkModel.setClaimFlag(query.getString(columnIndexOrThrow47));
                walkModel.setWalkParticipants(query.getString(columnIndexOrThrow48));
                walkModel.setCreatorUnit(query.getString(columnIndexOrThrow49));
                // Column 50 is rebuilt with ModelConverter.fromJson, which mirrors the
                // ModelConverter.toJson call in bindWalkModel.
                walkModel.setWalkSummary(ModelConverter.fromJson(query.getString(columnIndexOrThrow50)));
                walkModel.setShowUnlockAll(query.getInt(columnIndexOrThrow51) != 0);
                walkModel.setDepartmentId(query.getString(columnIndexOrThrow52));
                walkModel.setAssignUnit(query.getString(columnIndexOrThrow53));
                walkModel.setAssignUnitName(query.getString(columnIndexOrThrow54));
                walkModel.setDisplayApprovalDate(query.getString(columnIndexOrThrow55));
                walkModel.setUnitId(query.getString(columnIndexOrThrow56));
                arrayList.add(walkModel);
            }
            // The list is built in full before the finally block closes the cursor, so nothing
            // returned depends on the cursor staying open.
            return arrayList;
        } finally {
            // The cursor is closed before the query goes back to the pool, and both steps run even
            // when a getter or converter throws.
            query.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Looks up one row by its three key values. It returns null when no row matches, including
     * whenever an argument is null, because NULL never compares equal.
     */
    @Override
    public WalkModel findByKey(String tabCode, String modelId, String formTraceId) {
        // Three placeholders, bound in the order tabCode, modelId, formTraceId to match the WHERE
        // clause.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM walkModels WHERE tabCode = ? AND modelId = ? AND formTraceId = ?", 3);
        if (tabCode == null) {
            roomSQLiteQuery.bindNull(1);
        } else {
            roomSQLiteQuery.bindString(1, tabCode);
        }
        if (modelId == null) {
            roomSQLiteQuery.bindNull(2);
        } else {
            roomSQLiteQuery.bindString(2, modelId);
        }
        if (formTraceId == null) {
            roomSQLiteQuery.bindNull(3);
        } else {
            roomSQLiteQuery.bindString(3, formTraceId);
        }
        Cursor query = database.query(roomSQLiteQuery);
        try {
            int columnIndexOrThrow = query.getColumnIndexOrThrow("formTraceId");
            int columnIndexOrThrow2 = query.getColumnIndexOrThrow("modelId");
            int columnIndexOrThrow3 = query.getColumnIndexOrThrow("tabCode");
            int columnIndexOrThrow4 = query.getColumnIndexOrThrow("txnTime");
            int columnIndexOrThrow5 = query.getColumnIndexOrThrow("domainId");
            int columnIndexOrThrow6 = query.getColumnIndexOrThrow("startTime");
            int columnIndexOrThrow7 = query.getColumnIndexOrThrow("userId");
            int columnIndexOrThrow8 = query.getColumnIndexOrThrow("creationTime");
            int columnIndexOrThrow9 = query.getColumnIndexOrThrow("status");
            int columnIndexOrThrow10 = query.getColumnIndexOrThrow("categoryId");
            int columnIndexOrThrow11 = query.getColumnIndexOrThrow("lastUpdatedTime");
            int columnIndexOrThrow12 = query.getColumnIndexOrThrow("commentFlag");
            int columnIndexOrThrow13 = query.getColumnIndexOrThrow("discardFlag");
            int columnIndexOrThrow14 = query.getColumnIndexOrThrow("editFlag");
            int columnIndexOrThrow15 = query.getColumnIndexOrThrow("viewFlag");
            int columnIndexOrThrow16 = query.getColumnIndexOrThrow("withdrawFlag");
            int columnIndexOrThrow17 = query.getColumnIndexOrThrow("recallFlag");
            int columnIndexOrThrow18 = query.getColumnIndexOrThrow("approveFlag");
            int columnIndexOrThrow19 = query.getColumnIndexOrThrow("rejectFlag");
            int columnIndexOrThrow20 = query.getColumnIndexOrThrow("detailsFlag");
            int columnIndexOrThrow21 = query.getColumnIndexOrThrow("escalateFlag");
            int columnIndexOrThrow22 = query.getColumnIndexOrThrow("previewFlag");
            int columnIndexOrThrow23 = query.getColumnIndexOrThrow("reScheduleFlag");
            int columnIndexOrThrow24 = query.getColumnIndexOrThrow("recordResponse");
            int columnIndexOrThrow25 = query.getColumnIndexOrThrow("historyFlag");
            int columnIndexOrThrow26 = query.getColumnIndexOrThrow("isOwner");
            int columnIndexOrThrow27 = query.getColumnIndexOrThrow("isProfileBasedWalk");
            int columnIndexOrThrow28 = query.getColumnIndexOrThrow("overdueFlag");
            int columnIndexOrThrow29 = query.getColumnIndexOrThrow("showCommentBox");
            int columnIndexOrThrow30 = query.getColumnIndexOrThrow("clusterChildId");
            int columnIndexOrThrow31 = query.getColumnIndexOrThrow("offlineFlag");
            int columnIndexOrThrow32 = query.getColumnIndexOrThrow("offlineClaim");
            int columnIndexOrThrow33 = query.getColumnIndexOrThrow("reassignFlag");
            int columnIndexOrThrow34 = query.getColumnIndexOrThrow("unreadComments");
            int columnIndexOrThrow35 = query.getColumnIndexOrThrow("startDate");
            int columnIndexOrThrow36 = query.getColumnIndexOrThrow("walkImageKey");
            int columnIndexOrThrow37 = query.getColumnIndexOrThrow("scheduleCategory");
            int columnIndexOrThrow38 = query.getColumnIndexOrThrow("announcedVisit");
            int columnIndexOrThrow39 = query.getColumnIndexOrThrow("walkStartDate");
            int columnIndexOrThrow40 = query.getColumnIndexOrThrow("walkName");
            int columnIndexOrThrow41 = query.getColumnIndexOrThrow("profileId");
            int columnIndexOrThrow42 = query.getColumnIndexOrThrow("walkDescription");
            int columnIndexOrThrow43 = query.getColumnIndexOrThrow("claimDate");
            int columnIndexOrThrow44 = query.getColumnIndexOrThrow("displayDate");
            int columnIndexOrThrow45 = query.getColumnIndexOrThrow("cutOffTime");
            int columnIndexOrThrow46 = query.getColumnIndexOrThrow("createdBy");
            int columnIndexOrThrow47 = query.getColumnIndexOrThrow("claimFlag");
            int columnIndexOrThrow48 = query.getColumnIndexOrThrow("walkParticipants");
            int columnIndexOrThrow49 = query.getColumnIndexOrThrow("creatorUnit");
            int columnIndexOrThrow50 = query.getColumnIndexOrThrow("walkSummary");
            int columnIndexOrThrow51 = query.getColumnIndexOrThrow("showUnlockAll");
            int columnIndexOrThrow52 = query.getColumnIndexOrThrow("departmentId");
            int columnIndexOrThrow53 = query.getColumnIndexOrThrow("assignUnit");
            int columnIndexOrThrow54 = query.getColumnIndexOrThrow("assignUnitName");
            int columnIndexOrThrow55 = query.getColumnIndexOrThrow("displayApprovalDate");
            int columnIndexOrThrow56 = query.getColumnIndexOrThrow("unitId");
            WalkModel walkModel = null;
            // Reads only the first row. If the key values do not identify a unique row, the extra
            // matches are ignored and which one comes first is not defined.
            if (query.moveToFirst()) {
                walkModel = new WalkModel();
                walkModel.setFormTraceId(query.getString(columnIndexOrThrow));
                walkModel.setModelId(query.getString(columnIndexOrThrow2));
                walkModel.setTabCode(query.getString(columnIndexOrThrow3));
                walkModel.setTxnTime(query.getLong(columnIndexOrThrow4));
                walkModel.setDomainId(query.getLong(columnIndexOrThrow5));
                walkModel.setStartTime(query.getString(columnIndexOrThrow6));
                walkModel.setUserId(query.getString(columnIndexOrThrow7));
                walkModel.setCreationTime(query.getString(columnIndexOrThrow8));
                walkModel.setStatus(query.getString(columnIndexOrThrow9));
                walkModel.setCategoryId(query.getString(columnIndexOrThrow10));
                walkModel.setLastUpdatedTime(query.getString(columnIndexOrThrow11));
                walkModel.setCommentFlag(query.getInt(columnIndexOrThrow12) != 0);
                walkModel.setDiscardFlag(query.getInt(columnIndexOrThrow13) != 0);
                walkModel.setEditFlag(query.getInt(columnIndexOrThrow14) != 0);
                walkModel.setViewFlag(query.getInt(columnIndexOrThrow15) != 0);
                walkModel.setWithdrawFlag(query.getInt(columnIndexOrThrow16) != 0);
                walkModel.setRecallFlag(query.getInt(columnIndexOrThrow17) != 0);
                walkModel.setApproveFlag(query.getInt(columnIndexOrThrow18) != 0);
                walkModel.setRejectFlag(query.getInt(columnIndexOrThrow19) != 0);
                walkModel.setDetailsFlag(query.getInt(columnIndexOrThrow20) != 0);
                walkModel.setEscalateFlag(query.getInt(columnIndexOrThrow21) != 0);
                walkModel.setPreviewFlag(query.getInt(columnIndexOrThrow22) != 0);
                walkModel.setReScheduleFlag(query.getInt(columnIndexOrThrow23) != 0);
                walkModel.setRecordResponse(query.getInt(columnIndexOrThrow24) != 0);
                walkModel.setHistoryFlag(query.getInt(columnIndexOrThrow25) != 0);
                walkModel.setOwner(query.getInt(columnIndexOrThrow26) != 0);
                // Same non-zero test that getByTabCode spells out in two steps; both methods give
                // the same result for any stored value.
                walkModel.setProfileBasedWalk(query.getInt(columnIndexOrThrow27) != 0);
                walkModel.setOverdueFlag(query.getString(columnIndexOrThrow28));
                walkModel.setShowCommentBox(query.getString(columnIndexOrThrow29));
                walkModel.setClusterChildId(query.getInt(columnIndexOrThrow30));
                walkModel.setOfflineFlag(query.getString(columnIndexOrThrow31));
                walkModel.setOfflineClaim(query.getString(columnIndexOrThrow32));
                walkModel.setReassignFlag(query.getInt(columnIndexOrThrow33) != 0);
                walkModel.setUnreadComments(StringSetConverter.fromJson(query.getString(columnIndexOrThrow34)));
                walkModel.setStartDate(query.getString(columnIndexOrThrow35));
                walkModel.setWalkImageKey(query.getString(columnIndexOrThrow36));
                walkModel.setScheduleCategory(query.getString(columnIndexOrThrow37));
                walkModel.setAnnouncedVisit(query.getString(columnIndexOrThrow38));
                walkModel.setWalkStartDate(query.getString(columnIndexOrThrow39));
                walkModel.setWalkName(query.getString(columnIndexOrThrow40));
                walkModel.setProfileId(query.getString(columnIndexOrThrow41));
                walkModel.setWalkDescription(query.getString(columnIndexOrThrow42));
                walkModel.setClaimDate(query.getString(columnIndexOrThrow43));
                walkModel.setDisplayDate(query.getString(columnIndexOrThrow44));
                walkModel.setCutOffTime(query.getLong(columnIndexOrThrow45));
                walkModel.setCreatedBy(query.getString(columnIndexOrThrow46));
                walkModel.setClaimFlag(query.getString(columnIndexOrThrow47));
                walkModel.setWalkParticipants(query.getString(columnIndexOrThrow48));
                walkModel.setCreatorUnit(query.getString(columnIndexOrThrow49));
                walkModel.setWalkSummary(ModelConverter.fromJson(query.getString(columnIndexOrThrow50)));
                walkModel.setShowUnlockAll(query.getInt(columnIndexOrThrow51) != 0);
                walkModel.setDepartmentId(query.getString(columnIndexOrThrow52));
                walkModel.setAssignUnit(query.getString(columnIndexOrThrow53));
                walkModel.setAssignUnitName(query.getString(columnIndexOrThrow54));
                walkModel.setDisplayApprovalDate(query.getString(columnIndexOrThrow55));
                walkModel.setUnitId(query.getString(columnIndexOrThrow56));
            }
            // Still null when moveToFirst found no row, so callers must check for null before use.
            return walkModel;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Returns the smallest txnTime stored for a tabCode. If the cursor has no row, 0 is returned.
     */
    @Override
    public long getMinTxnTime(String tabCode) {
        // MIN is an aggregate, so SQLite returns exactly one row even when no row matches. That
        // row holds NULL in that case, and the value read from it is whatever getLong gives for
        // NULL.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT MIN(txnTime) FROM walkModels WHERE walkModels.tabCode = ?", 1);
        if (tabCode == null) {
            roomSQLiteQuery.bindNull(1);
        } else {
            roomSQLiteQuery.bindString(1, tabCode);
        }
        Cursor query = database.query(roomSQLiteQuery);
        try {
            // Column 0 is the only column of this query. The 0 after the colon applies only when
            // moveToFirst finds no row.
            return query.moveToFirst() ? query.getLong(0) : 0;
        } finally {
            // Same cleanup order as the other reads: the cursor closes first, then the pooled
            // query is released, even if reading the value fails.
            query.close();
            roomSQLiteQuery.release();
        }
    }
}
