/*
 * Extends ApiResponse with a ThreadResponse from the response key; getResponse and getData return
 * the same object.
 */
package com.valmeza.android.storepulse.model.pulse.thread;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class ThreadEnvelope extends ApiResponse
{
	@SerializedName("response")
	private ThreadResponse response;

	public ThreadResponse getResponse()
	{
		return response;
	}

	public ThreadResponse getData()
	{
		return response;
	}
}
