/*
 * Holds one entry of a feed's action history: user name, action sequence, result and creation
 * time, all read as strings by Gson. Only getActionSeq transforms its value, passing it through
 * StorePulseUtils.decodeText with false.
 */
package com.valmeza.android.storepulse.model.pulse.thread;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class FeedThread
{
	@SerializedName("userName")
	private String userName;
	@SerializedName("actionSeq")
	private String actionSeq;
	@SerializedName("result")
	private String result;
	@SerializedName("creationTime")
	private String creationTime;

	public String getResult()
	{
		return result;
	}

	public String getActionSeq()
	{
		return StorePulseUtils.decodeText(actionSeq, false);
	}

	public String getUserName()
	{
		return userName;
	}

	public String getCreationTime()
	{
		return creationTime;
	}
}
