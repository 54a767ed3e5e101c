/*
 * Persists Comment objects in the SQLite table rspComment of a Room database and reads them back
 * by cluster id, form trace id, parent message id or reply flag. Writes go through one insertion
 * adapter or one of four reusable delete statements. Each write runs in its own transaction, which
 * commits only when the statement finishes without throwing. Row queries acquire a pooled query
 * object, bind their arguments in placeholder order and copy all 33 columns of each cursor row
 * into a new Comment, while the two count queries return the first column of the first row. Two
 * observe methods wrap such a query in LiveData that recomputes whenever the database reports a
 * change to rspComment.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.valmeza.android.storepulse.model.pulse.comment.Comment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The unchecked suppression covers the calls to insert on the insertionAdapter field, which is
 * declared without a type argument. Every member reaches SQLite through the single database handle
 * passed to the constructor, so all reads and writes here share that database's transactions,
 * query pool and invalidation tracker.
 */
@SuppressWarnings("unchecked")
public class CommentDaoImpl implements CommentDao {
    /**
     * Used by every method to open transactions, run queries and reach the invalidation tracker.
     * The anonymous classes in the observe methods reach it as CommentDaoImpl.this.database
     * because it is an instance field of the enclosing class.
     */
    private final RoomDatabase database;
    /**
     * Supplies the INSERT OR REPLACE text and the per-column binding for Comment. insert,
     * insertAll and insertReplacing all go through it, so changing the column list or bind order
     * here changes what every write method stores.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Empties the whole table. Like the other three statement fields below, it is a
     * SharedSQLiteStatement: acquire hands out a compiled statement for this SQL, and release
     * gives it back so later calls can reuse it instead of compiling again.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Deletes the rows of one form trace; its single placeholder is bound by deleteByFormTraceId
     * before each run.
     */
    private final SharedSQLiteStatement deleteByFormTraceStatement;
    /**
     * Deletes the rows of one cluster; deleteByClusterId binds its single text placeholder, or
     * binds NULL when the id is null.
     */
    private final SharedSQLiteStatement deleteByClusterStatement;
    /**
     * Deletes the rows that match feedKey, msgId and formTraceId together; deleteByKey binds the
     * three placeholders in that order.
     */
    private final SharedSQLiteStatement deleteByKeyStatement;

    /**
     * Only wires the adapter and statement objects to the given database. Each of them just
     * returns its SQL text from createQuery, and no statement runs here. Every field is final and
     * set once, so the same objects serve all later calls on this instance.
     */
    public CommentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Comment>(database) {
            @Override
            public String createQuery() {
                // The 33 column names are listed in the same order as the 33 placeholders, and
                // bindComment depends on that order. For example, placeholder 1 is msgId, 5 is
                // clusterId, 28 to 30 are the three flags and 33 is insertionTime. Adding or
                // moving a column means changing this list, the placeholder count and the bind
                // indexes together. OR REPLACE means that a new row which clashes with an existing
                // row on a uniqueness constraint of the table replaces that row instead of failing
                // the insert.
                return "INSERT OR REPLACE INTO `rspComment`(`msgId`,`msgMainId`,`msgParentId`,`feedKey`,`clusterId`,`lastUpdateTime`,`link`,`reasonCode`,`assignUser`,`profileId`,`userId`,`domainId`,`assignProfile`,`creationTime`,`reasonText`,`messageStatus`,`internal`,`displayDate`,`messageType`,`assignDept`,`plainComment`,`attachmentNames`,`assignStore`,`keyDescription`,`comment`,`deptId`,`storeId`,`showUnread`,`showReply`,`enableComment`,`creatorId`,`formTraceId`,`insertionTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // The adapter calls this once for every Comment it writes, after it acquires the
            // compiled INSERT statement. This method only forwards to bindComment, so all the
            // column mapping sits in one place.
            @Override
            public void bind(SupportSQLiteStatement stmt, Comment value) {
                bindComment(stmt, value);
            }

            // Fills placeholders 1 to 33 in the order of the column list in createQuery. Numeric
            // getters go straight to bindLong. Every String getter is checked first, and a null
            // becomes bindNull so that the column stores SQL NULL rather than text. The three
            // boolean flags are stored as 1 or 0.
            public void bindComment(SupportSQLiteStatement stmt, Comment value) {
                stmt.bindLong(1, value.getMsgId());
                stmt.bindLong(2, value.getMsgMainId());
                stmt.bindLong(3, value.getMsgParentId());
                stmt.bindLong(4, value.getFeedKey());
                // A null clusterId is stored as NULL. Such a row is never returned by the
                // clusterId = ? lookups below, because an equality test against NULL is never true
                // in SQL.
                if (value.getClusterId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getClusterId());
                }

                // lastUpdateTime is written as a plain long, and the readers below read it back
                // with getLong.
                stmt.bindLong(6, value.getLastUpdateTime());
                if (value.getLink() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getLink());
                }

                // From here to placeholder 27, each nullable text field follows the same pattern:
                // NULL when the getter returns null, otherwise the string as given.
                if (value.getReasonCode() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getReasonCode());
                }

