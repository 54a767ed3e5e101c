package com.valmeza.android.rws.ess.util;

import android.content.Context;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.BidDates;
import com.valmeza.android.rws.ess.model.ChapterGroup;
import com.valmeza.android.rws.ess.model.ContactEntry;
import com.valmeza.android.rws.ess.model.ContactInfo;
import com.valmeza.android.rws.ess.model.DetailResponse;
import com.valmeza.android.rws.ess.model.Envelope;
import com.valmeza.android.rws.ess.model.JobAssignment;
import com.valmeza.android.rws.ess.model.PlanDetails;
import com.valmeza.android.rws.ess.model.ProfileRecord;
import com.valmeza.android.rws.ess.model.VacationPlanData;
import com.valmeza.android.rws.ess.model.VacationRequest;
import com.valmeza.android.rws.ess.model.VacationResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the model objects for the schedule screens from JSON response text. The factory methods
 * return null when the text is blank or an empty object. A parse error partway through is logged,
 * and the object filled so far is returned.
 */
public class ScheduleJsonParser extends FieldFactory {

    /**
     * Log tag taken from the class name, so it follows a rename.
     */
    private static final String TAG = ScheduleJsonParser.class.getSimpleName();

    /**
     * Requires "txnIds", "departments", "productFeatures" and "uicMap". A missing key or a wrongly
     * typed value throws, is caught below and leaves every later field unset. Only "activityCodes"
     * is optional.
     */
    @Override
    public DetailResponse createDetailResponse(String data, Context context) {
        DetailResponse detailResponse = new DetailResponse();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            // Every entry must be an integer. One non-numeric entry aborts the whole parse, so no
            // departments or features are set.
            JSONArray lst = obj.getJSONArray("txnIds");
            List<Integer> txnId = new ArrayList<Integer>();
            for (int i = 0; i < lst.length(); i++) {
                txnId.add(lst.getInt(i));
            }
            detailResponse.setTxnIds(txnId);

            List<ContactInfo> contactInfo = new ArrayList<ContactInfo>();
            JSONArray recDetails = null;
            JSONObject rec = null;
            recDetails = obj.getJSONArray("departments");
            for (int i = 0; i < recDetails.length(); i++) {
                rec = recDetails.getJSONObject(i);
                ContactInfo obToAdd = new ContactInfo();
                // Both checks are needed because an explicit JSON null still counts for has(). A
                // null field therefore stays unset instead of being read.
                if (rec.has("deptId") && !rec.isNull("deptId")) {
                    obToAdd.setDeptId(rec.getString("deptId"));
                }
                if (rec.has("deptType") && !rec.isNull("deptType")) {
                    obToAdd.setDeptType(rec.getString("deptType"));
                }
                if (rec.has("deptName") && !rec.isNull("deptName")) {
                    obToAdd.setDeptName(rec.getString("deptName"));
                }
                if (rec.has("parentDept") && !rec.isNull("parentDept")) {
                    obToAdd.setParentDept(rec.getString("parentDept"));
                }
                if (rec.has("deptLevel") && !rec.isNull("deptLevel")) {
                    obToAdd.setDeptLevel(rec.getString("deptLevel"));
                }
                contactInfo.add(obToAdd);
            }
            detailResponse.setDepartments(contactInfo);
            // All feature values are stored as strings, whatever their JSON type.
            Map<String , String> productFeatures = new HashMap<>();
            JSONObject cobj = obj.getJSONObject("productFeatures");
            Iterator<String> keys = cobj.keys();
            while (keys.hasNext()){
                String key = keys.next();
                productFeatures.put(key, cobj.getString(key));
            }
            detailResponse.setFeatureMap(productFeatures);

            List<ContactEntry> contacts = new ArrayList<ContactEntry>();
            JSONArray contInfos = null;
            JSONObject contInfo = null;
            // When the key is absent, setActivityCodes is never called, so the response keeps
            // whatever default it holds. That differs from an empty array, which sets an empty
            // list.
            if (obj.has("activityCodes")) {
                contInfos = obj.getJSONArray("activityCodes");
                for (int i = 0; i < contInfos.length(); i++) {
                    contInfo = contInfos.getJSONObject(i);
                    ContactEntry contObj = new ContactEntry();
                    if (contInfo.has("activityCode") && !contInfo.isNull("activityCode")) {
                        contObj.setActivityCode(contInfo.getString("activityCode"));
                    }
                    if (contInfo.has("description") && !contInfo.isNull("description")) {
                        contObj.setDescription(contInfo.getString("description"));
                    }
                    if (contInfo.has("status") && !contInfo.isNull("status")) {
                        contObj.setStatus(contInfo.getString("status"));
                    }
                    if (contInfo.has("unitMapType") && !contInfo.isNull("unitMapType")) {
                        contObj.setUnitMapType(contInfo.getString("unitMapType"));
                    }
                    if (contInfo.has("unitId") && !contInfo.isNull("unitId")) {
                        contObj.setUnitId(contInfo.getString("unitId"));
                    }
                    if (contInfo.has("deptMapType") && !contInfo.isNull("deptMapType")) {
                        contObj.setDeptMapType(contInfo.getString("deptMapType"));
                    }
                    if (contInfo.has("deptId") && !contInfo.isNull("deptId")) {
                        contObj.setDeptId(contInfo.getString("deptId"));
                    }
                    contacts.add(contObj);
                }
                detailResponse.setActivityCodes(contacts);
            }

            // Only the entries nested under "clockUIOptions" are collected. Every other key of
            // "uicMap" is skipped, and each nested value must be a boolean.
            Map<String , Boolean> uicMap = new HashMap<>();
            JSONObject uicmapObject = obj.getJSONObject("uicMap");
            Iterator<String> uicmapKeys = uicmapObject.keys();
            while (uicmapKeys.hasNext()){
                String key = uicmapKeys.next();
                if ("clockUIOptions".equals(key)){
                    JSONObject clockOptions = uicmapObject.getJSONObject("clockUIOptions");
                    Iterator<String> clockOptionsKeys = clockOptions.keys();
                    while (clockOptionsKeys.hasNext()){
                        String clockOptionkey = clockOptionsKeys.next();
                        uicMap.put(clockOptionkey, clockOptions.getBoolean(clockOptionkey));
                    }
                    // Nothing after "clockUIOptions" needs scanning, so the loop stops at the
                    // first match.
                    break;
                }

            }

            detailResponse.setFeatureMap((Map) uicMap);
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        return detailResponse;
    }

