/*
 * Holds one feed entry that is both a Room row in the pulseFeeds table and a Gson-mapped JSON
 * object, with most columns exposed through plain getters and setters. A few members derive state
 * from stored text: getPanelConfigs parses the panelConfig JSON string once and caches the list,
 * getJsonArrayByKey reparses feedParams on every call, and isHiddenFromCalendar reads one
 * attribute through it. applyTitleStyle turns the title color, style and weight fields into a
 * TextView color and font. Identity and change detection are split: equals and hashCode use
 * feedKey alone, while isDifferentFrom compares status, lastUpdatedTime, deptId and lockStatus.
 */
package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.converter.ModelListConverter;
import com.valmeza.android.storepulse.project.panel.PanelItem;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The composite key lets the same feedKey be stored once per feedSource and feedTabSource pair, so
 * one feed shown in two tabs gives two rows. Two rows that share a feedKey still compare equal
 * through equals, which ignores the other two key columns.
 */
@Entity(tableName = "pulseFeeds", primaryKeys = {"feedKey", "feedSource", "feedTabSource"})
@TypeConverters(ModelListConverter.class)
public class PulseFeed implements Serializable, Cloneable {

    private static final String TAG = "PulseFeed";

    // Replaces the parsed list directly and leaves the panelConfig string untouched, so the two
    // can diverge. While this list is non-null, getPanelConfigs returns it without reparsing.
    public void setPanelConfigs(ArrayList<PanelItem> panelConfigs) {
        this.panelConfigs = panelConfigs;
    }

    // Any non-zero value counts as set, negatives included; hasShowWhyUrl and hasShowHowUrl use
    // the same test.
    public boolean hasThreadFlag() {
        return this.threadFlag != 0;
    }

    public boolean hasShowWhyUrl() {
        return this.showWhyUrl != 0;
    }

    public boolean hasShowHowUrl() {
        return this.showHowUrl != 0;
    }

    public String getPostActionData() {
        return this.postActionData;
    }

    public void setPostActionData(String postActionData) {
        this.postActionData = postActionData;
    }

