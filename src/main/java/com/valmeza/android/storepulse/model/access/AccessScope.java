/*
 * Holds two lists of id strings, department ids and profile ids, which Gson reads from the keys
 * deptIds and profileIds.
 */
package com.valmeza.android.storepulse.model.access;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AccessScope
{
	@SerializedName("deptIds")
	private ArrayList<String> deptIds;

	@SerializedName("profileIds")
	private ArrayList<String> profileIds;

	public ArrayList<String> getDeptIds()
	{
		return deptIds;
	}

	public ArrayList<String> getProfileIds()
	{
		return profileIds;
	}
}
