/*
 * Wraps CommentCodes, read from the commentCodes key.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentCodesData implements Serializable
{
	@SerializedName("commentCodes")
	private CommentCodes commentCodes;

	public CommentCodes getCommentCodes()
	{
		return commentCodes;
	}

	/**
	 * Shortcut to the reason code list. It returns null, not an empty list, when commentCodes is
	 * missing.
	 */
	public List<ReasonCode> getReasonCodes()
	{
		return commentCodes != null ? commentCodes.getReasonCodes() : null;
	}
}
