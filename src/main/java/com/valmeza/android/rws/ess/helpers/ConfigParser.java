/*
 * Reads typed values out of two shared JSON objects in AppState: jsonConfig for "Y" feature flags,
 * and jsonCache for codesets, departments, units, profiles, the weeks calendar and UI settings.
 * Every method is static and reads AppState at call time, so results follow whatever JSON is
 * currently loaded. Most methods catch JSONException, log it through EssLog and return "", 0,
 * false, a default or an empty or partial collection instead of failing. Some lookups chain:
 * getDeptNameForStaffGroup resolves a department id and then calls getDepartmentName, which
 * rebuilds the list from getDepartments; getHomeAddress builds on getUnitBasicDetails; and the
 * last five methods only delegate.
 */
package com.valmeza.android.rws.ess.helpers;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.ContactInfo;
import com.valmeza.android.rws.ess.model.ReportRow;
import com.valmeza.android.rws.ess.model.RequestInfo;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods which read values from the cached configuration JSON.
 */
public class ConfigParser {

	/**
	 * Tag passed to every EssLog call below, giving "$ConfigParser$".
	 */
	private static final String LOG_TAG = "$" + ConfigParser.class.getSimpleName() + "$";

	/**
	 * Returns true only when jsonConfig[key1][key2] is exactly "Y"; "y", "Yes" or a missing key
	 * give false. It returns false when jsonConfig is null, and the outer catch turns any other
	 * exception into a logged false.
	 */
	public static boolean hasYesFlag(String key1, String key2) {
		try {
			if (AppState.jsonConfig != null) {
				JSONObject jsonObject = AppState.jsonConfig;
				try {
					if (jsonObject.has(key1) && jsonObject.getJSONObject(key1).has(key2)
							&& "Y".equals(jsonObject.getJSONObject(key1).getString(key2))) {
						return true;
					}
				} catch (JSONException e) {
					EssLog.warnException(LOG_TAG, e);
				}
			}
		} catch (Exception e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return false;
	}

	/**
	 * Same "Y" test as hasYesFlag, but it has no null check on jsonConfig and catches only
	 * JSONException.
	 */
	public static boolean isFlagYes(String key1, String key2) {

		JSONObject jsonObject = AppState.jsonConfig;
		boolean isFlagEnabled = false;
		try {
			// Both has() checks run first, so a missing group or flag leaves the result false
			// without throwing.
			if (jsonObject.has(key1) && jsonObject.getJSONObject(key1).has(key2)) {
				isFlagEnabled = "Y".equals(jsonObject.getJSONObject(key1).getString(key2));
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return isFlagEnabled;
	}

	/**
	 * Scans staffGroups for the first entry whose staffGroupId equals key and returns its name.
	 */
	public static String getStaffGroupName(String key) {

		String strStaffGrp = "";

		try {
			if ( AppState.jsonCache != null) {
				if (AppState.jsonCache.has("staffGroups")) {
					JSONArray staffGrpArray = AppState.jsonCache.getJSONArray("staffGroups");

					// A blank key skips the scan, and the fallback below also needs a non-blank
					// key, so a blank key returns "".
					if (!ViewUtils.isBlank(key)) {
						for (int i = 0; i < staffGrpArray.length(); i++) {
							JSONObject staffGrpObj = staffGrpArray.getJSONObject(i);

							if (key.equals(staffGrpObj.getString("staffGroupId"))) {
								strStaffGrp = staffGrpObj.getString("name");
								break;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		// With no match, a blank name, or an entry lacking staffGroupId (getString throws and ends
		// the scan), the key itself is returned, e.g. key "G7" with no match gives "G7".
		if (ViewUtils.isBlank(strStaffGrp) && !ViewUtils.isBlank(key)) {
			strStaffGrp = key;
		}

		return strStaffGrp;

	}

	/*
	 * Retrieve departments list from cache. Presently departments list stored
	 * in cache is shown
	 */
	public static ArrayList<ContactInfo> getDepartments() {

		// ContactInfo fields are reused positionally: firstName holds deptId, middleName deptType,
		// lastName deptName, email parentDept and phone deptLevel. getDepartmentName relies on
		// this mapping.
		ArrayList<ContactInfo> departments = new ArrayList<ContactInfo>();

		try {
			if (AppState.jsonCache != null) {
				if (AppState.jsonCache.has("departments")) {
					JSONArray departmentArray = AppState.jsonCache.getJSONArray("departments");

					for (int i = 0; i < departmentArray.length(); i++) {
						JSONObject depObj = departmentArray.getJSONObject(i);
						ContactInfo contactInfo = new ContactInfo();
						// Every key is read with getString, so an entry missing any of these keys
						// throws, ending the loop; the departments already added are still
						// returned.
						contactInfo.setFirstName(depObj.getString("deptId"));
						contactInfo.setMiddleName(depObj.getString("deptType"));
						contactInfo.setLastName(depObj.getString("deptName"));
						contactInfo.setEmail(depObj.getString("parentDept"));
						contactInfo.setPhone(depObj.getString("deptLevel"));
						departments.add(contactInfo);
					}
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return departments;
	}

	public static String getDeptNameForStaffGroup(String staffGroup) {

		String deptName = "";

		String deptId = "";
		// Collects every inner staff-group-to-department pair under all outer keys into one map;
		// the outer keys are not used, and a group listed under two outer keys keeps whichever
		// value the iteration puts last.
		HashMap<String, String> staffDeptListMap = new HashMap<String, String>();
		try {
			if ( AppState.jsonCache != null) {

				if (AppState.jsonCache.has("staffGrpToDeptIdMap")) {
					JSONObject staffGrpDeptObj = AppState.jsonCache.getJSONObject("staffGrpToDeptIdMap");
					Iterator<String> keysIterator = staffGrpDeptObj.keys();
					JSONObject staffAllObj = null;
					while (keysIterator.hasNext()) {
						String staffGroupKey = keysIterator.next();

						staffAllObj = staffGrpDeptObj.getJSONObject(staffGroupKey);
						if (staffAllObj.length() != 0) {
							Iterator<String> strStaffDeptKeys = staffAllObj.keys();
							while (strStaffDeptKeys.hasNext()) {
								String staffDeptKey = strStaffDeptKeys.next();
								staffDeptListMap.put(staffDeptKey, staffAllObj.getString(staffDeptKey));
							}

						}
					}

					// An unmatched group leaves deptId "", which getDepartmentName turns into ""
					// because it falls back only for non-blank ids.
					if (!CollectionUtils.isEmptyMap(staffDeptListMap)) {
						if (staffDeptListMap.containsKey(staffGroup)) {
							deptId = staffDeptListMap.get(staffGroup);
						}
					}

					// getDepartment name
					deptName = getDepartmentName(deptId);
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}

		return deptName;
	}

	/*
	 * returns department name for the given department id
	 */
	public static String getDepartmentName(String depId) {

		String deptName = "", deptIdTemp;
		// Rebuilds the whole department list from jsonCache on each call.
		ArrayList<ContactInfo> listDepartment = getDepartments();

		if (listDepartment != null && listDepartment.size() > 0) {
			for (int i = 0; i < listDepartment.size(); i++) {
				ContactInfo depInfoTemp = listDepartment.get(i);

				deptIdTemp = depInfoTemp.getFirstName();
				if (!ViewUtils.isBlank(depId)) {
					// The loop has no break, so when ids repeat the last matching department's
					// name wins.
					if (depId.equals(deptIdTemp)) {
						deptName = depInfoTemp.getLastName();
					}
				}
			}
		}

		// Falls back to the id itself, e.g. "D12" with no match returns "D12".
		if (ViewUtils.isBlank(deptName) && !ViewUtils.isBlank(depId)) {
			deptName = depId;
		}

		return deptName;
	}

	public static AddressRecord getUnitBasicDetails() {

		// AddressRecord fields are reused positionally: street holds unitId, state unitName, city
		// parentUnitId, zipCode unitSkey and countryCode unitOrgLevel. groupUnitsByParent groups
		// by city and getHomeAddress copies these back under unit names.
		AddressRecord unitBasicDetails = new AddressRecord();

		try {
			if (AppState.jsonCache != null) {
				if (AppState.jsonCache.has("unitBasicDetailsBO")) {

					JSONObject unitDetailObj = AppState.jsonCache.getJSONObject("unitBasicDetailsBO");
					// Each key is optional, but a present value of the wrong type throws and
					// leaves the remaining fields unset.
					if (unitDetailObj.has("unitId")) {
						unitBasicDetails.setStreet(unitDetailObj.getString("unitId"));
					}
					if (unitDetailObj.has("unitName")) {
						unitBasicDetails.setState(unitDetailObj.getString("unitName"));
					}
					if (unitDetailObj.has("parentUnitId")) {
						unitBasicDetails.setCity(unitDetailObj.getString("parentUnitId"));
					}
					if (unitDetailObj.has("unitSkey")) {
						unitBasicDetails.setZipCode(unitDetailObj.getInt("unitSkey"));
					}
					if (unitDetailObj.has("unitOrgLevel")) {
						unitBasicDetails.setCountryCode(unitDetailObj.getInt("unitOrgLevel"));
					}

				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}

		return unitBasicDetails;
	}

	/**
	 * Looks up shortLbl in codeset RWS_TIMEOFF_RSN_P, then in RWS_TIMEOFF_RSN_U only when nothing
	 * was found. shortLbl must be non-null, since its equals call is outside any null handling.
	 */
	public static String getTimeOffReason(String shortLbl) {

		String strTimeOffReason = "";

		try {
			if (AppState.jsonCache != null) {

				if (AppState.jsonCache.has("codesetIdVsValueVsDescriptionMap")) {
					// If RWS_TIMEOFF_RSN_P is absent, getJSONObject throws, so RWS_TIMEOFF_RSN_U
					// is never searched and "" is returned.
					JSONObject jsonObjectPositive = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap")
							.getJSONObject("RWS_TIMEOFF_RSN_P");

					JSONArray jsonArrayPositive = jsonObjectPositive.names();

					for (int i = 0; i < jsonArrayPositive.length(); i++) {
						String strKeySet = jsonArrayPositive.getString(i);
						String strValueSet = jsonObjectPositive.getString(strKeySet);

						if (!ViewUtils.isBlank(strKeySet)) {
							if (shortLbl.equals(strKeySet)) {
								strTimeOffReason = strValueSet;
								break;
							}
						}
					}
					// A match whose description is "" also triggers this second search.
					if (strTimeOffReason.equals("")) {
						JSONObject jsonObjectPositive2 = AppState.jsonCache.getJSONObject(
								"codesetIdVsValueVsDescriptionMap").getJSONObject("RWS_TIMEOFF_RSN_U");

						JSONArray jsonArrayPositive2 = jsonObjectPositive2.names();

						for (int i = 0; i < jsonArrayPositive2.length(); i++) {
							String strKeySet = jsonArrayPositive2.getString(i);
							String strValueSet = jsonObjectPositive2.getString(strKeySet);

							if (!ViewUtils.isBlank(strKeySet)) {
								if (shortLbl.equals(strKeySet)) {
									strTimeOffReason = strValueSet;
									break;
								}
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}

		return strTimeOffReason;
	}

	/**
	 * Turns a string of day digits into day abbreviations, always ordered Sun to Sat with a
	 * trailing comma, e.g. "Mon,Wed,". Null input gives "" and "" gives "Any".
	 */
	public static String formatWorkDays(String defWorkDays) {

		String workDays = "";
		if (null != defWorkDays) {
			if (defWorkDays.equals("")) {
				workDays += "Any";

			} else {
				// Each day index d (Sun=0) maps to digit (d - dayStart + 8) % 7 + 1. With dayStart
				// 1, Sunday is (0-1+8)%7+1 = 1 and Monday 2; with dayStart 2, Sunday is 7 and
				// Monday 1. The test uses contains, so separators and digit order in the input do
				// not matter.
				if (defWorkDays.contains(((0 - AppState.dayStart + 8) % 7 + 1) + ""))
					workDays += "Sun,";
				if (defWorkDays.contains(((1 - AppState.dayStart + 8) % 7 + 1) + ""))
					workDays += "Mon,";
				if (defWorkDays.contains(((2 - AppState.dayStart + 8) % 7 + 1) + ""))
					workDays += "Tue,";
				if (defWorkDays.contains(((3 - AppState.dayStart + 8) % 7 + 1) + ""))
					workDays += "Wed,";
				if (defWorkDays.contains(((4 - AppState.dayStart + 8) % 7 + 1) + ""))
					workDays += "Thu,";
				if (defWorkDays.contains(((5 - AppState.dayStart + 8) % 7 + 1) + ""))
					workDays += "Fri,";
				if (defWorkDays.contains(((6 - AppState.dayStart + 8) % 7 + 1) + ""))
					workDays += "Sat,";
			}
		}
		return workDays;
	}

	/**
	 * Returns taEmpBadge.badgeId, or "" when either key is missing.
	 */
	public static String getTaEmpBadgeId() {

		String empBadgeId = "";
		JSONObject jsonEmpbadge = null;
		try {

			if (AppState.jsonCache != null) {
				if (AppState.jsonCache.has("taEmpBadge")) {
					jsonEmpbadge = AppState.jsonCache.getJSONObject("taEmpBadge");

					if (jsonEmpbadge.has("badgeId")) {
						empBadgeId = jsonEmpbadge.getString("badgeId");
					}
				}
			}

		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}

		return empBadgeId;
	}

	public static HashMap<String, RequestInfo> getUserProfiles() {

		// Maps each profileId to a RequestInfo whose fields are reused positionally. The get()
		// values are kept as raw JSON objects, and a repeated profileId overwrites the earlier
		// entry.
		HashMap<String, RequestInfo> userProfMap = new HashMap<String, RequestInfo>();
		RequestInfo obj = null;

		try {
			if (AppState.jsonCache != null) {
				if (AppState.jsonCache.has("userProfileList")) {
					JSONArray jsonProfArray = AppState.jsonCache.getJSONArray("userProfileList");

					for (int i = 0; i < jsonProfArray.length(); i++) {
						JSONObject profObj = jsonProfArray.getJSONObject(i);
						obj = new RequestInfo();
						// ownerId, profileLevel and seqNo must be numeric and every key here must
						// exist; otherwise parsing stops and only the profiles built so far are
						// returned.
						obj.setRequestTime(profObj.getLong("ownerId"));
						obj.setSubject(profObj.getString("clientId"));
						String key = profObj.getString("profileId");
						obj.setTitle(key);
						obj.setNotes(profObj.getString("deptId"));
						obj.setDescription(profObj.getString("profileName"));
						obj.setExtraA(profObj.get("lastUpdateTime"));
						obj.setExtraB(profObj.get("lastUser"));
						obj.setCode(profObj.getString("profileGroup"));
						obj.setPriority(profObj.getInt("profileLevel"));
						obj.setExtraC(profObj.get("purposeFlg"));
						obj.setLimit(profObj.getInt("seqNo"));
						obj.setLabel(profObj.getString("switchable"));
						obj.setPayload(profObj.get("switchableProfiles"));

						userProfMap.put(key, obj);
					}
				}
			}

		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}

		return userProfMap;
	}

	/**
	 * Looks up code in codeset RWS_REQ_TYPE_CD. JSON keys are unique, so at most one key matches;
	 * a null code or a missing codeset returns "".
	 */
	public static String getRequestType(String code) {
		String requestType = "";
		JSONObject requestTypeObj = new JSONObject();
		try {
			if (AppState.jsonCache != null && AppState.jsonCache.has("codesetIdVsValueVsDescriptionMap")) {

				requestTypeObj = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject(
						"RWS_REQ_TYPE_CD");
				if (requestTypeObj != null && requestTypeObj.length() > 0) {
					Iterator<String> keys = requestTypeObj.keys();
					while (keys.hasNext()) {
						String statKey = keys.next();
						if (statKey.equals(code)) {
							requestType = requestTypeObj.getString(statKey);
						}
					}
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return requestType;
	}

	/**
	 * Copies every code and description of codeset AVL_DEN_RSN_CD. A missing codeset gives an
	 * empty map, and an error mid-copy returns the entries copied so far.
	 */
	public static HashMap<String, String> getAvailabilityReasons() {
		HashMap<String, String> reasonsMap = new HashMap<String, String>();

		JSONObject requestTypeObj = new JSONObject();
		try {
			if (AppState.jsonCache != null && AppState.jsonCache.has("codesetIdVsValueVsDescriptionMap")) {

				requestTypeObj = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject(
						"AVL_DEN_RSN_CD");
				Iterator<String> keys = requestTypeObj.keys();
				while (keys.hasNext()) {
					String statKey = keys.next();
					String value = requestTypeObj.getString(statKey);
					reasonsMap.put(statKey, value);
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return reasonsMap;
	}

	/**
	 * Same copy as getAvailabilityReasons, for codeset DELEGATION_REASONS.
	 */
	public static HashMap<String, String> getDelegationReasons() {
		HashMap<String, String> reasonsMap = new HashMap<String, String>();

		JSONObject requestTypeObj = new JSONObject();
		try {
			if (AppState.jsonCache != null && AppState.jsonCache.has("codesetIdVsValueVsDescriptionMap")) {
				requestTypeObj = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject(
						"DELEGATION_REASONS");
				Iterator<String> keys = requestTypeObj.keys();
				while (keys.hasNext()) {
					String statKey = keys.next();
					String value = requestTypeObj.getString(statKey);
					reasonsMap.put(statKey, value);
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return reasonsMap;
	}

	/**
	 * Single-code lookup in AVL_DEN_RSN_CD, returning "" when the code or codeset is absent.
	 */
	public static String getAvailabilityReason(String code) {

		String reason = "";
		JSONObject requestTypeObj = new JSONObject();
		try {
			if (AppState.jsonCache != null && AppState.jsonCache.has("codesetIdVsValueVsDescriptionMap")) {

				requestTypeObj = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject(
						"AVL_DEN_RSN_CD");
				if (requestTypeObj != null && requestTypeObj.length() > 0) {
					Iterator<String> keys = requestTypeObj.keys();
					while (keys.hasNext()) {
						String statKey = keys.next();
						if (statKey.equals(code)) {
							reason = requestTypeObj.getString(statKey);
						}
					}
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}

		return reason;
	}

	/**
	 * Two-level lookup of requestTypeMap[code][code2]. It returns "" when either level is missing,
	 * and a non-object value under code throws and also gives "".
	 */
	public static String getRequestTypeDescription(String code, String code2) {
		String reason = "";

		try {

			if (AppState.jsonCache != null && AppState.jsonCache.has("requestTypeMap")) {
				JSONObject requestTypeObj = AppState.jsonCache.getJSONObject("requestTypeMap");

				if (requestTypeObj != null) {
					Iterator<String> keys = requestTypeObj.keys();
					while (keys.hasNext()) {
						String statKey = keys.next();
						if (statKey.equals(code)) {

							JSONObject requestSubTypeObj = requestTypeObj.getJSONObject(statKey);

							if (requestSubTypeObj != null) {
								Iterator<String> keys2 = requestSubTypeObj.keys();

								while (keys2.hasNext()) {
									String statKey2 = keys2.next();

									if (statKey2.equals(code2)) {

										String subCode = requestSubTypeObj.getString(statKey2);
										reason = subCode;

									}

								}

							}
						}
					}
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}

		return reason;
	}

	/*
	 * Method to fetch the whole calendar of weeks
	 */
	public static LinkedHashMap<String, ArrayList<ReportRow>> getWeeksCalendar() {
		// LinkedHashMap keeps the weeks in the order keys() yields them from the parsed JSON.
		LinkedHashMap<String, ArrayList<ReportRow>> weekCalendar = new LinkedHashMap<String, ArrayList<ReportRow>>();
		ArrayList<ReportRow> weekData;
		ReportRow data;
		JSONObject weeksProperty;
		JSONArray weekDay;
		JSONObject dayData;
		Iterator<String> iterator;
		String temp, weekString;
		long currentTime;
		Date endDateOfWeek;
		try {

			if (AppState.jsonCache != null && AppState.jsonCache.has("weeksCalendar")) {
				// The value is read as text and re-parsed, and each week's array is re-parsed the
				// same way below.
				temp = AppState.jsonCache.getString("weeksCalendar");
				weeksProperty = new JSONObject(temp);

				iterator = weeksProperty.keys();
				// iterating through Calendar week wise
				while (iterator.hasNext()) {
					weekString = iterator.next();
					weekData = new ArrayList<ReportRow>();
					weekDay = new JSONArray(weeksProperty.getString(weekString));

					for (int i = 0; i < weekDay.length(); i++) {
						data = new ReportRow();
						dayData = (JSONObject) weekDay.get(i);

						// fiscalWeek goes into columnNumber and fiscalYear into rowNumber; every
						// key read here is required.
						data.setColumnNumber(dayData.getInt("fiscalWeek"));
						data.setRowNumber(dayData.getInt("fiscalYear"));

						data.setTimestamp(dayData.getLong("calendarDate"));
						data.setTitle(dayData.getString("formattedDate"));
						data.setFooter(dayData.getString("weekDayName"));
						currentTime = data.getTimestamp();
						// The subtitle is the end of the week containing this day, formatted with
						// AppState.dateFormatSlashed in the default locale.
						endDateOfWeek = TimeUtils.endOfWeek(new Date(currentTime));

						data.setSubtitle(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault())
								.format(endDateOfWeek));

						weekData.add(data);
					}
					// The week is added only after all its days parse, so a failure drops the week
					// in progress and returns the earlier weeks. Failures here are logged at info
					// level.
					weekCalendar.put(weekString, weekData);
				}
			}
		} catch (JSONException e) {
			EssLog.infoException(LOG_TAG, e);
		}
		return weekCalendar;
	}

	/*
	 * Return the unit attribute as Integer
	 */
	public static int getUnitAttrInt(String attr) {
		try {
			if (AppState.jsonCache != null  && AppState.jsonCache.has("unitAttrMap")) {
				JSONObject attrs = AppState.jsonCache.getJSONObject("unitAttrMap");
				if (attrs.has(attr)) {
					// The value is read as text and parsed; a non-numeric value throws
					// NumberFormatException to the caller, since only JSONException is caught. A
					// missing map or attribute returns 0.
					return Integer.parseInt(attrs.getString(attr));
				}
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return 0;
	}

	/*
	 * Check if Meals should be show on shift card
	 *
	 * @param item Menu to check uic
	 *
	 * @return True if available else false
	 */
	public static boolean isMealShiftDisplayed(String item) {
		try {
			if (AppState.jsonCache != null  && AppState.jsonCache.has("uicMap")) {
				// Reads the flag from one fixed uicMap section; a missing section or item throws
				// JSONException and gives false.
				return AppState.jsonCache.getJSONObject("uicMap").getJSONObject("ESS_ESS_STF_NOTICE_BOARD|D|SHIFTDISP_MEAL")
						.getBoolean(item);
			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return false;
	}

	/*
	 * Groups the given units by their parent unit id, keeping the list order.
	 */
	public static Map<String, List<AddressRecord>> groupUnitsByParent(List<AddressRecord> unitsList) {

		// LinkedHashMap keeps groups in the order each parent first appears. For example, units
		// A(p1), B(p2), C(p1) give {p1:[A,C], p2:[B]}.
		Map<String, List<AddressRecord>> unitsMap = new LinkedHashMap<String, List<AddressRecord>>();
		try {
			if (!CollectionUtils.isEmptyList(unitsList)) {

				String key;
				Iterator<AddressRecord> iterator = unitsList.iterator();

				while (iterator.hasNext()) {
					AddressRecord unit = iterator.next();
					// Groups by city, which getUnitBasicDetails fills with parentUnitId. A null
					// city becomes a null map key, and the lists hold the given objects
					// themselves.
					key = unit.getCity();

					// If map does not contain a group name so far, create
					// a new list for it.
					List<AddressRecord> staffList = unitsMap.get(key);
					if (staffList == null) {
						staffList = new ArrayList<AddressRecord>();
						unitsMap.put(key, staffList);
					}
					// add unit to the list
					staffList.add(unit);
				}
			}

		} catch (Exception e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return unitsMap;
	}

	public static Map<Integer, String> getStaffRotaCodes() {
		Map<Integer, String> staffList = new HashMap<Integer, String>();
		try {

			// Both the codeset map and RWS_STAFF_ROTA must exist, so a missing codeset returns an
			// empty map quietly.
			if (AppState.jsonCache != null && AppState.jsonCache.has("codesetIdVsValueVsDescriptionMap")
					&& AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").has("RWS_STAFF_ROTA")) {

				JSONObject jRotaCodesObj = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap")
						.getJSONObject("RWS_STAFF_ROTA");

				if (jRotaCodesObj != null && jRotaCodesObj.length() > 0) {
					Iterator<String> keys = jRotaCodesObj.keys();

					while (keys.hasNext()) {
						String key = keys.next();
						// Keys must parse as integers. A non-numeric key throws
						// NumberFormatException, which the broad catch logs at info, returning the
						// entries added before it.
						staffList.put(Integer.parseInt(key), jRotaCodesObj.getString(key));

					}
				}
			}
		} catch (Exception e) {
			EssLog.infoException(LOG_TAG, e);
		}
		return staffList;
	}

	/**
	 * Returns uicMap[section][field] as a boolean, or defaultValue when any level is missing or
	 * the value cannot be read as a boolean.
	 */
	public static boolean getUicBoolean(String section, String field, boolean defaultValue) {
		try {
			if (AppState.jsonCache != null && AppState.jsonCache.has("uicMap")) {
				JSONObject attrs = AppState.jsonCache.getJSONObject("uicMap");
				if (attrs.has(section)) {
					JSONObject sectionJson = attrs.getJSONObject(section);
					if (sectionJson.has(field)) {
						return sectionJson.getBoolean(field);
					}
				}
			}
		} catch (JSONException e) {
			EssLog.infoException(LOG_TAG, e);
		}
		return defaultValue;
	}

	/**
	 * Extract string value from cache json by field name.
	 * 
	 * @param section
	 *            section name
	 * @param field
	 *            field name
	 * @param defaultValue
	 *            value to return when operation fail
	 * @return extracted string value
	 */
	public static String getUicString(String section, String field, String defaultValue) {
		try {
			if (AppState.jsonCache != null && AppState.jsonCache.has("uicMap")) {
				JSONObject attrs = AppState.jsonCache.getJSONObject("uicMap");
				if (attrs.has(section)) {
					JSONObject sectionJson = attrs.getJSONObject(section);
					if (sectionJson.has(field)) {
						return sectionJson.getString(field);
					}
				}
			}
		} catch (JSONException e) {
			EssLog.infoException(LOG_TAG, e);
		}
		return defaultValue;
	}

	/**
	 * Returns name of request type based on code.
	 */
	public static String getRequestTypeName(String code) {
		// Searches requestTypeMap.DO and then requestTypeMap.TO for code, returning the first
		// description found or "". code must be non-null once a non-blank key is compared.
		String strRequestType = "";
		JSONObject requestTypeObj = null;
		JSONArray keysets = null;
		String strKeySet = "", strValueSet = "";
		try {

			if (AppState.jsonCache != null  && AppState.jsonCache.has("requestTypeMap")) {
				if (AppState.jsonCache.getJSONObject("requestTypeMap").has("DO")) {
					requestTypeObj = AppState.jsonCache.getJSONObject("requestTypeMap").getJSONObject("DO");
					keysets = requestTypeObj.names();
					for (int id = 0; id < keysets.length(); id++) {
						strKeySet = keysets.getString(id);
						strValueSet = requestTypeObj.getString(strKeySet);
						if (!ViewUtils.isBlank(strKeySet)) {
							if (code.equals(strKeySet)) {
								strRequestType = strValueSet;
								break;
							}
						}

					}
				}

				// TO is searched only when DO yielded nothing, including when DO is absent; a DO
				// description of "" also leads here.
				if (strRequestType.equals("") && AppState.jsonCache.getJSONObject("requestTypeMap").has("TO")) {
					requestTypeObj = AppState.jsonCache.getJSONObject("requestTypeMap").getJSONObject("TO");
					keysets = requestTypeObj.names();
					for (int id = 0; id < keysets.length(); id++) {
						strKeySet = keysets.getString(id);
						strValueSet = requestTypeObj.getString(strKeySet);
						if (!ViewUtils.isBlank(strKeySet)) {
							if (code.equals(strKeySet)) {
								strRequestType = strValueSet;
								break;
							}
						}

					}
				}

			}
		} catch (JSONException e) {
			EssLog.warnException(LOG_TAG, e);
		}
		return strRequestType;
	}

	/**
	 * Below version 4.19.0 the flag counts as on whatever the config says. From 4.19.0 on, the
	 * config's "Y" value decides. Versions are compared part by part, so "4.2.0" is below 4.19.0
	 * and "5.0.0" is above it.
	 */
	public static boolean isFlagEnabledIfSupported(String flagGroup, String flag) {
		// Flag values come from jsonConfig through isFlagYes, while most other lookups here read
		// jsonCache.
		if (isVersionAtLeast(ESSApplication.appVersion, "4.19.0")) {
			return isFlagYes(flagGroup, flag);
		}
		return true;
	}

	/**
	 * Compares the two versions part by part, so "5.0.0" is at least "4.19.0". A blank version is
	 * at least none.
	 */
	public static boolean isVersionAtLeast(String version, String minimum) {
		if (ViewUtils.isBlank(version)) {
			return false;
		}
		// Leading non-digits are stripped, then the string is split on any run of non-digits. For
		// example, "v4.19.2-beta" gives [4, 19, 2], and trailing text adds no part.
		String[] parts = version.replaceAll("^[^0-9]+", "").split("[^0-9]+");
		String[] least = minimum.replaceAll("^[^0-9]+", "").split("[^0-9]+");
		for (int i = 0; i < Math.max(parts.length, least.length); i++) {
			// Missing or empty parts count as 0, so "4.19" equals "4.19.0" and returns true; a
			// version with no digits, such as "dev", becomes 0 and is below "4.19.0". A part too
			// large for a long throws NumberFormatException.
			long part = i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
			long min = i < least.length && !least[i].isEmpty() ? Long.parseLong(least[i]) : 0;
			// The first differing part decides: with "4.2.0" against "4.19.0", 2 < 19 gives false.
			// If no part differs, the loop ends and true is returned.
			if (part != min) {
				return part > min;
			}
		}
		return true;
	}

	/**
	 * The unit basic details with the unit fields also under their own names.
	 */
	public static AddressRecord getHomeAddress() {
		// Each call works on a new record from getUnitBasicDetails, so the copies below do not
		// alter shared state.
		AddressRecord home = getUnitBasicDetails();
		home.setUnitId(home.getStreet());
		home.setUnitName(home.getState());
		home.setParentUnitId(home.getCity());
		home.setUnitSkey(home.getZipCode());
		home.setUnitOrgLevel(home.getCountryCode());
		return home;
	}

	public static Map<String, List<AddressRecord>> groupByParent(List<AddressRecord> unitsList) {
		// Alias of groupUnitsByParent.
		return groupUnitsByParent(unitsList);
	}

	public static boolean hasAccess(String key1, String key2) {
		// Alias of hasYesFlag, including its null check on jsonConfig.
		return hasYesFlag(key1, key2);
	}

	public static boolean isFlagEnabled(String flagGroup, String flag) {
		// Alias of isFlagEnabledIfSupported, so the result is true for app versions below 4.19.0.
		return isFlagEnabledIfSupported(flagGroup, flag);
	}

	public static String getRoleName(String key) {
		// Alias of getStaffGroupName, with the same fallback to the key.
		return getStaffGroupName(key);
	}

	public static String formatDays(String defWorkDays) {
		// Alias of formatWorkDays, so it depends on AppState.dayStart in the same way.
		return formatWorkDays(defWorkDays);
	}
}
