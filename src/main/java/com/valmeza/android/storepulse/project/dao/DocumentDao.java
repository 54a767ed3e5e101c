/*
 * Room DAO over three tables: documentcategory, documentmodel and documentnavigator. The
 * deserializers write categories and files here in batches as server responses are parsed, and the
 * fragments then read them back by level, id, parent or id list. Each navigator row records one
 * selection; the "latest" queries pick the row with the highest id or navId. The delete queries
 * empty a whole table, so callers can clear cached data before a fresh load.
 */
package com.valmeza.android.storepulse.project.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.project.documents.model.DocumentCategory;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.DocumentNavigator;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface DocumentDao
{
    /**
     * A row whose key already exists is overwritten instead of raising a constraint error, so
     * re-inserting a fetched batch refreshes the cache.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCategories(ArrayList<DocumentCategory> categoryList);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertModels(ArrayList<DocumentFile> fileList);

    /**
     * Returns the categories at one level, sorted by their order column; order is back-quoted
     * because it is an SQL keyword.
     */
    @Query("SELECT * FROM documentcategory WHERE documentcategory.lvlIdx=:levelIndex ORDER BY documentcategory.`order` ASC")
    List<DocumentCategory> findCategoriesByLevel(int levelIndex);

    /**
     * The argument is used as the LIKE pattern as given. With children stored comma-wrapped, such
     * as ",3,5,7,", the pattern %,5,% matches id 5 in any position but not 15.
     */
    @Query("SELECT * FROM documentcategory WHERE documentcategory.children LIKE :id ")
    DocumentCategory toModel(String id);

    @Query("SELECT * FROM documentcategory WHERE documentcategory.id IN (:childString) ORDER BY documentcategory.`order` ASC")
    List<DocumentCategory> findCategoriesByIds(List<String> childString);

    /**
     * A PdocId of -1 marks files that sit directly under the category rather than under another
     * file.
     */
    @Query("SELECT * FROM documentmodel WHERE documentmodel.catId = :catId AND documentmodel.PdocId=-1")
    List<DocumentFile> findRootModels(long catId);

    @Query("SELECT * FROM documentmodel WHERE documentmodel.PdocId= :pDocId")
    List<DocumentFile> findChildModels(long pDocId);

    @Query("SELECT * FROM documentmodel WHERE documentmodel.id IN (:list)")
    List<DocumentFile> findModelsByIds(List<Integer> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertNavigator(DocumentNavigator navLinkDetail);

    /**
     * Returns null when the table is empty; CategoryListFragment relies on that to detect that
     * nothing has been selected yet.
     */
    @Query("SELECT * FROM documentnavigator WHERE  documentnavigator.id=(SELECT MAX(documentnavigator.id) FROM documentnavigator)")
    DocumentNavigator findLatestNavigator();

    @Query("SELECT * FROM documentnavigator WHERE documentnavigator.navId=(SELECT MAX(documentnavigator.navId) FROM documentnavigator)")
    DocumentNavigator findLatestNavigatorByNavId();

    @Query("DELETE FROM documentnavigator")
    void deleteNavigators();

    @Query("SELECT * FROM documentcategory WHERE documentcategory.id= :id ")
    DocumentCategory findCategoryById(long id);

    @Query("SELECT * FROM documentmodel WHERE documentmodel.id=:pDocId")
    DocumentFile findModelById(long pDocId);

    @Query("DELETE FROM documentcategory")
    void deleteCategories();

    @Query("DELETE FROM documentmodel")
    void deleteModels();

    @Query("DELETE FROM documentmodel WHERE documentmodel.id= :id")
    public void deleteModelById(long id);

}
