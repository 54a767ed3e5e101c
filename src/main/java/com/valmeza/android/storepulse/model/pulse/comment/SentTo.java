/*
 * Holds one recipient option for a comment, read by Gson. Besides displayName and value, it
 * carries four strings from the upper-case keys USER, PROFILE, DEPT and UNIT. Each of these stays
 * null when its key is missing.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SentTo implements Serializable
{
	@SerializedName("displayName")
	private String displayName;
	@SerializedName("value")
	private String value;
	@SerializedName("USER")
	private String user;
	@SerializedName("PROFILE")
	private String profile;
	@SerializedName("DEPT")
	private String dept;
	@SerializedName("UNIT")
	private String unit;

	public String getUnit()
	{
		return unit;
	}

	public String getProfile()
	{
		return profile;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDept()
	{
		return dept;
	}

	public String getUser()
	{
		return user;
	}

	public String getValue()
	{
		return value;
	}
}
