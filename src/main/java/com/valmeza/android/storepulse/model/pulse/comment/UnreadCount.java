package com.valmeza.android.storepulse.model.pulse.comment;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Room row keyed by feedKey and clusterId together. Both start as "" because Room primary key
 * columns must be non-null.
 */
@Entity(tableName = "countData", primaryKeys = {"feedKey", "clusterId"})
public class UnreadCount
{
	@ColumnInfo(name = "count")
	@SerializedName("count")
	private int count;
	@SerializedName("unread")
	@ColumnInfo(name = "unread")
	private boolean unread;
	@SerializedName("feedKey")
	@ColumnInfo(name = "feedKey")
	@NonNull
	private String feedKey = "";
	@SerializedName("clusterId")
	@ColumnInfo(name = "clusterId")
	@NonNull
	private String clusterId = "";

	public int getCount()
	{
		return count;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public boolean isUnread()
	{
		return unread;
	}

	public void setUnread(boolean unread)
	{
		this.unread = unread;
	}

	@NonNull
	public String getClusterId()
	{
		return clusterId;
	}

	public void setClusterId(@NonNull String clusterId)
	{
		this.clusterId = clusterId;
	}

	@NonNull
	public String getFeedKey()
	{
		return feedKey;
	}

	public void setFeedKey(@NonNull String feedKey)
	{
		this.feedKey = feedKey;
	}

	// Equality looks only at feedKey, while the table key also includes clusterId. Rows for the
	// same feed in different clusters therefore compare equal.
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		UnreadCount that = (UnreadCount) o;
		return getFeedKey().equals(that.getFeedKey());
	}
}
