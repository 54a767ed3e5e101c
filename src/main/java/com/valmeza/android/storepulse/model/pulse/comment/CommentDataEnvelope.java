/*
 * Extends ApiResponse with a CommentDataList parsed from the response key of the reply.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

public class CommentDataEnvelope extends ApiResponse
{
	@SerializedName("response")
	private CommentDataList response;

	public CommentDataList getResponse()
	{
		return response;
	}
}
