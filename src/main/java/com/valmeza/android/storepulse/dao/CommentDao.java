/*
 * Room data-access interface for the rspComment table: the annotated methods hold the SQL to
 * insert, delete, count and read comments by form trace id or by cluster id. The default methods
 * are short aliases that delegate to them, sometimes reordering arguments. Inserts replace a
 * conflicting row instead of failing. A root comment is a row whose msgParentId is 0, and replies
 * are fetched separately by parent id. The blocking methods return lists directly, while the
 * observe methods return LiveData that Room re-queries whenever rspComment changes.
 */
package com.valmeza.android.storepulse.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.valmeza.android.storepulse.model.pulse.comment.Comment;

import java.util.List;

@Dao
public interface CommentDao {
    /**
     * REPLACE deletes any row that conflicts with an incoming one and writes the new one, so
     * saving the same comments again overwrites them instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Comment> comments);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Comment entity);

    /**
     * This uses the same conflict strategy as insert, so the two calls behave the same.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertReplacing(Comment entity);

    @Query("DELETE FROM rspComment")
    void deleteAll();

    @Query("DELETE FROM rspComment WHERE rspComment.formTraceId =:formTraceId")
    void deleteByFormTraceId(long formTraceId);

    @Query("DELETE FROM rspComment WHERE rspComment.clusterId =:clusterId ")
    void deleteByClusterId(String clusterId);

    /**
     * Returns only root rows (msgParentId = 0), oldest insertionTime first; the LiveData variant
     * below orders by msgMainId instead.
     */
    @Query("SELECT * FROM rspComment WHERE rspComment.formTraceId =:formTraceId AND rspComment.msgParentId = 0 ORDER BY rspComment.insertionTime ASC")
    List<Comment> findRootsByFormTraceId(long formTraceId);

    /**
     * Rows come highest msgMainId first, and a new list is emitted each time the table changes.
     */
    @Query("SELECT * FROM rspComment WHERE rspComment.formTraceId =:formTraceId  AND rspComment.msgParentId = 0  ORDER BY rspComment.msgMainId DESC, rspComment.msgParentId ASC")
    LiveData<List<Comment>> observeRootsByFormTraceId(long formTraceId);

    @Query("SELECT * FROM rspComment WHERE rspComment.clusterId =:clusterId AND rspComment.msgParentId = 0 ORDER BY rspComment.insertionTime ASC")
    List<Comment> findRootsByClusterId(String clusterId);

    @Query("SELECT * FROM rspComment WHERE rspComment.clusterId =:clusterId  AND rspComment.msgParentId = 0  ORDER BY rspComment.msgMainId DESC, rspComment.msgParentId ASC")
    LiveData<List<Comment>> observeRootsByClusterId(String clusterId);

    @Query("SELECT * FROM rspComment WHERE rspComment.formTraceId =:formTraceId AND rspComment.msgParentId = :parentId ORDER BY rspComment.insertionTime ASC")
    List<Comment> findByFormTraceIdAndParentId(String formTraceId, int parentId);

    @Query("SELECT * FROM rspComment WHERE rspComment.clusterId =:clusterId AND rspComment.msgParentId = :parentId ORDER BY rspComment.insertionTime ASC")
    List<Comment> findByClusterAndParentId(String clusterId, int parentId);

    /**
     * This query has no msgParentId filter, so it returns both roots and replies whose showReply
     * flag is 1.
     */
    @Query("SELECT * FROM rspComment WHERE rspComment.clusterId =:clusterId AND rspComment.showReply = 1 ORDER BY rspComment.insertionTime ASC")
    List<Comment> findReplyingByClusterId(String clusterId);

    /**
     * Matches on all three of cluster, msgId and feedKey; gives null when no row matches.
     */
    @Query("SELECT * FROM rspComment WHERE rspComment.clusterId =:clusterId AND rspComment.msgId =:msgId AND rspComment.feedKey =:feedKey")
    Comment findByClusterMsgIdAndFeedKey(String clusterId, int msgId, int feedKey);

    @Query("SELECT COUNT(*) FROM rspComment WHERE rspComment.clusterId =:key ")
    int countByClusterId(String key);

    /**
     * Counts rows in the cluster with the given status that the user neither wrote (userId) nor
     * created (creatorId); one userId value is checked against both columns.
     */
    @Query("SELECT COUNT(*) FROM rspComment WHERE rspComment.userId <> :userId  AND rspComment.creatorId <> :userId  AND rspComment.clusterId = :key AND rspComment.messageStatus = :status")
    int countMessages(String key, String status, String userId);

    /**
     * A comment is identified here by feedKey, msgId and formTraceId together; clusterId plays no
     * part.
     */
    @Query("DELETE FROM rspComment WHERE rspComment.feedKey = :feedKey AND rspComment.msgId = :msgId AND rspComment.formTraceId = :formTraceId")
    void deleteByKey(int feedKey, int msgId, long formTraceId);

    /**
     * Only the three key fields of the passed comment are read, so its other fields may be stale.
     */
    default void delete(Comment comment) {
        deleteByKey(comment.getFeedKey(), comment.getMsgId(), comment.getFormTraceId());
    }

    default void save(Comment entity) {
        insert(entity);
    }

    default void insertComments(List<Comment> comments) {
        insertAll(comments);
    }

    default void deleteComments(String clusterId) {
        deleteByClusterId(clusterId);
    }

    default int getCount(String clusterId) {
        return countByClusterId(clusterId);
    }

    default List<Comment> getList(String clusterId) {
        return findRootsByClusterId(clusterId);
    }

    /**
     * Returns the same root-only, insertionTime-ordered list as getList.
     */
    default List<Comment> getMessageComments(String clusterId) {
        return findRootsByClusterId(clusterId);
    }

    default List<Comment> getFormComments(long formTraceId) {
        return findRootsByFormTraceId(formTraceId);
    }

    /**
     * Returns the cluster's showReply = 1 rows from findReplyingByClusterId, not every comment in
     * it.
     */
    default List<Comment> getAllComments(String clusterId) {
        return findReplyingByClusterId(clusterId);
    }

    default LiveData<List<Comment>> observeMessageComments(String clusterId) {
        return observeRootsByClusterId(clusterId);
    }

    default LiveData<List<Comment>> observeFormComments(long formTraceId) {
        return observeRootsByFormTraceId(formTraceId);
    }

    default Comment find(String clusterId, int msgId, int feedKey) {
        return findByClusterMsgIdAndFeedKey(clusterId, msgId, feedKey);
    }

    /**
     * A parentId of 0 gives the same rows as the root query; any other value gives the replies
     * under that parent.
     */
    default List<Comment> findByClusterId(String clusterId, int parentId) {
        return findByClusterAndParentId(clusterId, parentId);
    }

    default List<Comment> findByFormTraceId(String formTraceId, int parentId) {
        return findByFormTraceIdAndParentId(formTraceId, parentId);
    }

    /**
     * Takes userId first but passes it last to countMessages, so callers must use the order
     * (userId, clusterId, status).
     */
    default int countComments(String userId, String clusterId, String status) {
        return countMessages(clusterId, status, userId);
    }
}
