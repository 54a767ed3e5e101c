/*
 * Implements the Room database behind DataFactory: it creates, drops, validates and empties
 * sixteen SQLite entity tables and hands out one lazily built DAO object per getter.
 * createOpenHelper wires a RoomOpenHelper delegate, carrying schema version 4 and an identity
 * hash, into whatever SupportSQLiteOpenHelper factory the configuration supplies; the delegate's
 * callbacks then run as the database file is created, opened or migrated. The same sixteen table
 * names appear in createAllTables, dropAllTables, validateMigration, clearAllTables and
 * createInvalidationTracker, so adding, removing or renaming a table means editing all five places
 * together. Every DAO getter passes this database object to the DAO it builds and caches the
 * result in a volatile field.
 */
package com.valmeza.android.components.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.valmeza.android.storepulse.dao.BroadcastMessageDao;
import com.valmeza.android.storepulse.dao.CalendarFeedIndexDao;
import com.valmeza.android.storepulse.dao.CalendarFeedIndexDaoImpl;
import com.valmeza.android.storepulse.dao.CommentDao;
import com.valmeza.android.storepulse.dao.CommentDaoImpl;
import com.valmeza.android.storepulse.dao.FormModelDao;
import com.valmeza.android.storepulse.dao.FormModelDaoImpl;
import com.valmeza.android.storepulse.dao.LeadShipProjectDao;
import com.valmeza.android.storepulse.dao.LeadShipProjectDaoImpl;
import com.valmeza.android.storepulse.dao.OrgLevelDao;
import com.valmeza.android.storepulse.dao.OrgLevelDaoImpl;
import com.valmeza.android.storepulse.dao.PulseFeedDao;
import com.valmeza.android.storepulse.dao.PulseFeedDaoImpl;
import com.valmeza.android.storepulse.dao.QuestionResponseDao;
import com.valmeza.android.storepulse.dao.QuestionResponseDaoImpl;
import com.valmeza.android.storepulse.dao.SearchDao;
import com.valmeza.android.storepulse.dao.SearchDataDaoImpl;
import com.valmeza.android.storepulse.dao.StoreDetailsDao;
import com.valmeza.android.storepulse.dao.StoreDetailsDaoImpl;
import com.valmeza.android.storepulse.dao.WalkModelDao;
import com.valmeza.android.storepulse.dao.WalkModelDao2;
import com.valmeza.android.storepulse.strings.data.StringDao;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete subclass of DataFactory that supplies the open helper, the invalidation tracker, the
 * table-clearing routine and the thirteen DAO getters the abstract parent declares. It keeps no
 * state of its own besides the cached DAO fields; the open database handle, the callback list and
 * the transaction methods all come from the RoomDatabase base class, which is why many calls below
 * go through super or inherited fields such as mCallbacks and mDatabase.
 */
public class DataFactory_Impl extends DataFactory {
  /**
   * Each DAO field starts null and is filled at most once by its getter under the object's
   * monitor. Declaring it volatile means a thread that reads a non-null value outside the lock
   * also sees the DAO's constructor writes finished, which the double-checked getters depend on.
   */
  private volatile PulseFeedDao pulseFeedDao;

  private volatile QuestionResponseDao questionResponseDao;

  private volatile LeadShipProjectDao leadShipProjectDao;

  private volatile StoreDetailsDao storeDetailsDao;

  private volatile BroadcastMessageDao broadcastMessageDao;

  private volatile CalendarFeedIndexDao calendarFeedIndexDao;

  /**
   * Holds a SearchDataDaoImpl instance, not a class named after SearchDao, so a search for the
   * implementation by interface name alone will miss it.
   */
  private volatile SearchDao searchDao;

  private volatile CommentDao commentDao;

  /**
   * Declared as WalkModelDao but filled with a WalkModelDao2 instance by getWalkModelDao, so that
   * class is the one whose queries actually run.
   */
  private volatile WalkModelDao walkModelDao;

  private volatile FormModelDao formModelDao;

  /**
   * Written with its fully qualified type because DocumentDao lives in the project.dao package,
   * which the imports above do not cover; the implementation created for it is named the same way.
   */
  private volatile com.valmeza.android.storepulse.project.dao.DocumentDao documentDao;

  private volatile OrgLevelDao orgLevelDao;

  /**
   * The only DAO field whose type comes from the strings.data package; its getter builds a
   * StringDaoImpl from that same package.
   */
  private volatile StringDao stringDao;