    @Override
    public Envelope createEnvelope(String data, Context context) {
        // Parses the employee share data. Units and share requests are read only for an eligible
        // employee.
        Envelope share = new Envelope();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            // Eligibility defaults to false, so a response without "employeeEligible" is treated
            // as not eligible.
            share.setEmployeeEligible(false);
            if (obj.has("employeeEligible")) {
                share.setEmployeeEligible(obj.getBoolean("employeeEligible"));
            }
            // "rwsEmployeeShareRequests" is required once units are present. Without it the
            // exception is caught after the units have already been stored, leaving share requests
            // unset.
            if (share.isEmployeeEligible() && obj.has("eligibleUnits")) {
                JSONObject eligibleUnitsObj = obj.getJSONObject("eligibleUnits");
                HashMap<String, String> eligibleUnits = new HashMap<>();
                Iterator<String> keys = eligibleUnitsObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    eligibleUnits.put(key, eligibleUnitsObj.getString(key));
                }
                share.setEligibleUnits(eligibleUnits);
                share.setShareRequests(parseShareRequests(obj.getJSONArray("rwsEmployeeShareRequests"), context));

            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        return share;
    }

    /**
     * Groups are keyed by "requestNo". A group without it goes under key 0, and a later group with
     * the same number replaces the earlier one. Any JSON error discards all groups and returns
     * null, and that null is passed straight to the caller's setter.
     */
    public HashMap<Integer, ChapterGroup> parseShareRequests(JSONArray resultJsonArray,
                                                             Context context) {
        try {
            HashMap<Integer, ChapterGroup> result = new HashMap<Integer, ChapterGroup>();
            for (int i = 0; i < resultJsonArray.length(); i++) {
                JSONObject jsonObj = resultJsonArray.getJSONObject(i);
                ChapterGroup group = new ChapterGroup();
                // The default key is 0, so several groups lacking "requestNo" collapse into one
                // entry, and the last one wins.
                int groupIndex = 0;
                if (jsonObj.has("requestNo")) {
                    groupIndex = jsonObj.getInt("requestNo");
                    group.setRequestNo(groupIndex);
                }
                if (jsonObj.has("shareGroupDesc")) {
                    group.setShareGroupDesc(jsonObj.getString("shareGroupDesc"));
                }
                if (jsonObj.has("personId")) {
                    group.setPersonId(jsonObj.getInt("personId"));
                }
                if (jsonObj.has("lastUpdateTime")) {
                    group.setLastUpdateTime(jsonObj.getLong("lastUpdateTime"));
                }
                if (jsonObj.has("lastUser")) {
                    group.setLastUser(jsonObj.getString("lastUser"));
                }
                if (jsonObj.has("homeUnitId")) {
                    group.setHomeUnitId(jsonObj.getString("homeUnitId"));
                }
                if (jsonObj.has("shareRequestDetails")) {
                    // If the nested details fail to parse, this group receives null details, while
                    // its own fields stay set.
                    group.setShareRequestDetails(parseShareDetails(jsonObj.getJSONArray("shareRequestDetails"), context));
                }
                result.put(groupIndex, group);
            }
            return result;
        } catch (JSONException exp) {
            EssLog.warnException(TAG, exp);
        }
        return null;
    }

