/*
 * Holds a unit id and a unit name read by Gson. The name is URL-decoded as UTF-8 on each
 * getUnitName call.
 */
package com.valmeza.android.storepulse.model.access;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UnitInfo
{
	@SerializedName(value = "unitId")
	private String unitId;
	@SerializedName(value = "unitName")
	private String unitName;

	public String getUnitId()
	{
		return unitId;
	}

	public String getUnitName()
	{
		// If decoding throws, the raw stored name is returned instead.
		try
		{
			return URLDecoder.decode(unitName, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return unitName;
	}
}