  /**
   * Builds the SQLite open helper Room uses for every connection. It pairs a RoomOpenHelper
   * delegate, which knows how to create, drop and check this schema, with the context and database
   * name from the configuration, then asks the configured factory to create the helper. The helper
   * opens nothing here; the delegate methods run later, on the first getWritableDatabase or
   * getReadableDatabase call.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version the helper opens the file at, and the
    // hash string given as the last argument of RoomOpenHelper must be byte-for-byte the value
    // that createAllTables writes into room_master_table. When an existing file is opened,
    // RoomOpenHelper compares the stored hash with this one, so changing the schema without
    // changing both strings and the version leads to a mismatch at open time.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs when the database file has no tables yet, and also after dropAllTables when
      // RoomOpenHelper rebuilds the schema instead of migrating. Every statement uses IF NOT
      // EXISTS, so a table that already exists is left untouched, including its old column list;
      // column changes to an existing install therefore need a migration, never just an edit here.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Feed table with 71 columns and a three-part key: a row is identified by feedKey together
        // with feedSource and feedTabSource, so the same feedKey may appear once per source and
        // tab combination. Every INTEGER and REAL column is NOT NULL while most TEXT columns
        // accept null, and validateMigration below repeats these exact nullability flags, so both
        // places must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pulseFeeds` (`feedKey` TEXT NOT NULL, `feedSource` INTEGER NOT NULL, `feedTabSource` INTEGER NOT NULL, `txnTime` INTEGER NOT NULL, `clusterId` TEXT, `clusterChildId` TEXT, `parentClusterId` TEXT, `feedTitle` TEXT, `txnDtm` INTEGER NOT NULL, `showHowUrl` INTEGER NOT NULL, `eventDate` TEXT, `eventEndDate` TEXT, `watchFlag` INTEGER NOT NULL, `allowFutureQuickLinks` INTEGER NOT NULL, `feedOwner` INTEGER NOT NULL, `priority` TEXT, `userId` TEXT, `futureFeed` INTEGER NOT NULL, `userName` TEXT, `enableAction` INTEGER NOT NULL, `follow` INTEGER NOT NULL, `showWhyUrl` INTEGER NOT NULL, `displayDate` TEXT, `status` TEXT, `acknowledgeFlag` INTEGER NOT NULL, `feedAttachments` TEXT, `parentUnitId` TEXT, `showClaim` INTEGER NOT NULL, `feedParams` TEXT, `lockStatus` INTEGER NOT NULL, `endDateTime` TEXT, `flag` INTEGER NOT NULL, `feedTypeId` TEXT, `deptId` TEXT, `profileName` TEXT, `unitId` TEXT, `showAcknowledge` INTEGER NOT NULL, `startDateTime` TEXT, `actionTakenFlag` INTEGER NOT NULL, `threadFlag` INTEGER NOT NULL, `enableComment` INTEGER NOT NULL, `feedDescription` TEXT, `transactionKey` TEXT, `displayStartDate` TEXT, `profileId` TEXT, `createDtm` TEXT, `timeToAct` REAL NOT NULL, `startDateUTC` TEXT, `messageType` TEXT, `departmentName` TEXT, `panelConfig` TEXT, `pin` INTEGER NOT NULL, `lastUpdatedTime` TEXT, `taskCount` INTEGER NOT NULL, `feedType` TEXT, `displayEndDate` TEXT, `promoteToNoteFlag` INTEGER NOT NULL, `imageUrl` TEXT, `assignedTo` TEXT, `attachmentCount` INTEGER NOT NULL, `hasTitleCss` INTEGER NOT NULL, `titleCss` TEXT, `titleColor` TEXT, `titleFontStyle` TEXT, `titleFontWeight` TEXT, `projectType` TEXT, `postActionData` TEXT, `pulseDisplayDate` TEXT, `panelConfigs` TEXT, `projectTypeDescription` TEXT, `projectAssignedRole` TEXT, PRIMARY KEY(`feedKey`, `feedSource`, `feedTabSource`))");
        // Every column belongs to the primary key, so a row carries no data beyond its key;
        // inserting the same date, feedTabSource and feedKey twice hits the uniqueness constraint.
        // feedKey is TEXT here, matching pulseFeeds, whereas searchData and rspComment declare
        // their feedKey as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calendarFeedIndices` (`date` TEXT NOT NULL, `feedTabSource` INTEGER NOT NULL, `feedKey` TEXT NOT NULL, PRIMARY KEY(`date`, `feedTabSource`, `feedKey`))");
        // Keyed on qnId alone, so there is at most one stored answer per question id; all five
        // columns are NOT NULL, so an insert with a null answer, type, subtype or attachments
        // value fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `questionResponse` (`qnId` INTEGER NOT NULL, `answer` TEXT NOT NULL, `questionType` TEXT NOT NULL, `questionSubType` TEXT NOT NULL, `attachments` TEXT NOT NULL, PRIMARY KEY(`qnId`))");
        // entityId is declared INTEGER PRIMARY KEY AUTOINCREMENT, which makes it the SQLite rowid:
        // an insert that leaves it unset gets the next id, and ids of deleted rows are never
        // handed out again. For example, after rows 1 to 5 are inserted and the table is emptied
        // by clearAllTables, the next insert still receives 6, because DELETE does not reset the
        // sqlite_sequence counter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `leadShipProject` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` TEXT NOT NULL, `projectTitle` TEXT NOT NULL, `status` TEXT NOT NULL, `priority` TEXT NOT NULL, `startDate` TEXT NOT NULL, `dueDate` TEXT NOT NULL, `projectType` TEXT NOT NULL, `projTypeDesc` TEXT NOT NULL, `legendType` TEXT NOT NULL, `legendId` TEXT NOT NULL, `startDateTime` INTEGER NOT NULL, `dueDateTime` INTEGER NOT NULL, `legendSpan` TEXT NOT NULL)");
        // Uses the same AUTOINCREMENT entityId as leadShipProject, so identical unitId values can
        // be stored in several rows; nothing in the schema makes unitId unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `storeDetails` (`entityId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unitName` TEXT NOT NULL, `parentUnitId` TEXT NOT NULL, `unitId` TEXT NOT NULL, `orgLevel` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL)");
        // Keyed on feedKey and traceId even though traceId is listed far earlier in the column
        // list; key order comes only from the PRIMARY KEY clause. childList is the only column
        // that accepts null; every other column, including the many TEXT fields, must be given a
        // value on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searchData` (`modelId` TEXT NOT NULL, `formStatus` TEXT NOT NULL, `txnCategory` TEXT NOT NULL, `modelType` TEXT NOT NULL, `frmCategory` TEXT NOT NULL, `traceId` TEXT NOT NULL, `searchParam` TEXT NOT NULL, `executionLevel` TEXT NOT NULL, `entityDescription` TEXT NOT NULL, `entityName` TEXT NOT NULL, `feedTitle` TEXT NOT NULL, `clusterChildId` TEXT NOT NULL, `feedDescription` TEXT NOT NULL, `tagList` TEXT NOT NULL, `clusterId` TEXT NOT NULL, `txnKey` TEXT NOT NULL, `feedKey` INTEGER NOT NULL, `type` INTEGER NOT NULL, `childList` TEXT, `isExpanded` INTEGER NOT NULL, `insertionTime` INTEGER NOT NULL, PRIMARY KEY(`feedKey`, `traceId`))");
        // Single-column key on broadcastId with two NOT NULL text columns, so each broadcast id
        // maps to exactly one title and description.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `broadcastMessage` (`broadcastId` INTEGER NOT NULL, `broadcastMsgTitle` TEXT NOT NULL, `broadcastMsgDesc` TEXT NOT NULL, PRIMARY KEY(`broadcastId`))");
        // Two-part TEXT key of feedKey and clusterId with two NOT NULL integer columns; one row
        // holds the figures for one feed and cluster pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countData` (`feedKey` TEXT NOT NULL, `clusterId` TEXT NOT NULL, `count` INTEGER NOT NULL, `unread` INTEGER NOT NULL, PRIMARY KEY(`feedKey`, `clusterId`))");
        // Every one of the 33 columns is NOT NULL, and the key combines feedKey, msgId and
        // formTraceId, all INTEGER; the same msgId can therefore repeat under different feeds or
        // form traces. formTraceId is INTEGER here but TEXT in formModels and walkModels.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rspComment` (`msgId` INTEGER NOT NULL, `msgMainId` INTEGER NOT NULL, `msgParentId` INTEGER NOT NULL, `feedKey` INTEGER NOT NULL, `clusterId` TEXT NOT NULL, `lastUpdateTime` INTEGER NOT NULL, `link` TEXT NOT NULL, `reasonCode` TEXT NOT NULL, `assignUser` TEXT NOT NULL, `profileId` TEXT NOT NULL, `userId` TEXT NOT NULL, `domainId` INTEGER NOT NULL, `assignProfile` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `reasonText` TEXT NOT NULL, `messageStatus` TEXT NOT NULL, `internal` TEXT NOT NULL, `displayDate` TEXT NOT NULL, `messageType` TEXT NOT NULL, `assignDept` TEXT NOT NULL, `plainComment` TEXT NOT NULL, `attachmentNames` TEXT NOT NULL, `assignStore` TEXT NOT NULL, `keyDescription` TEXT NOT NULL, `comment` TEXT NOT NULL, `deptId` TEXT NOT NULL, `storeId` TEXT NOT NULL, `showUnread` INTEGER NOT NULL, `showReply` INTEGER NOT NULL, `enableComment` INTEGER NOT NULL, `creatorId` TEXT NOT NULL, `formTraceId` INTEGER NOT NULL, `insertionTime` INTEGER NOT NULL, PRIMARY KEY(`feedKey`, `msgId`, `formTraceId`))");
        // Shares its first 34 columns, from formTraceId through unreadComments, and its three-part
        // key with walkModels, with identical types and nullability; the remaining columns differ.
        // A change to one of the shared columns has to be repeated in both CREATE statements and
        // both validation blocks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `formModels` (`formTraceId` TEXT NOT NULL, `modelId` TEXT NOT NULL, `tabCode` TEXT NOT NULL, `txnTime` INTEGER NOT NULL, `domainId` INTEGER NOT NULL, `startTime` TEXT, `userId` TEXT, `creationTime` TEXT, `status` TEXT, `categoryId` TEXT, `lastUpdatedTime` TEXT, `commentFlag` INTEGER NOT NULL, `discardFlag` INTEGER NOT NULL, `editFlag` INTEGER NOT NULL, `viewFlag` INTEGER NOT NULL, `withdrawFlag` INTEGER NOT NULL, `recallFlag` INTEGER NOT NULL, `approveFlag` INTEGER NOT NULL, `rejectFlag` INTEGER NOT NULL, `detailsFlag` INTEGER NOT NULL, `escalateFlag` INTEGER NOT NULL, `previewFlag` INTEGER NOT NULL, `reScheduleFlag` INTEGER NOT NULL, `recordResponse` INTEGER NOT NULL, `historyFlag` INTEGER NOT NULL, `isOwner` INTEGER NOT NULL, `isProfileBasedWalk` INTEGER NOT NULL, `overdueFlag` TEXT, `showCommentBox` TEXT, `clusterChildId` INTEGER NOT NULL, `offlineFlag` TEXT, `offlineClaim` TEXT, `reassignFlag` INTEGER NOT NULL, `unreadComments` TEXT, `modelName` TEXT, `modelDescription` TEXT, `modelCategory` TEXT, `modelResponseString` TEXT, `showSummaryPercentage` TEXT, `showProgress` TEXT, `showModelPercentage` TEXT, `percentage` INTEGER NOT NULL, `profileDept` TEXT, `endTime` TEXT, `executionLevel` INTEGER NOT NULL, `langCode` TEXT, `allowPartial` TEXT, `txnCategory` TEXT, `fileKey` TEXT, `eventEndTime` TEXT, `eventStartTime` TEXT, `isVaild` TEXT, `modelLogo` TEXT, `lastFetchedTime` INTEGER NOT NULL, `cycleNo` INTEGER NOT NULL, `allowManualTask` TEXT, `formSummary` TEXT, `linkFlag` INTEGER NOT NULL, `linkAddFlag` INTEGER NOT NULL, PRIMARY KEY(`formTraceId`, `modelId`, `tabCode`))");
        // Same leading 34 columns and the same (formTraceId, modelId, tabCode) key as formModels,
        // followed by its own columns; clusterChildId is INTEGER NOT NULL here and in formModels,
        // but nullable TEXT in pulseFeeds and NOT NULL TEXT in searchData.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `walkModels` (`formTraceId` TEXT NOT NULL, `modelId` TEXT NOT NULL, `tabCode` TEXT NOT NULL, `txnTime` INTEGER NOT NULL, `domainId` INTEGER NOT NULL, `startTime` TEXT, `userId` TEXT, `creationTime` TEXT, `status` TEXT, `categoryId` TEXT, `lastUpdatedTime` TEXT, `commentFlag` INTEGER NOT NULL, `discardFlag` INTEGER NOT NULL, `editFlag` INTEGER NOT NULL, `viewFlag` INTEGER NOT NULL, `withdrawFlag` INTEGER NOT NULL, `recallFlag` INTEGER NOT NULL, `approveFlag` INTEGER NOT NULL, `rejectFlag` INTEGER NOT NULL, `detailsFlag` INTEGER NOT NULL, `escalateFlag` INTEGER NOT NULL, `previewFlag` INTEGER NOT NULL, `reScheduleFlag` INTEGER NOT NULL, `recordResponse` INTEGER NOT NULL, `historyFlag` INTEGER NOT NULL, `isOwner` INTEGER NOT NULL, `isProfileBasedWalk` INTEGER NOT NULL, `overdueFlag` TEXT, `showCommentBox` TEXT, `clusterChildId` INTEGER NOT NULL, `offlineFlag` TEXT, `offlineClaim` TEXT, `reassignFlag` INTEGER NOT NULL, `unreadComments` TEXT, `startDate` TEXT, `walkImageKey` TEXT, `scheduleCategory` TEXT, `announcedVisit` TEXT, `walkStartDate` TEXT, `walkName` TEXT, `profileId` TEXT, `walkDescription` TEXT, `claimDate` TEXT, `displayDate` TEXT, `cutOffTime` INTEGER NOT NULL, `createdBy` TEXT, `claimFlag` TEXT, `walkParticipants` TEXT, `creatorUnit` TEXT, `walkSummary` TEXT, `showUnlockAll` INTEGER NOT NULL, `departmentId` TEXT, `assignUnit` TEXT, `assignUnitName` TEXT, `displayApprovalDate` TEXT, `unitId` TEXT, PRIMARY KEY(`formTraceId`, `modelId`, `tabCode`))");
        // Keyed on projectType plus distributionId, so the same distributionId may appear under
        // several project types; parentId, distributionTitle and stOrgLvl accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rspOrgLevel` (`projectType` TEXT NOT NULL, `distributionId` TEXT NOT NULL, `parentId` TEXT, `distributionTitle` TEXT, `stOrgLvl` TEXT, `isSelected` INTEGER NOT NULL, `hasChild` INTEGER NOT NULL, PRIMARY KEY(`projectType`, `distributionId`))");
        // The column named order is an SQL keyword, so every statement that touches it must keep
        // the backtick quoting used here; unquoted it would be a syntax error. Pid and lvlIdx are
        // NOT NULL integers while the text fields, including children, accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `documentcategory` (`id` INTEGER NOT NULL, `hasChild` TEXT, `description` TEXT, `name` TEXT, `viewPermission` TEXT, `treeId` INTEGER NOT NULL, `Pid` INTEGER NOT NULL, `order` INTEGER NOT NULL, `lvlIdx` INTEGER NOT NULL, `children` TEXT, PRIMARY KEY(`id`))");
        // navId is the key, and id is an ordinary NOT NULL column, so the same id may appear in
        // many rows as long as each has its own navId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `documentnavigator` (`navId` INTEGER NOT NULL, `id` INTEGER NOT NULL, `description` TEXT, `name` TEXT, `isDocument` INTEGER NOT NULL, `PdocId` INTEGER NOT NULL, `catId` INTEGER NOT NULL, `lvlIdx` INTEGER NOT NULL, `treeId` INTEGER NOT NULL, PRIMARY KEY(`navId`))");
        // Keyed on id alone; PdocId, version and catId are NOT NULL integers, and every text
        // column here accepts null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `documentmodel` (`id` INTEGER NOT NULL, `hasChild` TEXT, `description` TEXT, `name` TEXT, `viewPermission` TEXT, `tags` TEXT, `PdocId` INTEGER NOT NULL, `lockedBy` TEXT, `docType` TEXT, `status` TEXT, `docAccessKey` TEXT, `ext` TEXT, `size` TEXT, `version` INTEGER NOT NULL, `statusCode` TEXT, `creationDate` TEXT, `iconPath` TEXT, `createdBy` TEXT, `catId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Simple key and value store: resourceKey must be unique and non-null, while resourceValue
        // may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `resourceStringData` (`resourceKey` TEXT NOT NULL, `resourceValue` TEXT, PRIMARY KEY(`resourceKey`))");
        // Bookkeeping table Room reads on open to find which schema the file holds; it is created
        // alongside the entity tables but is not listed in dropAllTables, clearAllTables or the
        // invalidation tracker.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under id 42, overwriting any earlier hash, so
        // running createAllTables again after a rebuild leaves exactly one stored hash. The
        // literal must stay equal to the hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"992205bacab54a877aa5a2e2afcfcba0\")");
      }

      // Removes all sixteen entity tables and every row in them. It leaves room_master_table in
      // place; when RoomOpenHelper follows a drop with createAllTables, the INSERT OR REPLACE
      // there overwrites the stored hash. IF EXISTS keeps the call from failing when some tables
      // were never created.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `pulseFeeds`");
        _db.execSQL("DROP TABLE IF EXISTS `calendarFeedIndices`");
        _db.execSQL("DROP TABLE IF EXISTS `questionResponse`");
        _db.execSQL("DROP TABLE IF EXISTS `leadShipProject`");
        _db.execSQL("DROP TABLE IF EXISTS `storeDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `searchData`");
        _db.execSQL("DROP TABLE IF EXISTS `broadcastMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `countData`");
        _db.execSQL("DROP TABLE IF EXISTS `rspComment`");
        _db.execSQL("DROP TABLE IF EXISTS `formModels`");
        _db.execSQL("DROP TABLE IF EXISTS `walkModels`");
        _db.execSQL("DROP TABLE IF EXISTS `rspOrgLevel`");
        _db.execSQL("DROP TABLE IF EXISTS `documentcategory`");
        _db.execSQL("DROP TABLE IF EXISTS `documentnavigator`");
        _db.execSQL("DROP TABLE IF EXISTS `documentmodel`");
        _db.execSQL("DROP TABLE IF EXISTS `resourceStringData`");
      }

      // Runs once, after createAllTables, on a brand-new database file, and forwards to each
      // callback registered on the database builder, in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callback was registered, so the loop is skipped rather than
        // failing; the size is read once before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs every time a connection is opened, after any creation or migration work is done.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle in the base class first, so the invalidation tracker setup and
        // the callbacks below can already reach the database through this object.
        mDatabase = _db;
        // Prepares the invalidation tracker for the tables named in createInvalidationTracker on
        // this connection; it has to run before observers can be told about changes to those
        // tables.
        internalInitInvalidationTracker(_db);
        // Callbacks get onOpen only after the tracker is ready, and again in registration order; a
        // null list is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // RoomOpenHelper calls this after applying migrations to check that the resulting file
      // matches the schema this class expects. For each of the sixteen tables it builds an
      // expected TableInfo, reads the real one from the database, and throws on the first
      // mismatch, so a migration that leaves any column, type, nullability or key position wrong
      // stops the open instead of letting DAOs run against a different layout.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes the name, the declared SQL type, whether it is NOT NULL, and its
        // position in the primary key, where 0 means not part of the key. The map's initial
        // capacity equals the number of entries put into it, 71 for this table.
        final HashMap<String, TableInfo.Column> _columnsPulseFeeds = new HashMap<String, TableInfo.Column>(71);
        // The positions 1, 2 and 3 on feedKey, feedSource and feedTabSource mirror the order in
        // PRIMARY KEY(feedKey, feedSource, feedTabSource); swapping two of them in the CREATE
        // statement without updating these numbers makes validation fail.
        _columnsPulseFeeds.put("feedKey", new TableInfo.Column("feedKey", "TEXT", true, 1));
        _columnsPulseFeeds.put("feedSource", new TableInfo.Column("feedSource", "INTEGER", true, 2));
        _columnsPulseFeeds.put("feedTabSource", new TableInfo.Column("feedTabSource", "INTEGER", true, 3));
        // A true flag means NOT NULL in the CREATE statement; txnTime is INTEGER NOT NULL there,
        // so it must be true here, and its 0 shows it is outside the key.
        _columnsPulseFeeds.put("txnTime", new TableInfo.Column("txnTime", "INTEGER", true, 0));
        // false marks a nullable column, matching the plain TEXT declaration of clusterId; a
        // migration that adds it as NOT NULL would be reported as a mismatch.
        _columnsPulseFeeds.put("clusterId", new TableInfo.Column("clusterId", "TEXT", false, 0));
        _columnsPulseFeeds.put("clusterChildId", new TableInfo.Column("clusterChildId", "TEXT", false, 0));
        _columnsPulseFeeds.put("parentClusterId", new TableInfo.Column("parentClusterId", "TEXT", false, 0));
        _columnsPulseFeeds.put("feedTitle", new TableInfo.Column("feedTitle", "TEXT", false, 0));
        _columnsPulseFeeds.put("txnDtm", new TableInfo.Column("txnDtm", "INTEGER", true, 0));
        _columnsPulseFeeds.put("showHowUrl", new TableInfo.Column("showHowUrl", "INTEGER", true, 0));
        _columnsPulseFeeds.put("eventDate", new TableInfo.Column("eventDate", "TEXT", false, 0));
        _columnsPulseFeeds.put("eventEndDate", new TableInfo.Column("eventEndDate", "TEXT", false, 0));
        _columnsPulseFeeds.put("watchFlag", new TableInfo.Column("watchFlag", "INTEGER", true, 0));
        _columnsPulseFeeds.put("allowFutureQuickLinks", new TableInfo.Column("allowFutureQuickLinks", "INTEGER", true, 0));
        _columnsPulseFeeds.put("feedOwner", new TableInfo.Column("feedOwner", "INTEGER", true, 0));
        _columnsPulseFeeds.put("priority", new TableInfo.Column("priority", "TEXT", false, 0));
        _columnsPulseFeeds.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsPulseFeeds.put("futureFeed", new TableInfo.Column("futureFeed", "INTEGER", true, 0));
        _columnsPulseFeeds.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsPulseFeeds.put("enableAction", new TableInfo.Column("enableAction", "INTEGER", true, 0));
        _columnsPulseFeeds.put("follow", new TableInfo.Column("follow", "INTEGER", true, 0));
        _columnsPulseFeeds.put("showWhyUrl", new TableInfo.Column("showWhyUrl", "INTEGER", true, 0));
        _columnsPulseFeeds.put("displayDate", new TableInfo.Column("displayDate", "TEXT", false, 0));
        _columnsPulseFeeds.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsPulseFeeds.put("acknowledgeFlag", new TableInfo.Column("acknowledgeFlag", "INTEGER", true, 0));
        _columnsPulseFeeds.put("feedAttachments", new TableInfo.Column("feedAttachments", "TEXT", false, 0));
        _columnsPulseFeeds.put("parentUnitId", new TableInfo.Column("parentUnitId", "TEXT", false, 0));
        _columnsPulseFeeds.put("showClaim", new TableInfo.Column("showClaim", "INTEGER", true, 0));
        _columnsPulseFeeds.put("feedParams", new TableInfo.Column("feedParams", "TEXT", false, 0));
        _columnsPulseFeeds.put("lockStatus", new TableInfo.Column("lockStatus", "INTEGER", true, 0));
        _columnsPulseFeeds.put("endDateTime", new TableInfo.Column("endDateTime", "TEXT", false, 0));
        _columnsPulseFeeds.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0));
        _columnsPulseFeeds.put("feedTypeId", new TableInfo.Column("feedTypeId", "TEXT", false, 0));
        _columnsPulseFeeds.put("deptId", new TableInfo.Column("deptId", "TEXT", false, 0));
        _columnsPulseFeeds.put("profileName", new TableInfo.Column("profileName", "TEXT", false, 0));
        _columnsPulseFeeds.put("unitId", new TableInfo.Column("unitId", "TEXT", false, 0));
        _columnsPulseFeeds.put("showAcknowledge", new TableInfo.Column("showAcknowledge", "INTEGER", true, 0));
        _columnsPulseFeeds.put("startDateTime", new TableInfo.Column("startDateTime", "TEXT", false, 0));
        _columnsPulseFeeds.put("actionTakenFlag", new TableInfo.Column("actionTakenFlag", "INTEGER", true, 0));
        _columnsPulseFeeds.put("threadFlag", new TableInfo.Column("threadFlag", "INTEGER", true, 0));
        _columnsPulseFeeds.put("enableComment", new TableInfo.Column("enableComment", "INTEGER", true, 0));
        _columnsPulseFeeds.put("feedDescription", new TableInfo.Column("feedDescription", "TEXT", false, 0));
        _columnsPulseFeeds.put("transactionKey", new TableInfo.Column("transactionKey", "TEXT", false, 0));
        _columnsPulseFeeds.put("displayStartDate", new TableInfo.Column("displayStartDate", "TEXT", false, 0));
        _columnsPulseFeeds.put("profileId", new TableInfo.Column("profileId", "TEXT", false, 0));
        _columnsPulseFeeds.put("createDtm", new TableInfo.Column("createDtm", "TEXT", false, 0));
        // timeToAct is the only column in this table checked as REAL, matching its REAL NOT NULL
        // declaration.
        _columnsPulseFeeds.put("timeToAct", new TableInfo.Column("timeToAct", "REAL", true, 0));
        _columnsPulseFeeds.put("startDateUTC", new TableInfo.Column("startDateUTC", "TEXT", false, 0));
        _columnsPulseFeeds.put("messageType", new TableInfo.Column("messageType", "TEXT", false, 0));
        _columnsPulseFeeds.put("departmentName", new TableInfo.Column("departmentName", "TEXT", false, 0));
        _columnsPulseFeeds.put("panelConfig", new TableInfo.Column("panelConfig", "TEXT", false, 0));
        _columnsPulseFeeds.put("pin", new TableInfo.Column("pin", "INTEGER", true, 0));
        _columnsPulseFeeds.put("lastUpdatedTime", new TableInfo.Column("lastUpdatedTime", "TEXT", false, 0));
        _columnsPulseFeeds.put("taskCount", new TableInfo.Column("taskCount", "INTEGER", true, 0));
        _columnsPulseFeeds.put("feedType", new TableInfo.Column("feedType", "TEXT", false, 0));
        _columnsPulseFeeds.put("displayEndDate", new TableInfo.Column("displayEndDate", "TEXT", false, 0));
        _columnsPulseFeeds.put("promoteToNoteFlag", new TableInfo.Column("promoteToNoteFlag", "INTEGER", true, 0));
        _columnsPulseFeeds.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        _columnsPulseFeeds.put("assignedTo", new TableInfo.Column("assignedTo", "TEXT", false, 0));
        _columnsPulseFeeds.put("attachmentCount", new TableInfo.Column("attachmentCount", "INTEGER", true, 0));
        _columnsPulseFeeds.put("hasTitleCss", new TableInfo.Column("hasTitleCss", "INTEGER", true, 0));
        _columnsPulseFeeds.put("titleCss", new TableInfo.Column("titleCss", "TEXT", false, 0));
        _columnsPulseFeeds.put("titleColor", new TableInfo.Column("titleColor", "TEXT", false, 0));
        _columnsPulseFeeds.put("titleFontStyle", new TableInfo.Column("titleFontStyle", "TEXT", false, 0));
        _columnsPulseFeeds.put("titleFontWeight", new TableInfo.Column("titleFontWeight", "TEXT", false, 0));
        _columnsPulseFeeds.put("projectType", new TableInfo.Column("projectType", "TEXT", false, 0));
        _columnsPulseFeeds.put("postActionData", new TableInfo.Column("postActionData", "TEXT", false, 0));
        _columnsPulseFeeds.put("pulseDisplayDate", new TableInfo.Column("pulseDisplayDate", "TEXT", false, 0));
        _columnsPulseFeeds.put("panelConfigs", new TableInfo.Column("panelConfigs", "TEXT", false, 0));
        _columnsPulseFeeds.put("projectTypeDescription", new TableInfo.Column("projectTypeDescription", "TEXT", false, 0));
        _columnsPulseFeeds.put("projectAssignedRole", new TableInfo.Column("projectAssignedRole", "TEXT", false, 0));
        // Both sets are empty because no table here declares foreign keys or indices; the CREATE
        // statements contain no REFERENCES or index clauses, so the sets read from the file should
        // be empty too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPulseFeeds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPulseFeeds = new HashSet<TableInfo.Index>(0);
        // The expected description combines the table name, the column map and the two empty sets;
        // equality with the file's description is what decides whether the migration succeeded.
        final TableInfo _infoPulseFeeds = new TableInfo("pulseFeeds", _columnsPulseFeeds, _foreignKeysPulseFeeds, _indicesPulseFeeds);
        // TableInfo.read asks SQLite for the table's actual columns, key and constraints as they
        // exist in the opened file, so this reflects what migrations really produced rather than
        // what the code intended.
        final TableInfo _existingPulseFeeds = TableInfo.read(_db, "pulseFeeds");
        // Any difference in the compared parts, such as a missing column, a changed type, a
        // changed nullability flag or a different key position, makes equals return false and
        // triggers the exception below.
        if (! _infoPulseFeeds.equals(_existingPulseFeeds)) {
          // The message names the table and its entity class and prints both descriptions, so a
          // failed upgrade can be diagnosed by comparing the Expected and Found sections in the
          // crash log.
          throw new IllegalStateException("Migration didn't properly handle pulseFeeds(com.valmeza.android.storepulse.data.entities.RSPPulseFeed).\n"
                  + " Expected:\n" + _infoPulseFeeds + "\n"
                  + " Found:\n" + _existingPulseFeeds);
        }
        // All three columns carry non-zero key positions, reflecting that the whole row is its
        // key: date first, feedTabSource second, feedKey third.
        final HashMap<String, TableInfo.Column> _columnsCalendarFeedIndices = new HashMap<String, TableInfo.Column>(3);
        _columnsCalendarFeedIndices.put("date", new TableInfo.Column("date", "TEXT", true, 1));
        _columnsCalendarFeedIndices.put("feedTabSource", new TableInfo.Column("feedTabSource", "INTEGER", true, 2));
        _columnsCalendarFeedIndices.put("feedKey", new TableInfo.Column("feedKey", "TEXT", true, 3));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarFeedIndices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarFeedIndices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarFeedIndices = new TableInfo("calendarFeedIndices", _columnsCalendarFeedIndices, _foreignKeysCalendarFeedIndices, _indicesCalendarFeedIndices);
        final TableInfo _existingCalendarFeedIndices = TableInfo.read(_db, "calendarFeedIndices");
        if (! _infoCalendarFeedIndices.equals(_existingCalendarFeedIndices)) {
          throw new IllegalStateException("Migration didn't properly handle calendarFeedIndices(com.valmeza.android.storepulse.data.entities.CalendarFeedIndex).\n"
                  + " Expected:\n" + _infoCalendarFeedIndices + "\n"
                  + " Found:\n" + _existingCalendarFeedIndices);
        }
        // Only qnId has key position 1; the other four columns are NOT NULL and outside the key,
        // as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsQuestionResponse = new HashMap<String, TableInfo.Column>(5);
        _columnsQuestionResponse.put("qnId", new TableInfo.Column("qnId", "INTEGER", true, 1));
        _columnsQuestionResponse.put("answer", new TableInfo.Column("answer", "TEXT", true, 0));
        _columnsQuestionResponse.put("questionType", new TableInfo.Column("questionType", "TEXT", true, 0));
        _columnsQuestionResponse.put("questionSubType", new TableInfo.Column("questionSubType", "TEXT", true, 0));
        _columnsQuestionResponse.put("attachments", new TableInfo.Column("attachments", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionResponse = new TableInfo("questionResponse", _columnsQuestionResponse, _foreignKeysQuestionResponse, _indicesQuestionResponse);
        final TableInfo _existingQuestionResponse = TableInfo.read(_db, "questionResponse");
        if (! _infoQuestionResponse.equals(_existingQuestionResponse)) {
          throw new IllegalStateException("Migration didn't properly handle questionResponse(com.valmeza.android.storepulse.data.entities.PDAResponse).\n"
                  + " Expected:\n" + _infoQuestionResponse + "\n"
                  + " Found:\n" + _existingQuestionResponse);
        }
        // entityId carries key position 1 even though it is an AUTOINCREMENT column; the
        // AUTOINCREMENT keyword itself is not part of what this comparison checks.
        final HashMap<String, TableInfo.Column> _columnsLeadShipProject = new HashMap<String, TableInfo.Column>(14);
        _columnsLeadShipProject.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsLeadShipProject.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0));
        _columnsLeadShipProject.put("projectTitle", new TableInfo.Column("projectTitle", "TEXT", true, 0));
        _columnsLeadShipProject.put("status", new TableInfo.Column("status", "TEXT", true, 0));
        _columnsLeadShipProject.put("priority", new TableInfo.Column("priority", "TEXT", true, 0));
        _columnsLeadShipProject.put("startDate", new TableInfo.Column("startDate", "TEXT", true, 0));
        _columnsLeadShipProject.put("dueDate", new TableInfo.Column("dueDate", "TEXT", true, 0));
        _columnsLeadShipProject.put("projectType", new TableInfo.Column("projectType", "TEXT", true, 0));
        _columnsLeadShipProject.put("projTypeDesc", new TableInfo.Column("projTypeDesc", "TEXT", true, 0));
        _columnsLeadShipProject.put("legendType", new TableInfo.Column("legendType", "TEXT", true, 0));
        _columnsLeadShipProject.put("legendId", new TableInfo.Column("legendId", "TEXT", true, 0));
        // startDateTime and dueDateTime are INTEGER here while startDate and dueDate above are
        // TEXT; validation checks each declared type separately.
        _columnsLeadShipProject.put("startDateTime", new TableInfo.Column("startDateTime", "INTEGER", true, 0));
        _columnsLeadShipProject.put("dueDateTime", new TableInfo.Column("dueDateTime", "INTEGER", true, 0));
        _columnsLeadShipProject.put("legendSpan", new TableInfo.Column("legendSpan", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLeadShipProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLeadShipProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLeadShipProject = new TableInfo("leadShipProject", _columnsLeadShipProject, _foreignKeysLeadShipProject, _indicesLeadShipProject);
        final TableInfo _existingLeadShipProject = TableInfo.read(_db, "leadShipProject");
        if (! _infoLeadShipProject.equals(_existingLeadShipProject)) {
          throw new IllegalStateException("Migration didn't properly handle leadShipProject(com.valmeza.android.storepulse.data.entities.PDALeadShipProject).\n"
                  + " Expected:\n" + _infoLeadShipProject + "\n"
                  + " Found:\n" + _existingLeadShipProject);
        }
        // Same pattern as leadShipProject: entityId is key position 1 and every other column is
        // NOT NULL with position 0.
        final HashMap<String, TableInfo.Column> _columnsStoreDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsStoreDetails.put("entityId", new TableInfo.Column("entityId", "INTEGER", true, 1));
        _columnsStoreDetails.put("unitName", new TableInfo.Column("unitName", "TEXT", true, 0));
        _columnsStoreDetails.put("parentUnitId", new TableInfo.Column("parentUnitId", "TEXT", true, 0));
        _columnsStoreDetails.put("unitId", new TableInfo.Column("unitId", "TEXT", true, 0));
        _columnsStoreDetails.put("orgLevel", new TableInfo.Column("orgLevel", "INTEGER", true, 0));
        _columnsStoreDetails.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoreDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoreDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoreDetails = new TableInfo("storeDetails", _columnsStoreDetails, _foreignKeysStoreDetails, _indicesStoreDetails);
        final TableInfo _existingStoreDetails = TableInfo.read(_db, "storeDetails");
        if (! _infoStoreDetails.equals(_existingStoreDetails)) {
          throw new IllegalStateException("Migration didn't properly handle storeDetails(com.valmeza.android.storepulse.data.entities.PDAStoreDetails).\n"
                  + " Expected:\n" + _infoStoreDetails + "\n"
                  + " Found:\n" + _existingStoreDetails);
        }
        // The map holds 21 columns; only childList below is declared nullable.
        final HashMap<String, TableInfo.Column> _columnsSearchData = new HashMap<String, TableInfo.Column>(21);
        _columnsSearchData.put("modelId", new TableInfo.Column("modelId", "TEXT", true, 0));
        _columnsSearchData.put("formStatus", new TableInfo.Column("formStatus", "TEXT", true, 0));
        _columnsSearchData.put("txnCategory", new TableInfo.Column("txnCategory", "TEXT", true, 0));
        _columnsSearchData.put("modelType", new TableInfo.Column("modelType", "TEXT", true, 0));
        _columnsSearchData.put("frmCategory", new TableInfo.Column("frmCategory", "TEXT", true, 0));
        // traceId is listed early in the map but holds key position 2, because HashMap ordering is
        // irrelevant; only the numbers must follow PRIMARY KEY(feedKey, traceId).
        _columnsSearchData.put("traceId", new TableInfo.Column("traceId", "TEXT", true, 2));
        _columnsSearchData.put("searchParam", new TableInfo.Column("searchParam", "TEXT", true, 0));
        _columnsSearchData.put("executionLevel", new TableInfo.Column("executionLevel", "TEXT", true, 0));
        _columnsSearchData.put("entityDescription", new TableInfo.Column("entityDescription", "TEXT", true, 0));
        _columnsSearchData.put("entityName", new TableInfo.Column("entityName", "TEXT", true, 0));
        _columnsSearchData.put("feedTitle", new TableInfo.Column("feedTitle", "TEXT", true, 0));
        _columnsSearchData.put("clusterChildId", new TableInfo.Column("clusterChildId", "TEXT", true, 0));
        _columnsSearchData.put("feedDescription", new TableInfo.Column("feedDescription", "TEXT", true, 0));
        _columnsSearchData.put("tagList", new TableInfo.Column("tagList", "TEXT", true, 0));
        _columnsSearchData.put("clusterId", new TableInfo.Column("clusterId", "TEXT", true, 0));
        _columnsSearchData.put("txnKey", new TableInfo.Column("txnKey", "TEXT", true, 0));
        // feedKey is position 1 of the key and INTEGER in this table, unlike the TEXT feedKey in
        // pulseFeeds, calendarFeedIndices and countData.
        _columnsSearchData.put("feedKey", new TableInfo.Column("feedKey", "INTEGER", true, 1));
        _columnsSearchData.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        // The single false flag in this map, matching childList being the only column declared
        // without NOT NULL.
        _columnsSearchData.put("childList", new TableInfo.Column("childList", "TEXT", false, 0));
        _columnsSearchData.put("isExpanded", new TableInfo.Column("isExpanded", "INTEGER", true, 0));
        _columnsSearchData.put("insertionTime", new TableInfo.Column("insertionTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchData = new TableInfo("searchData", _columnsSearchData, _foreignKeysSearchData, _indicesSearchData);
        final TableInfo _existingSearchData = TableInfo.read(_db, "searchData");
        if (! _infoSearchData.equals(_existingSearchData)) {
          throw new IllegalStateException("Migration didn't properly handle searchData(com.valmeza.android.storepulse.project.smartserach.models.SearchData).\n"
                  + " Expected:\n" + _infoSearchData + "\n"
                  + " Found:\n" + _existingSearchData);
        }
        // One key column and two NOT NULL text columns, checked in the same way as the larger
        // tables.
        final HashMap<String, TableInfo.Column> _columnsBroadcastMessage = new HashMap<String, TableInfo.Column>(3);
        _columnsBroadcastMessage.put("broadcastId", new TableInfo.Column("broadcastId", "INTEGER", true, 1));
        _columnsBroadcastMessage.put("broadcastMsgTitle", new TableInfo.Column("broadcastMsgTitle", "TEXT", true, 0));
        _columnsBroadcastMessage.put("broadcastMsgDesc", new TableInfo.Column("broadcastMsgDesc", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBroadcastMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBroadcastMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBroadcastMessage = new TableInfo("broadcastMessage", _columnsBroadcastMessage, _foreignKeysBroadcastMessage, _indicesBroadcastMessage);
        final TableInfo _existingBroadcastMessage = TableInfo.read(_db, "broadcastMessage");
        if (! _infoBroadcastMessage.equals(_existingBroadcastMessage)) {
          throw new IllegalStateException("Migration didn't properly handle broadcastMessage(com.valmeza.android.storepulse.data.entities.BroadcastMessage).\n"
                  + " Expected:\n" + _infoBroadcastMessage + "\n"
                  + " Found:\n" + _existingBroadcastMessage);
        }
        // feedKey holds key position 1 and clusterId position 2, matching PRIMARY KEY(feedKey,
        // clusterId).
        final HashMap<String, TableInfo.Column> _columnsCountData = new HashMap<String, TableInfo.Column>(4);
        _columnsCountData.put("feedKey", new TableInfo.Column("feedKey", "TEXT", true, 1));
        _columnsCountData.put("clusterId", new TableInfo.Column("clusterId", "TEXT", true, 2));
        _columnsCountData.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsCountData.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountData = new TableInfo("countData", _columnsCountData, _foreignKeysCountData, _indicesCountData);
        final TableInfo _existingCountData = TableInfo.read(_db, "countData");
        if (! _infoCountData.equals(_existingCountData)) {
          throw new IllegalStateException("Migration didn't properly handle countData(com.valmeza.android.storepulse.model.pulse.messaging.CountData).\n"
                  + " Expected:\n" + _infoCountData + "\n"
                  + " Found:\n" + _existingCountData);
        }
        // The map holds all 33 columns, each with a true NOT NULL flag, so any nullable column
        // produced by a migration fails this check.
        final HashMap<String, TableInfo.Column> _columnsRspComment = new HashMap<String, TableInfo.Column>(33);
        // msgId is key position 2 even though it is the first entry here; feedKey is position 1
        // and formTraceId position 3, following PRIMARY KEY(feedKey, msgId, formTraceId).
        _columnsRspComment.put("msgId", new TableInfo.Column("msgId", "INTEGER", true, 2));
        _columnsRspComment.put("msgMainId", new TableInfo.Column("msgMainId", "INTEGER", true, 0));
        _columnsRspComment.put("msgParentId", new TableInfo.Column("msgParentId", "INTEGER", true, 0));
        _columnsRspComment.put("feedKey", new TableInfo.Column("feedKey", "INTEGER", true, 1));
        _columnsRspComment.put("clusterId", new TableInfo.Column("clusterId", "TEXT", true, 0));
        _columnsRspComment.put("lastUpdateTime", new TableInfo.Column("lastUpdateTime", "INTEGER", true, 0));
        _columnsRspComment.put("link", new TableInfo.Column("link", "TEXT", true, 0));
        _columnsRspComment.put("reasonCode", new TableInfo.Column("reasonCode", "TEXT", true, 0));
        _columnsRspComment.put("assignUser", new TableInfo.Column("assignUser", "TEXT", true, 0));
        _columnsRspComment.put("profileId", new TableInfo.Column("profileId", "TEXT", true, 0));
        _columnsRspComment.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsRspComment.put("domainId", new TableInfo.Column("domainId", "INTEGER", true, 0));
        _columnsRspComment.put("assignProfile", new TableInfo.Column("assignProfile", "TEXT", true, 0));
        _columnsRspComment.put("creationTime", new TableInfo.Column("creationTime", "INTEGER", true, 0));
        _columnsRspComment.put("reasonText", new TableInfo.Column("reasonText", "TEXT", true, 0));
        _columnsRspComment.put("messageStatus", new TableInfo.Column("messageStatus", "TEXT", true, 0));
        _columnsRspComment.put("internal", new TableInfo.Column("internal", "TEXT", true, 0));
        _columnsRspComment.put("displayDate", new TableInfo.Column("displayDate", "TEXT", true, 0));
        _columnsRspComment.put("messageType", new TableInfo.Column("messageType", "TEXT", true, 0));
        _columnsRspComment.put("assignDept", new TableInfo.Column("assignDept", "TEXT", true, 0));
        _columnsRspComment.put("plainComment", new TableInfo.Column("plainComment", "TEXT", true, 0));
        _columnsRspComment.put("attachmentNames", new TableInfo.Column("attachmentNames", "TEXT", true, 0));
        _columnsRspComment.put("assignStore", new TableInfo.Column("assignStore", "TEXT", true, 0));
        _columnsRspComment.put("keyDescription", new TableInfo.Column("keyDescription", "TEXT", true, 0));
        _columnsRspComment.put("comment", new TableInfo.Column("comment", "TEXT", true, 0));
        _columnsRspComment.put("deptId", new TableInfo.Column("deptId", "TEXT", true, 0));
        _columnsRspComment.put("storeId", new TableInfo.Column("storeId", "TEXT", true, 0));
        _columnsRspComment.put("showUnread", new TableInfo.Column("showUnread", "INTEGER", true, 0));
        _columnsRspComment.put("showReply", new TableInfo.Column("showReply", "INTEGER", true, 0));
        _columnsRspComment.put("enableComment", new TableInfo.Column("enableComment", "INTEGER", true, 0));
        _columnsRspComment.put("creatorId", new TableInfo.Column("creatorId", "TEXT", true, 0));
        // formTraceId completes the three-part key as position 3 and is checked as INTEGER, not
        // the TEXT type used for the column of the same name in formModels and walkModels.
        _columnsRspComment.put("formTraceId", new TableInfo.Column("formTraceId", "INTEGER", true, 3));
        _columnsRspComment.put("insertionTime", new TableInfo.Column("insertionTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRspComment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRspComment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRspComment = new TableInfo("rspComment", _columnsRspComment, _foreignKeysRspComment, _indicesRspComment);
        final TableInfo _existingRspComment = TableInfo.read(_db, "rspComment");
        if (! _infoRspComment.equals(_existingRspComment)) {
          throw new IllegalStateException("Migration didn't properly handle rspComment(com.valmeza.android.storepulse.model.pulse.messaging.RSPComment).\n"
                  + " Expected:\n" + _infoRspComment + "\n"
                  + " Found:\n" + _existingRspComment);
        }
        // The 59 entries start with the three key columns at positions 1 to 3; the first 34
        // entries, through unreadComments, are the same as in the walkModels block.
        final HashMap<String, TableInfo.Column> _columnsFormModels = new HashMap<String, TableInfo.Column>(59);
        _columnsFormModels.put("formTraceId", new TableInfo.Column("formTraceId", "TEXT", true, 1));
        _columnsFormModels.put("modelId", new TableInfo.Column("modelId", "TEXT", true, 2));
        _columnsFormModels.put("tabCode", new TableInfo.Column("tabCode", "TEXT", true, 3));
        _columnsFormModels.put("txnTime", new TableInfo.Column("txnTime", "INTEGER", true, 0));
        _columnsFormModels.put("domainId", new TableInfo.Column("domainId", "INTEGER", true, 0));
        _columnsFormModels.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0));
        _columnsFormModels.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsFormModels.put("creationTime", new TableInfo.Column("creationTime", "TEXT", false, 0));
        _columnsFormModels.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsFormModels.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
        _columnsFormModels.put("lastUpdatedTime", new TableInfo.Column("lastUpdatedTime", "TEXT", false, 0));
        _columnsFormModels.put("commentFlag", new TableInfo.Column("commentFlag", "INTEGER", true, 0));
        _columnsFormModels.put("discardFlag", new TableInfo.Column("discardFlag", "INTEGER", true, 0));
        _columnsFormModels.put("editFlag", new TableInfo.Column("editFlag", "INTEGER", true, 0));
        _columnsFormModels.put("viewFlag", new TableInfo.Column("viewFlag", "INTEGER", true, 0));
        _columnsFormModels.put("withdrawFlag", new TableInfo.Column("withdrawFlag", "INTEGER", true, 0));
        _columnsFormModels.put("recallFlag", new TableInfo.Column("recallFlag", "INTEGER", true, 0));
        _columnsFormModels.put("approveFlag", new TableInfo.Column("approveFlag", "INTEGER", true, 0));
        _columnsFormModels.put("rejectFlag", new TableInfo.Column("rejectFlag", "INTEGER", true, 0));
        _columnsFormModels.put("detailsFlag", new TableInfo.Column("detailsFlag", "INTEGER", true, 0));
        _columnsFormModels.put("escalateFlag", new TableInfo.Column("escalateFlag", "INTEGER", true, 0));
        _columnsFormModels.put("previewFlag", new TableInfo.Column("previewFlag", "INTEGER", true, 0));
        _columnsFormModels.put("reScheduleFlag", new TableInfo.Column("reScheduleFlag", "INTEGER", true, 0));
        _columnsFormModels.put("recordResponse", new TableInfo.Column("recordResponse", "INTEGER", true, 0));
        _columnsFormModels.put("historyFlag", new TableInfo.Column("historyFlag", "INTEGER", true, 0));
        _columnsFormModels.put("isOwner", new TableInfo.Column("isOwner", "INTEGER", true, 0));
        _columnsFormModels.put("isProfileBasedWalk", new TableInfo.Column("isProfileBasedWalk", "INTEGER", true, 0));
        _columnsFormModels.put("overdueFlag", new TableInfo.Column("overdueFlag", "TEXT", false, 0));
        _columnsFormModels.put("showCommentBox", new TableInfo.Column("showCommentBox", "TEXT", false, 0));
        // clusterChildId is checked as INTEGER NOT NULL here, the same as in walkModels, though
        // other tables store a column of this name as TEXT.
        _columnsFormModels.put("clusterChildId", new TableInfo.Column("clusterChildId", "INTEGER", true, 0));
        _columnsFormModels.put("offlineFlag", new TableInfo.Column("offlineFlag", "TEXT", false, 0));
        _columnsFormModels.put("offlineClaim", new TableInfo.Column("offlineClaim", "TEXT", false, 0));
        _columnsFormModels.put("reassignFlag", new TableInfo.Column("reassignFlag", "INTEGER", true, 0));
        _columnsFormModels.put("unreadComments", new TableInfo.Column("unreadComments", "TEXT", false, 0));
        _columnsFormModels.put("modelName", new TableInfo.Column("modelName", "TEXT", false, 0));
        _columnsFormModels.put("modelDescription", new TableInfo.Column("modelDescription", "TEXT", false, 0));
        _columnsFormModels.put("modelCategory", new TableInfo.Column("modelCategory", "TEXT", false, 0));
        _columnsFormModels.put("modelResponseString", new TableInfo.Column("modelResponseString", "TEXT", false, 0));
        _columnsFormModels.put("showSummaryPercentage", new TableInfo.Column("showSummaryPercentage", "TEXT", false, 0));
        _columnsFormModels.put("showProgress", new TableInfo.Column("showProgress", "TEXT", false, 0));
        _columnsFormModels.put("showModelPercentage", new TableInfo.Column("showModelPercentage", "TEXT", false, 0));
        // percentage is a NOT NULL integer, while the related showSummaryPercentage, showProgress
        // and showModelPercentage columns above are nullable TEXT.
        _columnsFormModels.put("percentage", new TableInfo.Column("percentage", "INTEGER", true, 0));
        _columnsFormModels.put("profileDept", new TableInfo.Column("profileDept", "TEXT", false, 0));
        _columnsFormModels.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0));
        _columnsFormModels.put("executionLevel", new TableInfo.Column("executionLevel", "INTEGER", true, 0));
        _columnsFormModels.put("langCode", new TableInfo.Column("langCode", "TEXT", false, 0));
        _columnsFormModels.put("allowPartial", new TableInfo.Column("allowPartial", "TEXT", false, 0));
        _columnsFormModels.put("txnCategory", new TableInfo.Column("txnCategory", "TEXT", false, 0));
        _columnsFormModels.put("fileKey", new TableInfo.Column("fileKey", "TEXT", false, 0));
        _columnsFormModels.put("eventEndTime", new TableInfo.Column("eventEndTime", "TEXT", false, 0));
        _columnsFormModels.put("eventStartTime", new TableInfo.Column("eventStartTime", "TEXT", false, 0));
        _columnsFormModels.put("isVaild", new TableInfo.Column("isVaild", "TEXT", false, 0));
        _columnsFormModels.put("modelLogo", new TableInfo.Column("modelLogo", "TEXT", false, 0));
        // lastFetchedTime and cycleNo are NOT NULL integers; lastUpdatedTime earlier in this table
        // is nullable TEXT, so the two time columns are stored differently.
        _columnsFormModels.put("lastFetchedTime", new TableInfo.Column("lastFetchedTime", "INTEGER", true, 0));
        _columnsFormModels.put("cycleNo", new TableInfo.Column("cycleNo", "INTEGER", true, 0));
        _columnsFormModels.put("allowManualTask", new TableInfo.Column("allowManualTask", "TEXT", false, 0));
        _columnsFormModels.put("formSummary", new TableInfo.Column("formSummary", "TEXT", false, 0));
        _columnsFormModels.put("linkFlag", new TableInfo.Column("linkFlag", "INTEGER", true, 0));
        _columnsFormModels.put("linkAddFlag", new TableInfo.Column("linkAddFlag", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFormModels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFormModels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFormModels = new TableInfo("formModels", _columnsFormModels, _foreignKeysFormModels, _indicesFormModels);
        final TableInfo _existingFormModels = TableInfo.read(_db, "formModels");
        if (! _infoFormModels.equals(_existingFormModels)) {
          throw new IllegalStateException("Migration didn't properly handle formModels(com.valmeza.android.storepulse.data.entities.FormModel).\n"
                  + " Expected:\n" + _infoFormModels + "\n"
                  + " Found:\n" + _existingFormModels);
        }
        // The 56 entries reuse the formModels layout for the first 34 columns and key positions,
        // then add the table's own columns from startDate on.
        final HashMap<String, TableInfo.Column> _columnsWalkModels = new HashMap<String, TableInfo.Column>(56);
        _columnsWalkModels.put("formTraceId", new TableInfo.Column("formTraceId", "TEXT", true, 1));
        _columnsWalkModels.put("modelId", new TableInfo.Column("modelId", "TEXT", true, 2));
        _columnsWalkModels.put("tabCode", new TableInfo.Column("tabCode", "TEXT", true, 3));
        _columnsWalkModels.put("txnTime", new TableInfo.Column("txnTime", "INTEGER", true, 0));
        _columnsWalkModels.put("domainId", new TableInfo.Column("domainId", "INTEGER", true, 0));
        _columnsWalkModels.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0));
        _columnsWalkModels.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsWalkModels.put("creationTime", new TableInfo.Column("creationTime", "TEXT", false, 0));
        _columnsWalkModels.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsWalkModels.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
        _columnsWalkModels.put("lastUpdatedTime", new TableInfo.Column("lastUpdatedTime", "TEXT", false, 0));
        _columnsWalkModels.put("commentFlag", new TableInfo.Column("commentFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("discardFlag", new TableInfo.Column("discardFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("editFlag", new TableInfo.Column("editFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("viewFlag", new TableInfo.Column("viewFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("withdrawFlag", new TableInfo.Column("withdrawFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("recallFlag", new TableInfo.Column("recallFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("approveFlag", new TableInfo.Column("approveFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("rejectFlag", new TableInfo.Column("rejectFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("detailsFlag", new TableInfo.Column("detailsFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("escalateFlag", new TableInfo.Column("escalateFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("previewFlag", new TableInfo.Column("previewFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("reScheduleFlag", new TableInfo.Column("reScheduleFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("recordResponse", new TableInfo.Column("recordResponse", "INTEGER", true, 0));
        _columnsWalkModels.put("historyFlag", new TableInfo.Column("historyFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("isOwner", new TableInfo.Column("isOwner", "INTEGER", true, 0));
        _columnsWalkModels.put("isProfileBasedWalk", new TableInfo.Column("isProfileBasedWalk", "INTEGER", true, 0));
        _columnsWalkModels.put("overdueFlag", new TableInfo.Column("overdueFlag", "TEXT", false, 0));
        _columnsWalkModels.put("showCommentBox", new TableInfo.Column("showCommentBox", "TEXT", false, 0));
        _columnsWalkModels.put("clusterChildId", new TableInfo.Column("clusterChildId", "INTEGER", true, 0));
        _columnsWalkModels.put("offlineFlag", new TableInfo.Column("offlineFlag", "TEXT", false, 0));
        _columnsWalkModels.put("offlineClaim", new TableInfo.Column("offlineClaim", "TEXT", false, 0));
        _columnsWalkModels.put("reassignFlag", new TableInfo.Column("reassignFlag", "INTEGER", true, 0));
        _columnsWalkModels.put("unreadComments", new TableInfo.Column("unreadComments", "TEXT", false, 0));
        _columnsWalkModels.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0));
        _columnsWalkModels.put("walkImageKey", new TableInfo.Column("walkImageKey", "TEXT", false, 0));
        _columnsWalkModels.put("scheduleCategory", new TableInfo.Column("scheduleCategory", "TEXT", false, 0));
        _columnsWalkModels.put("announcedVisit", new TableInfo.Column("announcedVisit", "TEXT", false, 0));
        _columnsWalkModels.put("walkStartDate", new TableInfo.Column("walkStartDate", "TEXT", false, 0));
        _columnsWalkModels.put("walkName", new TableInfo.Column("walkName", "TEXT", false, 0));
        _columnsWalkModels.put("profileId", new TableInfo.Column("profileId", "TEXT", false, 0));
        _columnsWalkModels.put("walkDescription", new TableInfo.Column("walkDescription", "TEXT", false, 0));
        _columnsWalkModels.put("claimDate", new TableInfo.Column("claimDate", "TEXT", false, 0));
        _columnsWalkModels.put("displayDate", new TableInfo.Column("displayDate", "TEXT", false, 0));
        // cutOffTime and showUnlockAll are the only NOT NULL columns after the shared block; every
        // other column from startDate on is nullable TEXT.
        _columnsWalkModels.put("cutOffTime", new TableInfo.Column("cutOffTime", "INTEGER", true, 0));
        _columnsWalkModels.put("createdBy", new TableInfo.Column("createdBy", "TEXT", false, 0));
        _columnsWalkModels.put("claimFlag", new TableInfo.Column("claimFlag", "TEXT", false, 0));
        _columnsWalkModels.put("walkParticipants", new TableInfo.Column("walkParticipants", "TEXT", false, 0));
        _columnsWalkModels.put("creatorUnit", new TableInfo.Column("creatorUnit", "TEXT", false, 0));
        _columnsWalkModels.put("walkSummary", new TableInfo.Column("walkSummary", "TEXT", false, 0));
        _columnsWalkModels.put("showUnlockAll", new TableInfo.Column("showUnlockAll", "INTEGER", true, 0));
        _columnsWalkModels.put("departmentId", new TableInfo.Column("departmentId", "TEXT", false, 0));
        _columnsWalkModels.put("assignUnit", new TableInfo.Column("assignUnit", "TEXT", false, 0));
        _columnsWalkModels.put("assignUnitName", new TableInfo.Column("assignUnitName", "TEXT", false, 0));
        _columnsWalkModels.put("displayApprovalDate", new TableInfo.Column("displayApprovalDate", "TEXT", false, 0));
        _columnsWalkModels.put("unitId", new TableInfo.Column("unitId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWalkModels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWalkModels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWalkModels = new TableInfo("walkModels", _columnsWalkModels, _foreignKeysWalkModels, _indicesWalkModels);
        final TableInfo _existingWalkModels = TableInfo.read(_db, "walkModels");
        if (! _infoWalkModels.equals(_existingWalkModels)) {
          throw new IllegalStateException("Migration didn't properly handle walkModels(com.valmeza.android.storepulse.data.entities.WalkModel).\n"
                  + " Expected:\n" + _infoWalkModels + "\n"
                  + " Found:\n" + _existingWalkModels);
        }
        // projectType holds key position 1 and distributionId position 2; isSelected and hasChild
        // are NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsRspOrgLevel = new HashMap<String, TableInfo.Column>(7);
        _columnsRspOrgLevel.put("projectType", new TableInfo.Column("projectType", "TEXT", true, 1));
        _columnsRspOrgLevel.put("distributionId", new TableInfo.Column("distributionId", "TEXT", true, 2));
        _columnsRspOrgLevel.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        _columnsRspOrgLevel.put("distributionTitle", new TableInfo.Column("distributionTitle", "TEXT", false, 0));
        _columnsRspOrgLevel.put("stOrgLvl", new TableInfo.Column("stOrgLvl", "TEXT", false, 0));
        _columnsRspOrgLevel.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
        // hasChild is INTEGER NOT NULL here, whereas documentcategory and documentmodel declare a
        // hasChild column as nullable TEXT.
        _columnsRspOrgLevel.put("hasChild", new TableInfo.Column("hasChild", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRspOrgLevel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRspOrgLevel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRspOrgLevel = new TableInfo("rspOrgLevel", _columnsRspOrgLevel, _foreignKeysRspOrgLevel, _indicesRspOrgLevel);
        final TableInfo _existingRspOrgLevel = TableInfo.read(_db, "rspOrgLevel");
        if (! _infoRspOrgLevel.equals(_existingRspOrgLevel)) {
          throw new IllegalStateException("Migration didn't properly handle rspOrgLevel(com.valmeza.android.storepulse.data.entities.RSPOrgLevel).\n"
                  + " Expected:\n" + _infoRspOrgLevel + "\n"
                  + " Found:\n" + _existingRspOrgLevel);
        }
        // id is the only key column; the map includes the order column by its bare name, since
        // quoting is only needed in SQL text.
        final HashMap<String, TableInfo.Column> _columnsDocumentcategory = new HashMap<String, TableInfo.Column>(10);
        _columnsDocumentcategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDocumentcategory.put("hasChild", new TableInfo.Column("hasChild", "TEXT", false, 0));
        _columnsDocumentcategory.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsDocumentcategory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDocumentcategory.put("viewPermission", new TableInfo.Column("viewPermission", "TEXT", false, 0));
        _columnsDocumentcategory.put("treeId", new TableInfo.Column("treeId", "INTEGER", true, 0));
        // Pid, order and lvlIdx are NOT NULL integers, matching the CREATE statement, and the
        // names are compared exactly as written, including case.
        _columnsDocumentcategory.put("Pid", new TableInfo.Column("Pid", "INTEGER", true, 0));
        _columnsDocumentcategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsDocumentcategory.put("lvlIdx", new TableInfo.Column("lvlIdx", "INTEGER", true, 0));
        _columnsDocumentcategory.put("children", new TableInfo.Column("children", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentcategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentcategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentcategory = new TableInfo("documentcategory", _columnsDocumentcategory, _foreignKeysDocumentcategory, _indicesDocumentcategory);
        final TableInfo _existingDocumentcategory = TableInfo.read(_db, "documentcategory");
        if (! _infoDocumentcategory.equals(_existingDocumentcategory)) {
          throw new IllegalStateException("Migration didn't properly handle documentcategory(com.valmeza.android.storepulse.project.docrepo.models.DocumentCategory).\n"
                  + " Expected:\n" + _infoDocumentcategory + "\n"
                  + " Found:\n" + _existingDocumentcategory);
        }
        // navId, not id, carries key position 1 here, in line with the separate id column being an
        // ordinary NOT NULL integer.
        final HashMap<String, TableInfo.Column> _columnsDocumentnavigator = new HashMap<String, TableInfo.Column>(9);
        _columnsDocumentnavigator.put("navId", new TableInfo.Column("navId", "INTEGER", true, 1));
        _columnsDocumentnavigator.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsDocumentnavigator.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsDocumentnavigator.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDocumentnavigator.put("isDocument", new TableInfo.Column("isDocument", "INTEGER", true, 0));
        _columnsDocumentnavigator.put("PdocId", new TableInfo.Column("PdocId", "INTEGER", true, 0));
        _columnsDocumentnavigator.put("catId", new TableInfo.Column("catId", "INTEGER", true, 0));
        _columnsDocumentnavigator.put("lvlIdx", new TableInfo.Column("lvlIdx", "INTEGER", true, 0));
        _columnsDocumentnavigator.put("treeId", new TableInfo.Column("treeId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentnavigator = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentnavigator = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentnavigator = new TableInfo("documentnavigator", _columnsDocumentnavigator, _foreignKeysDocumentnavigator, _indicesDocumentnavigator);
        final TableInfo _existingDocumentnavigator = TableInfo.read(_db, "documentnavigator");
        if (! _infoDocumentnavigator.equals(_existingDocumentnavigator)) {
          throw new IllegalStateException("Migration didn't properly handle documentnavigator(com.valmeza.android.storepulse.project.docrepo.models.DocumentNavigatorModel).\n"
                  + " Expected:\n" + _infoDocumentnavigator + "\n"
                  + " Found:\n" + _existingDocumentnavigator);
        }
        // id is key position 1; among the 19 columns only PdocId, version and catId, besides the
        // key, are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDocumentmodel = new HashMap<String, TableInfo.Column>(19);
        _columnsDocumentmodel.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDocumentmodel.put("hasChild", new TableInfo.Column("hasChild", "TEXT", false, 0));
        _columnsDocumentmodel.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsDocumentmodel.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDocumentmodel.put("viewPermission", new TableInfo.Column("viewPermission", "TEXT", false, 0));
        _columnsDocumentmodel.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsDocumentmodel.put("PdocId", new TableInfo.Column("PdocId", "INTEGER", true, 0));
        _columnsDocumentmodel.put("lockedBy", new TableInfo.Column("lockedBy", "TEXT", false, 0));
        _columnsDocumentmodel.put("docType", new TableInfo.Column("docType", "TEXT", false, 0));
        _columnsDocumentmodel.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsDocumentmodel.put("docAccessKey", new TableInfo.Column("docAccessKey", "TEXT", false, 0));
        _columnsDocumentmodel.put("ext", new TableInfo.Column("ext", "TEXT", false, 0));
        _columnsDocumentmodel.put("size", new TableInfo.Column("size", "TEXT", false, 0));
        // version is INTEGER NOT NULL while size, right above it, is nullable TEXT.
        _columnsDocumentmodel.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
        _columnsDocumentmodel.put("statusCode", new TableInfo.Column("statusCode", "TEXT", false, 0));
        _columnsDocumentmodel.put("creationDate", new TableInfo.Column("creationDate", "TEXT", false, 0));
        _columnsDocumentmodel.put("iconPath", new TableInfo.Column("iconPath", "TEXT", false, 0));
        _columnsDocumentmodel.put("createdBy", new TableInfo.Column("createdBy", "TEXT", false, 0));
        _columnsDocumentmodel.put("catId", new TableInfo.Column("catId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentmodel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentmodel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentmodel = new TableInfo("documentmodel", _columnsDocumentmodel, _foreignKeysDocumentmodel, _indicesDocumentmodel);
        final TableInfo _existingDocumentmodel = TableInfo.read(_db, "documentmodel");
        if (! _infoDocumentmodel.equals(_existingDocumentmodel)) {
          throw new IllegalStateException("Migration didn't properly handle documentmodel(com.valmeza.android.storepulse.project.docrepo.models.DocumentModel).\n"
                  + " Expected:\n" + _infoDocumentmodel + "\n"
                  + " Found:\n" + _existingDocumentmodel);
        }
        // The smallest check: resourceKey is the NOT NULL key at position 1, and resourceValue is
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsResourceStringData = new HashMap<String, TableInfo.Column>(2);
        _columnsResourceStringData.put("resourceKey", new TableInfo.Column("resourceKey", "TEXT", true, 1));
        _columnsResourceStringData.put("resourceValue", new TableInfo.Column("resourceValue", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResourceStringData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResourceStringData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResourceStringData = new TableInfo("resourceStringData", _columnsResourceStringData, _foreignKeysResourceStringData, _indicesResourceStringData);
        final TableInfo _existingResourceStringData = TableInfo.read(_db, "resourceStringData");
        if (! _infoResourceStringData.equals(_existingResourceStringData)) {
          throw new IllegalStateException("Migration didn't properly handle resourceStringData(com.valmeza.android.storepulse.strings.data.ResourceStringData).\n"
                  + " Expected:\n" + _infoResourceStringData + "\n"
                  + " Found:\n" + _existingResourceStringData);
        }
      }
    }, "992205bacab54a877aa5a2e2afcfcba0");
    // The configuration carries the context, the database file name and the RoomOpenHelper
    // callback; with a null name the platform helper keeps the database in memory instead of on
    // disk.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Delegating creation to the configured factory lets the caller choose the SQLite
    // implementation, while this class only contributes the callback that knows the schema.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    // The helper is handed back unopened; Room keeps it and opens a connection lazily when the
    // database is first used.
    return _helper;
  }

  /**
   * Deletes every row from all sixteen entity tables in one transaction, then checkpoints the
   * write-ahead log and vacuums the file. room_master_table is left alone, so the stored schema
   * hash survives and the next open does not treat the file as a different schema.
   */
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes, the checkpoint and the VACUUM can
    // take a long time on a large file.
    super.assertNotMainThread();
    // Obtained before the try so the finally block can always use it for the checkpoint and
    // VACUUM, even when a delete fails.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through the base class rather than on _db directly, so the base
      // class's own transaction handling is applied around these deletes.
      super.beginTransaction();
      // No table declares foreign keys, so the delete order does not matter; the sqlite_sequence
      // counters behind leadShipProject and storeDetails are not reset by these statements.
      _db.execSQL("DELETE FROM `pulseFeeds`");
      _db.execSQL("DELETE FROM `calendarFeedIndices`");
      _db.execSQL("DELETE FROM `questionResponse`");
      _db.execSQL("DELETE FROM `leadShipProject`");
      _db.execSQL("DELETE FROM `storeDetails`");
      _db.execSQL("DELETE FROM `searchData`");
      _db.execSQL("DELETE FROM `broadcastMessage`");
      _db.execSQL("DELETE FROM `countData`");
      _db.execSQL("DELETE FROM `rspComment`");
      _db.execSQL("DELETE FROM `formModels`");
      _db.execSQL("DELETE FROM `walkModels`");
      _db.execSQL("DELETE FROM `rspOrgLevel`");
      _db.execSQL("DELETE FROM `documentcategory`");
      _db.execSQL("DELETE FROM `documentnavigator`");
      _db.execSQL("DELETE FROM `documentmodel`");
      _db.execSQL("DELETE FROM `resourceStringData`");
      // Only reached when all sixteen deletes succeed; if one throws, this is skipped and
      // endTransaction rolls back every delete, leaving all tables as they were.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back depending on whether setTransactionSuccessful ran, and must come
      // before the checkpoint and VACUUM, which cannot work inside the open transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so this skips it when an outer transaction on
      // the same connection is still open, for example when clearAllTables is called from within
      // one.
      if (!_db.inTransaction()) {
        // Rebuilds the database file so the space freed by the deletes is returned to the file
        // system rather than kept as free pages.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Lists the tables whose changes the tracker reports to observers; queries watching any other
   * table would not be notified.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These sixteen names must stay identical to the tables created above; a table created but
    // missing here still works, but changes to it would not reach observers.
    return new InvalidationTracker(this, "pulseFeeds","calendarFeedIndices","questionResponse","leadShipProject","storeDetails","searchData","broadcastMessage","countData","rspComment","formModels","walkModels","rspOrgLevel","documentcategory","documentnavigator","documentmodel","resourceStringData");
  }

