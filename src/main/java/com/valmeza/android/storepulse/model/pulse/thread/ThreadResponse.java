/*
 * Holds the feedThreads list and an infoMsg string read by Gson. getItems and getMessage are
 * aliases that return those same two fields.
 */
package com.valmeza.android.storepulse.model.pulse.thread;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreadResponse
{
	@SerializedName("feedThreads")
	private List<FeedThread> feedThreads;

	@SerializedName("infoMsg")
	private String infoMsg;

	public List<FeedThread> getFeedThreads()
	{
		return feedThreads;
	}

	public String getInfoMsg()
	{
		return infoMsg;
	}

	public List<FeedThread> getItems()
	{
		return feedThreads;
	}

	public String getMessage()
	{
		return infoMsg;
	}
}
