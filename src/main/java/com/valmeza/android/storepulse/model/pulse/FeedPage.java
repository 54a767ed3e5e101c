/*
 * Holds one page of feed results read by Gson: a skip count, a last fetch time and a PulseFeed
 * list. The list is read from whichever of feedDetails, projectData or clusterDetails is present.
 * Three getters return that same list.
 */
package com.valmeza.android.storepulse.model.pulse;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model2.PulseFeed;

import java.util.ArrayList;

public class FeedPage
{
	@SerializedName(value = "skipRecords")
	private int skipRecords;
	@SerializedName(value = "lastFetchTime")
	private long lastFetchTime;
	@SerializedName(value = "feedDetails", alternate = {"projectData","clusterDetails"})
	private ArrayList<PulseFeed> feedDetails;
	public long getLastFetchTime()
	{
		return lastFetchTime;
	}

	public ArrayList<PulseFeed> getFeedDetails()
	{
		return feedDetails;
	}

	public int getSkipRecords()
	{
		return skipRecords;
	}

	public ArrayList<PulseFeed> getFeeds()
	{
		return feedDetails;
	}

	public ArrayList<PulseFeed> getItems()
	{
		return feedDetails;
	}
}
