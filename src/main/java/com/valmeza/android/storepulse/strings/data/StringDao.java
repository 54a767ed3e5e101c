/*
 * Room data access for the resourceStringData table of key-value strings. It provides a bulk
 * insert that replaces rows with the same key, a lookup by key and a full wipe.
 */
package com.valmeza.android.storepulse.strings.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface StringDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ResourceStringData> resources);


    /**
     * Yields null when no row has the key.
     */
    @Query("SELECT resourceStringData.resourceValue FROM resourceStringData WHERE  resourceStringData.resourceKey= :key")
    String getValue(String key);

    @Query("DELETE FROM resourceStringData")
    void deleteAll();
}
