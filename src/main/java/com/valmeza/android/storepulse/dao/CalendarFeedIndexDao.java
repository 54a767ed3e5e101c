/*
 * Declares Room operations on calendarFeedIndices: insert one index with replacement, delete all
 * rows, or delete the rows that have a given feedKey.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.CalendarFeedIndex;

@Dao
public interface CalendarFeedIndexDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CalendarFeedIndex index);

    @Query("DELETE FROM calendarFeedIndices")
    void deleteAll();

    @Query("DELETE FROM calendarFeedIndices WHERE calendarFeedIndices.feedKey = :feedKey")
    void deleteByKey(String feedKey);

    /**
     * clear and clearAll are both plain aliases for deleteAll and behave identically.
     */
    default void clear() {
        deleteAll();
    }

    default void clearAll() {
        deleteAll();
    }
}
