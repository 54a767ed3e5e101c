package com.valmeza.android.storepulse.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.comment.UnreadCount;

import java.util.List;

/**
 * Room DAO for pulse feeds and unread counts. Table names are written as both pulsefeeds and
 * pulseFeeds, and SQLite treats them as the same table.
 */
@Dao
public interface PulseFeedDao {

    /**
     * A feed whose key conflicts with a stored row replaces it.
     */
    @Insert(onConflict = REPLACE)
    void insertPulseFeed(PulseFeed feed);

    @Query("DELETE FROM pulsefeeds WHERE pulsefeeds.feedKey = :feedKey")
    void deletePulseFeedByKey(String feedKey);

    @Insert(onConflict = REPLACE)
    void insertPulseFeeds(List<PulseFeed> feeds);

    /**
     * Rows with feedKey -1 are left out when finding the minimum txnTime. Returns null if the
     * source has no such rows.
     */
    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.txnTime = ( SELECT MIN(pulseFeeds.txnTime) FROM pulseFeeds WHERE pulseFeeds.feedSource = :feedSource AND pulseFeeds.feedKey <> -1)")
    PulseFeed getOldestValidPulseFeedBySource(int feedSource);

    @Query("DELETE FROM countData")
    void deleteAllCountData();

    @Insert(onConflict = REPLACE)
    void insertCountData(List<UnreadCount> data);

    @Query("SELECT * FROM countData")
    List<UnreadCount> getAllCountData();

    /**
     * Like the query above, but -1 keys also count toward the minimum.
     */
    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.txnTime = ( SELECT MIN(pulseFeeds.txnTime) FROM pulseFeeds WHERE pulseFeeds.feedSource = :feedSource)")
    PulseFeed getOldestPulseFeedBySource(int feedSource);

    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedKey = :feedKey AND pulseFeeds.feedSource = :feedSource")
    PulseFeed findPulseFeedByKeyAndSource(String feedKey, int feedSource);

    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedSource = :feedSource ORDER BY pulsefeeds.txnTime ASC")
    List<PulseFeed> getPulseFeedsBySource(int feedSource);

    /**
     * In SQLite "LIMIT a,b" means skip a rows, then take b. With offset 40 and maxFeeds 20 this
     * returns rows 41 to 60 in txnTime order.
     */
    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedSource = :feedSource ORDER BY pulsefeeds.txnTime ASC LIMIT :offset,:maxFeeds")
    List<PulseFeed> getPulseFeedPageBySource(int feedSource, int offset, int maxFeeds);

    /**
     * Feeds are listed for a date through calendarFeedIndices. The tab is checked both in the
     * index and on the feed itself.
     */
    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedKey IN (SELECT DISTINCT calendarFeedIndices.feedKey FROM calendarFeedIndices WHERE calendarFeedIndices.date = :date AND calendarFeedIndices.feedTabSource = :feedTabSource) AND pulseFeeds.feedSource = :feedSource AND pulseFeeds.feedTabSource = :feedTabSource ORDER BY pulseFeeds.txnTime ASC")
    List<PulseFeed> getPulseFeedsByDateAndTab(String date, int feedSource, int feedTabSource);

    @Query("DELETE FROM pulsefeeds")
    void deleteAllPulseFeeds();

    @Query("DELETE FROM pulsefeeds WHERE pulseFeeds.feedSource = :feedSource")
    void deletePulseFeedsBySource(int feedSource);

    /**
     * The page size is fixed at 20, so offset 20 returns the second page.
     */
    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedKey IN (SELECT DISTINCT calendarFeedIndices.feedKey FROM calendarFeedIndices WHERE calendarFeedIndices.date = :date AND calendarFeedIndices.feedTabSource = :feedTabSource) AND pulseFeeds.feedSource = :feedSource AND pulseFeeds.feedTabSource = :feedTabSource ORDER BY pulseFeeds.txnTime ASC LIMIT :offset,20")
    List<PulseFeed> getPulseFeedPageByDateAndTab(String date, int feedSource, int feedTabSource, int offset);

    @Query("SELECT * FROM pulseFeeds WHERE pulseFeeds.feedSource = :feedSource AND pulseFeeds.feedTabSource = :feedTabSource ORDER BY pulsefeeds.txnTime ASC")
    List<PulseFeed> getPulseFeedsBySourceAndTab(int feedSource,int feedTabSource);

    default List<PulseFeed> getFeeds(int feedSource) {
        return getPulseFeedsBySource(feedSource);
    }

    default List<PulseFeed> getBySource(int feedSource) {
        return getPulseFeedsBySource(feedSource);
    }

    default void saveFeeds(List<PulseFeed> feeds) {
        insertPulseFeeds(feeds);
    }

    default void saveAll(List<PulseFeed> feeds) {
        insertPulseFeeds(feeds);
    }

    default List<PulseFeed> getFeedsPage(int feedSource, int offset, int maxFeeds) {
        return getPulseFeedPageBySource(feedSource, offset, maxFeeds);
    }

    default List<PulseFeed> loadFeeds(int feedSource, int offset, int maxFeeds) {
        return getPulseFeedPageBySource(feedSource, offset, maxFeeds);
    }

    default List<PulseFeed> getFeedsByTab(int feedSource, int feedTabSource) {
        return getPulseFeedsBySourceAndTab(feedSource, feedTabSource);
    }

    default List<PulseFeed> getProjectFeeds(String date, int feedSource, int feedTabSource) {
        return getPulseFeedsByDateAndTab(date, feedSource, feedTabSource);
    }

    default List<PulseFeed> loadFeedsForDate(String date, int feedSource, int feedTabSource) {
        return getPulseFeedsByDateAndTab(date, feedSource, feedTabSource);
    }

    default List<PulseFeed> getProjectFeedsPage(String date, int feedSource, int feedTabSource, int offset) {
        return getPulseFeedPageByDateAndTab(date, feedSource, feedTabSource, offset);
    }

    default void deleteBySource(int feedSource) {
        deletePulseFeedsBySource(feedSource);
    }

    default void deleteByType(int feedSource) {
        deletePulseFeedsBySource(feedSource);
    }

    default void clear(int feedSource) {
        deletePulseFeedsBySource(feedSource);
    }

    default void clearUnreadCounts() {
        deleteAllCountData();
    }

    default List<UnreadCount> getUnreadCounts() {
        return getAllCountData();
    }

    default void saveUnreadCounts(List<UnreadCount> data) {
        insertCountData(data);
    }

    /**
     * The oldest feed of the source, leaving out the placeholder row (feedKey -1).
     */
    default PulseFeed getFirstBySource(int feedSource) {
        return getOldestValidPulseFeedBySource(feedSource);
    }
}
