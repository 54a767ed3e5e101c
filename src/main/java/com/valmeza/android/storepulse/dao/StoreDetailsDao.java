/*
 * Room data-access interface for the storeDetails table, whose rows hold a unit id, a unit name, a
 * parent unit id, an org level and an isSelected flag. Its methods insert or replace rows, set
 * isSelected for one unit, for a list of units or for every row, and read units by flag, unit id,
 * org level or parent. The default methods only delegate to those, and StoreDetailsDaoImpl
 * supplies the SQL execution for them.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.StoreDetail;

import java.util.List;

@Dao
public interface StoreDetailsDao {
    /**
     * The list (named picture) holds store rows; REPLACE overwrites any row it conflicts with.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(List<StoreDetail> picture);

    @Query("DELETE FROM storeDetails")
    public void deleteAll();

    /**
     * A null unitId updates nothing, because "= NULL" is never true in SQL.
     */
    @Query("UPDATE storeDetails SET isSelected = :isSelected WHERE storeDetails.unitId = :unitId")
    public void updateSelected(String unitId, boolean isSelected);

    /**
     * With no WHERE clause, this sets or clears the flag on every row at once.
     */
    @Query("UPDATE storeDetails SET isSelected = :isSelected")
    public void updateAllSelected(boolean isSelected);

    /**
     * The implementation expands IN with one placeholder per id in the list.
     */
    @Query("UPDATE storeDetails SET isSelected = :isSelected WHERE storeDetails.unitId IN (:unitIds)")
    void updateSelectedByUnitIds(boolean isSelected, List<String> unitIds);

    @Query("SELECT * FROM storeDetails WHERE storeDetails.isSelected = :isSelected")
    public List<StoreDetail> findBySelected(boolean isSelected);

    /**
     * Gives null when no row has this unitId, and the first row when several do.
     */
    @Query("SELECT * FROM storeDetails WHERE storeDetails.unitId = :unitId")
    public StoreDetail findByUnitId(String unitId);

    @Query("SELECT COUNT(*) FROM storeDetails WHERE storeDetails.isSelected = :isSelected")
    public int countSelected(boolean isSelected);

    @Query("SELECT * FROM storeDetails WHERE storeDetails.orgLevel = :orgLevel")
    public List<StoreDetail> findByOrgLevel(int orgLevel);

    @Query("SELECT * FROM storeDetails WHERE storeDetails.parentUnitId = :pUnitId AND storeDetails.orgLevel = :orgLevel")
    public List<StoreDetail> findByParentUnitIdAndOrgLevel(String pUnitId, int orgLevel);

    default List<StoreDetail> getStores(boolean isSelected) {
        return findBySelected(isSelected);
    }

    default void updateStore(String unitId, boolean isSelected) {
        updateSelected(unitId, isSelected);
    }

    default StoreDetail getStore(String unitId) {
        return findByUnitId(unitId);
    }

    default void saveStores(List<StoreDetail> stores) {
        insert(stores);
    }

    default List<StoreDetail> getStoresByType(int orgLevel) {
        return findByOrgLevel(orgLevel);
    }

    default int countStores(boolean isSelected) {
        return countSelected(isSelected);
    }

    /**
     * Both the parent and the level must match, e.g. the children of one unit at one level.
     */
    default List<StoreDetail> getStoresByKey(String parentUnitId, int orgLevel) {
        return findByParentUnitIdAndOrgLevel(parentUnitId, orgLevel);
    }

    default void saveSelectedStores(boolean isSelected, List<String> unitIds) {
        updateSelectedByUnitIds(isSelected, unitIds);
    }

    /**
     * clearStores and clear both empty the whole table through deleteAll.
     */
    default void clearStores() {
        deleteAll();
    }

    default void clear() {
        deleteAll();
    }
}
