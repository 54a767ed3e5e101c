/*
 * Declares the Room queries for the questionResponse table, looked up by qnId, and adds default
 * methods that only forward to them. Both lookup aliases behave exactly like findByQnId, and
 * saveResponse behaves like the replacing insert.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model2.QuestionResponse;

import java.util.List;

@Dao
public interface QuestionResponseDao {

    /**
     * REPLACE makes saving a response that clashes on a key overwrite the stored row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(QuestionResponse questionResponse);

    @Query("DELETE FROM questionResponse")
    void deleteAll();

    @Query("SELECT * FROM questionResponse WHERE questionResponse.qnId = :qnId")
    QuestionResponse findByQnId(int qnId);

    @Query("SELECT * FROM questionResponse")
    List<QuestionResponse> getAll();

    default QuestionResponse findById(int qnId) {
        return findByQnId(qnId);
    }

    default QuestionResponse getResponse(int qnId) {
        return findByQnId(qnId);
    }

    default void saveResponse(QuestionResponse questionResponse) {
        insert(questionResponse);
    }

    default List<QuestionResponse> getAllResponses() {
        return getAll();
    }
}
