/*
 * Gson model of the form payload that a FormEnvelope carries. It holds sections keyed by string,
 * the question list, question and navigation groups, models, categories, linked forms, score and
 * violation data, and group or model percentages. Several fields accept two JSON names, so either
 * spelling of the payload fills them. The class only stores and returns these values: the
 * collections are handed out as the same instances it holds, with no copying or defaults, so a key
 * absent from the JSON leaves them null.
 */
package com.valmeza.android.storepulse.project.form.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.project.entity.LinkedForm;
import com.valmeza.android.storepulse.project.entity.PointScore;
import com.valmeza.android.storepulse.project.walk.ProjectTaskData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FormContent implements Serializable {
    @SerializedName("token")
    private String token;

    /**
     * Sections keyed by the string keys of the JSON object.
     */
    @SerializedName("sectionData")
    private HashMap<String, Section> sectionData;

    /**
     * Kept as the raw string from JSON; this class does not interpret it as a flag.
     */
    @SerializedName("readOnly")
    private String readOnly;
    @SerializedName("infoMsg")
    private String infoMsg;

    @SerializedName("linkedFormList")
    private ArrayList<LinkedForm> linkedFormList;
    /**
     * Gson fills this field from either "modelData" or "modelList".
     */
    @SerializedName(value = "modelData", alternate = "modelList")
    private ArrayList<FormModel> modelData;
    /**
     * Read from either "formCategory" or "formCategoryList".
     */
    @SerializedName(value = "formCategory", alternate = "formCategoryList")
    private ArrayList<Category> formCategory;
    /**
     * Read from either "questionGroup" or "groupList"; getQuestionGroups returns it.
     */
    @SerializedName(value = "questionGroup", alternate = "groupList")
    private ArrayList<ResponseSectionInfo> questionGroup;
    @SerializedName("navigateGroup")
    private ArrayList<ResponseSectionInfo> navigateGroup;

    @SerializedName("formTraceId")
    private String formTraceId;
    @SerializedName("scoreData")
    private HashMap<String, PointScore> scoreData;
    @SerializedName("violationData")
    private ArrayList<ProjectTaskData> violationData;

    /**
     * Defaults to 1 when the JSON has no value. The initializer holds because the no-argument
     * constructor lets Gson create the object normally.
     */
    @SerializedName("questionStartIndex")
    private int questionStartIndex = 1;
    @SerializedName("questionList")
    private ArrayList<BaseQuestion> questionList;
    @SerializedName("groupPercent")
    private float groupPercent = 0.0f;
    @SerializedName("groupCount")
    private float groupCount = 0.0f;
    @SerializedName("modelPercent")
    private float modelPercent = 0.0f;
    /**
     * Group percentages keyed by string, kept apart from the single groupPercent value.
     */
    @SerializedName("groupPercentList")
    private HashMap<String, Float> groupPercentList;


    /**
     * A no-argument constructor, so Gson builds the object through it and the field initializers
     * run.
     */
    public FormContent() {
    }



    public int getQuestionStartIndex() {
        return questionStartIndex;
    }

    public ArrayList<BaseQuestion> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<BaseQuestion> questionList) {
        this.questionList = questionList;
    }

    public ArrayList<LinkedForm> getLinkedFormList() {
        return linkedFormList;
    }

    public HashMap<String, Float> getGroupPercentList() {
        return groupPercentList;
    }

    public HashMap<String, PointScore> getScoreData() {
        return scoreData;
    }

    public ArrayList<ProjectTaskData> getViolationData() {
        return violationData;
    }

    public ArrayList<ResponseSectionInfo> getQuestionGroups() {
        return questionGroup;
    }

    public String getToken() {
        return token;
    }

    public String getInfoMsg() {
        return infoMsg;
    }

    public HashMap<String, Section> getSectionData() {
        return sectionData;
    }

    public ArrayList<FormModel> getModelData() {
        return modelData;
    }

    public ArrayList<Category> getFormCategory() {
        return formCategory;
    }

    public ArrayList<ResponseSectionInfo> getNavigateGroup() {
        return navigateGroup;
    }

    public float getGroupPercent() {
        return groupPercent;
    }

    public float getModelPercent() {
        return modelPercent;
    }

    /**
     * A null or empty trace id gives 0; otherwise the string is parsed, so "42" gives 42L. Text
     * that is not a number makes Long.parseLong throw NumberFormatException.
     */
    public long getFormTraceId() {
        return !TextUtils.isEmpty(formTraceId) ? Long.parseLong(formTraceId) : 0;
    }

    public String getReadOnly() {
        return readOnly;
    }
}