  /**
   * Returns the single PulseFeedDaoImpl for this database using double-checked locking: the first
   * read skips the lock once the field is set, and the second check inside the lock stops two
   * threads that both saw null from each building an instance.
   */
  @Override
  public PulseFeedDao getPulseDao() {
    if (pulseFeedDao != null) {
      return pulseFeedDao;
    } else {
      // The lock is the database object itself, shared by all thirteen getters, so first-time
      // creation of different DAOs is serialised, although later calls never enter it.
      synchronized(this) {
        if(pulseFeedDao == null) {
          // The DAO receives this database, through which it reaches the open helper and
          // transactions; construction only happens on the first call.
          pulseFeedDao = new PulseFeedDaoImpl(this);
        }
        // Returned while the lock is held, so the caller gets the same instance that any other
        // thread will see afterwards.
        return pulseFeedDao;
      }
    }
  }

  /**
   * Same lazy pattern, creating a QuestionResponseDaoImpl on first use and returning that instance
   * for the life of this database object.
   */
  @Override
  public QuestionResponseDao getQuestionResponseDao() {
    if (questionResponseDao != null) {
      return questionResponseDao;
    } else {
      synchronized(this) {
        if(questionResponseDao == null) {
          questionResponseDao = new QuestionResponseDaoImpl(this);
        }
        return questionResponseDao;
      }
    }
  }

