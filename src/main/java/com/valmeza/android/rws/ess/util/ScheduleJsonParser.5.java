package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.util.Log;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.AddressMapResponse;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.ContentItem;
import com.valmeza.android.rws.ess.model.ImageMetadata;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.ScheduleInfo;
import com.valmeza.android.rws.ess.model.ShiftRequest;
import com.valmeza.android.rws.ess.model.ShiftRequestLists;
import com.valmeza.android.rws.ess.model.ShiftResponse;
import com.valmeza.android.rws.ess.model.ShiftResponseList;
import com.valmeza.android.rws.ess.model.UnitInfo;
import com.valmeza.android.rws.ess.model.UnitList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Turns JSON responses for shift requests, responses, units and contact details into model objects.
public class ScheduleJsonParser extends FieldFactory
{

	private static final String TAG = ScheduleJsonParser.class.getSimpleName();

	/**
	 * Parses a top-level object whose "AD", "AV", "EW" and "SW" keys each hold an array of
	 * requests. Returns null if the content is not a JSON object or if a present key does not hold
	 * an array.
	 */
	@Override
	public ShiftRequestLists parseRequestLists(String content, Context context)
	{
		ShiftRequestLists res = new ShiftRequestLists();
		try
		{
			JSONObject jsonObject = new JSONObject(content);
			// Each category is optional. A missing key leaves that list unset on the result, not
			// set to an empty list.
			if (jsonObject.has("AD"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("AD");
				res.setAdRequests(parseRequests(jsonArray, context));
			}
			if (jsonObject.has("AV"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("AV");
				res.setAvRequests(parseRequests(jsonArray, context));
			}
			if (jsonObject.has("EW"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("EW");
				res.setEwRequests(parseRequests(jsonArray, context));
			}
			if (jsonObject.has("SW"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("SW");
				res.setSwRequests(parseRequests(jsonArray, context));
			}

		} catch (JSONException e)
		{
			// Errors inside a single request are caught in parseRequests, so only top-level
			// structural errors reach this point and discard every category.
			res = null;
			EssLog.warnException(TAG, e);
		}

		return res;
	}

	/**
	 * Builds one ShiftRequest per array element. An element that fails to parse is logged and
	 * skipped, and the rest are still returned, so the list can be shorter than the array.
	 */
	private List<ShiftRequest> parseRequests(JSONArray jsonArray, Context context)
	{
		List<ShiftRequest> list = new ArrayList<ShiftRequest>();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			ShiftRequest group = null;
			// The try is inside the loop so that one bad element costs only that element. Every
			// getInt, getLong and getString below throws if its key is missing or of the wrong
			// type, which drops the whole element.
			try
			{
				JSONObject object = jsonArray.getJSONObject(i);
				group = new ShiftRequest();
				group.setShiftDate(object.getInt("shiftDate"));
				group.setStartTime(object.getInt("startTime"));
				group.setEndTime(object.getInt("endTime"));
				group.setDuration(object.getInt("duration"));
				group.setRequestorNotes(object.getString("requestorNotes"));
				group.setApproverNotes(object.getString("approverNotes"));
				group.setShiftNoteCount(object.getInt("shiftNoteCount"));
				group.setRequestNo(object.getInt("requestNo"));
				group.setUnitSkey(object.getInt("unitSkey"));
				group.setUnitId(object.getString("unitId"));
				group.setIterationType(object.getInt("iterationType"));
				group.setWeekInd(object.getInt("weekInd"));
				group.setShiftSeqNo(object.getInt("shiftSeqNo"));
				group.setRequestType(object.getString("requestType"));
				group.setRequestorId(object.getInt("requestorId"));
				group.setRequestorName(object.getString("requestorName"));
				group.setRequestDate(object.getLong("requestDate"));
				group.setRequestStatus(object.getString("requestStatus"));
				group.setNumResponses(object.getInt("numResponses"));
				group.setActionFlag(object.getString("actionFlag"));
				group.setIsDerived(object.getString("isDerived"));
				group.setStaffGrpId(object.getString("staffGrpId"));

				// "loggedInUserResponseObj" and "requestDetails" must be present, because
				// getString throws on a missing key, but a blank value is allowed and leaves the
				// field unset.
				if (!ViewUtils.isBlank(object.getString("loggedInUserResponseObj")))
				{
					// The nested parsers catch their own errors and return null. A malformed
					// nested text therefore still keeps the request, with a null sub-object.
					ImageMetadata logrespobj = parseLoggedInResponse(object.getString("loggedInUserResponseObj"), context);
					group.setLoggedInUserResponse(logrespobj);
				}
				if (!ViewUtils.isBlank(object.getString("requestDetails")))
				{
					ScheduleInfo reqdetails = parseRequestDetails(object.getString("requestDetails"), context);
					group.setRequestDetails(reqdetails);
				}
				// Unlike the two fields above, "taskList" may be absent. When it is present and
				// not blank, it must be a real JSON array or the element is dropped.
				if(object.has("taskList") && (!ViewUtils.isBlank(object.getString("taskList"))))
				{
					ArrayList<TaskItem> tasks  = parseTasks(object.getJSONArray("taskList"), context);
					group.setTaskList(tasks);
				}

				// Every parsed request starts out unselected.
				group.setSelected(false);
				list.add(group);

			} catch (JSONException e)
			{
				Log.e("JSONParsing", e.getMessage(), e);
				EssLog.warnException(TAG, e);
			}
		}

		return list;
	}

	/**
	 * Parses the JSON text of the current user's own response to a request. Every field is
	 * required, and any missing or mistyped field yields null rather than a partly filled object.
	 */
	private ImageMetadata parseLoggedInResponse(String responses, Context context)
	{

		try
		{
			JSONObject object = new JSONObject(responses);
			ImageMetadata loginresp = new ImageMetadata();
			loginresp.setRequestNo(object.getInt("requestNo"));
			loginresp.setResponderId(object.getInt("responderId"));
			loginresp.setResponderName(object.getString("responderName"));
			loginresp.setResponseDate(object.getLong("responseDate"));
			loginresp.setResponseDateSkey(object.getInt("responseDateSkey"));
			loginresp.setResponseTimeInMins(object.getInt("responseTimeInMins"));
			loginresp.setResponseStatus(object.getString("responseStatus"));
			loginresp.setResponderNotes(object.getString("responderNotes"));
			loginresp.setUnitSkey(object.getInt("unitSkey"));
			loginresp.setUnitId(object.getString("unitId"));
			loginresp.setIterationType(object.getInt("iterationType"));
			loginresp.setWeekInd(object.getInt("weekInd"));
			loginresp.setShiftDate(object.getInt("shiftDate"));
			loginresp.setShiftDateSkey(object.getInt("shiftDateSkey"));
			loginresp.setShiftSeqNo(object.getInt("shiftSeqNo"));
			loginresp.setStartTime(object.getInt("startTime"));
			loginresp.setEndTime(object.getInt("endTime"));
			loginresp.setDuration(object.getInt("duration"));
			loginresp.setGenShiftId(object.getInt("genShiftId"));
			return loginresp;
		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
		}

		return null;

	}

	/**
	 * Parses the JSON text of a request's detail block. Every field is required, and on any error
	 * the result is null.
	 */
	private ScheduleInfo parseRequestDetails(String requests, Context context)
	{

		try
		{
			JSONObject object = new JSONObject(requests);
			ScheduleInfo request = new ScheduleInfo();

			request.setRequestNo(object.getInt("requestNo"));
			request.setPersonId(object.getInt("personId"));
			request.setShiftStartTime(object.getInt("shiftStartTime"));
			request.setShiftEndTime(object.getInt("shiftEndTime"));
			request.setMinDuration(object.getInt("minDuration"));
			request.setMaxDuration(object.getInt("maxDuration"));
			request.setShiftDays(object.getString("shiftDays"));
			request.setIterationType(object.getInt("iterationType"));
			request.setWeekInd(object.getInt("weekInd"));
			request.setShiftSeqNo(object.getInt("shiftSeqNo"));
			request.setHome(object.getString("home"));
			return request;

		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
		}

		return null;
	}


	// service request parsers
	@Override
	public ItemListResponse2 parseEmployees(String content, Context context)
	{
		// Parses the "EMPLOYEES" array into option items. The key is required, and a single
		// malformed entry makes the whole result null, not a shorter list.
		ItemListResponse2 res = new ItemListResponse2();
		ArrayList<OptionItem> skills = new ArrayList<OptionItem>();

		try
		{
			JSONObject jsonObject = new JSONObject(content);
			JSONArray jarray = null;
			JSONObject jobject = null;
			jarray = jsonObject.getJSONArray("EMPLOYEES");
			for (int i = 0; i < jarray.length(); i++)
			{
				jobject = jarray.getJSONObject(i);
				OptionItem skillCategory = new OptionItem();
				skillCategory.setId(jobject.getString("id"));
				skillCategory.setEmpId(jobject.getString("empId"));
				skillCategory.setDispName(jobject.getString("dispName"));
				skills.add(skillCategory);

			}
			res.setItems(skills);
			return res;
		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
			return null;
		}

	}

	/**
	 * Parses a top-level object whose values are unit records. The keys themselves are ignored,
	 * and the unit ID is taken from each record.
	 */
	@Override
	public UnitList parseUnits(String content, Context context)
	{
		UnitList res = new UnitList();
		ArrayList<UnitInfo> unitsatsro = new ArrayList<UnitInfo>();
		try
		{
			JSONObject obj = new JSONObject(content);

			JSONObject jobject = null;
			// The list follows the object's key iteration order, so callers should not rely on it
			// matching the order in the source text.
			Iterator<String> iter = obj.keys();
			while (iter.hasNext())
			{
				String key = iter.next();

				jobject = new JSONObject();
				jobject = obj.getJSONObject(key);

				UnitInfo units = new UnitInfo();
				units.setUnitSkey(jobject.getInt("unitSkey"));
				units.setUnitId(jobject.getString("unitId"));
				units.setUnitName(jobject.getString("unitName"));
				units.setLocation(jobject.getString("location"));
				units.setCountryCode(jobject.getString("countryCode"));
				units.setStreet(jobject.getString("street"));
				units.setCity(jobject.getString("city"));
				units.setStateCode(jobject.getString("stateCode"));
				units.setZipCode(jobject.getString("zipCode"));
				units.setContactPerson(jobject.getString("contactPerson"));
				units.setJobTitle(jobject.getString("jobTitle"));
				units.setEmailId(jobject.getString("emailId"));
				units.setTelNo(jobject.getString("telNo"));
				units.setFaxNo(jobject.getString("faxNo"));
				units.setUserFld1(jobject.getString("userFld1"));
				units.setUserFld2(jobject.getString("userFld2"));
				units.setUserFld3(jobject.getInt("userFld3"));
				units.setCounty(jobject.getString("county"));
				unitsatsro.add(units);

			}
			res.setUnits(unitsatsro);
			return res;

		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
			return null;
		}
	}

	/**
	 * Both "statusCode" and "message" are required. If either is missing, the result is null.
	 */
	@Override
	public LabeledResponse parseStatus(String content, Context context)
	{
		LabeledResponse res = new LabeledResponse();
		try
		{
			JSONObject jobject = new JSONObject(content);
			res.setStatusCode(jobject.getString("statusCode"));
			res.setMessage(jobject.getString("message"));
			return res;

		} catch (JSONException e)
		{
			EssLog.warnException(TAG, e);
			return null;
		}

	}

	/**
	 * Builds a map from unit ID to unit record out of a JSON array.
	 */
	@Override
	public AddressMapResponse parseUnitMap(String content, Context context)
	{
		AddressMapResponse res = new AddressMapResponse();
		JSONArray jarry = null;
		JSONObject jObject = null;
		HashMap<String, AddressRecord> map = new HashMap<String, AddressRecord>();
		try
		{

			// Blank content and the literal "NC" both mean there is nothing to parse, and they
			// return null before any parsing is attempted.
			if (ViewUtils.isBlank(content))
			{
				return null;
			}
			else if (!ViewUtils.isBlank(content) && content.equals("NC"))
			{
				return null;
			}
			jarry = new JSONArray(content);
			// An empty array is treated the same as no content and returns null.
			if (jarry != null && jarry.length() > 0)
			{

				for (int i = 0; i < jarry.length(); i++)
				{
					jObject = jarry.getJSONObject(i);
					AddressRecord units = new AddressRecord();
					String key = jObject.getString("unitId");
					units.setUnitId(key);
					units.setUnitName(jObject.getString("unitName"));
					units.setParentUnitId(jObject.getString("parentUnitId"));
					units.setUnitSkey(jObject.getInt("unitSkey"));
					// Records are keyed by unitId, so if two entries share a unitId, the later one
					// replaces the earlier.
					map.put(key, units);
				}

				res.setUnitMap(map);
			}
			else
			{
				return null;
			}

		} catch (JSONException e)
		{
			// Unlike the other parsers, a parse error here still returns the response object, with
			// no unit map set, instead of null.
			EssLog.warnException(TAG, e);
		}
		return res;
	}

	/**
	 * Merges contact fields from every value of the top-level object into one ContentItem. Every
	 * field is optional and is set only when its key is present.
	 */
	@Override
	public ContentItem parseContactDetails(String content, Context context)
	{
		ContentItem res = new ContentItem();
		try
		{
			JSONObject jsonArray = new JSONObject(content);
			JSONObject jsonObject = null;
			Iterator<String> itr = jsonArray.keys();
			// If more than one value is present, fields from later entries in iteration order
			// overwrite the same fields from earlier ones.
			while (itr.hasNext())
			{
				jsonObject = jsonArray.getJSONObject(itr.next());
				if (jsonObject.has("personId"))
					res.setPersonId(jsonObject.getInt("personId"));
				if (jsonObject.has("emailId"))
					res.setEmailId(jsonObject.getString("emailId"));
				if (jsonObject.has("mobilePhone"))
					res.setMobilePhone(jsonObject.getString("mobilePhone"));
				if (jsonObject.has("homePhone"))
					res.setHomePhone(jsonObject.getString("homePhone"));
				if (jsonObject.has("workPhone"))
					res.setWorkPhone(jsonObject.getString("workPhone"));
				if (jsonObject.has("streetAdrs1"))
					res.setStreetAdrs1(jsonObject.getString("streetAdrs1"));
				if (jsonObject.has("streetAdrs2"))
					res.setStreetAdrs2(jsonObject.getString("streetAdrs2"));
				if (jsonObject.has("city"))
					res.setCity(jsonObject.getString("city"));
				if (jsonObject.has("stateCd"))
					res.setStateCd(jsonObject.getString("stateCd"));
				if (jsonObject.has("zipCd"))
					res.setZipCd(jsonObject.getString("zipCd"));
				if (jsonObject.has("countryCd"))
					res.setCountryCd(jsonObject.getString("countryCd"));
				if (jsonObject.has("mobileCarrier"))
					res.setMobileCarrier(jsonObject.getString("mobileCarrier"));
				if (jsonObject.has("altEmailId"))
					res.setAltEmailId(jsonObject.getString("altEmailId"));
				// These fields are stored as the raw JSON value, not converted to a string, so the
				// stored value may be any JSON type.
				if (jsonObject.has("imId"))
					res.setImId(jsonObject.get("imId"));
				if (jsonObject.has("commPref"))
					res.setCommPref(jsonObject.get("commPref"));
				if (jsonObject.has("ownerId"))
					res.setOwnerId(jsonObject.getInt("ownerId"));
				if (jsonObject.has("clientId"))
					res.setClientId(jsonObject.getString("clientId"));
				if (jsonObject.has("pager"))
					res.setPager(jsonObject.get("pager"));
				if (jsonObject.has("altPhone"))
					res.setAltPhone(jsonObject.getString("altPhone"));
				if (jsonObject.has("notes"))
					res.setNotes(jsonObject.getString("notes"));
				if (jsonObject.has("ec1Name"))
					res.setEc1Name(jsonObject.getString("ec1Name"));
				if (jsonObject.has("ec1Relationship"))
					res.setEc1Relationship(jsonObject.getString("ec1Relationship"));
				if (jsonObject.has("ec1HomePhone"))
					res.setEc1HomePhone(jsonObject.getString("ec1HomePhone"));
				if (jsonObject.has("ec1MobilePhone"))
					res.setEc1MobilePhone(jsonObject.getString("ec1MobilePhone"));
				if (jsonObject.has("ec1WorkPhone"))
					res.setEc1WorkPhone(jsonObject.getString("ec1WorkPhone"));
				if (jsonObject.has("ec1Pager"))
					res.setEc1Pager(jsonObject.get("ec1Pager"));
				if (jsonObject.has("ec1AltPhone"))
					res.setEc1AltPhone(jsonObject.getString("ec1AltPhone"));
				if (jsonObject.has("ec1EmailId"))
					res.setEc1EmailId(jsonObject.getString("ec1EmailId"));
				if (jsonObject.has("ec1StreetAdrs1"))
					res.setEc1StreetAdrs1(jsonObject.getString("ec1StreetAdrs1"));
				if (jsonObject.has("ec1StreetAdrs2"))
					res.setEc1StreetAdrs2(jsonObject.getString("ec1StreetAdrs2"));
				if (jsonObject.has("ec1City"))
					res.setEc1City(jsonObject.getString("ec1City"));
				if (jsonObject.has("ec1StateCd"))
					res.setEc1StateCd(jsonObject.getString("ec1StateCd"));
				if (jsonObject.has("ec1ZipCd"))
					res.setEc1ZipCd(jsonObject.getString("ec1ZipCd"));
				if (jsonObject.has("ec1CountryCd"))
					res.setEc1CountryCd(jsonObject.getString("ec1CountryCd"));
				if (jsonObject.has("ec2Name"))
					res.setEc2Name(jsonObject.getString("ec2Name"));
				if (jsonObject.has("ec2Relationship"))
					res.setEc2Relationship(jsonObject.getString("ec2Relationship"));
				if (jsonObject.has("ec2HomePhone"))
					res.setEc2HomePhone(jsonObject.getString("ec2HomePhone"));
				if (jsonObject.has("ec2MobilePhone"))
					res.setEc2MobilePhone(jsonObject.getString("ec2MobilePhone"));
				if (jsonObject.has("ec2WorkPhone"))
					res.setEc2WorkPhone(jsonObject.getString("ec2WorkPhone"));
				if (jsonObject.has("ec2AltPhone"))
					res.setEc2AltPhone(jsonObject.getString("ec2AltPhone"));
				if (jsonObject.has("ec2Pager"))
					res.setEc2Pager(jsonObject.get("ec2Pager"));
				if (jsonObject.has("ec2EmailId"))
					res.setEc2EmailId(jsonObject.getString("ec2EmailId"));
				if (jsonObject.has("ec2StreetAdrs1"))
					res.setEc2StreetAdrs1(jsonObject.getString("ec2StreetAdrs1"));
				if (jsonObject.has("ec2StreetAdrs2"))
					res.setEc2StreetAdrs2(jsonObject.getString("ec2StreetAdrs2"));
				if (jsonObject.has("ec2City"))
					res.setEc2City(jsonObject.getString("ec2City"));
				if (jsonObject.has("ec2StateCd"))
					res.setEc2StateCd(jsonObject.getString("ec2StateCd"));
				if (jsonObject.has("ec2ZipCd"))
					res.setEc2ZipCd(jsonObject.getString("ec2ZipCd"));
				if (jsonObject.has("ec2CountryCd"))
					res.setEc2CountryCd(jsonObject.getString("ec2CountryCd"));
				if (jsonObject.has("lastUpdateTime"))
					res.setLastUpdateTime(jsonObject.getLong("lastUpdateTime"));
				if (jsonObject.has("lastUser"))
					res.setLastUser(jsonObject.getString("lastUser"));
				if (jsonObject.has("localeCode"))
					res.setLocaleCode(jsonObject.get("localeCode"));

			}
		} catch (JSONException e)
		{
			// Fields set before the error are kept, and the partly filled object is returned. This
			// method never returns null.
			EssLog.warnException(TAG, e);
		}
		return res;
	}

	// common parsers

	@Override
	public ShiftResponseList parseShiftResponses(String content, Context context)
	{
		// Parses an array of responses to a shift request. As in parseUnitMap, blank content, "NC"
		// or an empty array give null.
		ShiftResponseList shiftResponseList = new ShiftResponseList();
		try
		{

			ArrayList<ShiftResponse> list = new ArrayList<ShiftResponse>();
			JSONArray jarry = null;
			JSONObject jObject = null;
			if (ViewUtils.isBlank(content))
			{
				return null;
			}
			else if (!ViewUtils.isBlank(content) && content.equals("NC"))
			{
				return null;
			}
			jarry = new JSONArray(content);
			if (jarry != null && jarry.length() > 0)
			{

				for (int i = 0; i < jarry.length(); i++)
				{
					jObject = jarry.getJSONObject(i);
					ShiftResponse vsr = new ShiftResponse();
					// Each field is optional here and is also skipped when it is JSON null, so
					// absent values keep the model's defaults.
					if (jObject.has("personId") && !jObject.isNull("personId"))
					{
						vsr.setPersonId(jObject.getInt("personId"));
					}
					if (jObject.has("unitSkey") && !jObject.isNull("unitSkey"))
					{
						vsr.setUnitSkey(jObject.getInt("unitSkey"));
					}
					if (jObject.has("requestNo") && !jObject.isNull("requestNo"))
					{
						vsr.setRequestNo(jObject.getInt("requestNo"));
					}
					if (jObject.has("iterationType") && !jObject.isNull("iterationType"))
					{
						vsr.setIterationType(jObject.getInt("iterationType"));
					}
					if (jObject.has("shiftSeqNo") && !jObject.isNull("shiftSeqNo"))
					{
						vsr.setShiftSeqNo(jObject.getInt("shiftSeqNo"));
					}
					if (jObject.has("weekInd") && !jObject.isNull("weekInd"))
					{
						vsr.setWeekInd(jObject.getInt("weekInd"));
					}
					if (jObject.has("shiftDate") && !jObject.isNull("shiftDate"))
					{
						// shiftDate is read as a long here but as an int in parseRequests.
						vsr.setShiftDate(jObject.getLong("shiftDate"));
					}
					if (jObject.has("startTime") && !jObject.isNull("startTime"))
					{
						vsr.setStartTime(jObject.getInt("startTime"));
					}
					if (jObject.has("endTime") && !jObject.isNull("endTime"))
					{
						vsr.setEndTime(jObject.getInt("endTime"));
					}
					if (jObject.has("duration") && !jObject.isNull("duration"))
					{
						vsr.setDuration(jObject.getInt("duration"));
					}
					if (jObject.has("responderName") && !jObject.isNull("responderName"))
					{
						vsr.setResponderName(jObject.getString("responderName"));
					}
					if (jObject.has("status") && !jObject.isNull("status"))
					{
						vsr.setStatus(jObject.getString("status"));
					}
					if (jObject.has("responseDateTime") && !jObject.isNull("responseDateTime"))
					{
						vsr.setResponseDateTime(jObject.getLong("responseDateTime"));
					}
					if (jObject.has("responderNotes") && !jObject.isNull("responderNotes"))
					{
						vsr.setResponderNotes(jObject.getString("responderNotes"));
					}
					if (jObject.has("responsePreference"))
					{
						vsr.setResponsePreference(jObject.getString("responsePreference"));
					}
					list.add(vsr);
				}
				shiftResponseList.setResponses(list);
			}
			else
			{
				return null;
			}
		} catch (JSONException e)
		{
			// Unlike parseRequests, one malformed element discards the whole list and returns
			// null.
			Log.e("JSONParsing", e.getMessage(), e);
			EssLog.warnException(TAG, e);
			return null;
		}

		return shiftResponseList;
	}
}
