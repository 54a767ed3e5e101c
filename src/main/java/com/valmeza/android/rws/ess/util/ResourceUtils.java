package com.valmeza.android.rws.ess.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.model.ResponseStatus;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.util.ArrayList;
import java.util.List;

public class ResourceUtils
{
	private static final String LOG_TAG = "$" + ResourceUtils.class.getSimpleName() + "$";

	private static String formatted;

	public static String loadString(Context ctx, int resId)
	{
		// With no values, a resource containing "$$" comes back unfilled.
		return formatString(ctx, resId, new ArrayList<String>());
	}

	/**
	 * Replaces each "$$" with the next value, left to right; values are inserted as typed. A value
	 * containing "$$" is itself replaced on a later pass. When values run out, the partly filled
	 * text is returned.
	 */
	public static String formatString(Context ctx, int resId, List<String> values)
	{
		String formatted = null;
		try
		{
			formatted = ctx.getResources().getString(resId);
			int i = 0;
			while (formatted.contains("$$"))
			{
				formatted = formatted.replaceFirst("\\$\\$", java.util.regex.Matcher.quoteReplacement(values.get(i++)));
			}
		}
		catch (Exception ex)
		{
			EssLog.infoException(LOG_TAG, ex);
		}
		return formatted;
	}

	public static ResponseStatus parseResponse(Context ctx, String responseStr)
	{
		Gson gson = new GsonBuilder().create();
		// responseStr must hold a JSON object. For null or empty input Gson returns null and
		// getMessage throws.
		ResponseStatus status = gson.fromJson(responseStr, ResponseStatus.class);

		if (ViewUtils.isBlank(status.getMessage()))
		{
			status.setMessage(ctx.getString(R.string.ess_resp_failure));
		}
		return status;
	}
}