  /**
   * Creates a LeadShipProjectDaoImpl on the first call; later calls return the cached instance
   * without locking.
   */
  @Override
  public LeadShipProjectDao getLeadShipProjectDao() {
    if (leadShipProjectDao != null) {
      return leadShipProjectDao;
    } else {
      synchronized(this) {
        if(leadShipProjectDao == null) {
          leadShipProjectDao = new LeadShipProjectDaoImpl(this);
        }
        return leadShipProjectDao;
      }
    }
  }

  /**
   * Creates a StoreDetailsDaoImpl once and caches it in storeDetailsDao.
   */
  @Override
  public StoreDetailsDao getStoreDetailsDao() {
    if (storeDetailsDao != null) {
      return storeDetailsDao;
    } else {
      synchronized(this) {
        if(storeDetailsDao == null) {
          storeDetailsDao = new StoreDetailsDaoImpl(this);
        }
        return storeDetailsDao;
      }
    }
  }

  /**
   * Builds the implementation by its fully qualified name, BroadcastMessageDaoImpl in the dao
   * package, since that class is not among the imports.
   */
  @Override
  public BroadcastMessageDao getBroadcastMessageDao() {
    if (broadcastMessageDao != null) {
      return broadcastMessageDao;
    } else {
      synchronized(this) {
        if(broadcastMessageDao == null) {
          broadcastMessageDao = new com.valmeza.android.storepulse.dao.BroadcastMessageDaoImpl(this);
        }
        return broadcastMessageDao;
      }
    }
  }

