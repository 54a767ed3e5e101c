/*
 * Holds one assumable role as Gson reads it: its id from the key asumeRoleId, a label from either
 * assumeLabel or assumedRoleLabel, and the userCanAssume flag, which is kept as a string.
 */
package com.valmeza.android.storepulse.model.access;

import com.google.gson.annotations.SerializedName;

public class RoleAssumption
{
	@SerializedName(value = "asumeRoleId")
	private String assumeRoleId;
	@SerializedName(value = "assumeLabel", alternate = "assumedRoleLabel")
	private String assumeLabel;
	@SerializedName(value = "userCanAssume")
	private String userCanAssume;

	public String getAssumeRoleId()
	{
		return assumeRoleId;
	}

	public String getAssumeLabel()
	{
		return assumeLabel;
	}

	public String getUserCanAssume()
	{
		return userCanAssume;
	}
}
