/*
 * Implements OrgLevelDao by hand on Room's runtime classes, storing OrgLevel rows in the
 * rspOrgLevel table. Writes go through an insert-or-replace adapter or a shared delete statement,
 * and each runs inside a database transaction so a batch commits whole or not at all. Reads bind
 * their arguments to a pooled RoomSQLiteQuery, run it, and copy each cursor row into a new
 * OrgLevel through its setters. A null argument is bound as SQL NULL, and "column = NULL" is never
 * true in SQL, so such a call finds no rows. Every read closes its cursor and releases its query
 * in a finally block.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valmeza.android.storepulse.model2.OrgLevel;

import java.util.ArrayList;
import java.util.List;

public class OrgLevelDaoImpl implements OrgLevelDao {
    /**
     * Every method works through this database: writes open and end transactions on it, and reads
     * run their queries through it.
     */
    private final RoomDatabase database;
    /**
     * Holds the INSERT OR REPLACE statement and the code that binds an OrgLevel's seven fields to
     * it. It is built once here and used by insert.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Reusable DELETE statement. Each acquire in deleteAll is paired with a release in its finally
     * block.
     */
    private final SharedSQLiteStatement clearStatement;

    public OrgLevelDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<OrgLevel>(database) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that breaks a unique or primary key constraint replaces
                // the stored row instead of failing, so inserting an existing entity again
                // overwrites it. The column order here fixes placeholders 1 to 7 used by
                // bindOrgLevel.
                return "INSERT OR REPLACE INTO `rspOrgLevel`(`projectType`,`distributionId`,`parentId`,`distributionTitle`,`stOrgLvl`,`isSelected`,`hasChild`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OrgLevel value) {
                // The adapter calls bind once per entity, and bind hands the work to bindOrgLevel.
                this.bindOrgLevel(stmt, value);
            }

            // Placeholder indexes are 1-based and follow the column list in createQuery.
            // Reordering the columns there means renumbering every bind here.
            public void bindOrgLevel(SupportSQLiteStatement stmt, OrgLevel value) {
                // Each string field that is null is stored as SQL NULL rather than passed to
                // bindString. The same pattern repeats for placeholders 2 to 5.
                if (value.getProjectType() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getProjectType());
                }

                if (value.getDistributionId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDistributionId());
                }

                if (value.getParentId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParentId());
                }

                if (value.getDistributionTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDistributionTitle());
                }

                if (value.getStOrgLevel() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getStOrgLevel());
                }

                // Booleans are stored as 1 or 0, so isSelected true binds 1. Reads turn them back
                // with "!= 0", which means any nonzero value reads as true.
                stmt.bindLong(6, (long) (value.isSelected() ? 1 : 0));
                stmt.bindLong(7, (long) (value.hasChild() ? 1 : 0));
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so this removes every row for every project type.
                return "DELETE FROM rspOrgLevel";
            }
        };
    }

    @Override
    public void insert(List<OrgLevel> OrgLevels) {
        // If the insert throws partway through, setTransactionSuccessful is skipped and
        // endTransaction rolls the batch back. For example, a list of 10 that fails on the 6th
        // entity leaves none of the 10 stored.
        this.database.beginTransaction();

        try {
            // An empty list binds nothing and commits an empty transaction.
            this.insertionAdapter.insert(OrgLevels);
            this.database.setTransactionSuccessful();
        } finally {
            // The transaction is ended in finally so it is closed on both success and failure. It
            // commits only if setTransactionSuccessful ran first.
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts and released in finally after
        // the transaction ends, so every exit returns it for reuse.
        SupportSQLiteStatement stmt = this.clearStatement.acquire();
        this.database.beginTransaction();

        try {
            // The count of deleted rows that executeUpdateDelete returns is not used.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.clearStatement.release(stmt);
        }

    }

    @Override
    public List<OrgLevel> findByProjectType(String projectType) {
        // The acquired query must be released once used; here that happens in finally. Rows sort
        // by stOrgLvl, then by parentId, both ascending.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = ? ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId ASC", 1);
        // A null projectType binds NULL, and "projectType = NULL" matches nothing, so the result
        // is an empty list.
        if (projectType == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, projectType);
        }

        Cursor _cursor = this.database.query(_statement);

        try {
            // Column indexes are looked up once before the loop. getColumnIndexOrThrow throws if a
            // column named here is missing from the SELECT * result, so a table that lacks one of
            // these columns fails at this point.
            int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
            int _cursorIndexOfDistributionId = _cursor.getColumnIndexOrThrow("distributionId");
            int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
            int _cursorIndexOfDistributionTitle = _cursor.getColumnIndexOrThrow("distributionTitle");
            int _cursorIndexOfStOrgLvl = _cursor.getColumnIndexOrThrow("stOrgLvl");
            int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            // The list is sized from the row count. With zero rows the method returns an empty
            // list, never null.
            List<OrgLevel> _result = new ArrayList<>(_cursor.getCount());

            // The cursor starts before the first row. The first moveToNext moves to row 0, and it
            // returns false after the last row, which ends the loop.
            while (_cursor.moveToNext()) {
                OrgLevel _item = new OrgLevel();
                // For a NULL column, getString returns null, so absent values stay null on the
                // OrgLevel.
                _item.setProjectType(_cursor.getString(_cursorIndexOfProjectType));
                _item.setDistributionId(_cursor.getString(_cursorIndexOfDistributionId));
                _item.setParentId(_cursor.getString(_cursorIndexOfParentId));
                _item.setDistributionTitle(_cursor.getString(_cursorIndexOfDistributionTitle));
                _item.setStOrgLevel(_cursor.getString(_cursorIndexOfStOrgLvl));
                _item.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
                _item.setHasChild(_cursor.getInt(_cursorIndexOfHasChild) != 0);
                _result.add(_item);
            }

            return _result;
        } finally {
            // The cursor is closed before the query is released, and both happen on normal return
            // and on exception.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OrgLevel> findTopLevelByProjectType(String projectType) {
        // The subquery finds the smallest stOrgLvl for the project, and the outer query keeps that
        // project's rows at that level. For example, if the levels are "1", "2" and "3", the min
        // is "1" and only level-1 rows return. With no rows for the project, min gives NULL,
        // nothing matches, and the list is empty.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.stOrgLvl = (SELECT min(rspOrgLevel.stOrgLvl) FROM rspOrgLevel WHERE rspOrgLevel.projectType = ?) AND rspOrgLevel.projectType = ? ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId ASC", 2);
        if (projectType == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, projectType);
        }

        // The same projectType fills both placeholders, one in the subquery and one in the outer
        // filter. Binding different values would take the min from one project and filter rows by
        // another.
        if (projectType == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, projectType);
        }

        Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
            int _cursorIndexOfDistributionId = _cursor.getColumnIndexOrThrow("distributionId");
            int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
            int _cursorIndexOfDistributionTitle = _cursor.getColumnIndexOrThrow("distributionTitle");
            int _cursorIndexOfStOrgLvl = _cursor.getColumnIndexOrThrow("stOrgLvl");
            int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            List<OrgLevel> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                OrgLevel _item = new OrgLevel();
                _item.setProjectType(_cursor.getString(_cursorIndexOfProjectType));
                _item.setDistributionId(_cursor.getString(_cursorIndexOfDistributionId));
                _item.setParentId(_cursor.getString(_cursorIndexOfParentId));
                _item.setDistributionTitle(_cursor.getString(_cursorIndexOfDistributionTitle));
                _item.setStOrgLevel(_cursor.getString(_cursorIndexOfStOrgLvl));
                _item.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
                _item.setHasChild(_cursor.getInt(_cursorIndexOfHasChild) != 0);
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OrgLevel> findByProjectTypeAndParentId(String projectType, String parentId) {
        // Sorting adds distributionTitle after stOrgLvl and parentId, so rows that share a level
        // and a parent come back in title order.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = ? AND rspOrgLevel.parentId = ? ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId,rspOrgLevel.distributionTitle ASC", 2);
        if (projectType == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, projectType);
        }

        // A null parentId binds NULL, which matches no row. This method therefore cannot fetch
        // rows whose parentId is NULL.
        if (parentId == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, parentId);
        }

        Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
            int _cursorIndexOfDistributionId = _cursor.getColumnIndexOrThrow("distributionId");
            int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
            int _cursorIndexOfDistributionTitle = _cursor.getColumnIndexOrThrow("distributionTitle");
            int _cursorIndexOfStOrgLvl = _cursor.getColumnIndexOrThrow("stOrgLvl");
            int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            List<OrgLevel> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                OrgLevel _item = new OrgLevel();
                _item.setProjectType(_cursor.getString(_cursorIndexOfProjectType));
                _item.setDistributionId(_cursor.getString(_cursorIndexOfDistributionId));
                _item.setParentId(_cursor.getString(_cursorIndexOfParentId));
                _item.setDistributionTitle(_cursor.getString(_cursorIndexOfDistributionTitle));
                _item.setStOrgLevel(_cursor.getString(_cursorIndexOfStOrgLvl));
                _item.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
                _item.setHasChild(_cursor.getInt(_cursorIndexOfHasChild) != 0);
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public OrgLevel findByDistributionAndProjectType(String distributionId, String projectType) {
        // Placeholders run distributionId, projectType, in the order of the DAO's parameters.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.distributionId = ? AND rspOrgLevel.projectType = ?", 2);
        if (distributionId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, distributionId);
        }

        if (projectType == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, projectType);
        }

        Cursor _cursor = this.database.query(_statement);

        try {
            // The row mapping matches the list queries above, but only the first row is read.
            int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
            int _cursorIndexOfDistributionId = _cursor.getColumnIndexOrThrow("distributionId");
            int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
            int _cursorIndexOfDistributionTitle = _cursor.getColumnIndexOrThrow("distributionTitle");
            int _cursorIndexOfStOrgLvl = _cursor.getColumnIndexOrThrow("stOrgLvl");
            int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            OrgLevel _result;
            // Only the first matching row is mapped. If several rows share this distributionId and
            // projectType, the others are ignored and which one comes first is not defined, since
            // there is no ORDER BY.
            if (_cursor.moveToFirst()) {
                _result = new OrgLevel();
                _result.setProjectType(_cursor.getString(_cursorIndexOfProjectType));
                _result.setDistributionId(_cursor.getString(_cursorIndexOfDistributionId));
                _result.setParentId(_cursor.getString(_cursorIndexOfParentId));
                _result.setDistributionTitle(_cursor.getString(_cursorIndexOfDistributionTitle));
                _result.setStOrgLevel(_cursor.getString(_cursorIndexOfStOrgLvl));
                _result.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
                _result.setHasChild(_cursor.getInt(_cursorIndexOfHasChild) != 0);
            } else {
                // No match gives null rather than an exception, so callers must check for null.
                _result = null;
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OrgLevel> findByProjectTypeAndTitleLike(String projectType, String displayTitle,String stOrgLevel) {
        // Placeholders run projectType, title, stOrgLevel, in the order of the DAO's parameters.
        // The title goes to LIKE unchanged, so callers supply any % or _ wildcards themselves. For
        // example, "%north%" matches any title containing "north", and SQLite LIKE ignores ASCII
        // case by default.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = ? AND rspOrgLevel.distributionTitle LIKE ? AND rspOrgLevel.stOrgLvl = ? ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId ASC", 3);
        if (projectType == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, projectType);
        }
        // A null title binds NULL. "LIKE NULL" evaluates to NULL, so no row matches and the result
        // is an empty list.
        if (displayTitle == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, displayTitle);
        }
        // stOrgLevel is bound as a string, matching how the insert adapter stores that column.
        if (stOrgLevel == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, stOrgLevel);
        }

        Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
            int _cursorIndexOfDistributionId = _cursor.getColumnIndexOrThrow("distributionId");
            int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
            int _cursorIndexOfDistributionTitle = _cursor.getColumnIndexOrThrow("distributionTitle");
            int _cursorIndexOfStOrgLvl = _cursor.getColumnIndexOrThrow("stOrgLvl");
            int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            // The mapping is the same as in findByProjectType, and an empty result is an empty
            // list.
            List<OrgLevel> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                OrgLevel _item = new OrgLevel();
                _item.setProjectType(_cursor.getString(_cursorIndexOfProjectType));
                _item.setDistributionId(_cursor.getString(_cursorIndexOfDistributionId));
                _item.setParentId(_cursor.getString(_cursorIndexOfParentId));
                _item.setDistributionTitle(_cursor.getString(_cursorIndexOfDistributionTitle));
                _item.setStOrgLevel(_cursor.getString(_cursorIndexOfStOrgLvl));
                _item.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
                _item.setHasChild(_cursor.getInt(_cursorIndexOfHasChild) != 0);
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OrgLevel> findByProjectTypeAndDistribution(String projectType, String distribution,String stOrgLevel) {
        // Placeholder 2 takes the distribution argument, the second parameter. There is no
        // ORDER BY, so row order is whatever SQLite returns.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = ? AND rspOrgLevel.distributionId = ? AND rspOrgLevel.stOrgLvl = ?", 3);
        if (projectType == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, projectType);
        }
        if (distribution == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, distribution);
        }
        // If any of the three arguments is null, the filter matches nothing and the list is empty.
        if (stOrgLevel == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, stOrgLevel);
        }

        Cursor _cursor = this.database.query(_statement);

        try {
            int _cursorIndexOfProjectType = _cursor.getColumnIndexOrThrow("projectType");
            int _cursorIndexOfDistributionId = _cursor.getColumnIndexOrThrow("distributionId");
            int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
            int _cursorIndexOfDistributionTitle = _cursor.getColumnIndexOrThrow("distributionTitle");
            int _cursorIndexOfStOrgLvl = _cursor.getColumnIndexOrThrow("stOrgLvl");
            int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            int _cursorIndexOfHasChild = _cursor.getColumnIndexOrThrow("hasChild");
            // Unlike findByDistributionAndProjectType, this returns every matching row rather than
            // only the first.
            List<OrgLevel> _result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                OrgLevel _item = new OrgLevel();
                _item.setProjectType(_cursor.getString(_cursorIndexOfProjectType));
                _item.setDistributionId(_cursor.getString(_cursorIndexOfDistributionId));
                _item.setParentId(_cursor.getString(_cursorIndexOfParentId));
                _item.setDistributionTitle(_cursor.getString(_cursorIndexOfDistributionTitle));
                _item.setStOrgLevel(_cursor.getString(_cursorIndexOfStOrgLvl));
                _item.setSelected(_cursor.getInt(_cursorIndexOfIsSelected) != 0);
                _item.setHasChild(_cursor.getInt(_cursorIndexOfHasChild) != 0);
                _result.add(_item);
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
