/*
 * Holds one question's answer as Gson reads it from JSON: a response list, attachment items and a
 * comment. The response list's element type depends on the question, since the question classes
 * cast its elements to AnswerItem, or, for a matrix, to rows that are lists of AnswerItem. The
 * comment starts as an empty string rather than null.
 */
package com.valmeza.android.storepulse.project.form.answer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Answer implements Serializable {

    @SerializedName("response")
    private ArrayList<?> response;
    @SerializedName("attachmentResponse")
    private ArrayList<AnswerItem> attachmentResponse;
    @SerializedName("comment")
    private String comment = "";

    /**
     * Returned as a raw list so each question type can cast the elements to the shape it stored.
     */
    public ArrayList getResponse() {
        return response;
    }

    public ArrayList<AnswerItem> getAttachments() {
        return attachmentResponse;
    }

    public void setAttachments(ArrayList<AnswerItem> attachments) {
        this.attachmentResponse = attachments;
    }

    public void setResponse(ArrayList<?> response) {
        this.response = response;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
 }
