/*
 * Declares the Retrofit endpoints for working with forms and walks: previewing a form, moving
 * between question groups, summaries, tasks and files, listing and filtering walk records, locking
 * instances, rejecting responses, and linking forms by access key. Every call is a form-encoded
 * POST. Methods ending in a Callback return at once and deliver the parsed body later, while the
 * few with a return type block until the server replies. Most requests carry domainId, authToken
 * and langCode, and formTraceId with clusterChildId selects one form instance. Generic methods
 * take the whole body as a map or choose the path at run time.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.project.entity.ClusterListResponse;
import com.valmeza.android.storepulse.project.entity.FormResponse;
import com.valmeza.android.storepulse.project.entity.ProfilesResponse;
import com.valmeza.android.storepulse.project.entity.TabGroupsResponse;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.project.form.data.FormEnvelope;
import com.valmeza.android.storepulse.project.history.model.HistoryResponse;
import com.valmeza.android.storepulse.project.walk.DistributionListResponse;
import com.valmeza.android.storepulse.project.walk.PermitListResponse;
import com.valmeza.android.storepulse.project.walk.TaskListResponse;
import com.valmeza.android.storepulse.project.walk.UserListResponse;
import com.valmeza.android.storepulse.project.walk.WalkTypeResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Communication layer service for operation mode services.
 */
public interface FormService {
    /**
     * Parses the preview straight into a FormEnvelope. formPreviewString below hits the same
     * endpoint, also sends txnCategory, and hands back the raw body text for callers that read the
     * response themselves.
     */
    @FormUrlEncoded
    @POST("/service/responder/formPreview")
    void formPreview(
            @Field("domainId") String domainId,
            @Field("modelId") String modelId,
            @Field("categoryId") String categoryId,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode, Callback<FormEnvelope> cb);

    @FormUrlEncoded
    @POST("/service/responder/formPreview")
    void formPreviewString(
            @Field("domainId") String domainId,
            @Field("modelId") String modelId,
            @Field("categoryId") String categoryId,
            @Field("txnCategory") String txnCategory,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode, Callback<String> cb);

    /**
     * Every field, including domain, token and the target group, comes from params, so nothing is
     * sent unless the caller puts it in the map.
     */
    @FormUrlEncoded
    @POST("/service/responder/navigateToGroup")
    void navigateToGroup(@FieldMap HashMap<String, String> params, Callback<FormEnvelope> cb);

    /**
     * Blocking call that returns the parsed tab groups directly, so it must run off the main
     * thread. A failed request is thrown as a RetrofitError instead of reaching a callback.
     */
    @FormUrlEncoded
    @POST("/service/model/getModelStatus")
    TabGroupsResponse getModelStatus(
            @Field("domainId") String domainId,
            @Field("modelType") String modelType,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode);

    /**
     * Same endpoint as showSummaryInfoString. Here the params entries are appended after the named
     * fields and the reply is parsed into a FormEnvelope rather than left as text.
     */
    @FormUrlEncoded
    @POST("/service/responder/showSummaryInfo")
    void showSummaryInfo(
            @Field("domainId") String domainId,
            @Field("formTraceId") String formTraceId,
            @Field("clusterChildId") String clusterChildId,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode,
            @FieldMap HashMap<String, String> params,
            Callback<FormEnvelope> cb);

    @FormUrlEncoded
    @POST("/service/responder/showSummaryInfo")
    void showSummaryInfoString(
            @Field("domainId") String domainId,
            @Field("formTraceId") String formTraceId,
            @Field("clusterChildId") String clusterChildId,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode,
            Callback<String> cb);

    /**
     * Map-only request like navigateToGroup; the entries the caller supplies decide which
     * questions come back.
     */
    @FormUrlEncoded
    @POST("/service/responder/retrieveFormQuestions")
    void retrieveFormQuestions(@FieldMap HashMap<String, String> params, Callback<FormEnvelope> cb);

    /**
     * Parameters run taskId then formTraceId, while deleteResponseTaskFile below takes formTraceId
     * then taskId. All are Strings, so the compiler will not catch a mismatched order.
     */
    @FormUrlEncoded
    @POST("/service/responder/deleteResponseTask")
    void deleteResponseTask(
            @Field("domainId") String domainId,
            @Field("taskId") String taskId,
            @Field("formTraceId") String formTraceId,
            @Field("langCode") String langCode,
            @Field("authToken") String authToken,
            Callback<String> cb);