                if (value.getAssignUser() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAssignUser());
                }

                if (value.getProfileId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getProfileId());
                }

                if (value.getUserId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUserId());
                }

                // domainId is bound as a long here, and the readers below read it back with
                // getInt.
                stmt.bindLong(12, value.getDomainId());
                if (value.getAssignProfile() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getAssignProfile());
                }

                // creationTime is bound as a long, and the readers read it back with getLong.
                stmt.bindLong(14, value.getCreationTime());
                if (value.getReasonText() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getReasonText());
                }

                // messageStatus is one of the two values that countMessages filters on, so the
                // exact text stored here decides whether a row is counted.
                if (value.getMessageStatus() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getMessageStatus());
                }

                if (value.getInternal() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getInternal());
                }

                if (value.getDisplayDate() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getDisplayDate());
                }

                if (value.getMessageType() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getMessageType());
                }

                if (value.getAssignDept() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getAssignDept());
                }

                if (value.getPlainComment() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getPlainComment());
                }

                if (value.getAttachmentNames() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getAttachmentNames());
                }

                if (value.getAssignStore() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getAssignStore());
                }

                if (value.getKeyDescription() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getKeyDescription());
                }

                // The comment text and plainComment, at placeholder 21, are stored separately;
                // this code does not derive one from the other.
                if (value.getComment() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.getComment());
                }

                if (value.getDeptId() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getDeptId());
                }

                if (value.getStoreId() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getStoreId());
                }

                // Each flag becomes 1 for true and 0 for false. The readers turn any non-zero
                // value back into true, and findReplyingByClusterId matches showReply = 1. So a
                // comment stored with isShowReply() true is exactly one that the reply query
                // finds.
                stmt.bindLong(28, (long)(value.isShowUnread() ? 1 : 0));
                stmt.bindLong(29, (long)(value.isShowReply() ? 1 : 0));
                stmt.bindLong(30, (long)(value.isEnableComment() ? 1 : 0));
                // creatorId is compared against the active profile id in countMessages. A NULL
                // stored here makes the <> test unknown rather than true, so that row is left out
                // of the count.
                if (value.getCreatorId() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getCreatorId());
                }

                // formTraceId is the value matched by deleteByFormTraceId, deleteByKey and the
                // formTraceId lookups. insertionTime, bound next, is the ascending sort key of the
                // five list queries that do not return LiveData.
                stmt.bindLong(32, value.getFormTraceId());
                stmt.bindLong(33, value.getInsertionTime());
            }
        };
        // Has no placeholders, so deleteAll can run it without binding anything.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM rspComment";
            }
        };
        // The placeholder is filled with bindLong, so the value is compared as an integer.
        this.deleteByFormTraceStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM rspComment WHERE rspComment.formTraceId =?";
            }
        };
        // The space after the placeholder has no effect on the SQL. Binding NULL here matches no
        // rows, because clusterId = NULL is never true.
        this.deleteByClusterStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM rspComment WHERE rspComment.clusterId =? ";
            }
        };
        // A row is removed only if all three columns match. For example, feedKey 3, msgId 10 and
        // formTraceId 42 leaves a row with feedKey 3, msgId 10 and formTraceId 43 in place.
        this.deleteByKeyStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM rspComment WHERE rspComment.feedKey = ? AND rspComment.msgId = ? AND rspComment.formTraceId = ?";
            }
        };
    }

    /**
     * Wraps one adapter insert in a transaction. If binding or executing throws,
     * setTransactionSuccessful is skipped, endTransaction rolls the write back and the exception
     * reaches the caller. A committed change to rspComment is what the invalidation tracker later
     * reports to the observers registered by the observe methods.
     */
    @Override
    public void insert(Comment comments) {
        this.database.beginTransaction();

        try {
            // The adapter acquires its compiled statement, binds this Comment through bindComment,
            // runs the insert and releases the statement again.
            this.insertionAdapter.insert(comments);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * The whole list is written in one transaction, so it is stored all or nothing. For example,
     * with three comments where the second insert throws, the first is rolled back as well and
     * none of them remain. An empty list commits a transaction that writes nothing.
     */
    @Override
    public void insertAll(List<Comment> comments) {
        this.database.beginTransaction();

        try {
            // The adapter runs one INSERT OR REPLACE per element in list order. If two elements
            // clash on a uniqueness constraint, the one later in the list is the one left in the
            // table.
            this.insertionAdapter.insert(comments);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Runs the same steps through the same adapter as insert. Replacing an existing row comes from
     * the OR REPLACE clause in the adapter's SQL, not from anything in this method.
     */
    @Override
    public void insertReplacing(Comment comments) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(comments);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Removes every row of rspComment in one transaction. The count of deleted rows that
     * executeUpdateDelete returns is not passed back to the caller.
     */
    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction opens. It is released in the finally
        // block after endTransaction, so it goes back for reuse even when the delete throws.
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction must come before release. It commits only if setTransactionSuccessful
            // was reached, and otherwise rolls back.
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }

    }

    /**
     * Removes all comments whose formTraceId equals the argument. For example, 42 deletes every
     * row of trace 42 and leaves rows of other traces untouched.
     */
    @Override
    public void deleteByFormTraceId(long formTraceId) {
        SupportSQLiteStatement _stmt = this.deleteByFormTraceStatement.acquire();
        this.database.beginTransaction();

        try {
            // Binding happens inside the try block, so a failure during binding still ends the
            // transaction and releases the statement.
            _stmt.bindLong(1, formTraceId);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByFormTraceStatement.release(_stmt);
        }

    }

    /**
     * Removes every comment of one cluster inside a transaction, following the same acquire, bind,
     * execute and release order as the other deletes.
     */
    @Override
    public void deleteByClusterId(String clusterId) {
        SupportSQLiteStatement _stmt = this.deleteByClusterStatement.acquire();
        this.database.beginTransaction();

        try {
            // A null cluster id is bound as SQL NULL, so the delete runs but removes nothing.
            if (clusterId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, clusterId);
            }

            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByClusterStatement.release(_stmt);
        }

    }

    /**
     * Counts rows of one cluster with a given messageStatus that neither belong to nor were
     * created by activeProfileId. For example, with activeProfileId "p1", a row with userId "p2",
     * creatorId "p3" and a matching cluster and status is counted, but the same row with creatorId
     * "p1" is not. Rows whose userId or creatorId is NULL are never counted, since <> against NULL
     * is not true.
     */
    @Override
    public int countMessages(String clusterId, String messageStatus, String activeProfileId) {
        // The argument count 4 must equal the number of placeholders. Placeholders 1 and 2 compare
        // userId and creatorId, and 3 and 4 compare clusterId and messageStatus.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM rspComment WHERE rspComment.userId <> ?  AND rspComment.creatorId <> ? " +
                " AND rspComment.clusterId = ? AND rspComment.messageStatus = ?", 4);
        // The same activeProfileId is bound twice, first at index 1 for the userId test.
        int _argIndex = 1;
        if (activeProfileId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, activeProfileId);
        }
        _argIndex = 2;

        // The second binding fills index 2 for the creatorId test. When activeProfileId is null,
        // both tests become unknown and the count is 0.
        if (activeProfileId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, activeProfileId);
        }

        _argIndex = 3;
        // A null clusterId matches no cluster, so the count is 0 whatever the other arguments are.
        if (clusterId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, clusterId);
        }
        _argIndex = 4;
        if (messageStatus == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, messageStatus);
        }
        // Runs on the calling thread and returns a cursor over the single COUNT row.
        Cursor _cursor = this.database.query(_sql);
        try {
            int _result;
            // COUNT(*) produces one row even when nothing matches, in which case it holds 0. The
            // else branch covers a cursor with no row at all by also reporting 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Returns the top-level comments of one form trace, those with msgParentId 0, oldest insertion
     * first. The list is new on every call and is empty, not null, when nothing matches.
     */
    @Override
    public List<Comment> findRootsByFormTraceId(long formTraceId) {
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment WHERE "
                + "rspComment.formTraceId =? AND rspComment.msgParentId = 0 ORDER BY rspComment.insertionTime ASC", 1);
        // The trace id is bound as a long, which matches how bindComment stores formTraceId.
        _sql.bindLong(1, formTraceId);
        Cursor _cursor = this.database.query(_sql);
        try {
            // Column positions are looked up once per query rather than once per row.
            // getColumnIndexOrThrow throws IllegalArgumentException for a name the cursor lacks,
            // so renaming a column must be done here and in every other reader below.
            int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
            int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
            int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
            int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
            int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
            int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
            int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
            int _cursorIndexOfReasonCode = _cursor.getColumnIndexOrThrow("reasonCode");
            int _cursorIndexOfAssignUser = _cursor.getColumnIndexOrThrow("assignUser");
            int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profileId");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            int _cursorIndexOfAssignProfile = _cursor.getColumnIndexOrThrow("assignProfile");
            int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfReasonText = _cursor.getColumnIndexOrThrow("reasonText");
            int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
            int _cursorIndexOfInternal = _cursor.getColumnIndexOrThrow("internal");
            int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
            int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            int _cursorIndexOfAssignDept = _cursor.getColumnIndexOrThrow("assignDept");
            int _cursorIndexOfPlainComment = _cursor.getColumnIndexOrThrow("plainComment");
            int _cursorIndexOfAttachmentNames = _cursor.getColumnIndexOrThrow("attachmentNames");
            int _cursorIndexOfAssignStore = _cursor.getColumnIndexOrThrow("assignStore");
            int _cursorIndexOfKeyDescription = _cursor.getColumnIndexOrThrow("keyDescription");
            int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            int _cursorIndexOfDeptId = _cursor.getColumnIndexOrThrow("deptId");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
            int _cursorIndexOfShowUnread = _cursor.getColumnIndexOrThrow("showUnread");
            int _cursorIndexOfShowReply = _cursor.getColumnIndexOrThrow("showReply");
            int _cursorIndexOfEnableComment = _cursor.getColumnIndexOrThrow("enableComment");
            int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
            int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");
            // Pre-sized to the cursor's row count, so adding the rows does not grow the backing
            // array.
            List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
            // A new cursor sits before its first row. moveToNext therefore visits every row once
            // and returns false after the last one, or at once for an empty result.
            while (_cursor.moveToNext()) {
                Comment _item = new Comment();
                // msgId, msgMainId, msgParentId, feedKey and domainId are read with getInt. The
                // time fields and formTraceId are read with getLong.
                _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                _item.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                _item.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                _item.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                _item.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                _item.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                _item.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                _item.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                _item.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                _item.setInternal(_cursor.getString(_cursorIndexOfInternal));
                _item.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                _item.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                _item.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                _item.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                _item.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                _item.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _item.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                _item.setStoreId(_cursor.getString(_cursorIndexOfStoreId));
                boolean _tmpShowUnread;
                // Reverses the 1 or 0 encoding from bindComment: any non-zero stored value becomes
                // true.
                _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                _item.setShowUnread(_tmpShowUnread);
                boolean _tmpShowReply;
                _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                _item.setShowReply(_tmpShowReply);
                boolean _tmpEnableComment;
                _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                _item.setEnableComment(_tmpEnableComment);
                _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                _item.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs whether the mapping finished or threw. The cursor is closed and the pooled
            // query returned, and the list is handed back only on success.
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Returns LiveData holding the top-level comments of one form trace, with the highest
     * msgMainId first. For example, roots with msgMainId 7, 12 and 9 arrive as 12, 9, 7. The list
     * is recomputed each time rspComment is reported changed while the LiveData is observed.
     */
    @Override
    public LiveData<List<Comment>> observeRootsByFormTraceId(long formTraceId) {
        // The query is acquired and bound once, when this method is called. Every later compute
        // pass reuses it, so the trace id cannot change for this LiveData.
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment "
                + "WHERE rspComment.formTraceId =? "
                + " AND rspComment.msgParentId = 0 "
                + " ORDER BY rspComment.msgMainId DESC, rspComment.msgParentId ASC", 1);
        _sql.bindLong(1, formTraceId);
        // ComputableLiveData calls compute when the LiveData becomes active and again after each
        // invalidate call, and posts the result to its observers. getLiveData returns that
        // LiveData to the caller.
        return (new ComputableLiveData<List<Comment>>() {
            // Held here as a strong reference, because the invalidation tracker only keeps a weak
            // reference to it.
            private InvalidationTracker.Observer observer;

            @Override
            protected List<Comment> compute() {
                // The observer is created and registered on the first compute only. Recomputes
                // reuse it instead of adding another registration each time.
                if (this.observer == null) {
                    // Registered for the rspComment table only, so writes to other tables do not
                    // trigger a recompute.
                    this.observer = new InvalidationTracker.Observer("rspComment") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Marks the current list as stale, which makes ComputableLiveData run
                            // compute again.
                            invalidate();
                        }
                    };
                    // Weak registration: once this ComputableLiveData, and with it the observer
                    // field, is no longer reachable, the tracker can drop the observer without an
                    // explicit removal.
                    CommentDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                // Uses the shared query object from the enclosing method. Unlike the one-shot
                // finders, it is not released in the finally block, because later recomputes need
                // it.
                Cursor _cursor = CommentDaoImpl.this.database.query(_sql);
                try {
                    int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
                    int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
                    int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
                    int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
                    int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
                    int _cursorIndexOfLastUpdateTime  = _cursor.getColumnIndexOrThrow("lastUpdateTime");
                    int _cursorIndexOfLink  = _cursor.getColumnIndexOrThrow("link");
                    int _cursorIndexOfReasonCode  = _cursor.getColumnIndexOrThrow("reasonCode");
                    int _cursorIndexOfAssignUser  = _cursor.getColumnIndexOrThrow("assignUser");
                    int _cursorIndexOfProfileId  = _cursor.getColumnIndexOrThrow("profileId");
                    int _cursorIndexOfUserId  = _cursor.getColumnIndexOrThrow("userId");
                    int _cursorIndexOfDomainId  = _cursor.getColumnIndexOrThrow("domainId");
                    int _cursorIndexOfAssignProfile  = _cursor.getColumnIndexOrThrow("assignProfile");
                    int _cursorIndexOfCreationTime  = _cursor.getColumnIndexOrThrow("creationTime");
                    int _cursorIndexOfReasonText  = _cursor.getColumnIndexOrThrow("reasonText");
                    int _cursorIndexOfMessageStatus  = _cursor.getColumnIndexOrThrow("messageStatus");
                    int _cursorIndexOfInternal  = _cursor.getColumnIndexOrThrow("internal");
                    int _cursorIndexOfDisplayDate  = _cursor.getColumnIndexOrThrow("displayDate");
                    int _cursorIndexOfMessageType  = _cursor.getColumnIndexOrThrow("messageType");
                    int _cursorIndexOfAssignDept  = _cursor.getColumnIndexOrThrow("assignDept");
                    int _cursorIndexOfPlainComment  = _cursor.getColumnIndexOrThrow("plainComment");
                    int _cursorIndexOfAttachmentNames  = _cursor.getColumnIndexOrThrow("attachmentNames");
                    int _cursorIndexOfAssignStore  = _cursor.getColumnIndexOrThrow("assignStore");
                    int _cursorIndexOfKeyDescription  = _cursor.getColumnIndexOrThrow("keyDescription");
                    int _cursorIndexOfComment  = _cursor.getColumnIndexOrThrow("comment");
                    int _cursorIndexOfDeptId  = _cursor.getColumnIndexOrThrow("deptId");
                    int _cursorIndexOfStoreId  = _cursor.getColumnIndexOrThrow("storeId");
                    int _cursorIndexOfShowUnread  = _cursor.getColumnIndexOrThrow("showUnread");
                    int _cursorIndexOfShowReply  = _cursor.getColumnIndexOrThrow("showReply");
                    int _cursorIndexOfEnableComment  = _cursor.getColumnIndexOrThrow("enableComment");
                    int _cursorIndexOfCreatorId  = _cursor.getColumnIndexOrThrow("creatorId");
                    int _cursorIndexOfFormTraceId  = _cursor.getColumnIndexOrThrow("formTraceId");
                    int _cursorIndexOfInsertionTime  = _cursor.getColumnIndexOrThrow("insertionTime");

                    // A fresh list on every pass, so lists already posted to observers are never
                    // changed by a later recompute.
                    final List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Comment _item = new Comment();
                        _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                        _item.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                        _item.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                        _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                        _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                        _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                        _item.setLink(_cursor.getString(_cursorIndexOfLink));
                        _item.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                        _item.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                        _item.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                        _item.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                        _item.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                        _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                        _item.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                        _item.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                        _item.setInternal(_cursor.getString(_cursorIndexOfInternal));
                        _item.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                        _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                        _item.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                        _item.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                        _item.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                        _item.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                        _item.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                        _item.setComment(_cursor.getString(_cursorIndexOfComment));
                        _item.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                        _item.setStoreId(_cursor.getString(_cursorIndexOfStoreId));
                        final boolean _tmpShowUnread;
                        _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                        _item.setShowUnread(_tmpShowUnread);
                        final boolean _tmpShowReply;
                        _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                        _item.setShowReply(_tmpShowReply);
                        final boolean _tmpEnableComment;
                        _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                        _item.setEnableComment(_tmpEnableComment);
                        _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                        _item.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                        _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the query object stays live for the next
                    // compute.
                    _cursor.close();
                }
            }

            // Returns the pooled query only when this ComputableLiveData is garbage-collected, so
            // the time of release depends on the collector.
            @Override
            protected void finalize() {
                _sql.release();
            }
        }).getLiveData();
    }

    /**
     * Returns the top-level comments of one cluster, those with msgParentId 0, oldest insertion
     * first. A null clusterId gives an empty list.
     */
    @Override
    public List<Comment> findRootsByClusterId(String clusterId) {
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment WHERE "
                + "rspComment.clusterId =? AND rspComment.msgParentId = 0 ORDER BY rspComment.insertionTime ASC", 1);
        // A null id is bound as SQL NULL, which matches no row.
        int _argIndex = 1;
        if (clusterId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, clusterId);
        }

        Cursor _cursor = this.database.query(_sql);
        try {
            int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
            int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
            int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
            int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
            int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
            int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
            int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
            int _cursorIndexOfReasonCode = _cursor.getColumnIndexOrThrow("reasonCode");
            int _cursorIndexOfAssignUser = _cursor.getColumnIndexOrThrow("assignUser");
            int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profileId");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            int _cursorIndexOfAssignProfile = _cursor.getColumnIndexOrThrow("assignProfile");
            int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfReasonText = _cursor.getColumnIndexOrThrow("reasonText");
            int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
            int _cursorIndexOfInternal = _cursor.getColumnIndexOrThrow("internal");
            int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
            int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            int _cursorIndexOfAssignDept = _cursor.getColumnIndexOrThrow("assignDept");
            int _cursorIndexOfPlainComment = _cursor.getColumnIndexOrThrow("plainComment");
            int _cursorIndexOfAttachmentNames = _cursor.getColumnIndexOrThrow("attachmentNames");
            int _cursorIndexOfAssignStore = _cursor.getColumnIndexOrThrow("assignStore");
            int _cursorIndexOfKeyDescription = _cursor.getColumnIndexOrThrow("keyDescription");
            int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            int _cursorIndexOfDeptId = _cursor.getColumnIndexOrThrow("deptId");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
            int _cursorIndexOfShowUnread = _cursor.getColumnIndexOrThrow("showUnread");
            int _cursorIndexOfShowReply = _cursor.getColumnIndexOrThrow("showReply");
            int _cursorIndexOfEnableComment = _cursor.getColumnIndexOrThrow("enableComment");
            int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
            int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");

            // Pre-sized to the cursor's row count, and it stays empty when the cluster has no root
            // comments.
            List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Comment _item = new Comment();
                _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                _item.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                _item.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                _item.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                _item.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                _item.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                _item.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                _item.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                _item.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                _item.setInternal(_cursor.getString(_cursorIndexOfInternal));
                _item.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                _item.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                _item.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                _item.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                _item.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                _item.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _item.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                _item.setStoreId(_cursor.getString(_cursorIndexOfStoreId));
                boolean _tmpShowUnread;
                _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                _item.setShowUnread(_tmpShowUnread);
                boolean _tmpShowReply;
                _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                _item.setShowReply(_tmpShowReply);
                boolean _tmpEnableComment;
                _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                _item.setEnableComment(_tmpEnableComment);
                _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                _item.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Returns the direct children of one message inside a cluster, oldest insertion first. For
     * example, parentId 15 gives the rows whose msgParentId is 15 but not their own replies, and
     * parentId 0 gives the same rows as findRootsByClusterId.
     */
    @Override
    public List<Comment> findByClusterAndParentId(String clusterId, int parentId) {
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment WHERE "
                + "rspComment.clusterId =? AND rspComment.msgParentId = ? ORDER BY rspComment.insertionTime ASC", 2);
        if (clusterId == null) {
            _sql.bindNull(1);
        } else {
            _sql.bindString(1, clusterId);
        }
        // parentId is bound as an integer at the second placeholder, after the cluster id at the
        // first.
        _sql.bindLong(2, parentId);
        Cursor _cursor = this.database.query(_sql);
        try {
            int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
            int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
            int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
            int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
            int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
            int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
            int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
            int _cursorIndexOfReasonCode = _cursor.getColumnIndexOrThrow("reasonCode");
            int _cursorIndexOfAssignUser = _cursor.getColumnIndexOrThrow("assignUser");
            int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profileId");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            int _cursorIndexOfAssignProfile = _cursor.getColumnIndexOrThrow("assignProfile");
            int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfReasonText = _cursor.getColumnIndexOrThrow("reasonText");
            int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
            int _cursorIndexOfInternal = _cursor.getColumnIndexOrThrow("internal");
            int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
            int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            int _cursorIndexOfAssignDept = _cursor.getColumnIndexOrThrow("assignDept");
            int _cursorIndexOfPlainComment = _cursor.getColumnIndexOrThrow("plainComment");
            int _cursorIndexOfAttachmentNames = _cursor.getColumnIndexOrThrow("attachmentNames");
            int _cursorIndexOfAssignStore = _cursor.getColumnIndexOrThrow("assignStore");
            int _cursorIndexOfKeyDescription = _cursor.getColumnIndexOrThrow("keyDescription");
            int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            int _cursorIndexOfDeptId = _cursor.getColumnIndexOrThrow("deptId");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
            int _cursorIndexOfShowUnread = _cursor.getColumnIndexOrThrow("showUnread");
            int _cursorIndexOfShowReply = _cursor.getColumnIndexOrThrow("showReply");
            int _cursorIndexOfEnableComment = _cursor.getColumnIndexOrThrow("enableComment");
            int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
            int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");

            List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Comment _item = new Comment();
                _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                _item.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                _item.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                _item.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                _item.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                _item.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                _item.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                _item.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                _item.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                _item.setInternal(_cursor.getString(_cursorIndexOfInternal));
                _item.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                _item.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                _item.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                _item.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                _item.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                _item.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _item.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                _item.setStoreId(_cursor.getString(_cursorIndexOfStoreId));
                boolean _tmpShowUnread;
                _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                _item.setShowUnread(_tmpShowUnread);
                boolean _tmpShowReply;
                _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                _item.setShowReply(_tmpShowReply);
                boolean _tmpEnableComment;
                _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                _item.setEnableComment(_tmpEnableComment);
                _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                _item.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Returns the direct children of parentId within one form trace, oldest insertion first. Here
     * the trace id arrives as a String and is bound as text, and a null id is bound as NULL, which
     * matches nothing.
     */
    @Override
    public List<Comment> findByFormTraceIdAndParentId(String formTraceId, int parentId) {
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment WHERE "
                + "rspComment.formTraceId =? AND rspComment.msgParentId = ? ORDER BY rspComment.insertionTime ASC", 2);
        if (formTraceId == null) {
            _sql.bindNull(1);
        } else {
            _sql.bindString(1, formTraceId);
        }
        // The parent id fills the second placeholder. Passing 0 returns the top-level rows of the
        // trace.
        _sql.bindLong(2, parentId);
        Cursor _cursor = this.database.query(_sql);
        try {
            int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
            int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
            int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
            int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
            int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
            int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
            int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
            int _cursorIndexOfReasonCode = _cursor.getColumnIndexOrThrow("reasonCode");
            int _cursorIndexOfAssignUser = _cursor.getColumnIndexOrThrow("assignUser");
            int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profileId");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            int _cursorIndexOfAssignProfile = _cursor.getColumnIndexOrThrow("assignProfile");
            int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfReasonText = _cursor.getColumnIndexOrThrow("reasonText");
            int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
            int _cursorIndexOfInternal = _cursor.getColumnIndexOrThrow("internal");
            int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
            int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            int _cursorIndexOfAssignDept = _cursor.getColumnIndexOrThrow("assignDept");
            int _cursorIndexOfPlainComment = _cursor.getColumnIndexOrThrow("plainComment");
            int _cursorIndexOfAttachmentNames = _cursor.getColumnIndexOrThrow("attachmentNames");
            int _cursorIndexOfAssignStore = _cursor.getColumnIndexOrThrow("assignStore");
            int _cursorIndexOfKeyDescription = _cursor.getColumnIndexOrThrow("keyDescription");
            int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            int _cursorIndexOfDeptId = _cursor.getColumnIndexOrThrow("deptId");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
            int _cursorIndexOfShowUnread = _cursor.getColumnIndexOrThrow("showUnread");
            int _cursorIndexOfShowReply = _cursor.getColumnIndexOrThrow("showReply");
            int _cursorIndexOfEnableComment = _cursor.getColumnIndexOrThrow("enableComment");
            int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
            int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");

            List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Comment _item = new Comment();
                _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                _item.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                _item.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                _item.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                _item.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                _item.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                _item.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                _item.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                _item.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                _item.setInternal(_cursor.getString(_cursorIndexOfInternal));
                _item.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                _item.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                _item.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                _item.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                _item.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                _item.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _item.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                _item.setStoreId(_cursor.getString(_cursorIndexOfStoreId));
                boolean _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                _item.setShowUnread(_tmpShowUnread);
                boolean _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                _item.setShowReply(_tmpShowReply);
                boolean _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                _item.setEnableComment(_tmpEnableComment);
                _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                _item.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Returns LiveData holding the top-level comments of one cluster, with the highest msgMainId
     * first, and recomputes whenever rspComment is reported changed. The mechanism is the same as
     * in observeRootsByFormTraceId; only the filter column differs.
     */
    @Override
    public LiveData<List<Comment>> observeRootsByClusterId(String clusterId) {
        final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment "
                + "WHERE rspComment.clusterId =? " +
                " AND rspComment.msgParentId = 0 " +
                " ORDER BY rspComment.msgMainId DESC, rspComment.msgParentId ASC", 1);
        // Bound once at call time, so this LiveData always follows the clusterId given here. A
        // null id gives a LiveData whose lists are always empty.
        int _argIndex = 1;
        if (clusterId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, clusterId);
        }
        return (new ComputableLiveData<List<Comment>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<Comment> compute() {
                // The first compute creates and weakly registers the table observer. Later passes
                // find the field set and go straight to the query.
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("rspComment") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    CommentDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
                }

                // Runs the long-lived query again on each pass, so the list reflects the table as
                // it is at that moment.
                Cursor _cursor = CommentDaoImpl.this.database.query(_sql);
                try {
                    int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
                    int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
                    int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
                    int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
                    int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
                    int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
                    int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
                    int _cursorIndexOfReasonCode = _cursor.getColumnIndexOrThrow("reasonCode");
                    int _cursorIndexOfAssignUser = _cursor.getColumnIndexOrThrow("assignUser");
                    int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profileId");
                    int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
                    int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
                    int _cursorIndexOfAssignProfile = _cursor.getColumnIndexOrThrow("assignProfile");
                    int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
                    int _cursorIndexOfReasonText = _cursor.getColumnIndexOrThrow("reasonText");
                    int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
                    int _cursorIndexOfInternal = _cursor.getColumnIndexOrThrow("internal");
                    int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
                    int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
                    int _cursorIndexOfAssignDept = _cursor.getColumnIndexOrThrow("assignDept");
                    int _cursorIndexOfPlainComment = _cursor.getColumnIndexOrThrow("plainComment");
                    int _cursorIndexOfAttachmentNames = _cursor.getColumnIndexOrThrow("attachmentNames");
                    int _cursorIndexOfAssignStore = _cursor.getColumnIndexOrThrow("assignStore");
                    int _cursorIndexOfKeyDescription = _cursor.getColumnIndexOrThrow("keyDescription");
                    int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
                    int _cursorIndexOfDeptId = _cursor.getColumnIndexOrThrow("deptId");
                    int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
                    int _cursorIndexOfShowUnread = _cursor.getColumnIndexOrThrow("showUnread");
                    int _cursorIndexOfShowReply = _cursor.getColumnIndexOrThrow("showReply");
                    int _cursorIndexOfEnableComment = _cursor.getColumnIndexOrThrow("enableComment");
                    int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
                    int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
                    int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");

                    // A new list per pass, as in the other observe method, so lists that observers
                    // already hold stay unchanged.
                    List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        Comment _item = new Comment();
                        _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                        _item.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                        _item.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                        _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                        _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                        _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                        _item.setLink(_cursor.getString(_cursorIndexOfLink));
                        _item.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                        _item.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                        _item.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                        _item.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                        _item.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                        _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                        _item.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                        _item.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                        _item.setInternal(_cursor.getString(_cursorIndexOfInternal));
                        _item.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                        _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                        _item.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                        _item.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                        _item.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                        _item.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                        _item.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                        _item.setComment(_cursor.getString(_cursorIndexOfComment));
                        _item.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                        _item.setStoreId(_cursor.getString(_cursorIndexOfStoreId));

                        boolean _tmpShowUnread;
                        _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                        _item.setShowUnread(_tmpShowUnread);
                        boolean _tmpShowReply;
                        _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                        _item.setShowReply(_tmpShowReply);
                        boolean _tmpEnableComment;
                        _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                        _item.setEnableComment(_tmpEnableComment);
                        _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                        _item.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                        _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the shared query only on garbage collection of this ComputableLiveData,
                // because every compute pass depends on it.
                _sql.release();
            }
        }).getLiveData();
    }

    /**
     * Returns every comment of a cluster whose showReply flag is stored as 1, at any depth of the
     * reply tree, oldest insertion first. bindComment stores true as 1, so this matches exactly
     * the comments saved with isShowReply() true.
     */
    @Override
    public List<Comment> findReplyingByClusterId( String clusterId) {
        // The SQL is split inside the column reference, but the two pieces concatenate to
        // rspComment.clusterId.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment WHERE rspComment"
                + ".clusterId =? AND rspComment.showReply = 1 ORDER BY rspComment.insertionTime ASC", 1);
        int _argIndex = 1;
        if (clusterId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, clusterId);
        }
        Cursor _cursor = this.database.query(_sql);
        try {
            int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
            int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
            int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
            int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
            int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
            int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
            int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
            int _cursorIndexOfReasonCode = _cursor.getColumnIndexOrThrow("reasonCode");
            int _cursorIndexOfAssignUser = _cursor.getColumnIndexOrThrow("assignUser");
            int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profileId");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            int _cursorIndexOfAssignProfile = _cursor.getColumnIndexOrThrow("assignProfile");
            int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfReasonText = _cursor.getColumnIndexOrThrow("reasonText");
            int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
            int _cursorIndexOfInternal = _cursor.getColumnIndexOrThrow("internal");
            int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
            int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            int _cursorIndexOfAssignDept = _cursor.getColumnIndexOrThrow("assignDept");
            int _cursorIndexOfPlainComment = _cursor.getColumnIndexOrThrow("plainComment");
            int _cursorIndexOfAttachmentNames = _cursor.getColumnIndexOrThrow("attachmentNames");
            int _cursorIndexOfAssignStore = _cursor.getColumnIndexOrThrow("assignStore");
            int _cursorIndexOfKeyDescription = _cursor.getColumnIndexOrThrow("keyDescription");
            int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            int _cursorIndexOfDeptId = _cursor.getColumnIndexOrThrow("deptId");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
            int _cursorIndexOfShowUnread = _cursor.getColumnIndexOrThrow("showUnread");
            int _cursorIndexOfShowReply = _cursor.getColumnIndexOrThrow("showReply");
            int _cursorIndexOfEnableComment = _cursor.getColumnIndexOrThrow("enableComment");
            int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
            int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");

            // Pre-sized to the row count, and it stays empty when no comment of the cluster has
            // the reply flag set.
            List<Comment> _result = new ArrayList<Comment>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                Comment _item = new Comment();
                _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                _item.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                _item.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                _item.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                _item.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                _item.setLink(_cursor.getString(_cursorIndexOfLink));
                _item.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                _item.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                _item.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                _item.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                _item.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                _item.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                _item.setInternal(_cursor.getString(_cursorIndexOfInternal));
                _item.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                _item.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                _item.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                _item.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                _item.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                _item.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _item.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                _item.setStoreId(_cursor.getString(_cursorIndexOfStoreId));

                boolean _tmpShowUnread;
                _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                _item.setShowUnread(_tmpShowUnread);
                boolean _tmpShowReply;
                _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                _item.setShowReply(_tmpShowReply);
                boolean _tmpEnableComment;
                _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                _item.setEnableComment(_tmpEnableComment);
                _item.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                _item.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                _item.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Counts all comments of one cluster, roots and replies alike. A null clusterId binds NULL and
     * yields 0.
     */
    @Override
    public int countByClusterId(String clusterId) {
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM rspComment "
                + "WHERE rspComment.clusterId =? ", 1);
        int _argIndex = 1;
        if (clusterId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, clusterId);
        }
        Cursor _cursor = this.database.query(_sql);
        try {
            int _result;
            // COUNT(*) always produces one row; the fallback to 0 covers a cursor without one.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Looks up a single comment by cluster, msgId and feedKey. Returns null when no row matches.
     * If several rows match, only the first row the cursor returns is mapped, and without an ORDER
     * BY which one comes first is not fixed.
     */
    @Override
    public Comment findByClusterMsgIdAndFeedKey( String clusterId,  int msgId, int feedKey) {
        // The argument count 3 matches the three placeholders, bound below as clusterId, msgId and
        // feedKey.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT * FROM rspComment "
                + "WHERE rspComment.clusterId =? AND rspComment.msgId =? AND rspComment.feedKey =?", 3);
        int _argIndex = 1;
        if (clusterId == null) {
            _sql.bindNull(_argIndex);
        } else {
            _sql.bindString(_argIndex, clusterId);
        }
        // msgId and feedKey are bound as integers at indexes 2 and 3, after the text cluster id at
        // index 1.
        _argIndex = 2;
        _sql.bindLong(_argIndex, msgId);
        _argIndex = 3;
        _sql.bindLong(_argIndex, feedKey);
        Cursor _cursor = this.database.query(_sql);
        try {
            int _cursorIndexOfMsgId = _cursor.getColumnIndexOrThrow("msgId");
            int _cursorIndexOfMsgMainId = _cursor.getColumnIndexOrThrow("msgMainId");
            int _cursorIndexOfMsgParentId = _cursor.getColumnIndexOrThrow("msgParentId");
            int _cursorIndexOfFeedKey = _cursor.getColumnIndexOrThrow("feedKey");
            int _cursorIndexOfClusterId  = _cursor.getColumnIndexOrThrow("clusterId");
            int _cursorIndexOfLastUpdateTime = _cursor.getColumnIndexOrThrow("lastUpdateTime");
            int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
            int _cursorIndexOfReasonCode = _cursor.getColumnIndexOrThrow("reasonCode");
            int _cursorIndexOfAssignUser = _cursor.getColumnIndexOrThrow("assignUser");
            int _cursorIndexOfProfileId = _cursor.getColumnIndexOrThrow("profileId");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            int _cursorIndexOfDomainId = _cursor.getColumnIndexOrThrow("domainId");
            int _cursorIndexOfAssignProfile = _cursor.getColumnIndexOrThrow("assignProfile");
            int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            int _cursorIndexOfReasonText = _cursor.getColumnIndexOrThrow("reasonText");
            int _cursorIndexOfMessageStatus = _cursor.getColumnIndexOrThrow("messageStatus");
            int _cursorIndexOfInternal = _cursor.getColumnIndexOrThrow("internal");
            int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
            int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            int _cursorIndexOfAssignDept = _cursor.getColumnIndexOrThrow("assignDept");
            int _cursorIndexOfPlainComment = _cursor.getColumnIndexOrThrow("plainComment");
            int _cursorIndexOfAttachmentNames = _cursor.getColumnIndexOrThrow("attachmentNames");
            int _cursorIndexOfAssignStore = _cursor.getColumnIndexOrThrow("assignStore");
            int _cursorIndexOfKeyDescription = _cursor.getColumnIndexOrThrow("keyDescription");
            int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            int _cursorIndexOfDeptId = _cursor.getColumnIndexOrThrow("deptId");
            int _cursorIndexOfStoreId = _cursor.getColumnIndexOrThrow("storeId");
            int _cursorIndexOfShowUnread = _cursor.getColumnIndexOrThrow("showUnread");
            int _cursorIndexOfShowReply = _cursor.getColumnIndexOrThrow("showReply");
            int _cursorIndexOfEnableComment = _cursor.getColumnIndexOrThrow("enableComment");
            int _cursorIndexOfCreatorId = _cursor.getColumnIndexOrThrow("creatorId");
            int _cursorIndexOfFormTraceId = _cursor.getColumnIndexOrThrow("formTraceId");
            int _cursorIndexOfInsertionTime = _cursor.getColumnIndexOrThrow("insertionTime");

            // Stays null unless the cursor has at least one row, so callers must handle a null
            // result.
            Comment _result = null;
            // moveToFirst returns false on an empty result, which skips the mapping entirely.
            if (_cursor.moveToFirst()) {
                _result = new Comment();
                _result.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
                _result.setMsgMainId(_cursor.getInt(_cursorIndexOfMsgMainId));
                _result.setMsgParentId(_cursor.getInt(_cursorIndexOfMsgParentId));
                _result.setFeedKey(_cursor.getInt(_cursorIndexOfFeedKey));
                _result.setClusterId(_cursor.getString(_cursorIndexOfClusterId));
                _result.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
                _result.setLink(_cursor.getString(_cursorIndexOfLink));
                _result.setReasonCode(_cursor.getString(_cursorIndexOfReasonCode));
                _result.setAssignUser(_cursor.getString(_cursorIndexOfAssignUser));
                _result.setProfileId(_cursor.getString(_cursorIndexOfProfileId));
                _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                _result.setDomainId(_cursor.getInt(_cursorIndexOfDomainId));
                _result.setAssignProfile(_cursor.getString(_cursorIndexOfAssignProfile));
                _result.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _result.setReasonText(_cursor.getString(_cursorIndexOfReasonText));
                _result.setMessageStatus(_cursor.getString(_cursorIndexOfMessageStatus));
                _result.setInternal(_cursor.getString(_cursorIndexOfInternal));
                _result.setDisplayDate(_cursor.getString(_cursorIndexOfDisplayDate));
                _result.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
                _result.setAssignDept(_cursor.getString(_cursorIndexOfAssignDept));
                _result.setPlainComment(_cursor.getString(_cursorIndexOfPlainComment));
                _result.setAttachmentNames(_cursor.getString(_cursorIndexOfAttachmentNames));
                _result.setAssignStore(_cursor.getString(_cursorIndexOfAssignStore));
                _result.setKeyDescription(_cursor.getString(_cursorIndexOfKeyDescription));
                _result.setComment(_cursor.getString(_cursorIndexOfComment));
                _result.setDeptId(_cursor.getString(_cursorIndexOfDeptId));
                _result.setStoreId(_cursor.getString(_cursorIndexOfStoreId));
                final boolean _tmpShowUnread;
                _tmpShowUnread = _cursor.getInt(_cursorIndexOfShowUnread) != 0;
                _result.setShowUnread(_tmpShowUnread);
                final boolean _tmpShowReply;
                _tmpShowReply = _cursor.getInt(_cursorIndexOfShowReply) != 0;
                _result.setShowReply(_tmpShowReply);
                final boolean _tmpEnableComment;
                _tmpEnableComment = _cursor.getInt(_cursorIndexOfEnableComment) != 0;
                _result.setEnableComment(_tmpEnableComment);
                _result.setCreatorId(_cursor.getString(_cursorIndexOfCreatorId));
                _result.setFormTraceId(_cursor.getLong(_cursorIndexOfFormTraceId));
                _result.setInsertionTime(_cursor.getLong(_cursorIndexOfInsertionTime));
            }
            // Returned only after the finally block has closed the cursor and released the query.
            return _result;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }

    /**
     * Deletes the rows that match feedKey, msgId and formTraceId together, inside a transaction.
     * Note that the lookup above matches on clusterId, msgId and feedKey, while this delete uses
     * formTraceId in place of clusterId.
     */
    @Override
    public void deleteByKey(int feedKey, int msgId, long formTraceId) {
        SupportSQLiteStatement _stmt = this.deleteByKeyStatement.acquire();
        this.database.beginTransaction();

        try {
            // The binding order must follow the SQL in deleteByKeyStatement: feedKey first, then
            // msgId, then formTraceId.
            _stmt.bindLong(1, feedKey);
            _stmt.bindLong(2, msgId);
            _stmt.bindLong(3, formTraceId);
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Runs after endTransaction, so the compiled statement is returned for reuse whether
            // the delete committed or rolled back.
            this.deleteByKeyStatement.release(_stmt);
        }
    }
}
