/*
 * Declares Room queries over leadShipProject rows that select by exact start time, by exact due
 * time, or by a date lying within the start-to-due span. Each query is further filtered by
 * legendSpan. There is also a replacing bulk insert and a full delete, and the default methods
 * forward to these queries under other names.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.LeadShipProject;

import java.util.List;

@Dao
public interface LeadShipProjectDao {

    /**
     * legendSpan is compared with LIKE, so a caller can pass % or _ wildcards; a value without
     * them must match the whole column.
     */
    @Query("SELECT * FROM leadShipProject WHERE leadShipProject.startDateTime = :startDateTime AND leadShipProject.legendSpan LIKE :legendSpan")
    List<LeadShipProject> getByStartTime(long startDateTime, String legendSpan);

    /**
     * Both bounds are inclusive: a project starting at 100 and due at 200 matches for date 100,
     * 150 or 200.
     */
    @Query("SELECT * FROM leadShipProject WHERE leadShipProject.startDateTime <= :date AND leadShipProject.dueDateTime >= :date AND leadShipProject.legendSpan LIKE :legendSpan")
    List<LeadShipProject> getByDateSpan(long date, String legendSpan);
    @Query("SELECT * FROM leadShipProject WHERE leadShipProject.dueDateTime = :dueDateTime AND leadShipProject.legendSpan LIKE :legendSpan")
    List<LeadShipProject> getByDueTime(long dueDateTime, String legendSpan);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LeadShipProject> list);
    @Query("DELETE FROM leadShipProject")
    void deleteAll();

    default List<LeadShipProject> getStartProjects(long date, String legendSpan) {
        return getByStartTime(date, legendSpan);
    }

    default List<LeadShipProject> getEndProjects(long date, String legendSpan) {
        return getByDueTime(date, legendSpan);
    }

    default List<LeadShipProject> getStartEndProjects(long date, String legendSpan) {
        return getByDateSpan(date, legendSpan);
    }

    default void insertProjects(List<LeadShipProject> list) {
        insertAll(list);
    }

    default void clearAll() {
        deleteAll();
    }
}