    /**
     * Sends fileKey together with the same trace, task, language and token fields as
     * deleteResponseTask.
     */
    @FormUrlEncoded
    @POST("/service/responder/deleteResponseTaskFile")
    void deleteResponseTaskFile(
            @Field("domainId") String domainId,
            @Field("formTraceId") String formTraceId,
            @Field("taskId") String taskId,
            @Field("fileKey") String fileKey,
            @Field("langCode") String langCode,
            @Field("authToken") String authToken,
            Callback<String> cb);

    /**
     * The reply is handed back as raw text, and parsing it is left to the caller.
     */
    @FormUrlEncoded
    @POST("/service/responder/getProjectExeLevel")
    void getProjectExeLevel(
            @Field("domainId") String domainId,
            @Field("modelId") String modelId,
            @Field("langCode") String langCode,
            @Field("authToken") String authToken,
            Callback<String> cb);

    /**
     * The path value is inserted without encoding, so a value such as x/y becomes two segments
     * after /service. With encoding the slash would become %2F and form a single segment.
     */
    @FormUrlEncoded
    @POST("/service/{path}")
    void discardForm(
            @Path(value = "path", encode = false) String path,
            @FieldMap HashMap<String, String> params,
            Callback<String> cb);

    /**
     * Parses the reply into a TaskListResponse for the instance picked by clusterChildId and
     * formTraceId.
     */
    @FormUrlEncoded
    @POST("/service/responder/getManualTask")
    void getManualTask(
            @Field("domainId") String domainId,
            @Field("clusterChildId") String clusterChildId,
            @Field("formTraceId") String formTraceId,
            @Field("langCode") String langCode,
            @Field("authToken") String authToken,
            Callback<TaskListResponse> cb);

    /**
     * Sends both loginAuthToken and authToken along with the unit and its orgLevel.
     */
    @FormUrlEncoded
    @POST("/service/walk/getParentUnitInfo")
    void getParentUnitInfo(
            @Field("domainId") String domainId,
            @Field("loginAuthToken") String loginAuthToken,
            @Field("authToken") String authToken,
            @Field("unitId") String unitId,
            @Field("orgLevel") String orgLevel,
            Callback<String> cb);

    @FormUrlEncoded
    @POST("/service/redirect/getParams")
    void getParams(@FieldMap HashMap<String, String> params, Callback<String> cb);

    /**
     * Paged, sorted listing. noOfRecord, sortBy and sortOrder go as text, and each filters entry
     * is appended as its own form field after langCode.
     */
    @FormUrlEncoded
    @POST("/service/feedForm/retrieveActOnForm")
    void retrieveActOnForm(@Field("domainId") String domainId,
                           @Field("authToken") String authToken,
                           @Field("profileId") String profileId,
                           @Field("departmentId") String departmentId,
                           @Field("unitId") String unitId,
                           @Field("txnCategory") String txnCategory,
                           @Field("timeZone") String timeZone,
                           @Field("cutOffTime") String cutOffTime,
                           @Field("noOfRecord") String noOfRecord,
                           @Field("sortBy") String sortBy,
                           @Field("sortOrder") String sortOrder,
                           @Field("langCode") String langCode,
                           @FieldMap HashMap<String, String> filters,
                           Callback<WalkResponse> cb
    );


    @FormUrlEncoded
    @POST("/service/feedForm/getActionInfo")
    void getActionInfo(@FieldMap HashMap<String, String> params, Callback<String> cb);

    /**
     * The reply is parsed into a ClusterListResponse, the same type rejectResponse returns.
     */
    @FormUrlEncoded
    @POST("/service/walk/getClusterRecords")
    void getClusterRecords(
            @Field("domainId") String domainId,
            @Field("timeZoneLong") String timeZoneLong,
            @Field("authToken") String authToken,
            @Field("formTraceId") String formTraceId,
            @Field("langCode") String langCode,
            @Field("userId") String userId,
            Callback<ClusterListResponse> cb);

    /**
     * Blocking lookup that returns raw text, so call it off the main thread.
     */
    @FormUrlEncoded
    @POST("/service/model/getActionType")
    String getActionType(
            @Field("domainId") String domainId,
            @Field("langCode") String langCode,
            @Field("authToken") String authToken);


