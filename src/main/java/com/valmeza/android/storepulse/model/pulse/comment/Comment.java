/*
 * Models one comment on a pulse feed item, filled by Gson from the server and stored as a row of
 * the Room table rspComment. A row is keyed by feedKey, msgId and formTraceId together, but equals
 * and hashCode use msgId alone. As a result, two rows from different feeds or forms that share a
 * msgId compare equal in collections. Text fields default to empty strings to satisfy their
 * non-null columns. The sender name and the comment text are derived on read from keyDescription
 * and comment.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The composite key lets the same msgId be stored under different feeds or forms.
 */
@Entity(tableName = "rspComment", primaryKeys = {"feedKey", "msgId", "formTraceId"})
public class Comment implements Serializable
{
	// Each String column below starts empty and is marked non-null for Room. The setters do no
	// null check, so callers must keep these values non-null before a row is written.
	@SerializedName(value = "creatorId")
	@ColumnInfo(name = "creatorId")
	@NonNull
	private String creatorId = "";
	@SerializedName(value = "enableComment")
	@ColumnInfo(name = "enableComment")
	private boolean enableComment;
	@SerializedName("link")
	@ColumnInfo(name = "link")
	@NonNull
	private String link = "";
	@SerializedName("reasonCode")
	@ColumnInfo(name = "reasonCode")
	@NonNull
	private String reasonCode = "";
	@SerializedName("assignUser")
	@ColumnInfo(name = "assignUser")
	@NonNull
	private String assignUser = "";
	@SerializedName("profileId")
	@ColumnInfo(name = "profileId")
	@NonNull
	private String profileId = "";
	@SerializedName("userId")
	@ColumnInfo(name = "userId")
	@NonNull
	private String userId = "";
	@SerializedName("assignProfile")
	@ColumnInfo(name = "assignProfile")
	@NonNull
	private String assignProfile = "";
	@SerializedName("reasonText")
	@ColumnInfo(name = "reasonText")
	@NonNull
	private String reasonText = "";
	@SerializedName("messageStatus")
	@ColumnInfo(name = "messageStatus")
	@NonNull
	private String messageStatus = "";
	@SerializedName("internal")
	@ColumnInfo(name = "internal")
	@NonNull
	private String internal = "";
	@SerializedName("displayDate")
	@ColumnInfo(name = "displayDate")
	@NonNull
	private String displayDate = "";
	@SerializedName("messageType")
	@ColumnInfo(name = "messageType")
	@NonNull
	private String messageType = "";
	@SerializedName("assignDept")
	@ColumnInfo(name = "assignDept")
	@NonNull
	private String assignDept = "";
	@SerializedName("plainComment")
	@ColumnInfo(name = "plainComment")
	@NonNull
	private String plainComment = "";
	@SerializedName("attachmentNames")
	@ColumnInfo(name = "attachmentNames")
	@NonNull
	private String attachmentNames = "";
	@SerializedName("assignStore")
	@ColumnInfo(name = "assignStore")
	@NonNull
	private String assignStore = "";
	// Expected to hold a JSON object, because getFromUser reads its From entry.
	@SerializedName("keyDescription")
	@ColumnInfo(name = "keyDescription")
	@NonNull
	private String keyDescription = "";
	@SerializedName("clusterId")
	@ColumnInfo(name = "clusterId")
	@NonNull
	private String clusterId = "";
	// Holds the raw text as stored; getComment decodes it on read.
	@SerializedName("comment")
	@ColumnInfo(name = "comment")
	@NonNull
	private String comment = "";
	@SerializedName("deptId")
	@ColumnInfo(name = "deptId")
	@NonNull
	private String deptId = "";
	@SerializedName("storeId")
	@ColumnInfo(name = "storeId")
	@NonNull
	private String storeId = "";
	// The int and long fields here default to 0, and the two flags to false, when the JSON omits
	// their keys.
	@SerializedName("msgParentId")
	@ColumnInfo(name = "msgParentId")
	private int msgParentId;
	// Part of the primary key, together with msgId and formTraceId.
	@SerializedName("feedKey")
	@ColumnInfo(name = "feedKey")
	private int feedKey;
	@SerializedName("msgId")
	@ColumnInfo(name = "msgId")
	private int msgId;
	@SerializedName("msgMainId")
	@ColumnInfo(name = "msgMainId")
	private int msgMainId;
	@SerializedName("domainId")
	@ColumnInfo(name = "domainId")
	private int domainId;
	@SerializedName("creationTime")
	@ColumnInfo(name = "creationTime")
	private long creationTime;
	@SerializedName(value = "formTraceId")
	@ColumnInfo(name = "formTraceId")
	private long formTraceId;
	@SerializedName(value = "showReply")
	@ColumnInfo(name = "showReply")
	private boolean showReply;

