/*
 * Stores pulse feed entries and unread counts in a Room database and reads them back. Writes go
 * through EntityInsertionAdapter or SharedSQLiteStatement objects built once in the constructor,
 * and each write runs inside its own transaction. The delete helpers hand their statement back to
 * its holder when done. Every pulse feed query binds its arguments into a pooled RoomSQLiteQuery
 * and goes through __queryPulseFeeds, which maps each row with __readPulseFeed. __bindPulseFeed
 * and __readPulseFeed must stay in step with the 71-column list of the insert and with the table's
 * column names.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.valmeza.android.storepulse.converter.ModelListConverter;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;
import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences unchecked warnings from the raw EntityInsertionAdapter fields, and deprecation
 * warnings.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class PulseFeedDaoImpl implements PulseFeedDao {
  // The database that every statement and query here runs against; its transactions wrap all
  // writes.
  private final RoomDatabase __db;

  // Writes PulseFeed rows into pulseFeeds, replacing a row on conflict.
  private final EntityInsertionAdapter __insertionAdapterOfPulseFeed;

  // Writes UnreadCount rows into countData, replacing a row on conflict.
  private final EntityInsertionAdapter __insertionAdapterOfUnreadCount;

  // Holder of the delete-by-key statement: acquire hands the statement out and release takes it
  // back so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeletePulseFeedByKey;

  // Holder of the statement that empties countData.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCountData;

  // Holder of the statement that empties pulseFeeds.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPulseFeeds;

  // Holder of the statement that deletes the feeds of one source.
  private final SharedSQLiteStatement __preparedStmtOfDeletePulseFeedsBySource;

  // Builds every insertion adapter and statement holder once, tied to __db, for reuse by all later
  // calls.
  public PulseFeedDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPulseFeed = new EntityInsertionAdapter<PulseFeed>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any row that conflicts on a primary key or unique constraint
        // and then writes the new one. So a feed whose key already exists is overwritten rather
        // than rejected. The 71 placeholders are filled by position in __bindPulseFeed, in the
        // order of this column list.
        return "INSERT OR REPLACE INTO `pulseFeeds`(`feedKey`,`feedSource`,`feedTabSource`,`txnTime`,`clusterId`,`clusterChildId`,`parentClusterId`,`feedTitle`,`txnDtm`,`showHowUrl`,`eventDate`,`eventEndDate`,`watchFlag`,`allowFutureQuickLinks`,`feedOwner`,`priority`,`userId`,`futureFeed`,`userName`,`enableAction`,`follow`,`showWhyUrl`,`displayDate`,`status`,`acknowledgeFlag`,`feedAttachments`,`parentUnitId`,`showClaim`,`feedParams`,`lockStatus`,`endDateTime`,`flag`,`feedTypeId`,`deptId`,`profileName`,`unitId`,`showAcknowledge`,`startDateTime`,`actionTakenFlag`,`threadFlag`,`enableComment`,`feedDescription`,`transactionKey`,`displayStartDate`,`profileId`,`createDtm`,`timeToAct`,`startDateUTC`,`messageType`,`departmentName`,`panelConfig`,`pin`,`lastUpdatedTime`,`taskCount`,`feedType`,`displayEndDate`,`promoteToNoteFlag`,`imageUrl`,`assignedTo`,`attachmentCount`,`hasTitleCss`,`titleCss`,`titleColor`,`titleFontStyle`,`titleFontWeight`,`projectType`,`postActionData`,`pulseDisplayDate`,`panelConfigs`,`projectTypeDescription`,`projectAssignedRole`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PulseFeed value) {
        // All 71 values are bound from the entity by the shared static helper.
        __bindPulseFeed(stmt, value);
      }
    };
    this.__insertionAdapterOfUnreadCount = new EntityInsertionAdapter<UnreadCount>(__db) {
      @Override
      public String createQuery() {
        // Four placeholders: feedKey, clusterId, count and unread, bound in that order below.
        return "INSERT OR REPLACE INTO `countData`(`feedKey`,`clusterId`,`count`,`unread`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnreadCount value) {
        // Null strings are bound explicitly as SQL NULL through bindNull.
        if (value.getFeedKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFeedKey());
        }
        if (value.getClusterId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClusterId());
        }
        stmt.bindLong(3, value.getCount());
        // SQLite has no boolean type, so unread is stored as 1 or 0 and read back by comparing
        // with 0.
        stmt.bindLong(4, value.isUnread() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeletePulseFeedByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so pulsefeeds and pulseFeeds name the same
        // table.
        return "DELETE FROM pulsefeeds WHERE pulsefeeds.feedKey = ?";
      }
    };
    this.__preparedStmtOfDeleteAllCountData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every count row is removed.
        return "DELETE FROM countData";
      }
    };
    this.__preparedStmtOfDeleteAllPulseFeeds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every feed row is removed.
        return "DELETE FROM pulsefeeds";
      }
    };
    this.__preparedStmtOfDeletePulseFeedsBySource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every feed of one source, whatever its tab.
        return "DELETE FROM pulsefeeds WHERE pulseFeeds.feedSource = ?";
      }
    };
  }

  // Fills all 71 placeholders of the pulseFeeds insert by position. Nullable strings get bindNull
  // or bindString, numeric fields get bindLong, booleans become 1 or 0 and timeToAct gets
  // bindDouble. The panelConfigs list is stored as JSON text. Moving or adding a column means
  // changing the column list, this method and __readPulseFeed together.
  private static void __bindPulseFeed(SupportSQLiteStatement stmt, PulseFeed value) {
    if (value.getFeedKey() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getFeedKey());
    }
    // Numeric fields are bound straight with bindLong, with no null branch.
    stmt.bindLong(2, value.getFeedSource());
    stmt.bindLong(3, value.getFeedTabSource());
    stmt.bindLong(4, value.getTxnTime());
    if (value.getClusterId() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getClusterId());
    }
    if (value.getClusterChildId() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getClusterChildId());
    }
    if (value.getParentClusterId() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getParentClusterId());
    }
    if (value.getFeedTitle() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getFeedTitle());
    }
    stmt.bindLong(9, value.getTxnDtm());
    stmt.bindLong(10, value.getShowHowUrl());
    if (value.getEventDate() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getEventDate());
    }
    if (value.getEventEndDate() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getEventEndDate());
    }
    stmt.bindLong(13, value.getWatchFlag());
    // Boolean fields are stored as 1 for true and 0 for false.
    stmt.bindLong(14, value.isAllowFutureQuickLinks() ? 1 : 0);
    stmt.bindLong(15, value.isFeedOwner() ? 1 : 0);
    if (value.getPriority() == null) {
      stmt.bindNull(16);
    } else {
      stmt.bindString(16, value.getPriority());
    }
    if (value.getUserId() == null) {
      stmt.bindNull(17);
    } else {
      stmt.bindString(17, value.getUserId());
    }
    stmt.bindLong(18, value.isFutureFeed() ? 1 : 0);
    if (value.getUserName() == null) {
      stmt.bindNull(19);
    } else {
      stmt.bindString(19, value.getUserName());
    }
    stmt.bindLong(20, value.isEnableAction() ? 1 : 0);
    stmt.bindLong(21, value.getFollow());
    stmt.bindLong(22, value.getShowWhyUrl());
    if (value.getDisplayDate() == null) {
      stmt.bindNull(23);
    } else {
      stmt.bindString(23, value.getDisplayDate());
    }
    if (value.getStatus() == null) {
      stmt.bindNull(24);
    } else {
      stmt.bindString(24, value.getStatus());
    }
    stmt.bindLong(25, value.getAcknowledgeFlag());
    if (value.getFeedAttachments() == null) {
      stmt.bindNull(26);
    } else {
      stmt.bindString(26, value.getFeedAttachments());
    }
    if (value.getParentUnitId() == null) {
      stmt.bindNull(27);
    } else {
      stmt.bindString(27, value.getParentUnitId());
    }
    stmt.bindLong(28, value.getShowClaim());
    if (value.getFeedParams() == null) {
      stmt.bindNull(29);
    } else {
      stmt.bindString(29, value.getFeedParams());
    }
    stmt.bindLong(30, value.getLockStatus());
    if (value.getEndDateTime() == null) {
      stmt.bindNull(31);
    } else {
      stmt.bindString(31, value.getEndDateTime());
    }
    stmt.bindLong(32, value.getFlag());
    if (value.getFeedTypeId() == null) {
      stmt.bindNull(33);
    } else {
      stmt.bindString(33, value.getFeedTypeId());
    }
    if (value.getDeptId() == null) {
      stmt.bindNull(34);
    } else {
      stmt.bindString(34, value.getDeptId());
    }
    if (value.getProfileName() == null) {
      stmt.bindNull(35);
    } else {
      stmt.bindString(35, value.getProfileName());
    }
    if (value.getUnitId() == null) {
      stmt.bindNull(36);
    } else {
      stmt.bindString(36, value.getUnitId());
    }
    stmt.bindLong(37, value.getShowAcknowledge());
    if (value.getStartDateTime() == null) {
      stmt.bindNull(38);
    } else {
      stmt.bindString(38, value.getStartDateTime());
    }
    stmt.bindLong(39, value.getActionTakenFlag());
    stmt.bindLong(40, value.getThreadFlag());
    stmt.bindLong(41, value.isEnableComment() ? 1 : 0);
    if (value.getFeedDescription() == null) {
      stmt.bindNull(42);
    } else {
      stmt.bindString(42, value.getFeedDescription());
    }
    if (value.getTransactionKey() == null) {
      stmt.bindNull(43);
    } else {
      stmt.bindString(43, value.getTransactionKey());
    }
    if (value.getDisplayStartDate() == null) {
      stmt.bindNull(44);
    } else {
      stmt.bindString(44, value.getDisplayStartDate());
    }
    if (value.getProfileId() == null) {
      stmt.bindNull(45);
    } else {
      stmt.bindString(45, value.getProfileId());
    }
    if (value.getCreateDtm() == null) {
      stmt.bindNull(46);
    } else {
      stmt.bindString(46, value.getCreateDtm());
    }
    // timeToAct is the one field stored as a floating-point value.
    stmt.bindDouble(47, value.getTimeToAct());
    if (value.getStartDateUTC() == null) {
      stmt.bindNull(48);
    } else {
      stmt.bindString(48, value.getStartDateUTC());
    }
    if (value.getMessageType() == null) {
      stmt.bindNull(49);
    } else {
      stmt.bindString(49, value.getMessageType());
    }
    if (value.getDepartmentName() == null) {
      stmt.bindNull(50);
    } else {
      stmt.bindString(50, value.getDepartmentName());
    }
    if (value.getPanelConfig() == null) {
      stmt.bindNull(51);
    } else {
      stmt.bindString(51, value.getPanelConfig());
    }
    stmt.bindLong(52, value.getPin());
    if (value.getLastUpdatedTime() == null) {
      stmt.bindNull(53);
    } else {
      stmt.bindString(53, value.getLastUpdatedTime());
    }
    stmt.bindLong(54, value.getTaskCount());
    if (value.getFeedType() == null) {
      stmt.bindNull(55);
    } else {
      stmt.bindString(55, value.getFeedType());
    }
    if (value.getDisplayEndDate() == null) {
      stmt.bindNull(56);
    } else {
      stmt.bindString(56, value.getDisplayEndDate());
    }
    stmt.bindLong(57, value.getPromoteToNoteFlag());
    if (value.getImageUrl() == null) {
      stmt.bindNull(58);
    } else {
      stmt.bindString(58, value.getImageUrl());
    }
    if (value.getAssignedTo() == null) {
      stmt.bindNull(59);
    } else {
      stmt.bindString(59, value.getAssignedTo());
    }
    stmt.bindLong(60, value.getAttachmentCount());
    stmt.bindLong(61, value.hasTitleCss() ? 1 : 0);
    if (value.getTitleCss() == null) {
      stmt.bindNull(62);
    } else {
      stmt.bindString(62, value.getTitleCss());
    }
    if (value.getTitleColor() == null) {
      stmt.bindNull(63);
    } else {
      stmt.bindString(63, value.getTitleColor());
    }
    if (value.getTitleFontStyle() == null) {
      stmt.bindNull(64);
    } else {
      stmt.bindString(64, value.getTitleFontStyle());
    }
    if (value.getTitleFontWeight() == null) {
      stmt.bindNull(65);
    } else {
      stmt.bindString(65, value.getTitleFontWeight());
    }
    if (value.getProjectType() == null) {
      stmt.bindNull(66);
    } else {
      stmt.bindString(66, value.getProjectType());
    }
    if (value.getPostActionData() == null) {
      stmt.bindNull(67);
    } else {
      stmt.bindString(67, value.getPostActionData());
    }
    if (value.getPulseDisplayDate() == null) {
      stmt.bindNull(68);
    } else {
      stmt.bindString(68, value.getPulseDisplayDate());
    }
    // panelConfigs is a list, so ModelListConverter turns it into JSON text; if the converter
    // returns null, the column gets NULL.
    final String _tmp69 = ModelListConverter.toJson(value.getPanelConfigs());
    if (_tmp69 == null) {
      stmt.bindNull(69);
    } else {
      stmt.bindString(69, _tmp69);
    }
    // projectTypeDescription is read as a field rather than through a getter, here and in
    // __readPulseFeed.
    if (value.projectTypeDescription == null) {
      stmt.bindNull(70);
    } else {
      stmt.bindString(70, value.projectTypeDescription);
    }
    if (value.getProjectAssignedRole() == null) {
      stmt.bindNull(71);
    } else {
      stmt.bindString(71, value.getProjectAssignedRole());
    }
  }

  // Builds one PulseFeed from the cursor's current row. Each column is looked up by name with
  // getColumnIndexOrThrow, so the column order of SELECT * does not matter. A missing column
  // throws IllegalArgumentException.
  private static PulseFeed __readPulseFeed(Cursor _cursor) {
    final PulseFeed _item = new PulseFeed();
    _item.setFeedKey(_cursor.getString(_cursor.getColumnIndexOrThrow("feedKey")));
    _item.setFeedSource(_cursor.getInt(_cursor.getColumnIndexOrThrow("feedSource")));
    _item.setFeedTabSource(_cursor.getInt(_cursor.getColumnIndexOrThrow("feedTabSource")));
    _item.setTxnTime(_cursor.getLong(_cursor.getColumnIndexOrThrow("txnTime")));
    _item.setClusterId(_cursor.getString(_cursor.getColumnIndexOrThrow("clusterId")));
    _item.setClusterChildId(_cursor.getString(_cursor.getColumnIndexOrThrow("clusterChildId")));
    _item.setParentClusterId(_cursor.getString(_cursor.getColumnIndexOrThrow("parentClusterId")));
    _item.setFeedTitle(_cursor.getString(_cursor.getColumnIndexOrThrow("feedTitle")));
    _item.setTxnDtm(_cursor.getLong(_cursor.getColumnIndexOrThrow("txnDtm")));
    _item.setShowHowUrl(_cursor.getInt(_cursor.getColumnIndexOrThrow("showHowUrl")));
    _item.setEventDate(_cursor.getString(_cursor.getColumnIndexOrThrow("eventDate")));
    _item.setEventEndDate(_cursor.getString(_cursor.getColumnIndexOrThrow("eventEndDate")));
    _item.setWatchFlag(_cursor.getInt(_cursor.getColumnIndexOrThrow("watchFlag")));
    // Stored as 1 or 0 by __bindPulseFeed; any nonzero value reads back as true.
    _item.setAllowFutureQuickLinks(_cursor.getInt(_cursor.getColumnIndexOrThrow("allowFutureQuickLinks")) != 0);
    _item.setFeedOwner(_cursor.getInt(_cursor.getColumnIndexOrThrow("feedOwner")) != 0);
    _item.setPriority(_cursor.getString(_cursor.getColumnIndexOrThrow("priority")));
    _item.setUserId(_cursor.getString(_cursor.getColumnIndexOrThrow("userId")));
    _item.setFutureFeed(_cursor.getInt(_cursor.getColumnIndexOrThrow("futureFeed")) != 0);
    _item.setUserName(_cursor.getString(_cursor.getColumnIndexOrThrow("userName")));
    _item.setEnableAction(_cursor.getInt(_cursor.getColumnIndexOrThrow("enableAction")) != 0);
    _item.setFollow(_cursor.getInt(_cursor.getColumnIndexOrThrow("follow")));
    _item.setShowWhyUrl(_cursor.getInt(_cursor.getColumnIndexOrThrow("showWhyUrl")));
    _item.setDisplayDate(_cursor.getString(_cursor.getColumnIndexOrThrow("displayDate")));
    _item.setStatus(_cursor.getString(_cursor.getColumnIndexOrThrow("status")));
    _item.setAcknowledgeFlag(_cursor.getInt(_cursor.getColumnIndexOrThrow("acknowledgeFlag")));
    _item.setFeedAttachments(_cursor.getString(_cursor.getColumnIndexOrThrow("feedAttachments")));
    _item.setParentUnitId(_cursor.getString(_cursor.getColumnIndexOrThrow("parentUnitId")));
    _item.setShowClaim(_cursor.getInt(_cursor.getColumnIndexOrThrow("showClaim")));
    _item.setFeedParams(_cursor.getString(_cursor.getColumnIndexOrThrow("feedParams")));
    _item.setLockStatus(_cursor.getInt(_cursor.getColumnIndexOrThrow("lockStatus")));
    _item.setEndDateTime(_cursor.getString(_cursor.getColumnIndexOrThrow("endDateTime")));
    _item.setFlag(_cursor.getInt(_cursor.getColumnIndexOrThrow("flag")));
    _item.setFeedTypeId(_cursor.getString(_cursor.getColumnIndexOrThrow("feedTypeId")));
    _item.setDeptId(_cursor.getString(_cursor.getColumnIndexOrThrow("deptId")));
    _item.setProfileName(_cursor.getString(_cursor.getColumnIndexOrThrow("profileName")));
    _item.setUnitId(_cursor.getString(_cursor.getColumnIndexOrThrow("unitId")));
    _item.setShowAcknowledge(_cursor.getInt(_cursor.getColumnIndexOrThrow("showAcknowledge")));
    _item.setStartDateTime(_cursor.getString(_cursor.getColumnIndexOrThrow("startDateTime")));
    _item.setActionTakenFlag(_cursor.getInt(_cursor.getColumnIndexOrThrow("actionTakenFlag")));
    _item.setThreadFlag(_cursor.getInt(_cursor.getColumnIndexOrThrow("threadFlag")));
    _item.setEnableComment(_cursor.getInt(_cursor.getColumnIndexOrThrow("enableComment")) != 0);
    _item.setFeedDescription(_cursor.getString(_cursor.getColumnIndexOrThrow("feedDescription")));
    _item.setTransactionKey(_cursor.getString(_cursor.getColumnIndexOrThrow("transactionKey")));
    _item.setDisplayStartDate(_cursor.getString(_cursor.getColumnIndexOrThrow("displayStartDate")));
    _item.setProfileId(_cursor.getString(_cursor.getColumnIndexOrThrow("profileId")));
    _item.setCreateDtm(_cursor.getString(_cursor.getColumnIndexOrThrow("createDtm")));
    _item.setTimeToAct(_cursor.getDouble(_cursor.getColumnIndexOrThrow("timeToAct")));
    _item.setStartDateUTC(_cursor.getString(_cursor.getColumnIndexOrThrow("startDateUTC")));
    _item.setMessageType(_cursor.getString(_cursor.getColumnIndexOrThrow("messageType")));
    _item.setDepartmentName(_cursor.getString(_cursor.getColumnIndexOrThrow("departmentName")));
    _item.setPanelConfig(_cursor.getString(_cursor.getColumnIndexOrThrow("panelConfig")));
    _item.setPin(_cursor.getInt(_cursor.getColumnIndexOrThrow("pin")));
    _item.setLastUpdatedTime(_cursor.getString(_cursor.getColumnIndexOrThrow("lastUpdatedTime")));
    _item.setTaskCount(_cursor.getInt(_cursor.getColumnIndexOrThrow("taskCount")));
    _item.setFeedType(_cursor.getString(_cursor.getColumnIndexOrThrow("feedType")));
    _item.setDisplayEndDate(_cursor.getString(_cursor.getColumnIndexOrThrow("displayEndDate")));
    _item.setPromoteToNoteFlag(_cursor.getInt(_cursor.getColumnIndexOrThrow("promoteToNoteFlag")));
    _item.setImageUrl(_cursor.getString(_cursor.getColumnIndexOrThrow("imageUrl")));
    _item.setAssignedTo(_cursor.getString(_cursor.getColumnIndexOrThrow("assignedTo")));
    _item.setAttachmentCount(_cursor.getInt(_cursor.getColumnIndexOrThrow("attachmentCount")));
    _item.setHasTitleCss(_cursor.getInt(_cursor.getColumnIndexOrThrow("hasTitleCss")) != 0);
    _item.setTitleCss(_cursor.getString(_cursor.getColumnIndexOrThrow("titleCss")));
    _item.setTitleColor(_cursor.getString(_cursor.getColumnIndexOrThrow("titleColor")));
    _item.setTitleFontStyle(_cursor.getString(_cursor.getColumnIndexOrThrow("titleFontStyle")));
    _item.setTitleFontWeight(_cursor.getString(_cursor.getColumnIndexOrThrow("titleFontWeight")));
    _item.setProjectType(_cursor.getString(_cursor.getColumnIndexOrThrow("projectType")));
    _item.setPostActionData(_cursor.getString(_cursor.getColumnIndexOrThrow("postActionData")));
    _item.setPulseDisplayDate(_cursor.getString(_cursor.getColumnIndexOrThrow("pulseDisplayDate")));
    // Rebuilds the list from the JSON text that __bindPulseFeed wrote.
    _item.setPanelConfigs(ModelListConverter.fromJson(_cursor.getString(_cursor.getColumnIndexOrThrow("panelConfigs"))));
    _item.projectTypeDescription = _cursor.getString(_cursor.getColumnIndexOrThrow("projectTypeDescription"));
    _item.projectAssignedRole = _cursor.getString(_cursor.getColumnIndexOrThrow("projectAssignedRole"));
    return _item;
  }

  // Runs a query and maps every row with __readPulseFeed, in cursor order. An empty result gives
  // an empty list, never null.
  private List<PulseFeed> __queryPulseFeeds(RoomSQLiteQuery _statement) {
    // The returned cursor sits before the first row, which is why the loop starts with moveToNext.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Sized to the row count so the list does not grow while it fills.
      final List<PulseFeed> _result = new ArrayList<PulseFeed>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__readPulseFeed(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed and the query released to its pool even when reading a row throws, so
      // a failed read leaks neither.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs one update or delete statement inside a transaction. setTransactionSuccessful is reached
  // only if executeUpdateDelete returns, so a failure rolls back at endTransaction. The statement
  // goes back to its holder in every case, so the next acquire can reuse it.
  private void __executeUpdate(SharedSQLiteStatement _shared, SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      _shared.release(_stmt);
    }
  }

  @Override
  public void insertPulseFeed(final PulseFeed feed) {
    // The transaction commits only if the insert returns without throwing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPulseFeed.insert(feed);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPulseFeeds(final List<PulseFeed> feeds) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so an exception part way through rolls back the
      // feeds already written.
      __insertionAdapterOfPulseFeed.insert(feeds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCountData(final List<UnreadCount> data) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every count row is written or none is.
      __insertionAdapterOfUnreadCount.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePulseFeedByKey(final String feedKey) {
    // acquire hands out the shared compiled statement; __executeUpdate gives it back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePulseFeedByKey.acquire();
    // A null key is bound as NULL, and in SQL feedKey = NULL is never true, so nothing is deleted.
    if (feedKey == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, feedKey);
    }
    __executeUpdate(__preparedStmtOfDeletePulseFeedByKey, _stmt);
  }

  @Override
  public void deleteAllCountData() {
    // Clears the whole countData table in one transaction.
    __executeUpdate(__preparedStmtOfDeleteAllCountData, __preparedStmtOfDeleteAllCountData.acquire());
  }

  @Override
  public void deleteAllPulseFeeds() {
    __executeUpdate(__preparedStmtOfDeleteAllPulseFeeds, __preparedStmtOfDeleteAllPulseFeeds.acquire());
  }

  @Override
  public void deletePulseFeedsBySource(final int feedSource) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePulseFeedsBySource.acquire();
    // Deletes every feed of the source, whatever its tab.
    _stmt.bindLong(1, feedSource);
    __executeUpdate(__preparedStmtOfDeletePulseFeedsBySource, _stmt);
  }

  @Override
  public List<UnreadCount> getAllCountData() {
    // The second argument of acquire is the number of placeholders, 0 here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM countData", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<UnreadCount> _result = new ArrayList<UnreadCount>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Each row maps to one UnreadCount, and unread comes back true for any nonzero value.
        final UnreadCount _item = new UnreadCount();
        _item.setFeedKey(_cursor.getString(_cursor.getColumnIndexOrThrow("feedKey")));
        _item.setClusterId(_cursor.getString(_cursor.getColumnIndexOrThrow("clusterId")));
        _item.setCount(_cursor.getInt(_cursor.getColumnIndexOrThrow("count")));
        _item.setUnread(_cursor.getInt(_cursor.getColumnIndexOrThrow("unread")) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PulseFeed getOldestValidPulseFeedBySource(int feedSource) {
    // The inner query finds the smallest txnTime among rows of this source whose feedKey is not
    // -1. The outer query then selects every row with that txnTime, and only the first is
    // returned. Null comes back when no row matches, for example when the source has no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.txnTime = ( SELECT MIN(pulseFeeds.txnTime) FROM pulseFeeds WHERE pulseFeeds.feedSource = ? AND pulseFeeds.feedKey <> -1)", 1);
    _statement.bindLong(1, feedSource);
    final List<PulseFeed> _result = __queryPulseFeeds(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public PulseFeed getOldestPulseFeedBySource(int feedSource) {
    // Works like the lookup above without the feedKey test, so any row of the source can supply
    // the smallest txnTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.txnTime = ( SELECT MIN(pulseFeeds.txnTime) FROM pulseFeeds WHERE pulseFeeds.feedSource = ?)", 1);
    _statement.bindLong(1, feedSource);
    final List<PulseFeed> _result = __queryPulseFeeds(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public PulseFeed findPulseFeedByKeyAndSource(String feedKey, int feedSource) {
    // Two placeholders, key then source. With a null key nothing matches and null is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedKey = ? AND pulseFeeds.feedSource = ?", 2);
    if (feedKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, feedKey);
    }
    _statement.bindLong(2, feedSource);
    final List<PulseFeed> _result = __queryPulseFeeds(_statement);
    // If several rows match, only the first is returned.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<PulseFeed> getPulseFeedsBySource(int feedSource) {
    // Oldest first, by ascending txnTime.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedSource = ? ORDER BY pulsefeeds.txnTime ASC", 1);
    _statement.bindLong(1, feedSource);
    return __queryPulseFeeds(_statement);
  }

  @Override
  public List<PulseFeed> getPulseFeedPageBySource(int feedSource, int offset, int maxFeeds) {
    // SQLite reads LIMIT a,b as offset a and count b. With offset 40 and maxFeeds 20, the page
    // holds rows 41 to 60 of the source in txnTime order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedSource = ? ORDER BY pulsefeeds.txnTime ASC LIMIT ?,?", 3);
    _statement.bindLong(1, feedSource);
    _statement.bindLong(2, offset);
    _statement.bindLong(3, maxFeeds);
    return __queryPulseFeeds(_statement);
  }

  @Override
  public List<PulseFeed> getPulseFeedsByDateAndTab(String date, int feedSource, int feedTabSource) {
    // Keeps feeds whose key appears in calendarFeedIndices for the given date and tab, then
    // narrows them to the source and tab. feedTabSource fills two placeholders: 2 for the index
    // table and 4 for pulseFeeds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedKey IN (SELECT DISTINCT calendarFeedIndices.feedKey FROM calendarFeedIndices WHERE calendarFeedIndices.date = ? AND calendarFeedIndices.feedTabSource = ?) AND pulseFeeds.feedSource = ? AND pulseFeeds.feedTabSource = ? ORDER BY pulseFeeds.txnTime ASC", 4);
    if (date == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, date);
    }
    _statement.bindLong(2, feedTabSource);
    _statement.bindLong(3, feedSource);
    _statement.bindLong(4, feedTabSource);
    return __queryPulseFeeds(_statement);
  }

  @Override
  public List<PulseFeed> getPulseFeedPageByDateAndTab(String date, int feedSource, int feedTabSource, int offset) {
    // The same date and tab filter as getPulseFeedsByDateAndTab, with pages of fixed size 20:
    // offset 0 gives rows 1 to 20 and offset 20 gives rows 21 to 40.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedKey IN (SELECT DISTINCT calendarFeedIndices.feedKey FROM calendarFeedIndices WHERE calendarFeedIndices.date = ? AND calendarFeedIndices.feedTabSource = ?) AND pulseFeeds.feedSource = ? AND pulseFeeds.feedTabSource = ? ORDER BY pulseFeeds.txnTime ASC LIMIT ?,20", 5);
    if (date == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, date);
    }
    _statement.bindLong(2, feedTabSource);
    _statement.bindLong(3, feedSource);
    _statement.bindLong(4, feedTabSource);
    // Placeholder 5 is the offset; the page size is fixed in the SQL.
    _statement.bindLong(5, offset);
    return __queryPulseFeeds(_statement);
  }

  @Override
  public List<PulseFeed> getPulseFeedsBySourceAndTab(int feedSource, int feedTabSource) {
    // Every feed of one source and tab, oldest first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedSource = ? AND pulseFeeds.feedTabSource = ? ORDER BY pulsefeeds.txnTime ASC", 2);
    _statement.bindLong(1, feedSource);
    _statement.bindLong(2, feedTabSource);
    return __queryPulseFeeds(_statement);
  }
}