    /**
     * Differs from retrieveActOnForm in posting to retrieveForm and sending userId in place of
     * profileId, departmentId and unitId. The paging, sorting and filter fields are the same.
     */
    @FormUrlEncoded
    @POST("/service/feedForm/retrieveForm")
    void retrieveForm(@Field("domainId") String domainId,
                      @Field("authToken") String authToken,
                      @Field("userId") String userId,
                      @Field("txnCategory") String txnCategory,
                      @Field("timeZone") String timeZone,
                      @Field("cutOffTime") String cutOffTime,
                      @Field("noOfRecord") String noOfRecord,
                      @Field("sortBy") String sortBy,
                      @Field("sortOrder") String sortOrder,
                      @Field("langCode") String langCode,
                      @FieldMap HashMap<String, String> filters,
                      Callback<WalkResponse> cb
    );

    @FormUrlEncoded
    @POST("/service/walk/getDistribution")
    void getDistribution(@Field("domainId") String domainId,
                         @Field("userId") String userId,
                         @Field("modelId") String modelId,
                         @Field("authToken") String authToken,
                         @Field("actionType") String actionType,
                         @Field("langCode") String langCode,
                         Callback<DistributionListResponse> cb);

    /**
     * Both path and service are encoded by default, so each must be a single segment. A slash
     * inside either is escaped rather than starting a new segment.
     */
    @FormUrlEncoded
    @POST("/service/{path}/{service}")
    void retrieveWalkRecord(@Path("path") String path,
                            @Path("service") String service,
                            @FieldMap HashMap<String, String> filters,
                            Callback<WalkResponse> cb);

    /**
     * Map-only request whose filters all come from params.
     */
    @FormUrlEncoded
    @POST("/service/walk/retrievePreviousWalks")
    void retrievePreviousWalks(@FieldMap HashMap<String, String> params, Callback<WalkResponse> cb);

    @FormUrlEncoded
    @POST("/service/util/getUserList")
    void getUserList(@Field("domainId") String domainId,
                     @Field("authToken") String authToken,
                     @Field("profileId") String profileId,
                     @Field("unitId") String unitId,
                     @Field("deptId") String deptId,
                     @Field("level") String level,
                     @Field("langCode") String langCode,
                     Callback<UserListResponse> cb);

    /**
     * The query isTranslated=Y is fixed in the path and goes on every call, while the other values
     * go in the form body.
     */
    @FormUrlEncoded
    @POST("/service/model/getWalkPermitData?isTranslated=Y")
    void getWalkPermitData(@Field("domainId") String domainId,
                           @Field("entityId") String entityId,
                           @Field("permitType") String permitType,
                           @Field("langCode") String langCode,
                           @Field("unitLevel") String unitLevel,
                           @Field("authToken") String authToken,
                           Callback<PermitListResponse> cb);

    /**
     * Parses the profile and department choices into a ProfilesResponse.
     */
    @FormUrlEncoded
    @POST("/service/model/getProfileDept")
    void getProfileDept(@Field("domainId") String domainId,
                        @Field("authToken") String authToken,
                        @Field("orgLvl") String orgLvl,
                        @Field("formAuthType") String formAuthType,
                        @Field("langCode") String langCode,
                        Callback<ProfilesResponse> cb);

    @FormUrlEncoded
    @POST("/service/walk/getWalkTypeList")
    void getWalkTypes(@FieldMap HashMap<String, String> params, Callback<WalkTypeResponse> cb);

    /**
     * Blocking overload of retrieveForm. The feedForm endpoint name is supplied at run time
     * through path, and the whole body comes from filters.
     */
    @FormUrlEncoded
    @POST("/service/feedForm/{path}")
    WalkResponse retrieveForm(@Path("path") String path,
                      @FieldMap HashMap<String, String> filters);

    /**
     * Accepts any Map, unlike most methods here, which require a HashMap.
     */
    @FormUrlEncoded
    @POST("/service/feedForm/retrieveLatestForm")
    WalkResponse retrieveLatestForm(
            @FieldMap Map<String, String> params);

