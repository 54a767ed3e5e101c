/*
 * Declares Room queries over the broadcastMessage table: read all rows, count rows matching given
 * ids, bulk insert with replacement, and wipe the table.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.BroadcastMessage;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface BroadcastMessageDao {
    @Query("Select * FROM broadcastMessage")
    List<BroadcastMessage> getAll();

    /**
     * Counts matching rows rather than list entries, so an id repeated in the list is counted
     * once.
     */
    @Query("SELECT Count(1) FROM broadcastMessage WHERE broadcastId IN (:list)")
    int countByIds(List<Integer> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ArrayList<BroadcastMessage> broadcastMessages);

    @Query("DELETE FROM broadcastMessage")
    void deleteAll();
}
