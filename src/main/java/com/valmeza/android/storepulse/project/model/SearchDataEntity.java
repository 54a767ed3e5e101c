/*
 * Serves as both the Room entity for table searchData and the Gson model of the same record, with
 * each row keyed by the pair feedKey and traceId. The String fields are marked non-null and
 * default to the empty string. childList goes through ItemListConverter, so an entry can carry
 * nested SearchDataEntity children within one row. Most members are plain accessors, but
 * getEntityName and getFeedTitle pass the stored value through StorePulseUtils.htmlToText on every
 * read, and hasFeedKey treats 0 as having no key. SearchManager clears this table before a
 * first-page search and reads all of its rows in loadCategories.
 */
package com.valmeza.android.storepulse.project.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.converter.ItemListConverter;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * With a composite key, two entities that share both feedKey and traceId map to the same row,
 * whatever their other fields hold.
 */
@Entity(tableName = "searchData", primaryKeys = {"feedKey", "traceId"})
@TypeConverters({ItemListConverter.class})
public class SearchDataEntity implements Serializable {

    // modelId and txnCategory are public and have no setters, so other code changes them only
    // through direct field access.
    @SerializedName(value = "modelId")
    @ColumnInfo(name = "modelId")
    @NonNull
    public String modelId = "";


    @SerializedName(value = "formStatus")
    @ColumnInfo(name = "formStatus")
    @NonNull
    private String formStatus = "";

    @SerializedName(value = "txnCategory")
    @ColumnInfo(name = "txnCategory")
    @NonNull
    public String txnCategory = "";

    @SerializedName(value = "modelType")
    @ColumnInfo(name = "modelType")
    @NonNull
    private String modelType = "";

    @SerializedName(value = "frmCategory")
    @ColumnInfo(name = "frmCategory")
    @NonNull
    private String frmCategory = "";

    // traceId is the second half of the composite primary key, alongside feedKey.
    @SerializedName(value = "traceId")
    @ColumnInfo(name = "traceId")
    @NonNull
    private String traceId = "";

    @SerializedName(value = "searchParam")
    @ColumnInfo(name = "searchParam")
    @NonNull
    private String searchParam = "";

    @SerializedName(value = "executionLevel")
    @ColumnInfo(name = "executionLevel")
    @NonNull
    private String executionLevel = "";

    @SerializedName(value = "entityDescription")
    @ColumnInfo(name = "entityDescription")
    @NonNull
    private String entityDescription = "";

    @SerializedName(value = "entityName")
    @ColumnInfo(name = "entityName")
    @NonNull
    private String entityName = "";

    @SerializedName(value = "feedTitle")
    @ColumnInfo(name = "feedTitle")
    @NonNull
    private String feedTitle = "";

    @SerializedName(value = "clusterChildId")
    @ColumnInfo(name = "clusterChildId")
    @NonNull
    private String clusterChildId = "";

    @SerializedName(value = "feedDescription")
    @ColumnInfo(name = "feedDescription")
    @NonNull
    private String feedDescription = "";

    @SerializedName(value = "tagList")
    @ColumnInfo(name = "tagList")
    @NonNull
    private String tagList = "";

    @SerializedName(value = "clusterId")
    @ColumnInfo(name = "clusterId")
    @NonNull
    private String clusterId = "";

    @SerializedName(value = "txnKey")
    @ColumnInfo(name = "txnKey")
    @NonNull
    private String txnKey = "";

    // Starts false; because it is a column, the expanded state is stored with the row.
    @ColumnInfo(name = "isExpanded")
    @SerializedName(value = "isExpanded")
    @NonNull
    private boolean isExpanded = false;

    // Set when the object is constructed, from System.nanoTime(), a monotonic clock with an
    // arbitrary origin rather than a wall-clock time, so it only orders entities created within
    // the same process. Use setInsertionTime to replace it.
    @SerializedName(value = "insertionTime")
    @ColumnInfo(name = "insertionTime")
    private long insertionTime = System.nanoTime();

    // 0, the int default, means no feed key; see hasFeedKey.
    @ColumnInfo(name = "feedKey")
    @SerializedName(value = "feedKey")
    private int feedKey;

    @SerializedName(value = "type")
    @ColumnInfo(name = "type")
    private int type;

    // Nothing here initialises childList, so it stays null until it is set or deserialised.
    @SerializedName(value = "childList")
    @ColumnInfo(name = "childList")
    private ArrayList<SearchDataEntity> childList;

    public long getInsertionTime() {
        return insertionTime;
    }

    public void setInsertionTime(long insertionTime) {
        this.insertionTime = insertionTime;
    }

    public String getModelId() {
        return modelId;
    }

    public String getFormStatus() {
        return formStatus;
    }

    public void setFormStatus(String formStatus) {
        this.formStatus = formStatus;
    }

    public String getTxnCategory() {
        return txnCategory;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getFrmCategory() {
        return frmCategory;
    }

    public void setFrmCategory(String frmCategory) {
        this.frmCategory = frmCategory;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSearchParam() {
        return searchParam;
    }

    public void setSearchParam(String searchParam) {
        this.searchParam = searchParam;
    }

    public String getExecutionLevel() {
        return executionLevel;
    }

    public void setExecutionLevel(String executionLevel) {
        this.executionLevel = executionLevel;
    }

    public String getEntityDescription() {
        return entityDescription;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    // The field keeps the value exactly as set, and the conversion is applied on each read, so
    // calling set with the result of this getter does not restore the original markup.
    public String getEntityName() {
        return StorePulseUtils.htmlToText(entityName);
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    // Converts on read in the same way as getEntityName.
    public String getFeedTitle() {
        return StorePulseUtils.htmlToText(feedTitle);
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public String getClusterChildId() {
        return clusterChildId;
    }

    public void setClusterChildId(String clusterChildId) {
        this.clusterChildId = clusterChildId;
    }

    public String getFeedDescription() {
        return feedDescription;
    }

    public void setFeedDescription(String feedDescription) {
        this.feedDescription = feedDescription;
    }

    public String getTagList() {
        return tagList;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    @NonNull
    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(@NonNull String clusterId) {
        this.clusterId = clusterId;
    }

    @NonNull
    public String getTxnKey() {
        return txnKey;
    }

    public void setTxnKey(String txnKey) {
        this.txnKey = txnKey;
    }

    public int getFeedKey() {
        return feedKey;
    }

    public void setFeedKey(int feedKey) {
        this.feedKey = feedKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<SearchDataEntity> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<SearchDataEntity> childList) {
        this.childList = childList;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    // True for any non-zero key, negative keys included.
    public boolean hasFeedKey() {
        return getFeedKey() != 0;
    }
}