    /**
     * Records are keyed by "unitId", so a later record for the same unit replaces the earlier one.
     * Any JSON error discards the whole map and returns null.
     */
    public HashMap<String, ProfileRecord> parseShareDetails(JSONArray detailsArray, Context context) {
        try {
            HashMap<String, ProfileRecord> result = new HashMap<String, ProfileRecord>();
            for (int i = 0; i < detailsArray.length(); i++) {
                JSONObject jsonObj = detailsArray.getJSONObject(i);
                ProfileRecord record = new ProfileRecord();
                // set the key
                String name = "";
                if (jsonObj.has("requestNo")) {
                    record.setRequestNo(jsonObj.getInt("requestNo"));
                }
                if (jsonObj.has("mappingNo")) {
                    record.setMappingNo(jsonObj.getInt("mappingNo"));
                }
                if (jsonObj.has("unitId")) {
                    name = jsonObj.getString("unitId");
                    record.setUnitId(name);
                }
                if (jsonObj.has("unitName")) {
                    record.setUnitName(jsonObj.getString("unitName"));
                }
                if (jsonObj.has("effDateSkey")) {
                    record.setEffDateSkey(jsonObj.getLong("effDateSkey"));
                }
                if (jsonObj.has("endDateSkey")) {
                    record.setEndDateSkey(jsonObj.getLong("endDateSkey"));
                }
                if (jsonObj.has("sourceStoreLastUpdateTime")) {
                    record.setSourceStoreLastUpdateTime(jsonObj.getLong("sourceStoreLastUpdateTime"));
                }
                if (jsonObj.has("destStoreLastUpdateTime")) {
                    record.setDestStoreLastUpdateTime(jsonObj.getLong("destStoreLastUpdateTime"));
                }
                if (jsonObj.has("sourceStoreStatus")) {
                    record.setSourceStoreStatus(jsonObj.getString("sourceStoreStatus"));
                }
                if (jsonObj.has("destStoreStatus")) {
                    record.setDestStoreStatus(jsonObj.getString("destStoreStatus"));
                }
                if (jsonObj.has("sourceStoreLastUser")) {
                    record.setSourceStoreLastUser(jsonObj.getString("sourceStoreLastUser"));
                }
                if (jsonObj.has("destStoreLastUser")) {
                    record.setDestStoreLastUser(jsonObj.getString("destStoreLastUser"));
                }
                if (jsonObj.has("empComment")) {
                    record.setEmpComment(jsonObj.getString("empComment"));
                }
                if (jsonObj.has("sourceStoreComment")) {
                    record.setSourceStoreComment(jsonObj.getString("sourceStoreComment"));
                }
                if (jsonObj.has("destStoreComment")) {
                    record.setDestStoreComment(jsonObj.getString("destStoreComment"));
                }
                result.put(name, record);
            }
            return result;
        } catch (JSONException exp) {
            EssLog.warnException(TAG, exp);
        }
        return null;
    }

