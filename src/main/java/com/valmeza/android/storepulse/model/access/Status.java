/*
 * Wraps a single status string, which Gson reads from the key status.
 */
package com.valmeza.android.storepulse.model.access;

import com.google.gson.annotations.SerializedName;

public class Status
{
	@SerializedName(value = "status")
	private String status;

	public String getStatus()
	{
		return status;
	}
}
