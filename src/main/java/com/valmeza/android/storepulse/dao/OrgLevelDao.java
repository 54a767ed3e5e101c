/*
 * Room data-access interface over rspOrgLevel, a hierarchy keyed by project type in which each row
 * has a distribution id, a parent id and a level in stOrgLvl. The queries fetch one node, the top
 * level of a project type (its smallest stOrgLvl), the children of a parent, or the nodes at a
 * given level matched by id or by a title pattern. The default methods are aliases that reorder
 * arguments before calling those queries. Inserting a list replaces conflicting rows.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.OrgLevel;

import java.util.List;

@Dao
public interface OrgLevelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<OrgLevel> orgLevels);

    @Query("DELETE FROM rspOrgLevel")
    void deleteAll();

    /**
     * The project type is part of the lookup, so one distribution id can appear once per project
     * type.
     */
    @Query("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.distributionId = :distributionId AND rspOrgLevel.projectType = :projectType")
    OrgLevel findByDistributionAndProjectType(String distributionId, String projectType);

    @Query("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = :projectType ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId ASC")
    List<OrgLevel> findByProjectType(String projectType);

    /**
     * The subquery finds the lowest stOrgLvl within the project type: with levels 2, 3 and 4
     * stored, every row at level 2 is returned. If the type has no rows, min is NULL and nothing
     * matches.
     */
    @Query("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.stOrgLvl = (SELECT min(rspOrgLevel.stOrgLvl) FROM rspOrgLevel WHERE rspOrgLevel.projectType = :projectType) AND rspOrgLevel.projectType = :projectType ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId ASC")
    List<OrgLevel> findTopLevelByProjectType(String projectType);

    /**
     * Sorting by distributionTitle last keeps siblings in alphabetical order.
     */
    @Query("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = :projectType AND rspOrgLevel.parentId = :parentId ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId,rspOrgLevel.distributionTitle ASC")
    List<OrgLevel> findByProjectTypeAndParentId(String projectType, String parentId);

    @Query("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = :projectType AND rspOrgLevel.distributionId = :query AND rspOrgLevel.stOrgLvl = :maxOrgLevel")
    public List<OrgLevel> findByProjectTypeAndDistribution(String projectType,  String query, String maxOrgLevel);

    /**
     * The query text goes straight into LIKE, so the caller must supply wildcards such as
     * "%north%"; without them, only whole titles match.
     */
    @Query("SELECT * FROM rspOrgLevel WHERE rspOrgLevel.projectType = :projectType AND rspOrgLevel.distributionTitle LIKE :query AND rspOrgLevel.stOrgLvl = :maxOrgLevel ORDER BY rspOrgLevel.stOrgLvl, rspOrgLevel.parentId ASC")
    public List<OrgLevel> findByProjectTypeAndTitleLike(String projectType, String query, String maxOrgLevel);

    default List<OrgLevel> getChildren(String projectType, String parentId) {
        return findByProjectTypeAndParentId(projectType, parentId);
    }

    /**
     * The parameters are in the opposite order to findByDistributionAndProjectType, and this
     * method swaps them back.
     */
    default OrgLevel getLevel(String projectType, String distributionId) {
        return findByDistributionAndProjectType(distributionId, projectType);
    }

    default List<OrgLevel> loadByType(String projectType) {
        return findTopLevelByProjectType(projectType);
    }

    /**
     * Only rows whose stOrgLvl equals maxOrgLevel and whose distributionId equals distributionId
     * are returned.
     */
    default List<OrgLevel> getStoreItems(String projectType, String maxOrgLevel, String distributionId) {
        return findByProjectTypeAndDistribution(projectType, distributionId, maxOrgLevel);
    }

    default List<OrgLevel> searchUnits(String projectType, String maxOrgLevel, String query) {
        return findByProjectTypeAndTitleLike(projectType, query, maxOrgLevel);
    }
}
