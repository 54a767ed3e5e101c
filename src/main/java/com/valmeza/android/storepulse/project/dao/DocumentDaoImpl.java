/*
 * Stores and reads three tables, documentmodel, documentcategory and documentnavigator, through
 * one RoomDatabase, mapping each row to or from DocumentFile, DocumentCategory or
 * DocumentNavigator objects. The constructor builds the insert adapters and the shared DELETE
 * statements once, and every write method later borrows them inside its own transaction. Read
 * methods build a pooled RoomSQLiteQuery, bind arguments in placeholder order, walk the Cursor and
 * copy columns into setters, then close the cursor and release the query in a finally block. The
 * viewPermission and tags columns go through ModelConverter and StringListConverter in both
 * directions, so a row written here can be read back only if those paired conversions agree.
 */
package com.valmeza.android.storepulse.project.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.valmeza.android.storepulse.project.document.converter.ModelConverter;
import com.valmeza.android.storepulse.project.document.converter.StringListConverter;
import com.valmeza.android.storepulse.project.documents.model.DocumentCategory;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.DocumentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The insert adapters are declared with the raw EntityInsertionAdapter type, so calls like
 * insert(models) are unchecked; the annotation silences those warnings for the whole class, and
 * each adapter's real element type is fixed by the anonymous subclass built in the constructor.
 */
