/*
 * Holds one reason code choice as Gson reads it: a display label and its paired key string.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReasonCode implements Serializable
{
	@SerializedName("label")
	private String label;
	@SerializedName("key")
	private String key;

	public String getLabel()
	{
		return label;
	}

	public String getKey()
	{
		return key;
	}
}
