/*
 * Declares the Retrofit endpoints for fiscal calendar data, calendar limits, organization and unit
 * details, permission checks, leadership data and calendar feeds, each sent as a form-encoded
 * POST. Methods ending in a Callback return at once and pass the parsed body to the callback
 * later. Methods with a return type block until the server answers, so they must run off the
 * Android main thread. Several endpoints exist in both forms as overloads.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.model.session.PermissionResponse;
import com.valmeza.android.storepulse.model.pulse.FeedResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Communication layer service for operation mode services of Calender
 */
public interface CalenderService {

    /**
     * Calendar API
     */
    @FormUrlEncoded
    @POST("/service/execute/getFiscalData")
    void getFiscalData(
            @Field("domainKey") String domainKey,
            @Field("pulseAuthToken") String pulseAuthToken,
            @Field("svcUserId") String svcUserId,
            @Field("authToken") String authToken,
            @Field("loginAuthToken") String loginAuthToken,
            @Field("langCode") String langCode, @FieldMap Map<String, String> dateRangeMap,
            Callback<String> cb);

    /**
     * Blocking twin of the callback getFiscalData above. It uses the same path and named fields,
     * and appends each dateRangeMap entry as an extra form field, so the server receives the same
     * request either way.
     */
    @FormUrlEncoded
    @POST("/service/execute/getFiscalData")
    String getFiscalData(
            @Field("domainKey") String domainKey,
            @Field("pulseAuthToken") String pulseAuthToken,
            @Field("svcUserId") String svcUserId,
            @Field("authToken") String authToken,
            @Field("loginAuthToken") String loginAuthToken,
            @Field("langCode") String langCode, @FieldMap Map<String, String> dateRangeMap);

    /**
     * The Java parameters put langCode before loginAuthToken, unlike getFiscalData. The server
     * tells them apart by form field name, so arguments passed in the getFiscalData order would
     * land in the wrong fields.
     */
    @FormUrlEncoded
    @POST("/service/execute/getCalLimits")
    String getFiscalCalLimits(
            @Field("domainKey") String domainKey,
            @Field("pulseAuthToken") String pulseAuthToken,
            @Field("svcUserId") String svcUserId,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode,
            @Field("loginAuthToken") String loginAuthToken);

    /**
     * Organization API
     */
    @FormUrlEncoded
    @POST("/service/execute/getOrganizationDetails")
    String getOrgService(
            @Field("domainId") String domainId,
            @Field("authToken") String authToken,
            @Field("infoFlag") String infoFlag,
            @Field("langCode") String langCode);

    /**
     * Posts to the model path rather than the execute path used by getOrgService, takes no
     * infoFlag, and lists authToken first.
     */
    @FormUrlEncoded
    @POST("/service/model/getOrgDetails")
    String getOrgDetails(
            @Field("authToken") String authToken,
            @Field("domainId") String domainId,
            @Field("langCode") String langCode);

    /**
     * Mobile Security API
     */
    @FormUrlEncoded
    @POST("/restAPI/usercontact/isUserPermAllowed")
    void getUserPermAllowed(
            @Field("authToken") String authToken,
            @Field("permId") String permId,
            @Field("moduleId") String moduleId,
            @Field("langCode") String langCode,
            Callback<PermissionResponse> cb);

    /**
     * organization level API
     */
    @FormUrlEncoded
    @POST("/service/execute/getUnitDetails")
    String getUnitDetails(
            @Field("domainId") String domainId,
            @Field("authToken") String authToken,
            @Field("orgLvl") String orgLvl,
            @Field("langCode") String langCode);
    /**
     * The last two String parameters are langCode then orgLvl, the reverse of the blocking
     * overload. Swapped arguments still compile and send each value under the other field name.
     */
    @FormUrlEncoded
    @POST("/service/execute/getUnitDetails")
    void getUnitDetails(
            @Field("domainId") String domainId,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode,
            @Field("orgLvl") String orgLvl,
            Callback<String> cb);

    /**
     * LSC API
     */
    @FormUrlEncoded
    @POST("/{path}")
    void getLSCFilterService(
            @Path(value = "path", encode = false) String path,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode,
            @FieldMap Map<String, String> lscParam,
            Callback<String> cb);
    /**
     * LeadershipService API
     */
    @FormUrlEncoded
    @POST("/restAPI/LeadershipService/getData")
    void getLeaderShipData(
            @Field("authToken") String authToken,
            @Field("userId") String userId,
            @Field("domainKey") String domainKey,
            @Field("calType") String calType,
            @Field("langCode") String langCode,
            @FieldMap Map<String, String> fieldMap,
            Callback<String> cb);

    /**
     * Callback overload of getOrgService that targets a different restAPI endpoint. Any domain or
     * language values must travel in fieldMap, since there are no named fields for them.
     */
    @FormUrlEncoded
    @POST("/restAPI/OrgSetupDetails/getOrganizationDetails")
    void getOrgService(
            @Field("authToken") String authToken,
            @Field("infoFlag") String infoFlag,
            @FieldMap Map<String, String> fieldMap,
            Callback<String> cb);

    /**
     * Blocking call in which calendarFieldMap is the whole request body, so every field the server
     * needs must be in the map.
     */
    @FormUrlEncoded
    @POST("/service/rtm/getCalendarData")
    FeedResponse getCalendarData(
            @FieldMap Map<String, String> calendarFieldMap);

    /**
     * Named fields are written first and calendarFieldMap entries are appended after them. A map
     * key that repeats one of these names adds a second form field rather than replacing it.
     */
    @FormUrlEncoded
    @POST("/service/rtm/getCalendarData")
    void getCalendarData(
            @Field("domainId") String domainId,
            @Field("userId") String userId,
            @Field("profileId") String profileId,
            @Field("deptId") String deptId,
            @Field("storeId") String storeId,
            @Field("selectedDates") String selectedDates,
            @Field("authToken") String authToken,
            @Field("cutOffTime") String cutOffTime,
            @Field("timeZoneLong") String timeZoneLong,
            @Field("returnType") String returnType,
            @Field("messageType") String messageType,
            @Field("sourceId") String sourceId,
            @Field("loginAuthToken") String loginAuthToken,
            @Field("fromDate") String fromDate,
            @Field("toDate") String toDate,
            @Field("langCode") String langCode,
            @FieldMap Map<String, String> calendarFieldMap,
            Callback<FeedResponse> cb);

}
