/*
 * Holds the reason codes and recipient options for comments, which Gson reads from the keys
 * "Reason Code" and "Sent To". Both lists start empty, so they are non-null when a key is absent.
 */
package com.valmeza.android.storepulse.model.pulse.comment;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentCodes implements Serializable
{
	@SerializedName("Reason Code")
	private List<ReasonCode> reasonCodes = new ArrayList<>();
	@SerializedName("Sent To")
	private List<SentTo> sentTo = new ArrayList<>();

	public List<ReasonCode> getReasonCodes()
	{
		return reasonCodes;
	}

	public List<SentTo> getSentTo()
	{
		return sentTo;
	}
}
