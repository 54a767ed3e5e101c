/*
 * Declares Room access to formModels rows, selected by tabCode, modelId and formTraceId and
 * ordered by txnTime. The abstract query methods carry the SQL. The default methods are one-line
 * aliases that forward to them unchanged, so callers can use either name with identical results.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.FormModel;

import java.util.List;

@Dao
public interface FormModelDao {
    /**
     * Filters on tabCode and formTraceId only, so unlike findByTabModelAndTrace it ignores
     * modelId.
     */
    @Query("SELECT * FROM formModels WHERE formModels.tabCode = :tabCode AND formTraceId = :formTraceId")
    FormModel findByTabAndTrace(String tabCode, String formTraceId);

    @Query("SELECT * FROM formModels WHERE formModels.tabCode = :tabCode AND modelId = :modelId AND formTraceId = :formTraceId")
    FormModel findByTabModelAndTrace(String tabCode, String modelId, String formTraceId);

    /**
     * Rows come back oldest first by txnTime; getByTabCode and getWalksByTab return exactly this
     * list.
     */
    @Query("SELECT * FROM formModels WHERE formModels.tabCode = :tabCode ORDER BY formModels.txnTime ASC")
    List<FormModel> getByTabOrdered(String tabCode);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FormModel model);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FormModel> models);

    @Query("DELETE FROM formModels")
    void deleteAll();

    @Query("DELETE FROM formModels WHERE formModels.tabCode = :tabCode")
    void deleteByTab(String tabCode);

    /**
     * Removes only the rows matching all three values, whereas deleteByTab drops every row of the
     * tab.
     */
    @Query("DELETE FROM formModels WHERE formModels.tabCode = :tabCode AND modelId = :modelId AND formTraceId = :formTraceId")
    void deleteByTabModelAndTrace(String tabCode, String modelId, String formTraceId);

    /**
     * MIN over txnTime gives the earliest time for the tab; for rows with txnTime 500 and 300 it
     * returns 300.
     */
    @Query("SELECT MIN(txnTime) FROM formModels WHERE formModels.tabCode = :tabCode")
    long getEarliestTxnTime(String tabCode);

    default FormModel find(String tabCode, String modelId, String formTraceId) {
        return findByTabModelAndTrace(tabCode, modelId, formTraceId);
    }

    default long getMinSortTime(String tabCode) {
        return getEarliestTxnTime(tabCode);
    }

    default void delete(String tabCode, String modelId, String formTraceId) {
        deleteByTabModelAndTrace(tabCode, modelId, formTraceId);
    }

    default void save(FormModel model) {
        insert(model);
    }

    default void saveAll(List<FormModel> models) {
        insertAll(models);
    }

    default List<FormModel> getByTabCode(String tabCode) {
        return getByTabOrdered(tabCode);
    }

    default List<FormModel> getWalksByTab(String tabCode) {
        return getByTabOrdered(tabCode);
    }
}
