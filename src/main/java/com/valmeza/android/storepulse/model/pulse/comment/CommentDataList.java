/*
 * Holds the Comment list that Gson reads from commentDataList; the list is null when the key is
 * absent.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentDataList
{
	@SerializedName("commentDataList")
	private List<Comment> commentDataList;

	public List<Comment> getCommentDataList()
	{
		return commentDataList;
	}
}
