/*
 * Holds form links and a trace id, which Gson reads from attr_-prefixed keys and from formTraceId.
 * getHowContent and getWhyContent return the same URLs as getHowUrl and getWhyUrl.
 */
package com.valmeza.android.storepulse.model.pulse;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.io.Serializable;

public class FormInfo extends ApiResponse implements Serializable
{
	@SerializedName("attr_howUrl")
	private String howUrl;
	@SerializedName("attr_whyUrl")
	private String whyUrl;
	/**
	 * Starts as an empty string, so it is not null when the key is absent.
	 */
	@SerializedName("attr_infoUrl")
	private String infoUrl = "";
	@SerializedName("formTraceId")
	private String formTraceId;

	public String getHowUrl()
	{
		return howUrl;
	}

	public String getWhyUrl()
	{
		return whyUrl;
	}

	public String getInfoUrl()
	{
		return infoUrl;
	}

	public String getFormTraceId()
	{
		return formTraceId;
	}

	public String getHowContent()
	{
		return howUrl;
	}

	public String getWhyContent()
	{
		return whyUrl;
	}
}