    public String getProjectType() {
        return this.projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getTitleCss() {
        return this.titleCss;
    }

    public void setTitleCss(String titleCss) {
        this.titleCss = titleCss;
    }

    public String getTitleFontWeight() {
        return this.titleFontWeight;
    }

    public void setTitleFontWeight(String titleFontWeight) {
        this.titleFontWeight = titleFontWeight;
    }

    public String getTitleFontStyle() {
        return this.titleFontStyle;
    }

    public void setTitleFontStyle(String titleFontStyle) {
        this.titleFontStyle = titleFontStyle;
    }

    public String getTitleColor() {
        return this.titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    // Gates applyTitleStyle: when false, the color, style and weight fields are ignored even if
    // filled.
    public boolean hasTitleCss() {
        return this.hasTitleCss;
    }

    public void setHasTitleCss(boolean hasTitleCss) {
        this.hasTitleCss = hasTitleCss;
    }

    public int getAttachmentCount() {
        return this.attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public String getPulseDisplayDate() {
        return this.pulseDisplayDate;
    }

    public void setPulseDisplayDate(String pulseDisplayDate) {
        this.pulseDisplayDate = pulseDisplayDate;
    }

    public String getAssignedTo() {
        return this.assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getShowHowUrl() {
        return this.showHowUrl;
    }

    public void setShowHowUrl(int showHowUrl) {
        this.showHowUrl = showHowUrl;
    }

    public String getEventDate() {
        return this.eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventEndDate() {
        return this.eventEndDate;
    }

    public void setEventEndDate(String eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public int getWatchFlag() {
        return this.watchFlag;
    }

    public void setWatchFlag(int watchFlag) {
        this.watchFlag = watchFlag;
    }

    public boolean isFeedOwner() {
        return this.feedOwner;
    }

    public void setFeedOwner(boolean feedOwner) {
        this.feedOwner = feedOwner;
    }

    public String getPriority() {
        return this.priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public long getTxnDtm() {
        return this.txnDtm;
    }

    public void setTxnDtm(long txnDtm) {
        this.txnDtm = txnDtm;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isFutureFeed() {
        return this.futureFeed;
    }

    public void setFutureFeed(boolean futureFeed) {
        this.futureFeed = futureFeed;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isEnableAction() {
        return this.enableAction;
    }

    public void setEnableAction(boolean enableAction) {
        this.enableAction = enableAction;
    }

    public int getFollow() {
        return this.follow;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }

    public int getShowWhyUrl() {
        return this.showWhyUrl;
    }

    public void setShowWhyUrl(int showWhyUrl) {
        this.showWhyUrl = showWhyUrl;
    }

    public String getDisplayDate() {
        return this.displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAcknowledgeFlag() {
        return this.acknowledgeFlag;
    }

    public void setAcknowledgeFlag(int acknowledgeFlag) {
        this.acknowledgeFlag = acknowledgeFlag;
    }

    public String getFeedAttachments() {
        return this.feedAttachments;
    }

    public void setFeedAttachments(String feedAttachments) {
        this.feedAttachments = feedAttachments;
    }

    public String getParentUnitId() {
        return this.parentUnitId;
    }

    public void setParentUnitId(String parentUnitId) {
        this.parentUnitId = parentUnitId;
    }

    public int getShowClaim() {
        return this.showClaim;
    }

    public void setShowClaim(int showClaim) {
        this.showClaim = showClaim;
    }

    public String getFeedParams() {
        return this.feedParams;
    }

    public void setFeedParams(String feedParams) {
        this.feedParams = feedParams;
    }

    public int getLockStatus() {
        return this.lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getEndDateTime() {
        return this.endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getFlag() {
        return this.flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isAllowFutureQuickLinks() {
        return this.allowFutureQuickLinks;
    }

    public void setAllowFutureQuickLinks(boolean allowFutureQuickLinks) {
        this.allowFutureQuickLinks = allowFutureQuickLinks;
    }

    public String getFeedTypeId() {
        return this.feedTypeId;
    }

    public void setFeedTypeId(String feedTypeId) {
        this.feedTypeId = feedTypeId;
    }

    public String getDeptId() {
        return this.deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getUnitId() {
        return this.unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getShowAcknowledge() {
        return this.showAcknowledge;
    }

    public void setShowAcknowledge(int showAcknowledge) {
        this.showAcknowledge = showAcknowledge;
    }

    public String getStartDateTime() {
        return this.startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public int getActionTakenFlag() {
        return this.actionTakenFlag;
    }

    public void setActionTakenFlag(int actionTakenFlag) {
        this.actionTakenFlag = actionTakenFlag;
    }

    public int getThreadFlag() {
        return this.threadFlag;
    }

    public void setThreadFlag(int threadFlag) {
        this.threadFlag = threadFlag;
    }

    public String getClusterChildId() {
        return this.clusterChildId;
    }

    public void setClusterChildId(String clusterChildId) {
        this.clusterChildId = clusterChildId;
    }

    public boolean isEnableComment() {
        return this.enableComment;
    }

    public void setEnableComment(boolean enableComment) {
        this.enableComment = enableComment;
    }

    public String getFeedDescription() {
        return this.feedDescription;
    }

    public void setFeedDescription(String feedDescription) {
        this.feedDescription = feedDescription;
    }

    public String getTransactionKey() {
        return this.transactionKey;
    }

    public void setTransactionKey(String transactionKey) {
        this.transactionKey = transactionKey;
    }

    public String getDisplayStartDate() {
        return this.displayStartDate;
    }

    public void setDisplayStartDate(String displayStartDate) {
        this.displayStartDate = displayStartDate;
    }

    public String getProfileId() {
        return this.profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getCreateDtm() {
        return this.createDtm;
    }

    public void setCreateDtm(String createDtm) {
        this.createDtm = createDtm;
    }

    public double getTimeToAct() {
        return this.timeToAct;
    }

    public void setTimeToAct(double timeToAct) {
        this.timeToAct = timeToAct;
    }

    // Runs the raw feedTitle through StorePulseUtils.htmlToText on each call; getTitle returns
    // this converted text, not the stored title.
    public String getDisplayTitle() {
        return StorePulseUtils.htmlToText(this.feedTitle);
    }

    public String getFeedTitle() {
        return this.feedTitle;
    }

    public void setFeedTitle(String feedTitle) {
        this.feedTitle = feedTitle;
    }

    public String getStartDateUTC() {
        return this.startDateUTC;
    }

    public void setStartDateUTC(String startDateUTC) {
        this.startDateUTC = startDateUTC;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getDepartmentName() {
        return this.departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getPanelConfig() {
        return this.panelConfig;
    }

    public void setPanelConfig(String panelConfig) {
        this.panelConfig = panelConfig;
    }

    public int getPin() {
        return this.pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public String getLastUpdatedTime() {
        return this.lastUpdatedTime;
    }

    // Inserts the stored lastUpdatedTime text unchanged as the argument of the LAST_UPDATED_ON
    // string resource, so a Context is needed to resolve it.
    public String formatLastUpdated(Context context) {
        return context.getString(R.string.LAST_UPDATED_ON, this.lastUpdatedTime);

    }

    public void setLastUpdatedTime(String lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public int getTaskCount() {
        return this.taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public String getFeedType() {
        return this.feedType;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public String getDisplayEndDate() {
        return this.displayEndDate;
    }

    public void setDisplayEndDate(String displayEndDate) {
        this.displayEndDate = displayEndDate;
    }

    public int getPromoteToNoteFlag() {
        return this.promoteToNoteFlag;
    }

    public void setPromoteToNoteFlag(int promoteToNoteFlag) {
        this.promoteToNoteFlag = promoteToNoteFlag;
    }

    public String getClusterId() {
        return this.clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getFeedKey() {
        return this.feedKey;
    }

    public void setFeedKey(String feedKey) {
        this.feedKey = feedKey;
    }

    public String getParentClusterId() {
        return this.parentClusterId;
    }

    public void setParentClusterId(String parentClusterId) {
        this.parentClusterId = parentClusterId;
    }

    public boolean hasStatus() {
        return StorePulseUtils.isEditableStatus(this.status);
    }

    // True only when lockStatus is exactly 1; values such as 0, 2 or -1 all give false, unlike the
    // non-zero tests of the has methods.
    public boolean isFlagged() {
        return getLockStatus() == 1;
    }

    public long getTxnTime() {
        return this.txnTime;
    }

    public void setTxnTime(long txnTime) {
        this.txnTime = txnTime;
    }

    // The value "N" drives isUnread and isNewActionable, and a change here makes isDifferentFrom
    // report a difference.
    @ColumnInfo(name = "status")
    @SerializedName("status")
    private String status;
    @ColumnInfo(name = "acknowledgeFlag")
    @SerializedName("acknowledgeFlag")
    private int acknowledgeFlag;
    @ColumnInfo(name = "feedAttachments")
    @SerializedName("feedAttachments")
    private String feedAttachments;
    @ColumnInfo(name = "parentUnitId")
    @SerializedName("parentUnitId")
    private String parentUnitId;
    @ColumnInfo(name = "showClaim")
    @SerializedName("showClaim")
    private int showClaim;
    // Expected to be a JSON array of objects as text; getJsonArrayByKey parses it anew on every
    // call, so nothing is cached.
    @ColumnInfo(name = "feedParams")
    @SerializedName("feedParams")
    private String feedParams;
    // Compared by isDifferentFrom and read by isFlagged, which treats only 1 as flagged.
    @ColumnInfo(name = "lockStatus")
    @SerializedName("lockStatus")
    private int lockStatus;
    // Gson also accepts the key endDate; if a payload carries both names, the one that appears
    // last in the JSON wins.
    @ColumnInfo(name = "endDateTime")
    @SerializedName(alternate = {"endDate"}, value = "endDateTime")
    private String endDateTime;
    @ColumnInfo(name = "flag")
    @SerializedName(value = "flag")
    private int flag;
    @ColumnInfo(name = "feedTypeId")
    @SerializedName("feedTypeId")
    private String feedTypeId;
    @ColumnInfo(name = "deptId")
    @SerializedName(("deptId"))
    private String deptId;
    @ColumnInfo(name = "profileName")
    @SerializedName(("profileName"))
    private String profileName;
    @ColumnInfo(name = "unitId")
    @SerializedName(("unitId"))
    private String unitId;
    @ColumnInfo(name = "showAcknowledge")
    @SerializedName(("showAcknowledge"))
    private int showAcknowledge;
    // Gson also accepts the key startDate; getFeedDate returns this field.
    @ColumnInfo(name = "startDateTime")
    @SerializedName(alternate = {"startDate"}, value = "startDateTime")
    private String startDateTime;
    @ColumnInfo(name = "actionTakenFlag")
    @SerializedName(("actionTakenFlag"))
    private int actionTakenFlag;
    @ColumnInfo(name = "threadFlag")
    @SerializedName(("threadFlag"))
    private int threadFlag;
    @ColumnInfo(name = "enableComment")
    @SerializedName(("enableComment"))
    private boolean enableComment;
    @ColumnInfo(name = "feedDescription")
    @SerializedName(("feedDescription"))
    private String feedDescription;
    @ColumnInfo(name = "transactionKey")
    @SerializedName(("transactionKey"))
    private String transactionKey;
    @ColumnInfo(name = "displayStartDate")
    @SerializedName(("displayStartDate"))
    private String displayStartDate;
    @ColumnInfo(name = "profileId")
    @SerializedName(("profileId"))
    private String profileId;
    @ColumnInfo(name = "createDtm")
    @SerializedName(("createDtm"))
    private String createDtm;
    @ColumnInfo(name = "timeToAct")
    @SerializedName(("timeToAct"))
    private double timeToAct;
    @ColumnInfo(name = "startDateUTC")
    @SerializedName(("startDateUTC"))
    private String startDateUTC;
    @ColumnInfo(name = "messageType")
    @SerializedName(("messageType"))
    private String messageType;
    // Public and without accessors here, so callers read and write it directly.
    @ColumnInfo(name = "projectTypeDescription")
    @SerializedName("projectTypeDescription")
    public String projectTypeDescription;
    @ColumnInfo(name = "departmentName")
    @SerializedName("departmentName")
    private String departmentName;
    // Raw JSON text of the panel list; it is the source that getPanelConfigs parses when
    // panelConfigs is null.
    @ColumnInfo(name = "panelConfig")
    @SerializedName("panelConfig")
    private String panelConfig;
    @ColumnInfo(name = "pin")
    @SerializedName("pin")
    private int pin;
    // Compared by isDifferentFrom and shown through formatLastUpdated.
    @ColumnInfo(name = "lastUpdatedTime")
    @SerializedName("lastUpdatedTime")
    private String lastUpdatedTime;
    @ColumnInfo(name = "taskCount")
    @SerializedName("taskCount")
    private int taskCount;
    @ColumnInfo(name = "feedType")
    @SerializedName("feedType")
    private String feedType;
    @ColumnInfo(name = "displayEndDate")
    @SerializedName("displayEndDate")
    private String displayEndDate;
    @ColumnInfo(name = "promoteToNoteFlag")
    @SerializedName("promoteToNoteFlag")
    private int promoteToNoteFlag;
    @ColumnInfo(name = "assignedTo")
    @SerializedName("assignedTo")
    private String assignedTo;
    @ColumnInfo(name = "attachmentCount")
    @SerializedName("attachmentCount")
    private int attachmentCount;
    // Must be true for applyTitleStyle to do anything.
    @ColumnInfo(name = "hasTitleCss")
    @SerializedName("hasTitleCss")
    private boolean hasTitleCss;
    @ColumnInfo(name = "titleCss")
    @SerializedName("titleCss")
    private String titleCss;
    @ColumnInfo(name = "projectType")
    @SerializedName("projectType")
    private String projectType;
    @ColumnInfo(name = "postActionData")
    @SerializedName("postActionData")
    private String postActionData;
    @ColumnInfo(name = "pulseDisplayDate")

    @SerializedName("pulseDisplayDate")
    private String pulseDisplayDate;
    // Room stores this list through the type converters declared on the class; it may arrive
    // directly from JSON or be filled lazily from panelConfig.
    @ColumnInfo(name = "panelConfigs")
    @SerializedName("panelConfigs")
    private ArrayList<PanelItem> panelConfigs;
    // The JSON name contains a space; Gson also accepts "Assigned Role".
    @ColumnInfo(name = "projectAssignedRole")
    @SerializedName(value = "Project Assigned Role", alternate = {"Assigned Role"})
    public String projectAssignedRole;

    // Parses lazily and caches. Example: with panelConfigs null and panelConfig holding a
    // two-element array, the first call builds and keeps a two-item list, and later calls return
    // that same list even if setPanelConfig changes the string.
    public ArrayList<PanelItem> getPanelConfigs() {
        if (this.panelConfigs == null) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds PanelItem
            // objects instead of a raw list of maps.
            Type type = (new TypeToken<ArrayList<PanelItem>>() {
            }).getType();
            Gson gson = new Gson();
            // Gson returns null for a null panelConfig, so the field stays null and the next call
            // parses again; malformed JSON throws a JsonSyntaxException to the caller.
            this.panelConfigs = gson.fromJson(this.panelConfig, type);
        }
        return this.panelConfigs;
    }

    // Part of the primary key and the sole input to equals and hashCode; Gson also fills it from
    // projectId, which getProjectId returns.
    @ColumnInfo(name = "feedKey")
    @SerializedName(alternate = "projectId", value = "feedKey")
    @NonNull
    private String feedKey;

    @ColumnInfo(name = "clusterId")
    @SerializedName(("clusterId"))
    private String clusterId;

    @ColumnInfo(name = "clusterChildId")
    @SerializedName(("clusterChildId"))
    private String clusterChildId;

    @ColumnInfo(name = "parentClusterId")
    @SerializedName(("parentClusterId"))
    private String parentClusterId;

    // Stored as received; Gson also fills it from projectTitle. Display code should use
    // getDisplayTitle or getTitle.
    @ColumnInfo(name = "feedTitle")
    @SerializedName(alternate = "projectTitle", value = "feedTitle")
    private String feedTitle;

    // A primitive, so it can never be null; when the JSON omits it the default 0 becomes the key
    // value.
    @ColumnInfo(name = "feedSource")
    @SerializedName("feedSource")
    @NonNull
    private int feedSource = 0;

    @ColumnInfo(name = "txnDtm")
    @SerializedName(("txnDtm"))
    private long txnDtm;

    @ColumnInfo(name = "showHowUrl")
    @SerializedName(("showHowUrl"))
    private int showHowUrl;

    @ColumnInfo(name = "eventDate")
    @SerializedName(("eventDate"))
    private String eventDate;


    @ColumnInfo(name = "eventEndDate")
    @SerializedName(("eventEndDate"))
    private String eventEndDate;

    @ColumnInfo(name = "watchFlag")
    @SerializedName(("watchFlag"))
    private int watchFlag;

    // Lets isActionable pass for a future feed; it has no effect when futureFeed is false.
    @ColumnInfo(name = "allowFutureQuickLinks")
    @SerializedName(("allowFutureQuickLinks"))
    private boolean allowFutureQuickLinks;

    @ColumnInfo(name = "feedOwner")
    @SerializedName(("feedOwner"))
    private boolean feedOwner;

    @ColumnInfo(name = "priority")
    @SerializedName(("priority"))
    private String priority;

    @ColumnInfo(name = "userId")
    @SerializedName(("userId"))
    private String userId;

    // When true, isActionable also needs allowFutureQuickLinks.
    @ColumnInfo(name = "futureFeed")
    @SerializedName(("futureFeed"))
    private boolean futureFeed;

    @ColumnInfo(name = "userName")
    @SerializedName(("userName"))
    private String userName;

    // Required by isActionable in every case.
    @ColumnInfo(name = "enableAction")
    @SerializedName(("enableAction"))
    private boolean enableAction;

    @ColumnInfo(name = "follow")
    @SerializedName(("follow"))
    private int follow;

    @ColumnInfo(name = "showWhyUrl")
    @SerializedName(("showWhyUrl"))
    private int showWhyUrl;

    @ColumnInfo(name = "displayDate")
    @SerializedName(("displayDate"))
    private String displayDate;
    // Defaults to System.nanoTime() at construction, which only orders objects created within one
    // process run; the Gson or Room value replaces it when present.
    @ColumnInfo(name = "txnTime")
    @SerializedName(("txnTime"))
    private long txnTime = System.nanoTime();

    // Has no serialized-name annotation, so Gson matches it by the field name imageUrl; the empty
    // default avoids null when absent.
    @ColumnInfo(name = "imageUrl")
    private String imageUrl = "";

    // The empty default makes applyTitleStyle skip the color. A non-empty value must be a format
    // Color.parseColor accepts, such as "#RRGGBB" or a known color name, or that call throws
    // IllegalArgumentException.
    @ColumnInfo(name = "titleColor")
    @SerializedName(("titleColor"))
    private String titleColor = "";

    @ColumnInfo(name = "titleFontStyle")
    @SerializedName(("titleFontStyle"))
    private String titleFontStyle = "";

    @ColumnInfo(name = "titleFontWeight")
    @SerializedName(("titleFontWeight"))
    private String titleFontWeight = "";

    public String getProjectAssignedRole() {
        return projectAssignedRole;
    }

    // A feed is actionable only when enableAction is true and it is either not in the future or
    // allows future quick links. Example: futureFeed true and allowFutureQuickLinks false give
    // false even with enableAction true.
    public boolean isActionable() {
        return (allowFutureQuickLinks || !futureFeed) && enableAction;
    }

    // Narrows isActionable to new feeds ("N" status, case-sensitive) that the current user owns
    // through feedOwner.
    public boolean isNewActionable() {
        return "N".equals(status) && isActionable() && feedOwner;
    }

    // Matches feedType "T", "U" or "SW" ignoring case, so "sw" counts; a null feedType gives
    // false.
    public boolean isTaskType() {
        return "T".equalsIgnoreCase(feedType) ||
                "U".equalsIgnoreCase(feedType) ||
                "SW".equalsIgnoreCase(feedType);
    }

    public int getFeedSource() {
        return feedSource;
    }

    public void setFeedSource(int feedSource) {
        this.feedSource = feedSource;
    }

    // Applies styling in a fixed order: color first, then italic, then weight, where a bold or
    // semi weight replaces the italic typeface just set. Example: style "italic" with weight
    // "bold" ends on open_sans_bold_italic; style empty with weight "semibold" ends on
    // open_sans_semi_bold. Each call loads the font from assets again.
    public final void applyTitleStyle(TextView view) {
        if (hasTitleCss()) {
            if (!TextUtils.isEmpty(getTitleColor())) {
                view.setTextColor(Color.parseColor(getTitleColor()));
            }

            // The "italic" comparison is exact and case-sensitive, so "Italic" loads nothing.
            if (!TextUtils.isEmpty(getTitleFontStyle()) && "italic".equals(getTitleFontStyle())) {
                Typeface newTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/open_sans_italic.ttf");
                view.setTypeface(newTypeface);
            }

            // Weights other than "bold" or text containing "semi" leave the typeface from the
            // italic step, or the view's existing one.
            if (!TextUtils.isEmpty(getTitleFontWeight())) {
                // Exact, case-sensitive match; "Bold" falls through to the "semi" test and then to
                // no change.
                if ("bold".equals(getTitleFontWeight())) {
                    Typeface newTypeface;
                    if (!TextUtils.isEmpty(getTitleFontStyle()) && "italic".equals(getTitleFontStyle())) {
                        newTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/open_sans_bold_italic.ttf");
                    } else {
                        newTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/open_sans_bold.ttf");
                    }
                    view.setTypeface(newTypeface);
                } else if (getTitleFontWeight().toLowerCase().contains("semi")) {
                    Typeface newTypeface;
                    if (!TextUtils.isEmpty(getTitleFontStyle()) && "italic".equals(getTitleFontStyle())) {
                        // Italic wins over semi weight: the plain italic font is reapplied rather
                        // than a semi-bold italic one.
                        newTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/open_sans_italic.ttf");
                    } else {
                        newTypeface = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/open_sans_semi_bold.ttf");
                    }
                    view.setTypeface(newTypeface);
                }
            }
        }
    }

    public int getFeedTabSource() {
        return feedTabSource;
    }

    public void setFeedTabSource(int feedTabSource) {
        this.feedTabSource = feedTabSource;
    }

    // A primitive key column defaulting to 0 when the JSON omits it, as with feedSource.
    @ColumnInfo(name = "feedTabSource")
    @SerializedName("feedTabSource")

    @NonNull
    private int feedTabSource = 0;

    // Object.clone makes a shallow copy, so the clone shares the panelConfigs list and any other
    // mutable references with the original.
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    // Returns the array under key from the first object in the feedParams array that has one.
    // Example: for [{"A":[1]},{"PROJ_ATTR":[x]}] and key "PROJ_ATTR", the first object yields
    // null, the loop continues and returns [x]. Empty params, no match or a parse error all give
    // null.
    public JSONArray getJsonArrayByKey(String key) {
        JSONArray propArray = null;
        try {
            if (!StorePulseUtils.isEmptyString(getFeedParams())) {
                JSONArray jsonParams = new JSONArray(getFeedParams());
                for (int i = 0; i < jsonParams.length(); i++) {
                    // optJSONArray returns null both when the key is missing and when its value is
                    // not an array, so both cases move on to the next object.
                    propArray = jsonParams.getJSONObject(i).optJSONArray(key);
                    if (propArray != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure or a non-object element ends the search; the error is logged and the
            // method returns what propArray held, which is null because the loop stops at the
            // first non-null.
            AppLogger.logException("RSPPulseFeed", e);
        }
        return propArray;
    }

    // Only the first entry of the PROJ_ATTR array is checked; a HIDE_FROM_CAL entry in a later
    // position is ignored.
    public boolean isHiddenFromCalendar() {
        boolean result = false;
        JSONArray hidecal = getJsonArrayByKey("PROJ_ATTR");
        if (hidecal != null && hidecal.length() >= 1) {
            JSONObject obj = hidecal.optJSONObject(0);
            String key = obj.optString("key", "");
            String value = obj.optString("value", "");
            // Both key and value comparisons are case-sensitive, so a value of "y" does not hide
            // the feed.
            if ("HIDE_FROM_CAL".equals(key) && value.equals("Y")) {
                result = true;
            }
        }
        return result;
    }

    // Compares feedKey only, so two feeds that differ in source, tab or any content are equal if
    // their keys match; use isDifferentFrom to detect content changes.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        try {
            // The exact class must match, so instances of a subclass never equal a PulseFeed.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            PulseFeed feed = (PulseFeed) obj;
            return this.feedKey.equals(feed.feedKey);
        } catch (Exception e) {
            // A null feedKey on this object throws inside the try and ends up here as false.
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals by hashing feedKey alone; a null feedKey throws
        // NullPointerException here.
        return feedKey.hashCode();
    }

    // Reports a change when any of the four fields differs; TextUtils.equals treats two nulls as
    // equal. Edits to other fields, such as the title, are not detected.
    public boolean isDifferentFrom(PulseFeed feed) {
        return !TextUtils.equals(this.status, feed.status) ||
                !TextUtils.equals(this.lastUpdatedTime, feed.lastUpdatedTime) ||
                !TextUtils.equals(this.deptId, feed.deptId) ||
                this.lockStatus != feed.lockStatus;
    }

    public String getTitle() {
        return getDisplayTitle();
    }

    // Returns feedKey, which Gson may have filled from the projectId key.
    public String getProjectId() {
        return feedKey;
    }

    /**
     * Non-zero when the feed can be claimed; getClaimedById is then the claiming user, "-1" for
     * nobody.
     */
    public int getClaimFlag() {
        return showClaim;
    }

    // Returns the userId field.
    public String getClaimedById() {
        return userId;
    }

    /**
     * A feed not yet read has status "N" (new); reading it sets "R".
     */
    public boolean isUnread() {
        return "N".equals(status);
    }

    // Returns startDateTime, which Gson may have filled from startDate.
    public String getFeedDate() {
        return startDateTime;
    }
}
