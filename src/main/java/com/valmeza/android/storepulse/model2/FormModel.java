/*
 * Describes one form as a JSON payload, mapped through the SerializedName keys, and as a row of
 * the formModels table. Its key columns formTraceId, modelId and tabCode are not fields of this
 * class; they come from the Walk superclass, which getKey, getStartKey and the sort-time methods
 * read through. Model name and description are URL-decoded when read, while the other getters
 * return the stored value unchanged. Several methods are second names for the same data, such as
 * getIsVaild beside getIsValid, or getSortTime beside the inherited transaction time.
 */
package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.converter.ModelConverter;
import com.valmeza.android.storepulse.converter.StringSetConverter;
import com.valmeza.android.storepulse.project.walk.WalkDetails;
import com.valmeza.android.storepulse.project.entity.Walk;

import java.net.URLDecoder;

/**
 * Converters from ModelConverter and StringSetConverter are registered for this entity's fields
 * whose types are not plain column types.
 */
@Entity(primaryKeys = {"formTraceId", "modelId", "tabCode"}, tableName = "formModels")
@TypeConverters({ModelConverter.class, StringSetConverter.class})
public class FormModel extends Walk {

    @SerializedName("modelName")
    private String modelName;

    @SerializedName("modelDescription")
    private String modelDescription;

    @SerializedName("modelCategory")
    private String modelCategory;

    @SerializedName("modelResponse")
    private String modelResponse;

    @SerializedName("showSummaryPercentage")
    private String showSummaryPercentage;

    @SerializedName("showProgress")
    private String showProgress;

    @SerializedName("showModelPercentage")
    private String showModelPercentage;

    // Read from the JSON key "percentag" exactly as spelled here; changing that key would stop the
    // value from loading.
    @SerializedName("percentag")
    private int percentage;

    @SerializedName("profileDept")
    private String profileDept;

    @SerializedName("endTime")
    private String endTime;

    @SerializedName("executionLevel")
    private long executionLevel;

    @SerializedName("langCode")
    private String langCode;

    @SerializedName("allowPartial")
    private String allowPartial;

    @SerializedName("txnCategory")
    private String txnCategory;

    @SerializedName("fileKey")
    private String fileKey;

    @SerializedName("eventEndTime")
    private String eventEndTime;

    @SerializedName("eventStartTime")
    private String eventStartTime;

    // The JSON key "isVaild" fills this field; getIsValid and getIsVaild both return it, and both
    // setters write it.
    @SerializedName("isVaild")
    private String isValid;

    @SerializedName("modelLogo")
    private String modelLogo;

    // Also returned by getLastFetchTime.
    @SerializedName("lastFetchedTime")
    private long lastFetchedTime;

    @SerializedName("cycleNo")
    private int cycleNo;

    @SerializedName("allowManualTask")
    private String allowManualTask;

    @SerializedName("formSummary")
    private WalkDetails formSummary;

    @SerializedName("linkFlag")
    private boolean linkFlag;

    @SerializedName("linkAddFlag")
    private boolean linkAddFlag;

    // True only for "Y" in either case. null, "N" or any other text gives false, since
    // equalsIgnoreCase returns false for null.
    public boolean isManualTaskAllowed() {
        return "Y".equalsIgnoreCase(allowManualTask);
    }

    // Decodes URL escapes before returning, so "Store%20Walk+A" comes back as "Store Walk A". When
    // decoding throws, for example on a broken escape such as "50%", the raw stored value is
    // returned instead.
    public String getModelDescription() {
        try {
            return URLDecoder.decode(modelDescription, "UTF-8");
        } catch (Exception e) {
            return modelDescription;
        }
    }

    // Uses the same decoding as getModelDescription: escapes are decoded, and the raw name is
    // returned if decoding throws.
    public String getModelName() {
        try {
            return URLDecoder.decode(modelName, "UTF-8");
        } catch (Exception e) {
            return modelName;
        }
    }

    public String getModelResponse() {
        return modelResponse;
    }

    public void setModelResponse(String value) {
        this.modelResponse = value;
    }

    public String getShowSummaryPercentage() {
        return showSummaryPercentage;
    }

    public void setShowSummaryPercentage(String value) {
        this.showSummaryPercentage = value;
    }

    public String getShowProgress() {
        return showProgress;
    }

    public void setShowProgress(String value) {
        this.showProgress = value;
    }

    public String getShowModelPercentage() {
        return showModelPercentage;
    }

    public void setShowModelPercentage(String value) {
        this.showModelPercentage = value;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int value) {
        this.percentage = value;
    }

    public String getProfileDept() {
        return profileDept;
    }

    public void setProfileDept(String value) {
        this.profileDept = value;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String value) {
        this.endTime = value;
    }

    public long getExecutionLevel() {
        return executionLevel;
    }

    public void setExecutionLevel(long value) {
        this.executionLevel = value;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String value) {
        this.langCode = value;
    }

    public String getAllowPartial() {
        return allowPartial;
    }

    public void setAllowPartial(String value) {
        this.allowPartial = value;
    }

    public String getTxnCategory() {
        return txnCategory;
    }

    public void setTxnCategory(String value) {
        this.txnCategory = value;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String value) {
        this.fileKey = value;
    }

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String value) {
        this.eventEndTime = value;
    }

    public String getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(String value) {
        this.eventStartTime = value;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String value) {
        this.isValid = value;
    }

    // Stores the value as given; decoding happens only when getModelDescription reads it.
    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelCategory() {
        return modelCategory;
    }

    public void setModelCategory(String modelCategory) {
        this.modelCategory = modelCategory;
    }

    public String getModelLogo() {
        return modelLogo;
    }

    public void setModelLogo(String modelLogo) {
        this.modelLogo = modelLogo;
    }

    public long getLastFetchedTime() {
        return lastFetchedTime;
    }

    public void setLastFetchedTime(long lastFetchedTime) {
        this.lastFetchedTime = lastFetchedTime;
    }

    public int getCycleNo() {
        return cycleNo;
    }

    public void setCycleNo(int cycleNo) {
        this.cycleNo = cycleNo;
    }

    public String getAllowManualTask() {
        return allowManualTask;
    }

    public void setAllowManualTask(String allowManualTask) {
        this.allowManualTask = allowManualTask;
    }

    public WalkDetails getFormSummary() {
        return formSummary;
    }

    public void setFormSummary(WalkDetails formSummary) {
        this.formSummary = formSummary;
    }

    public boolean isLinkFlag() {
        return linkFlag;
    }

    public void setLinkFlag(boolean linkFlag) {
        this.linkFlag = linkFlag;
    }

    public boolean isLinkAddFlag() {
        return linkAddFlag;
    }

    public void setLinkAddFlag(boolean linkAddFlag) {
        this.linkAddFlag = linkAddFlag;
    }

    // The key of this form is the trace id it inherits.
    public String getKey() {
        return getFormTraceId();
    }

    // The start key is the inherited model id.
    public String getStartKey() {
        return getModelId();
    }

    // Sort time is the transaction time, so setSortTime changes the value that getSortTime
    // returns.
    public long getSortTime() {
        return getTxnTime();
    }

    public void setSortTime(long sortTime) {
        setTxnTime(sortTime);
    }

    public String getIsVaild() {
        return isValid;
    }

    public void setIsVaild(String value) {
        this.isValid = value;
    }

    public long getLastFetchTime() {
        return lastFetchedTime;
    }

    // Returns the decoded description, not the raw field.
    public String getModelDesc() {
        return getModelDescription();
    }

    // Returns the raw logo value with no decoding, the same as getModelLogo.
    public String getLogoKey() {
        return modelLogo;
    }
}