  /**
   * Creates a CalendarFeedIndexDaoImpl on first use; the null check inside the lock guards against
   * a second instance when two threads race.
   */
  @Override
  public CalendarFeedIndexDao getCalendarFeedIndexDao() {
    if (calendarFeedIndexDao != null) {
      return calendarFeedIndexDao;
    } else {
      synchronized(this) {
        if(calendarFeedIndexDao == null) {
          calendarFeedIndexDao = new CalendarFeedIndexDaoImpl(this);
        }
        return calendarFeedIndexDao;
      }
    }
  }

  /**
   * Returns a SearchDataDaoImpl as the SearchDao implementation, built once and then reused.
   */
  @Override
  public SearchDao getSearchDao() {
    if (searchDao != null) {
      return searchDao;
    } else {
      synchronized(this) {
        if(searchDao == null) {
          searchDao = new SearchDataDaoImpl(this);
        }
        return searchDao;
      }
    }
  }

  /**
   * Creates a CommentDaoImpl on the first call and caches it in commentDao.
   */
  @Override
  public CommentDao getCommentDao() {
    if (commentDao != null) {
      return commentDao;
    } else {
      synchronized(this) {
        if(commentDao == null) {
          commentDao = new CommentDaoImpl(this);
        }
        return commentDao;
      }
    }
  }

