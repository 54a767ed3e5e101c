/*
 * Extends ApiResponse with a FeedPage parsed from the response key of the reply.
 */
package com.valmeza.android.storepulse.model.pulse;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class FeedResponse extends ApiResponse
{
	@SerializedName("response")
	private FeedPage response;

	public FeedPage getResponse()
	{
		return response;
	}
}
