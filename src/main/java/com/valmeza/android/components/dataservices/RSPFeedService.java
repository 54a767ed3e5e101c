/*
 * Declares the Retrofit calls that load feed lists: cluster feeds, date ranges, paging, latest
 * updates, a single feed, summary rows, message types, panel data services and project types.
 * Methods that return a value block until the response arrives, while void methods return at once
 * and deliver the result to a Callback. Most calls are form-encoded POSTs that take a Map of
 * further fields. getPulseSummaryRow instead posts a JSON body.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.pulse.items.ProjectTypeResponse;
import com.valmeza.android.storepulse.project.panel.PayloadEnvelope;
import com.valmeza.android.storepulse.project.panel.ResponseEnvelope;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface RSPFeedService {

	/**
	 * The blocking version here and the callback version below post the same clusterId, random and
	 * map fields to the same path.
	 */
	@FormUrlEncoded
	@POST("/service/feed/retrieveClusterFeeds")
	FeedResponse getClusterDetails(@Field("clusterId") String clusterId, @Field("random") String random,
			@FieldMap Map<String, String> queries);

	@FormUrlEncoded
	@POST("/service/feed/retrieveClusterFeeds")
	void getClusterDetails(@Field("clusterId") String clusterId, @Field("random") String random,
			@FieldMap Map<String, String> queries, Callback<FeedResponse> callback);

	/**
	 * Three methods share this retrieveRangeFeeds path: this blocking one, getNextFeedsPage, and
	 * getPulseFeeds, which also names selectedDates and cutOffTime explicitly.
	 */
	@FormUrlEncoded
	@POST("/service/feed/retrieveRangeFeeds")
	FeedResponse retrieveRangeFeeds(@FieldMap Map<String, String> queries);

	@FormUrlEncoded
	@POST("/service/feed/retrieveRangeFeeds")
	void getNextFeedsPage(@FieldMap Map<String, String> queries, Callback<FeedResponse> callback);

	@FormUrlEncoded
	@POST("/service/feed/retrieveLatestFeedsRange")
	FeedResponse getPulseFeedsUpdates(@FieldMap Map<String, String> queries);

	@FormUrlEncoded
	@POST("/service/feed/getFeed")
	void getFeed(@Field("authToken") final String authToken, @Field("domainId") final String domainId,
			@Field("feedKey") final String feedKey, @Field("userId") final String userId,
			@Field("deptId") final String deptId, @Field("profileId") final String profileId, @Field(
					"timeZoneLong") final String timeZoneLong, @Field("viewType") final String viewType, @Field("langCode") final String langCode,
			Callback<FeedResponse> callback);

	/**
	 * The second argument is sent under the key cutOffTime.
	 */
	@FormUrlEncoded
	@POST("/service/feed/retrieveRangeFeeds")
	void getPulseFeeds(@Field("selectedDates") final String selectedDates,
			@Field("cutOffTime") final String timeLong, @FieldMap Map<String, String> queries,
			Callback<FeedResponse> callback);

	@FormUrlEncoded
	@POST("/service/feed/getUpdatedFeed")
	FeedResponse getUpdatedFeed(@FieldMap Map<String, String> queries);

	/**
	 * Not form-encoded. The single Body argument is the whole request body, and the header marks
	 * it as UTF-8 JSON.
	 */
	@Headers("Content-Type: application/json;charset=UTF-8")
	@POST("/restAPI/pulseSummary/pulseSummaryRowList")
	void getPulseSummaryRow(@Body final String data, Callback<String> callback);

	@FormUrlEncoded
	@POST("/service/execute/getMsgTypes")
	String getMessageType(@Field("domainKey") String domainKey, @Field("pulseAuthToken") String pulseAuthToken,
			@Field("authToken") String authToken, @Field("svcUserId") String svcUserId,
			@Field("langCode") String langCode, @Field("viewType") String viewType);

	/**
	 * Same executeService path as in RSPFeedActionService, but every field is taken from the map
	 * and the result is parsed into a PayloadEnvelope.
	 */
	@FormUrlEncoded
	@POST("/service/eventPanel/executeService")
	void executeService(@FieldMap Map<String, String> params, Callback<PayloadEnvelope> callback);

	@FormUrlEncoded
	@POST("/service/feed/initiateEmpHelp")
	void getPulseFeedsForActNow(@Field("feedKey") final String feedKey, @FieldMap Map<String, String> queries,
			Callback<FeedResponse> callback);

	/**
	 * Answers with a ResponseEnvelope, whereas executeService answers with a PayloadEnvelope.
	 */
	@FormUrlEncoded
	@POST("/service/eventPanel/executeDataService")
	void executeDataService(@Field("authToken") final String authToken, @Field("domainId") final String domainId,
			@Field("feedKey") final String feedKey, @Field("msgType") final String msgType,
			@Field("panelId") final String panelId, @Field("langCode") final String langCode, Callback<ResponseEnvelope> callback);

	@FormUrlEncoded
	@POST("/service/projectType/getProjectTypes")
	ProjectTypeResponse getProjectType(@FieldMap Map<String, String> queries);
}