    /**
     * Blocking counterpart of the callback retrieveWalks below, with the same dynamic path and map
     * body. Use it only off the main thread.
     */
    @FormUrlEncoded
    @POST("/service/{path}/{service}")
    WalkResponse retrieveWalks(@Path("path") String path,
                      @Path("service") String service,
                      @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("/service/{path}/{service}")
    void retrieveWalks(@Path("path") String path,
                       @Path("service") String service,
                       @FieldMap HashMap<String, String> params,
                       Callback<WalkResponse> cb);

    @FormUrlEncoded
    @POST("/service/walk/getModelInfo")
    void getModelInfo(@FieldMap HashMap<String, String> params, Callback<String> cb);

    /**
     * Sends the rejection reason as plain text in reasonText, and the reply parses into a
     * ClusterListResponse.
     */
    @FormUrlEncoded
    @POST("/service/walk/rejectResponse")
    void rejectResponse(@Field("domainId") String domainId,
                        @Field("userId") String userId,
                        @Field("clusterChildId") String clusterChildId,
                        @Field("authToken") String authToken,
                        @Field("formTraceId") String formTraceId,
                        @Field("langCode") String langCode,
                        @Field("timeZone") String timeZone,
                        @Field("reasonText") String reasonText,
                        Callback<ClusterListResponse> cb);

    /**
     * Sends the access keys, names and descriptions for both the originating and the linked form,
     * plus modelType, and parses the reply into a FormResponse.
     */
    @FormUrlEncoded
    @POST("/service/feedForm/linkForm")
    void linkForm(@Field("domainId") String domainId,
                  @Field("authToken") String authToken,
                  @Field("langCode") String langCode,
                  @Field("formAccessKey") String formAccessKey,
                  @Field("linkedAccessKey") String linkedAccessKey,
                  @Field("originatorName") String originatorName,
                  @Field("originatorDesc") String originatorDesc,
                  @Field("linkedName") String linkedName,
                  @Field("linkedDesc") String linkedDesc,
                  @Field("modelType") String modelType,
                  Callback<FormResponse> cb);

    @FormUrlEncoded
    @POST("/service/feedForm/retrieveLinkedForm")
    void retrieveLinkedForm(
            @Field("domainId") String domainId,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode,
            @Field("formAccessKey") String formAccessKey,
            Callback<FormResponse> cb);

    /**
     * This call has no named authToken field, so a token must arrive through params if the server
     * needs one.
     */
    @FormUrlEncoded
    @POST("/service/formExecute/retrieveModelHistory")
    void retrieveModelHistory(
            @Field("domainId") String domainId,
            @Field("formTraceId") String formTraceId,
            @Field("timeZone") String timeZone,
            @Field("langCode") String langCode,
            @FieldMap HashMap<String, String> params,
            Callback<HistoryResponse> cb);

    /**
     * Takes the same access key pair as linkForm but none of the names, descriptions or modelType.
     */
    @FormUrlEncoded
    @POST("/service/feedForm/unlinkForm")
    void unlinkForm(
            @Field("domainId") String domainId,
            @Field("authToken") String authToken,
            @Field("langCode") String langCode,
            @Field("formAccessKey") String formAccessKey,
            @Field("linkedAccessKey") String linkedAccessKey,
            Callback<String> cb);

    /**
     * Takes the same key pair and modelType as linkForm and parses the reply into the same
     * FormResponse.
     */
    @FormUrlEncoded
    @POST("/service/feedForm/validateAccessKey")
    void validateAccessKey(@Field("domainId") String domainId,
                           @Field("authToken") String authToken,
                           @Field("langCode") String langCode,
                           @Field("formAccessKey") String formAccessKey,
                           @Field("linkedAccessKey") String linkedAccessKey,
                           @Field("modelType") String modelType,
                           Callback<FormResponse> cb);

    @FormUrlEncoded
    @POST("/service/walk/checkLockInstance")
    void checkLockInstance(@FieldMap HashMap<String, String> params, Callback<String> cb);

    /**
     * isOwner and viewMode are sent as text, so the caller decides their values and format.
     */
    @FormUrlEncoded
    @POST("/service/walk/updateLockStatus")
    void updateLockStatus(@Field("domainId") String domainId,
                  @Field("userId") String userId,
                  @Field("clusterChildId") String clusterChildId,
                  @Field("authToken") String authToken,
                  @Field("formTraceId") String formTraceId,
                  @Field("langCode") String langCode,
                  @Field("isOwner") String isOwner,
                  @Field("viewMode") String viewMode,
                  Callback<String> cb);

    /**
     * Like checkLockInstance, takes every field from the map, so the caller must identify the
     * instance there.
     */
    @FormUrlEncoded
    @POST("/service/walk/unlockInstance")
    void unlockInstance(@FieldMap HashMap<String, String> params, Callback<String> cb);
}