	@SerializedName(value = "showUnread")
	@ColumnInfo(name = "showUnread")
	private boolean showUnread;
	@SerializedName(value = "lastUpdateTime")
	@ColumnInfo(name = "lastUpdateTime")
	private long lastUpdateTime;
	// Set from System.nanoTime when the object is built. That clock counts from an arbitrary
	// origin, so its values only order comments created within the same process run. A JSON value
	// or setInsertionTime overwrites it.
	@SerializedName("insertionTime")
	@ColumnInfo(name = "insertionTime")
	private long insertionTime = System.nanoTime();

	// Excluded from the table by @Ignore, so it is not restored when a row is read back.
	@Ignore
	private Comment parentComment;

	// Cache for getFromUser. It is not stored either, so it is derived again after each load from
	// the database.
	@Ignore
	private String fromUser;

	public Comment getParentComment()
	{
		return parentComment;
	}

	@NonNull
	public String getCreatorId()
	{
		return creatorId;
	}

	public void setCreatorId(@NonNull String creatorId)
	{
		this.creatorId = creatorId;
	}

	public boolean isEnableComment()
	{
		return enableComment;
	}

	public void setEnableComment(boolean enableComment)
	{
		this.enableComment = enableComment;
	}

	public boolean isShowUnread()
	{
		return showUnread;
	}

	public void setShowUnread(boolean showUnread)
	{
		this.showUnread = showUnread;
	}
	public boolean isShowReply()
	{
		return showReply;
	}

	public void setShowReply(boolean showReply)
	{
		this.showReply = showReply;
	}

	public long getFormTraceId()
	{
		return formTraceId;
	}

	// Unboxes its argument, so passing null throws NullPointerException.
	public void  setFormTraceId(Long formTraceId)
	{
		this.formTraceId = formTraceId;
	}

	// Returns true when the status is N in any case and the author's userId differs from uid. With
	// status n and userId u1, uid u2 gives true and uid u1 gives false.
	public boolean isOpenFor(String uid)
	{
		return "N".equalsIgnoreCase(getMessageStatus()) && !getUserId().equals(uid);
	}

	// The sender is read lazily from the "From" entry of the keyDescription JSON.
	public String getFromUser()
	{
		// Only a non-empty cached value skips parsing. When the key is missing or parsing fails,
		// the JSON is parsed again on the next call.
		if (TextUtils.isEmpty(fromUser))
		{
			try
			{
				// An empty or non-JSON keyDescription throws JSONException, which is logged, and
				// the method then returns the null cache.
				JSONObject commentObject = new JSONObject(keyDescription);
				if (commentObject.has("From"))
				{
					fromUser = commentObject.getString("From");
				}
			} catch (JSONException e)
			{
				AppLogger.logError("RSPComment", e);
			}
		}
		return fromUser;
	}

	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	@NonNull
	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getReasonCode()
	{
		return reasonCode;
	}

	public void setReasonCode(String reasonCode)
	{
		this.reasonCode = reasonCode;
	}

	public String getAssignUser()
	{
		return assignUser;
	}

	public void setAssignUser(String assignUser)
	{
		this.assignUser = assignUser;
	}

