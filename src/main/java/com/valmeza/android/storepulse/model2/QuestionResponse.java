/*
 * Stores one answer to a question, keyed by qnId in the questionResponse table and filled from
 * JSON through the SerializedName keys. The answer, type, subtype and attachments default to empty
 * strings, and equality and hashing use only qnId.
 */
package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@Entity(
        tableName = "questionResponse"
)
public class QuestionResponse {

    @SerializedName("answer")
    @ColumnInfo(
            name = "answer"
    )
    @NonNull
    private String answer = "";

    @SerializedName("questionType")
    @ColumnInfo(
            name = "questionType"
    )
    @NonNull
    private String questionType = "";

    @SerializedName("questionSubType")
    @ColumnInfo(
            name = "questionSubType"
    )
    @NonNull
    private String questionSubType = "";

    @SerializedName("attachments")
    @ColumnInfo(
            name = "attachments"
    )
    @NonNull
    private String attachments = "";

    /**
     * Primary key, so saving two responses with the same qnId clashes on this column.
     */
    @SerializedName("qnId")
    @ColumnInfo(
            name = "qnId"
    )
    @PrimaryKey
    @NonNull
    private int qnId;

    public QuestionResponse() {
    }

    @Ignore
    public QuestionResponse(int qnId) {
        this.qnId = qnId;
    }

    public int getQnId() {
        return this.qnId;
    }

    public void setQnId(int qnId) {
        this.qnId = qnId;
    }

    public String getAnswer() {
        return this.answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestionType() {
        return this.questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionSubType() {
        return this.questionSubType;
    }

    public void setQuestionSubType(String questionSubType) {
        this.questionSubType = questionSubType;
    }

    public String getAttachments() {
        return this.attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            QuestionResponse that = (QuestionResponse) o;
            // Equal exactly when qnId matches, whatever the answers hold, so two responses to
            // question 5 with different answers are equal.
            return this.qnId != that.qnId ? false : true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so qnId 5 hashes to 5, which keeps the hash
        // consistent with equals.
        return (new Integer(this.qnId)).hashCode();
    }
}
