/*
 * Declares Room data access for the walkModels table, where rows are grouped by tabCode and one
 * row is found by the triple tabCode, modelId and formTraceId. Room supplies the annotated
 * abstract methods. The default methods only forward to them under other names, so find, delete,
 * save, saveAll, loadWalks, resetWalks and getMinSortTime behave exactly like the methods they
 * call.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.WalkModel;

import java.util.List;

@Dao
public interface WalkModelDao {

    /**
     * REPLACE makes a row whose key already exists overwrite the old one instead of failing;
     * insertAll applies the same rule to each item in the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WalkModel walkModel);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<WalkModel> models);

    /**
     * Returns one tab's rows with the oldest txnTime first.
     */
    @Query("SELECT * FROM walkModels WHERE walkModels.tabCode = :tabCode ORDER BY walkModels.txnTime ASC")
    List<WalkModel> getByTabCode(String tabCode);

    @Query("SELECT MIN(txnTime) FROM walkModels WHERE walkModels.tabCode = :tabCode")
    long getMinTxnTime(String tabCode);

    @Query("DELETE FROM walkModels WHERE walkModels.tabCode = :tabCode")
    void deleteByTabCode(String tabCode);

    @Query("DELETE FROM walkModels WHERE walkModels.tabCode = :tabCode AND modelId = :modelId AND formTraceId = :formTraceId")
    void deleteByKey(String tabCode, String modelId, String formTraceId);

    @Query("DELETE FROM walkModels")
    void deleteAll();

    /**
     * Room returns null when no row matches this key triple.
     */
    @Query("SELECT * FROM walkModels WHERE tabCode = :tabCode AND modelId = :modelId AND formTraceId = :formTraceId")
    WalkModel findByKey(String tabCode, String modelId, String formTraceId);

    default WalkModel find(String tabCode, String modelId, String formTraceId) {
        return findByKey(tabCode, modelId, formTraceId);
    }

    default long getMinSortTime(String tabCode) {
        return getMinTxnTime(tabCode);
    }

    default void delete(String tabCode, String modelId, String formTraceId) {
        deleteByKey(tabCode, modelId, formTraceId);
    }

    default void save(WalkModel walkModel) {
        insert(walkModel);
    }

    default void saveAll(List<WalkModel> models) {
        insertAll(models);
    }

    default List<WalkModel> loadWalks(String tabCode) {
        return getByTabCode(tabCode);
    }

    default void resetWalks(String tabCode) {
        deleteByTabCode(tabCode);
    }
}