	public int getMsgMainId()
	{
		return msgMainId;
	}

	public void setMsgMainId(int msgMainId)
	{
		this.msgMainId = msgMainId;
	}

	public String getProfileId()
	{
		return profileId;
	}

	public void setProfileId(String profileId)
	{
		this.profileId = profileId;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public int getDomainId()
	{
		return domainId;
	}

	public void setDomainId(int domainId)
	{
		this.domainId = domainId;
	}

	public String getAssignProfile()
	{
		return assignProfile;
	}

	public void setAssignProfile(String assignProfile)
	{
		this.assignProfile = assignProfile;
	}

	public int getMsgId()
	{
		return msgId;
	}

	public void setMsgId(int msgId)
	{
		this.msgId = msgId;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public void setCreationTime(long creationTime)
	{
		this.creationTime = creationTime;
	}

	public String getReasonText()
	{
		return reasonText;
	}

	public void setReasonText(String reasonText)
	{
		this.reasonText = reasonText;
	}

	public String getMessageStatus()
	{
		return messageStatus;
	}

	public void setMessageStatus(String messageStatus)
	{
		this.messageStatus = messageStatus;
	}

	public String getInternal()
	{
		return internal;
	}

	public void setInternal(String internal)
	{
		this.internal = internal;
	}

	public String getDisplayDate()
	{
		return displayDate;
	}

	public void setDisplayDate(String displayDate)
	{
		this.displayDate = displayDate;
	}

	public int getMsgParentId()
	{
		return msgParentId;
	}

	public void setMsgParentId(int msgParentId)
	{
		this.msgParentId = msgParentId;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public String getAssignDept()
	{
		return assignDept;
	}

	public void setAssignDept(String assignDept)
	{
		this.assignDept = assignDept;
	}

	public String getPlainComment()
	{
		return plainComment;
	}

	public void setPlainComment(String plainComment)
	{
		this.plainComment = plainComment;
	}

	public String getAttachmentNames()
	{
		return attachmentNames;
	}

	public void setAttachmentNames(String attachmentNames)
	{
		this.attachmentNames = attachmentNames;
	}

	public String getAssignStore()
	{
		return assignStore;
	}

	public void setAssignStore(String assignStore)
	{
		this.assignStore = assignStore;
	}

	public String getKeyDescription()
	{
		return keyDescription;
	}

	public void setKeyDescription(String keyDescription)
	{
		this.keyDescription = keyDescription;
	}

	public String getClusterId()
	{
		return clusterId;
	}

	public void setClusterId(String clusterId)
	{
		this.clusterId = clusterId;
	}

	public String getComment()
	{
		// Passes the stored text through StorePulseUtils.decodeText with false. setComment stores
		// its argument without this step, so a value read back can differ from the one set
		// whenever decodeText changes the text.
		return StorePulseUtils.decodeText(comment, false);
	}

	// Alias of getComment that returns the same decoded text.
	public String getCommentText()
	{
		return getComment();
	}

	// Alias of getFeedKey.
	public int getFeedKeyNumber()
	{
		return feedKey;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getDeptId()
	{
		return deptId;
	}

	public void setDeptId(String deptId)
	{
		this.deptId = deptId;
	}

	public String getStoreId()
	{
		return storeId;
	}

	public void setStoreId(String storeId)
	{
		this.storeId = storeId;
	}

	public int getFeedKey()
	{
		return feedKey;
	}

	public void setFeedKey(int feedKey)
	{
		this.feedKey = feedKey;
	}

	public long getInsertionTime()
	{
		return insertionTime;
	}

	public void setInsertionTime(long insertionTime)
	{
		this.insertionTime = insertionTime;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Comment comment = (Comment) o;
		// Equality uses msgId only. feedKey and formTraceId are ignored, even though they are part
		// of the primary key.
		return msgId == comment.msgId;
	}

	@Override
	public int hashCode()
	{
		// Hashes msgId alone to match equals.
		return Objects.hash(msgId);
	}
}