  /**
   * The WalkModelDao returned here is a WalkModelDao2 instance, so changes to walk-model queries
   * belong in that class.
   */
  @Override
  public WalkModelDao getWalkModelDao() {
    if (walkModelDao != null) {
      return walkModelDao;
    } else {
      synchronized(this) {
        if(walkModelDao == null) {
          walkModelDao = new WalkModelDao2(this);
        }
        return walkModelDao;
      }
    }
  }

  /**
   * Creates a FormModelDaoImpl once; later calls return the cached object without taking the lock.
   */
  @Override
  public FormModelDao getFormModelDao() {
    if (formModelDao != null) {
      return formModelDao;
    } else {
      synchronized(this) {
        if(formModelDao == null) {
          formModelDao = new FormModelDaoImpl(this);
        }
        return formModelDao;
      }
    }
  }

  /**
   * Uses fully qualified names for both the DocumentDao type and its DocumentDaoImpl
   * implementation from the project.dao package.
   */
  @Override
  public com.valmeza.android.storepulse.project.dao.DocumentDao getDocumentDao() {
    if (documentDao != null) {
      return documentDao;
    } else {
      synchronized(this) {
        if(documentDao == null) {
          documentDao = new com.valmeza.android.storepulse.project.dao.DocumentDaoImpl(this);
        }
        return documentDao;
      }
    }
  }

  /**
   * Creates an OrgLevelDaoImpl on first use and then keeps returning it.
   */
  @Override
  public OrgLevelDao getOrgLevelDao() {
    if (orgLevelDao != null) {
      return orgLevelDao;
    } else {
      synchronized(this) {
        if(orgLevelDao == null) {
          orgLevelDao = new OrgLevelDaoImpl(this);
        }
        return orgLevelDao;
      }
    }
  }

  /**
   * Builds a StringDaoImpl from the strings.data package by its fully qualified name, once per
   * database object, like the other getters.
   */
  @Override
  public StringDao getStringDao() {
    if (stringDao != null) {
      return stringDao;
    } else {
      synchronized(this) {
        if(stringDao == null) {
          stringDao = new com.valmeza.android.storepulse.strings.data.StringDaoImpl(this);
        }
        return stringDao;
      }
    }
  }
}