    @Override
    public VacationPlanData createVacationPlanData(String data, Context context) {
        VacationPlanData planData = new VacationPlanData();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            if (obj.has("vacPlanMileStones")) {
                JSONObject vacMilestonesObj = obj.getJSONObject("vacPlanMileStones");
                Map<String, BidDates> vacPlanMileStones = new HashMap<>();
                Iterator<String> keys = vacMilestonesObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each milestone value is read as text and parsed a second time, so it must
                    // hold JSON object text. Text that does not parse throws and ends the method.
                    String value = vacMilestonesObj.getString(key);
                    JSONObject  vacMilestonesJsonObj =  new JSONObject(value);
                    if (vacMilestonesJsonObj.length() >= 0) {
                        // Milestones missing from the object leave the matching BidDates field at
                        // its default.
                        BidDates bidDate = new BidDates();
                        if (vacMilestonesJsonObj.has("VAC_BID_START")) {
                            bidDate.setVacBidStart(vacMilestonesJsonObj.getLong("VAC_BID_START"));
                        }
                        if (vacMilestonesJsonObj.has("VAC_BID_END")) {
                            bidDate.setVacBidEnd(vacMilestonesJsonObj.getLong("VAC_BID_END"));
                        }
                        if (vacMilestonesJsonObj.has("AWARD_ANNOUNCE")) {
                            bidDate.setAwardAnnounce(vacMilestonesJsonObj.getLong("AWARD_ANNOUNCE"));
                        }
                        vacPlanMileStones.put(key, bidDate);
                    }
                }
               planData.setVacPlanMileStones(vacPlanMileStones);
            }

            if (obj.has("associateWages")) {
                JSONObject associateObj = obj.getJSONObject("associateWages");
                JobAssignment job = new JobAssignment();
                if (associateObj.has("jobCode")) {
                    job.setJobCode(associateObj.getString("jobCode"));
                }
                if (associateObj.has("personId")) {
                    job.setPersonId(associateObj.getInt("personId"));
                }
                planData.setAssociateWages(job);
            }

