/*
 * Declares Room access to the searchData table: a batch insert that replaces conflicting rows, a
 * read of all rows ordered by insertionTime from oldest to newest, and a delete of every row. The
 * two default methods simply forward to these.
 */
package com.valmeza.android.storepulse.dao;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.project.model.SearchDataEntity;

import java.util.List;

@Dao
public interface SearchDao {

    @Insert(onConflict = REPLACE)
    void insertSearchData(List<SearchDataEntity> searchItems);

    @Query("SELECT * FROM searchData ORDER BY searchData.insertionTime ASC")
    List<SearchDataEntity> getAllSearchData();

    @Query("DELETE FROM searchData")
    void deleteAllSearchData();

    default void insertAll(List<SearchDataEntity> searchItems) {
        insertSearchData(searchItems);
    }

    default void clearSearchData() {
        deleteAllSearchData();
    }
}
