/*
 * Extends ApiResponse with CommentCodesData parsed from the response key of the reply.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class CommentCodesEnvelope extends ApiResponse
{
	@SerializedName("response")
	private CommentCodesData response;

	public CommentCodesData getResponse()
	{
		return response;
	}
}