            if (obj.has("vacPlans")) {
                // Plans are also read as text and re-parsed into an array. A value that is not
                // array text throws.
                String vacplans = obj.getString("vacPlans");
                if (ViewUtils.isBlank(vacplans)) {
                    // This return drops everything parsed above, not just the plan list.
                    return null;
                }
                JSONArray lst = new JSONArray(vacplans);
                if (lst == null || lst.length() <= 0) {
                    return null;
                }
                List<PlanDetails> planDetails = new ArrayList<PlanDetails>();
                // Plan order follows the array order. No sorting or de-duplication is done.
                for (int i = 0; i < lst.length(); i++) {
                    JSONObject   details = lst.getJSONObject(i);
                    PlanDetails planDetail = new PlanDetails();
                    if (details.has("ownerId")) {
                        planDetail.setOwnerId(details.getInt("ownerId"));
                    }
                    if (details.has("clientId")) {
                        planDetail.setClientId(details.getString("clientId"));
                    }
                    if (details.has("planId")) {
                        planDetail.setPlanId(details.getInt("planId"));
                    }
                    if (details.has("lastUpdateTime")) {
                        planDetail.setLastUpdateTime(details.getLong("lastUpdateTime"));
                    }
                    if (details.has("lastUser")) {
                        planDetail.setLastUser(details.getString("lastUser"));
                    }
                    if (details.has("planName")) {
                        planDetail.setPlanName(details.getString("planName"));
                    }
                    if (details.has("planDesc")) {
                        planDetail.setPlanDesc(details.getString("planDesc"));
                    }
                    if (details.has("fiscalYear")) {
                        planDetail.setFiscalYear(details.getInt("fiscalYear"));
                    }
                    if (details.has("startDateSkey")) {
                        planDetail.setStartDateSkey(details.getInt("startDateSkey"));
                    }
                    if (details.has("endDateSkey")) {
                        planDetail.setEndDateSkey(details.getInt("endDateSkey"));
                    }
                    if (details.has("planStartWeekday")) {
                        planDetail.setPlanStartWeekday(details.getInt("planStartWeekday"));
                    }
                    if (details.has("maxConsecWeeks")) {
                        planDetail.setMaxConsecWeeks(details.getInt("maxConsecWeeks"));
                    }
                    if (details.has("minConsecWeeksWithApproval")) {
                        planDetail.setMinConsecWeeksWithApproval(details.getInt("minConsecWeeksWithApproval"));
                    }
                    if (details.has("requestTypeCd")) {
                        planDetail.setRequestTypeCd(details.getString("requestTypeCd"));
                    }
                    if (details.has("numCycles")) {
                        planDetail.setNumCycles(details.getInt("numCycles"));
                    }
                    if (details.has("seniorityOrder")) {
                        planDetail.setSeniorityOrder(details.getString("seniorityOrder"));
                    }
                    if (details.has("mktCanChangeInd")) {
                        planDetail.setMktCanChangeInd(details.getBoolean("mktCanChangeInd"));
                    }
                    if (details.has("planRefDocNm")) {
                        planDetail.setPlanRefDocNm(details.getString("planRefDocNm"));
                    }
                    if (details.has("planStatusCd")) {
                        planDetail.setPlanStatusCd(details.getString("planStatusCd"));
                    }
                    if (details.has("userFld1")) {
                        planDetail.setUserFld1(details.getString("userFld1"));
                    }
                    if (details.has("userFld2")) {
                        planDetail.setUserFld2(details.getString("userFld2"));
                    }
                    if (details.has("userFld3")) {
                        planDetail.setUserFld3(details.getString("userFld3"));
                    }
                    // The JSON key is spelled "followFiscaLWeekCd", and it must match the server's
                    // key exactly.
                    if (details.has("followFiscaLWeekCd")) {
                        planDetail.setFollowFiscalWeekCd(details.getString("followFiscaLWeekCd"));
                    }
                    planDetails.add(planDetail);
                }
                planData.setVacPlans(planDetails);
            }
        } catch (JSONException exp) {
            EssLog.warnException(TAG, exp);
        }
        return planData;
    }

    @Override
    public VacationResponse createVacationResponse(String data, Context context) {
        VacationResponse vacResponse = new VacationResponse();
        try {
            if (ViewUtils.isBlank(data)) {
                return null;
            }
            // Compared before parsing because this text is not JSON, and it would otherwise throw
            // and be logged as an error.
            if (!ViewUtils.isBlank(data) && data.equals("NC")) {
                return null;
            }
            JSONObject obj = new JSONObject(data);
            if (obj == null || obj.length() <= 0) {
                return null;
            }
            // The list is created up front but only attached when "rankPrefs" exists. An empty
            // array still sets an empty list.
            List<VacationRequest> rankPrefs = new ArrayList<>();
            if (obj.has("rankPrefs")) {
                JSONArray rankArr = obj.getJSONArray("rankPrefs");
                for (int i = 0; i < rankArr.length(); i++) {
                    JSONObject vacObj = rankArr.getJSONObject(i);
                    VacationRequest vacRequest = new VacationRequest();
                    if (vacObj.has("ownerId")) {
                        // "ownerId" is read as a long here, although plans read it as an int.
                        vacRequest.setOwnerId(vacObj.getLong("ownerId"));
                    }
                    if (vacObj.has("clientId")) {
                        vacRequest.setClientId(vacObj.getString("clientId"));
                    }
                    if (vacObj.has("planId")) {
                        vacRequest.setPlanId(vacObj.getInt("planId"));
                    }
                    if (vacObj.has("lastUpdateTime")) {
                        vacRequest.setLastUpdateTime(vacObj.getLong("lastUpdateTime"));
                    }
                    if (vacObj.has("lastUser")) {
                        vacRequest.setLastUser(vacObj.getString("lastUser"));
                    }
                    if (vacObj.has("personId")) {
                        vacRequest.setPersonId(vacObj.getInt("personId"));
                    }
                    if (vacObj.has("mktUnitSkey")) {
                        vacRequest.setMktUnitSkey(vacObj.getInt("mktUnitSkey"));
                    }
                    if (vacObj.has("vacationRank")) {
                        vacRequest.setVacationRank(vacObj.getInt("vacationRank"));
                    }
                    if (vacObj.has("weekStartDateSkey")) {
                        vacRequest.setWeekStartDateSkey(vacObj.getInt("weekStartDateSkey"));
                    }
                    if (vacObj.has("slotTypeCd")) {
                        vacRequest.setSlotTypeCd(vacObj.getString("slotTypeCd"));
                    }
                    if (vacObj.has("numUnits")) {
                        vacRequest.setNumUnits(vacObj.getInt("numUnits"));
                    }
                    if (vacObj.has("includeWeekendInd")) {
                        vacRequest.setIncludeWeekendInd(vacObj.getString("includeWeekendInd"));
                    }
                    if (vacObj.has("awardStatus")) {
                        vacRequest.setAwardStatus(vacObj.getString("awardStatus"));
                    }
                    if (vacObj.has("reasonCd")) {
                        vacRequest.setReasonCd(vacObj.getString("reasonCd"));
                    }
                    if (vacObj.has("remarks")) {
                        vacRequest.setRemarks(vacObj.getString("remarks"));
                    }
                    rankPrefs.add(vacRequest);
                }
                vacResponse.setRankPrefs(rankPrefs);
            }

            if (obj.has("weekStarts")) {
                // Entries must be integers. A non-numeric entry stops parsing, so "totalSlots" is
                // also skipped and the preferences already set remain.
                JSONArray weekStarts = obj.getJSONArray("weekStarts");
                List<Integer> lst=new ArrayList<>();
                for (int i = 0; i < weekStarts.length(); i++) {
                    lst.add(weekStarts.getInt(i));
                }
                vacResponse.setWeekStarts(lst);
            }

            if (obj.has("totalSlots")) {
                // Each slot count must be an integer. Keys are kept exactly as the server sends
                // them.
                JSONObject totalSlotsObj = obj.getJSONObject("totalSlots");
                Map<String, Integer> totalSlots=new HashMap<>();
                Iterator<String> keys = totalSlotsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    totalSlots.put(key, totalSlotsObj.getInt(key));
                }
                vacResponse.setTotalSlots(totalSlots);
            }

        } catch (JSONException exp) {
            // Only JSON errors are caught. The partly filled response is returned, not null.
            EssLog.warnException(TAG, exp);
        }
        return vacResponse;
    }
}
