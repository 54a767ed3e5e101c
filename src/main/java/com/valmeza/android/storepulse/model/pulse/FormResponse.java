/*
 * Extends ApiResponse with a FormInfo parsed from the response key of the reply.
 */
package com.valmeza.android.storepulse.model.pulse;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class FormResponse extends ApiResponse
{
	@SerializedName("response")
	private FormInfo response;

	public FormInfo getResponse()
	{
		return response;
	}
}