@SuppressWarnings("unchecked")
public class DocumentDaoImpl implements DocumentDao {
    /**
     * The single database handle shared by every adapter, statement and query below; all
     * transactions and cursors in this class open on it, so writes here and reads here see the
     * same data.
     */
    private final RoomDatabase __db;
    /**
     * Each adapter holds one INSERT OR REPLACE statement and its bind routine, created once in the
     * constructor and reused by the insert methods, so binding code and column lists live in only
     * one place per table.
     */
    private final EntityInsertionAdapter __insertionAdapterOfDocumentFile;
    private final EntityInsertionAdapter __insertionAdapterOfDocumentCategory;
    private final EntityInsertionAdapter __insertionAdapterOfDocumentNavigator;
    /**
     * Four reusable DELETE statements; each write method acquires one, runs it and releases it, so
     * the SQL is compiled by SharedSQLiteStatement rather than on every call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteNavigator;
    private final SharedSQLiteStatement __preparedStmtOfDeleteCategory;
    private final SharedSQLiteStatement __preparedStmtOfDeleteModel;
    private final SharedSQLiteStatement __preparedStmtOfDeleteModelById;

    /**
     * Builds every adapter and shared statement from the given database before any method can run;
     * nothing is compiled here, since createQuery is only asked for when a statement is first
     * acquired or inserted through.
     */
    public DocumentDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Writes DocumentFile objects into documentmodel; because the statement uses INSERT OR
        // REPLACE, a row that collides with an existing key is deleted and written anew instead of
        // failing the batch.
        this.__insertionAdapterOfDocumentFile = new EntityInsertionAdapter<DocumentFile>(__db) {
            @Override
            public String createQuery() {
                // The column list and the nineteen placeholders must stay in step with the bind
                // indexes below: position 1 is id, position 6 is tags, position 19 is catId, so
                // adding a column in the middle means renumbering every later bindX call.
                return "INSERT OR REPLACE INTO `documentmodel`(`id`,`hasChild`,`description`,`name`,`viewPermission`,`tags`,`PdocId`,`lockedBy`,`docType`,`status`,`docAccessKey`,`ext`,`size`,`version`,`statusCode`,`creationDate`,`iconPath`,`createdBy`,`catId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DocumentFile value) {
                // Primitive getters (id, PdocId, version, catId) are bound with bindLong and never
                // null-checked, while every String getter picks bindNull or bindString so a
                // missing value becomes SQL NULL rather than a thrown exception.
                stmt.bindLong(1, value.getId());
                if (value.getHasChild() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHasChild());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                final String _tmp;
                // viewPermission is turned into a string by ModelConverter.toJson before binding;
                // if that conversion yields null the column gets SQL NULL, and the read methods
                // pass the stored string back through ModelConverter.toModel.
                _tmp = ModelConverter.toJson(value.getViewPermission());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                final String _tmpTags;
                // tags are converted with StringListConverter.toJson, and reads reverse it with
                // StringListConverter.toList; changing one side without the other would make
                // stored tags unreadable.
                _tmpTags = StringListConverter.toJson(value.getTags());
                if (_tmpTags == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmpTags);
                }
                // PdocId is stored as a plain number; the read queries compare it with -1 to pick
                // root rows and with a parent id to pick children, so the value bound here decides
                // where a document appears.
                stmt.bindLong(7, value.getPdocId());
                if (value.getLockedBy() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLockedBy());
                }
                if (value.getDocType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDocType());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getStatus());
                }
                if (value.getDocAccessKey() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getDocAccessKey());
                }
                if (value.getExt() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getExt());
                }
                if (value.getSize() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSize());
                }
                stmt.bindLong(14, value.getVersion());
                if (value.getStatusCode() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getStatusCode());
                }
                if (value.getCreationDate() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCreationDate());
                }
                if (value.getIconPath() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getIconPath());
                }
                if (value.getCreatedBy() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getCreatedBy());
                }
                // catId is bound last to match the final placeholder; findRootModels filters on
                // this column together with PdocId.
                stmt.bindLong(19, value.getCatId());
            }
        };
        // Writes DocumentCategory objects into documentcategory with the same replace-on-conflict
        // rule as documents, using ten placeholders in the listed column order.
        this.__insertionAdapterOfDocumentCategory = new EntityInsertionAdapter<DocumentCategory>(__db) {
            @Override
            public String createQuery() {
                // The column named order is wrapped in backticks because ORDER is an SQL keyword;
                // without the quoting the statement would not parse, and the read queries quote it
                // the same way in their ORDER BY clauses.
                return "INSERT OR REPLACE INTO `documentcategory`(`id`,`hasChild`,`description`,`name`,`viewPermission`,`treeId`,`Pid`,`order`,`lvlIdx`,`children`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DocumentCategory value) {
                stmt.bindLong(1, value.getId());
                if (value.getHasChild() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getHasChild());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                final String _tmp;
                _tmp = ModelConverter.toJson(value.getViewPermission());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
                // treeId, Pid, order and lvlIdx are primitives bound with bindLong in positions 6
                // to 9; lvlIdx is what findCategoriesByLevel matches, and order is what both list
                // queries sort by.
                stmt.bindLong(6, value.getTreeId());
                stmt.bindLong(7, value.getPid());
                stmt.bindLong(8, value.getOrder());
                stmt.bindLong(9, value.getLvlIdx());
                // The object's childrenIds value is stored in the column named children, which
                // toModel later searches with LIKE, so whatever text format is written here is the
                // format that search must match.
                if (value.getChildrenIds() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getChildrenIds());
                }
            }
        };
        // Writes one DocumentNavigator row at a time into documentnavigator, replacing an existing
        // row on a key conflict.
        this.__insertionAdapterOfDocumentNavigator = new EntityInsertionAdapter<DocumentNavigator>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `documentnavigator`(`navId`,`id`,`description`,`name`,`isDocument`,`PdocId`,`catId`,`lvlIdx`,`treeId`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DocumentNavigator value) {
                // Both navId and id are written explicitly; findLatestNavigator picks a row by the
                // largest id and findLatestNavigatorByNavId by the largest navId, so the two
                // values set here decide which lookup returns the row.
                stmt.bindLong(1, value.getNavId());
                stmt.bindLong(2, value.getId());
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                // booleans are stored as 0/1
                final int _tmp;
                _tmp = value.isDocument() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                stmt.bindLong(6, value.getPdocId());
                stmt.bindLong(7, value.getCatId());
                stmt.bindLong(8, value.getLvlIdx());
                stmt.bindLong(9, value.getTreeId());
            }
        };
        // These three statements have no WHERE clause, so running any of them empties its whole
        // table.
        this.__preparedStmtOfDeleteNavigator = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM documentnavigator";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteCategory = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM documentcategory";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteModel = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM documentmodel";
                return _query;
            }
        };
        // The only parameterised delete: its single placeholder is bound to the document id in
        // deleteModelById before execution, and only documentmodel rows with that id are removed.
        this.__preparedStmtOfDeleteModelById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM documentmodel WHERE documentmodel.id= ?";
                return _query;
            }
        };
    }

    /**
     * Inserts the whole list inside one transaction, so either every row is written or, if an
     * insert throws before setTransactionSuccessful, endTransaction rolls all of them back.
     */
    @Override
    public void insertModels(ArrayList<DocumentFile> models) {
        __db.beginTransaction();
        try {
            // The adapter reuses one compiled statement and binds and runs it once per element; an
            // empty list writes nothing and still commits, and a null list fails before any row is
            // written.
            __insertionAdapterOfDocumentFile.insert(models);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same all-or-nothing pattern as insertModels, applied to documentcategory rows.
     */
    @Override
    public void insertCategories(ArrayList<DocumentCategory> categories) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfDocumentCategory.insert(categories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Wraps a single navigator insert in a transaction so it follows the same commit and rollback
     * rules as the list inserts.
     */
    @Override
    public void insertNavigator(DocumentNavigator navigator) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfDocumentNavigator.insert(navigator);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every navigator row in one transaction.
     */
    @Override
    public void deleteNavigators() {
        // The statement is acquired before the transaction starts and released in the finally
        // block only after endTransaction, so it is returned to its SharedSQLiteStatement even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNavigator.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Marking success after executeUpdateDelete is what makes endTransaction commit; if
            // the delete throws first, the finally block ends the transaction without this flag
            // and the change is rolled back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteNavigator.release(_stmt);
        }
    }

    /**
     * Removes every category row, following the same acquire, transaction and release order as
     * deleteNavigators.
     */
    @Override
    public void deleteCategories() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCategory.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteCategory.release(_stmt);
        }
    }

    /**
     * Removes every document row, following the same acquire, transaction and release order as
     * deleteNavigators.
     */
    @Override
    public void deleteModels() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteModel.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteModel.release(_stmt);
        }
    }

    /**
     * Deletes the documentmodel row whose id equals modelId; if none matches, nothing changes and
     * the transaction still commits.
     */
    @Override
    public void deleteModelById(long modelId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteModelById.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            // Index 1 is the statement's only placeholder; the id must be bound before
            // executeUpdateDelete, since the same compiled statement is reused across calls.
            _stmt.bindLong(_argIndex, modelId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteModelById.release(_stmt);
        }
    }

    /**
     * Returns the categories whose id appears in ids, sorted by the order column ascending; the
     * SQL is built per call because the number of placeholders depends on the list size.
     */
    @Override
    public List<DocumentCategory> findCategoriesByIds(List<String> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM documentcategory WHERE documentcategory.id IN (");
        final int _inputSize = ids.size();
        // One placeholder is added per list element, so three ids produce IN (?,?,?); an empty
        // list adds none and the SQL reads IN () with zero arguments, and a null list throws at
        // ids.size() before any query runs.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY documentcategory.`order` ASC");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the list size, so RoomSQLiteQuery reserves exactly as many
        // slots as there are placeholders.
        final int _argCount = 0 + _inputSize;
        // RoomSQLiteQuery.acquire takes a query object from Room's shared pool sized for the
        // argument count; the finally block must call release so it goes back to that pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Arguments are bound in list order starting at index 1, matching placeholder order; a
        // null entry binds SQL NULL, which an IN test never matches, so it contributes no row.
        for (String _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The query runs as soon as the arguments are bound; everything after it sits in the try
        // block so the cursor and statement are freed even when a column lookup throws.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name before the loop, so each row reads by
            // index; getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
            // from the SELECT * result.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTreeId = _cursor.getColumnIndexOrThrow("treeId");
            final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("Pid");
            final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
            final int _cursorIndexOfLvlIdx = _cursor.getColumnIndexOrThrow("lvlIdx");
            final int _cursorIndexOfChildren = _cursor.getColumnIndexOrThrow("children");
            // The list is sized from getCount so it need not grow while rows are added; with no
            // matching rows the loop never runs and an empty list is returned, never null.
            final List<DocumentCategory> _result = new ArrayList<DocumentCategory>(_cursor.getCount());
            // Each row becomes a new DocumentCategory filled field by field through setters, in
            // the same column set the category adapter writes.
            while(_cursor.moveToNext()) {
                final DocumentCategory _category;
                _category = new DocumentCategory();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _category.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _category.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _category.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _category.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                // The stored viewPermission string is handed to ModelConverter.toModel, reversing
                // the toJson call made on insert.
                _category.setViewPermission(ModelConverter.toModel(_tmp));
                final int _tmpTreeId;
                _tmpTreeId = _cursor.getInt(_cursorIndexOfTreeId);
                _category.setTreeId(_tmpTreeId);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _category.setPid(_tmpPid);
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                _category.setOrder(_tmpOrder);
                final int _tmpLvlIdx;
                _tmpLvlIdx = _cursor.getInt(_cursorIndexOfLvlIdx);
                _category.setLvlIdx(_tmpLvlIdx);
                final String _tmpChildren;
                _tmpChildren = _cursor.getString(_cursorIndexOfChildren);
                // The children column is copied back into childrenIds unchanged, as plain text,
                // matching how the adapter stored it.
                _category.setChildrenIds(_tmpChildren);
                _result.add(_category);
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the statement frees the database resources first
            // and then returns the query object to the pool; both run whether the method returns
            // or throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every category whose lvlIdx equals level, sorted by the order column ascending; an
     * unused level yields an empty list.
     */
    @Override
    public List<DocumentCategory> findCategoriesByLevel(int level) {
        final String _sql = "SELECT * FROM documentcategory WHERE documentcategory.lvlIdx=? ORDER BY documentcategory.`order` ASC";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // level is the only argument and binds to the single placeholder at index 1.
        _statement.bindLong(_argIndex, level);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTreeId = _cursor.getColumnIndexOrThrow("treeId");
            final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("Pid");
            final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
            final int _cursorIndexOfLvlIdx = _cursor.getColumnIndexOrThrow("lvlIdx");
            final int _cursorIndexOfChildren = _cursor.getColumnIndexOrThrow("children");
            final List<DocumentCategory> _result = new ArrayList<DocumentCategory>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DocumentCategory _item;
                _item = new DocumentCategory();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _item.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                _item.setViewPermission(ModelConverter.toModel(_tmp));
                final int _tmpTreeId;
                _tmpTreeId = _cursor.getInt(_cursorIndexOfTreeId);
                _item.setTreeId(_tmpTreeId);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _item.setPid(_tmpPid);
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                _item.setOrder(_tmpOrder);
                final int _tmpLvlIdx;
                _tmpLvlIdx = _cursor.getInt(_cursorIndexOfLvlIdx);
                _item.setLvlIdx(_tmpLvlIdx);
                final String _tmpChildren;
                _tmpChildren = _cursor.getString(_cursorIndexOfChildren);
                _item.setChildrenIds(_tmpChildren);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the documents whose id is in ids, built the same way as findCategoriesByIds: one
     * placeholder per element, null elements bound as SQL NULL.
     */
    @Override
    public List<DocumentFile> findModelsByIds(List<Integer> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM documentmodel WHERE documentmodel.id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // Unlike the category lookups there is no ORDER BY here, so the order of the returned
        // documents is whatever the database produces and need not follow the order of ids.
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                // Each Integer is unboxed and bound as a long; the null check before it is needed
                // because unboxing a null element would throw.
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfPdocId = _cursor.getColumnIndexOrThrow("PdocId");
            final int _cursorIndexOfLockedBy = _cursor.getColumnIndexOrThrow("lockedBy");
            final int _cursorIndexOfDocType = _cursor.getColumnIndexOrThrow("docType");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDocAccessKey = _cursor.getColumnIndexOrThrow("docAccessKey");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
            final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
            final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
            final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("createdBy");
            final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("catId");
            // Every one of the nineteen columns is copied into a new DocumentFile per row,
            // mirroring the document adapter's bind list.
            final List<DocumentFile> _result = new ArrayList<DocumentFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DocumentFile _model;
                _model = new DocumentFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _model.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _model.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _model.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _model.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                _model.setViewPermission(ModelConverter.toModel(_tmp));
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                // tags come back through StringListConverter.toList, the inverse of the toJson
                // call in the insert adapter.
                _model.setTags(StringListConverter.toList(_tmpTags));
                final int _tmpPdocId;
                _tmpPdocId = _cursor.getInt(_cursorIndexOfPdocId);
                _model.setPdocId(_tmpPdocId);
                final String _tmpLockedBy;
                _tmpLockedBy = _cursor.getString(_cursorIndexOfLockedBy);
                _model.setLockedBy(_tmpLockedBy);
                final String _tmpDocType;
                _tmpDocType = _cursor.getString(_cursorIndexOfDocType);
                _model.setDocType(_tmpDocType);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _model.setStatus(_tmpStatus);
                final String _tmpDocAccessKey;
                _tmpDocAccessKey = _cursor.getString(_cursorIndexOfDocAccessKey);
                _model.setDocAccessKey(_tmpDocAccessKey);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _model.setExt(_tmpExt);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                _model.setSize(_tmpSize);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _model.setVersion(_tmpVersion);
                final String _tmpStatusCode;
                _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
                _model.setStatusCode(_tmpStatusCode);
                final String _tmpCreationDate;
                _tmpCreationDate = _cursor.getString(_cursorIndexOfCreationDate);
                _model.setCreationDate(_tmpCreationDate);
                final String _tmpIconPath;
                _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                _model.setIconPath(_tmpIconPath);
                final String _tmpCreatedBy;
                _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
                _model.setCreatedBy(_tmpCreatedBy);
                final int _tmpCatId;
                _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
                _model.setCatId(_tmpCatId);
                _result.add(_model);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the documents of one category whose PdocId is -1, so a document with any other
     * PdocId is left out even when its catId matches.
     */
    @Override
    public List<DocumentFile> findRootModels(long categoryId) {
        // The -1 is written into the SQL rather than bound, so only categoryId is an argument;
        // findChildModels called with -1 would return the same kind of rows but from every
        // category at once.
        final String _sql = "SELECT * FROM documentmodel WHERE documentmodel.catId = ? AND documentmodel.PdocId=-1";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, categoryId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfPdocId = _cursor.getColumnIndexOrThrow("PdocId");
            final int _cursorIndexOfLockedBy = _cursor.getColumnIndexOrThrow("lockedBy");
            final int _cursorIndexOfDocType = _cursor.getColumnIndexOrThrow("docType");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDocAccessKey = _cursor.getColumnIndexOrThrow("docAccessKey");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
            final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
            final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
            final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("createdBy");
            final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("catId");
            final List<DocumentFile> _result = new ArrayList<DocumentFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DocumentFile _item;
                _item = new DocumentFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _item.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                _item.setViewPermission(ModelConverter.toModel(_tmp));
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _item.setTags(StringListConverter.toList(_tmpTags));
                final int _tmpPdocId;
                _tmpPdocId = _cursor.getInt(_cursorIndexOfPdocId);
                _item.setPdocId(_tmpPdocId);
                final String _tmpLockedBy;
                _tmpLockedBy = _cursor.getString(_cursorIndexOfLockedBy);
                _item.setLockedBy(_tmpLockedBy);
                final String _tmpDocType;
                _tmpDocType = _cursor.getString(_cursorIndexOfDocType);
                _item.setDocType(_tmpDocType);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final String _tmpDocAccessKey;
                _tmpDocAccessKey = _cursor.getString(_cursorIndexOfDocAccessKey);
                _item.setDocAccessKey(_tmpDocAccessKey);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _item.setExt(_tmpExt);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpStatusCode;
                _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
                _item.setStatusCode(_tmpStatusCode);
                final String _tmpCreationDate;
                _tmpCreationDate = _cursor.getString(_cursorIndexOfCreationDate);
                _item.setCreationDate(_tmpCreationDate);
                final String _tmpIconPath;
                _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                _item.setIconPath(_tmpIconPath);
                final String _tmpCreatedBy;
                _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
                _item.setCreatedBy(_tmpCreatedBy);
                final int _tmpCatId;
                _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
                _item.setCatId(_tmpCatId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the documents whose PdocId equals parentId, from any category; a parent with no
     * children gives an empty list.
     */
    @Override
    public List<DocumentFile> findChildModels(long parentId) {
        final String _sql = "SELECT * FROM documentmodel WHERE documentmodel.PdocId= ?";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfPdocId = _cursor.getColumnIndexOrThrow("PdocId");
            final int _cursorIndexOfLockedBy = _cursor.getColumnIndexOrThrow("lockedBy");
            final int _cursorIndexOfDocType = _cursor.getColumnIndexOrThrow("docType");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDocAccessKey = _cursor.getColumnIndexOrThrow("docAccessKey");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
            final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
            final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
            final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("createdBy");
            final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("catId");
            final List<DocumentFile> _result = new ArrayList<DocumentFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DocumentFile _item;
                _item = new DocumentFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _item.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                _item.setViewPermission(ModelConverter.toModel(_tmp));
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _item.setTags(StringListConverter.toList(_tmpTags));
                final int _tmpPdocId;
                _tmpPdocId = _cursor.getInt(_cursorIndexOfPdocId);
                _item.setPdocId(_tmpPdocId);
                final String _tmpLockedBy;
                _tmpLockedBy = _cursor.getString(_cursorIndexOfLockedBy);
                _item.setLockedBy(_tmpLockedBy);
                final String _tmpDocType;
                _tmpDocType = _cursor.getString(_cursorIndexOfDocType);
                _item.setDocType(_tmpDocType);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final String _tmpDocAccessKey;
                _tmpDocAccessKey = _cursor.getString(_cursorIndexOfDocAccessKey);
                _item.setDocAccessKey(_tmpDocAccessKey);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _item.setExt(_tmpExt);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                _item.setSize(_tmpSize);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _item.setVersion(_tmpVersion);
                final String _tmpStatusCode;
                _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
                _item.setStatusCode(_tmpStatusCode);
                final String _tmpCreationDate;
                _tmpCreationDate = _cursor.getString(_cursorIndexOfCreationDate);
                _item.setCreationDate(_tmpCreationDate);
                final String _tmpIconPath;
                _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                _item.setIconPath(_tmpIconPath);
                final String _tmpCreatedBy;
                _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
                _item.setCreatedBy(_tmpCreatedBy);
                final int _tmpCatId;
                _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
                _item.setCatId(_tmpCatId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one document by id and returns it, or null when no row matches.
     */
    @Override
    public DocumentFile findModelById(long modelId) {
        final String _sql = "SELECT * FROM documentmodel WHERE documentmodel.id=?";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, modelId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfPdocId = _cursor.getColumnIndexOrThrow("PdocId");
            final int _cursorIndexOfLockedBy = _cursor.getColumnIndexOrThrow("lockedBy");
            final int _cursorIndexOfDocType = _cursor.getColumnIndexOrThrow("docType");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfDocAccessKey = _cursor.getColumnIndexOrThrow("docAccessKey");
            final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
            final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfStatusCode = _cursor.getColumnIndexOrThrow("statusCode");
            final int _cursorIndexOfCreationDate = _cursor.getColumnIndexOrThrow("creationDate");
            final int _cursorIndexOfIconPath = _cursor.getColumnIndexOrThrow("iconPath");
            final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("createdBy");
            final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("catId");
            final DocumentFile _result;
            // Only the first row is read; moveToFirst returns false on an empty result, which
            // sends control to the else branch.
            if(_cursor.moveToFirst()) {
                _result = new DocumentFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _result.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                _result.setViewPermission(ModelConverter.toModel(_tmp));
                final String _tmpTags;
                _tmpTags = _cursor.getString(_cursorIndexOfTags);
                _result.setTags(StringListConverter.toList(_tmpTags));
                final int _tmpPdocId;
                _tmpPdocId = _cursor.getInt(_cursorIndexOfPdocId);
                _result.setPdocId(_tmpPdocId);
                final String _tmpLockedBy;
                _tmpLockedBy = _cursor.getString(_cursorIndexOfLockedBy);
                _result.setLockedBy(_tmpLockedBy);
                final String _tmpDocType;
                _tmpDocType = _cursor.getString(_cursorIndexOfDocType);
                _result.setDocType(_tmpDocType);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpDocAccessKey;
                _tmpDocAccessKey = _cursor.getString(_cursorIndexOfDocAccessKey);
                _result.setDocAccessKey(_tmpDocAccessKey);
                final String _tmpExt;
                _tmpExt = _cursor.getString(_cursorIndexOfExt);
                _result.setExt(_tmpExt);
                final String _tmpSize;
                _tmpSize = _cursor.getString(_cursorIndexOfSize);
                _result.setSize(_tmpSize);
                final int _tmpVersion;
                _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                _result.setVersion(_tmpVersion);
                final String _tmpStatusCode;
                _tmpStatusCode = _cursor.getString(_cursorIndexOfStatusCode);
                _result.setStatusCode(_tmpStatusCode);
                final String _tmpCreationDate;
                _tmpCreationDate = _cursor.getString(_cursorIndexOfCreationDate);
                _result.setCreationDate(_tmpCreationDate);
                final String _tmpIconPath;
                _tmpIconPath = _cursor.getString(_cursorIndexOfIconPath);
                _result.setIconPath(_tmpIconPath);
                final String _tmpCreatedBy;
                _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
                _result.setCreatedBy(_tmpCreatedBy);
                final int _tmpCatId;
                _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
                _result.setCatId(_tmpCatId);
            } else {
                // null, not an empty object, signals that no document has this id, so callers must
                // check before use.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the first category whose children column matches the LIKE pattern.
    @Override
    public DocumentCategory toModel(String catId) {
        // catId is bound as the LIKE pattern exactly as given, with no wildcards added; without %
        // or _ it matches children values equal to it, ignoring ASCII case, and a null catId makes
        // the comparison NULL so no row matches and null is returned.
        final String _sql = "SELECT * FROM documentcategory WHERE documentcategory.children LIKE ? ";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (catId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, catId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTreeId = _cursor.getColumnIndexOrThrow("treeId");
            final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("Pid");
            final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
            final int _cursorIndexOfLvlIdx = _cursor.getColumnIndexOrThrow("lvlIdx");
            final int _cursorIndexOfChildren = _cursor.getColumnIndexOrThrow("children");
            final DocumentCategory _result;
            // Only the first matching row is mapped; with no ORDER BY, which of several matching
            // categories comes first is up to the database.
            if(_cursor.moveToFirst()) {
                _result = new DocumentCategory();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _result.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                _result.setViewPermission(ModelConverter.toModel(_tmp));
                final int _tmpTreeId;
                _tmpTreeId = _cursor.getInt(_cursorIndexOfTreeId);
                _result.setTreeId(_tmpTreeId);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _result.setPid(_tmpPid);
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                _result.setOrder(_tmpOrder);
                final int _tmpLvlIdx;
                _tmpLvlIdx = _cursor.getInt(_cursorIndexOfLvlIdx);
                _result.setLvlIdx(_tmpLvlIdx);
                final String _tmpChildren;
                _tmpChildren = _cursor.getString(_cursorIndexOfChildren);
                _result.setChildrenIds(_tmpChildren);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the category with the given id, or null when none exists; only the first row of the
     * result is used.
     */
    @Override
    public DocumentCategory findCategoryById(long categoryId) {
        final String _sql = "SELECT * FROM documentcategory WHERE documentcategory.id= ? ";
        final int _argCount = 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, categoryId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfViewPermission = _cursor.getColumnIndexOrThrow("viewPermission");
            final int _cursorIndexOfTreeId = _cursor.getColumnIndexOrThrow("treeId");
            final int _cursorIndexOfPid = _cursor.getColumnIndexOrThrow("Pid");
            final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
            final int _cursorIndexOfLvlIdx = _cursor.getColumnIndexOrThrow("lvlIdx");
            final int _cursorIndexOfChildren = _cursor.getColumnIndexOrThrow("children");
            final DocumentCategory _result;
            if(_cursor.moveToFirst()) {
                _result = new DocumentCategory();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpHasChild;
                _tmpHasChild = _cursor.getString(_cursorIndexOfHasChild);
                _result.setHasChild(_tmpHasChild);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfViewPermission);
                _result.setViewPermission(ModelConverter.toModel(_tmp));
                final int _tmpTreeId;
                _tmpTreeId = _cursor.getInt(_cursorIndexOfTreeId);
                _result.setTreeId(_tmpTreeId);
                final int _tmpPid;
                _tmpPid = _cursor.getInt(_cursorIndexOfPid);
                _result.setPid(_tmpPid);
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                _result.setOrder(_tmpOrder);
                final int _tmpLvlIdx;
                _tmpLvlIdx = _cursor.getInt(_cursorIndexOfLvlIdx);
                _result.setLvlIdx(_tmpLvlIdx);
                final String _tmpChildren;
                _tmpChildren = _cursor.getString(_cursorIndexOfChildren);
                _result.setChildrenIds(_tmpChildren);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the navigator row holding the largest id in the table, or null when the table is
     * empty.
     */
    @Override
    public DocumentNavigator findLatestNavigator() {
        // On an empty table MAX returns NULL, and id=NULL matches no row, so the cursor is empty
        // and the method returns null; if several rows share the largest id, only the first
        // returned is used.
        final String _sql = "SELECT * FROM documentnavigator WHERE  documentnavigator.id=(SELECT MAX(documentnavigator.id) FROM documentnavigator)";
        final int _argCount = 0;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfNavId = _cursor.getColumnIndexOrThrow("navId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfIsDocument = _cursor.getColumnIndexOrThrow("isDocument");
            final int _cursorIndexOfPdocId = _cursor.getColumnIndexOrThrow("PdocId");
            final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("catId");
            final int _cursorIndexOfLvlIdx = _cursor.getColumnIndexOrThrow("lvlIdx");
            final int _cursorIndexOfTreeId = _cursor.getColumnIndexOrThrow("treeId");
            final DocumentNavigator _result;
            if(_cursor.moveToFirst()) {
                _result = new DocumentNavigator();
                final int _tmpNavId;
                _tmpNavId = _cursor.getInt(_cursorIndexOfNavId);
                _result.setNavId(_tmpNavId);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final boolean _tmpIsDocument;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocument);
                // Any nonzero stored value reads back as true, so a 1 written by the navigator
                // adapter yields isDocument true and a 0 yields false.
                _tmpIsDocument = _tmp != 0;
                _result.setDocument(_tmpIsDocument);
                final int _tmpPdocId;
                _tmpPdocId = _cursor.getInt(_cursorIndexOfPdocId);
                _result.setPdocId(_tmpPdocId);
                final int _tmpCatId;
                _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
                _result.setCatId(_tmpCatId);
                final int _tmpLvlIdx;
                _tmpLvlIdx = _cursor.getInt(_cursorIndexOfLvlIdx);
                _result.setLvlIdx(_tmpLvlIdx);
                final int _tmpTreeId;
                _tmpTreeId = _cursor.getInt(_cursorIndexOfTreeId);
                _result.setTreeId(_tmpTreeId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same as findLatestNavigator but picks the row with the largest navId instead of the largest
     * id; the two can name different rows when navId and id do not rise together.
     */
    @Override
    public DocumentNavigator findLatestNavigatorByNavId() {
        // An empty table again makes the subquery NULL and the result null; ties on the largest
        // navId resolve to whichever row the cursor returns first.
        final String _sql = "SELECT * FROM documentnavigator WHERE documentnavigator.navId=(SELECT MAX(documentnavigator.navId) FROM documentnavigator)";
        final int _argCount = 0;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfNavId = _cursor.getColumnIndexOrThrow("navId");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfIsDocument = _cursor.getColumnIndexOrThrow("isDocument");
            final int _cursorIndexOfPdocId = _cursor.getColumnIndexOrThrow("PdocId");
            final int _cursorIndexOfCatId = _cursor.getColumnIndexOrThrow("catId");
            final int _cursorIndexOfLvlIdx = _cursor.getColumnIndexOrThrow("lvlIdx");
            final int _cursorIndexOfTreeId = _cursor.getColumnIndexOrThrow("treeId");
            final DocumentNavigator _result;
            if(_cursor.moveToFirst()) {
                _result = new DocumentNavigator();
                final int _tmpNavId;
                _tmpNavId = _cursor.getInt(_cursorIndexOfNavId);
                _result.setNavId(_tmpNavId);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _result.setDescription(_tmpDescription);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final boolean _tmpIsDocument;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocument);
                _tmpIsDocument = _tmp != 0;
                _result.setDocument(_tmpIsDocument);
                final int _tmpPdocId;
                _tmpPdocId = _cursor.getInt(_cursorIndexOfPdocId);
                _result.setPdocId(_tmpPdocId);
                final int _tmpCatId;
                _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
                _result.setCatId(_tmpCatId);
                final int _tmpLvlIdx;
                _tmpLvlIdx = _cursor.getInt(_cursorIndexOfLvlIdx);
                _result.setLvlIdx(_tmpLvlIdx);
                final int _tmpTreeId;
                _tmpTreeId = _cursor.getInt(_cursorIndexOfTreeId);
                _result.setTreeId(_tmpTreeId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // As in every read method, the cursor is closed and the pooled query released on both
            // the return and the exception path.
            _cursor.close();
            _statement.release();
        }
    }
}
