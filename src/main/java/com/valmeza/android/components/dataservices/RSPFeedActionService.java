/*
 * Declares asynchronous Retrofit calls for acting on one feed item. They read its thread and
 * details, load event panels and action boxes, fetch forms and follow-up buttons, run a panel
 * service, and update or acknowledge the feed. Every method is a form-encoded POST that returns
 * nothing and delivers the parsed response, or a failure, to its Callback. Most methods take a few
 * named fields plus a Map whose entries are added as further form fields. getActionForm and
 * getActionNextButtons share the same button and track descriptors and differ mainly in path and
 * response type.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.model.pulse.FormResponse;
import com.valmeza.android.storepulse.model.pulse.thread.ThreadEnvelope;
import com.valmeza.android.storepulse.model.pulse.event.EventPanelResponse;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonResponse;
import com.valmeza.android.storepulse.model.pulse.actionbox.ActionBoxResponse;
import com.valmeza.android.storepulse.model.pulse.panel.EmptyResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RSPFeedActionService {

	/**
	 * Fetches the message thread for one transaction and converts the response into a
	 * ThreadEnvelope.
	 */
	@FormUrlEncoded
	@POST("/service/feed/retrieveFeedThread")
	void getPulseHistory(@Field("transactionKey") final String transactionKey,
						 @Field("userLevel") final String userLevel,
						 @Field("feedKey") final String feedKey, @Field("storeId") final String storeId,
						 @FieldMap Map<String, String> queries, Callback<ThreadEnvelope> callback);

	/**
	 * Uses the FormResponse from the pulse package imported at the top, not the panel one.
	 */
	@FormUrlEncoded
	@POST("/service/feed/retrieveFeedMsgDetails")
	void getPulseFeedDetails(@Field("feedKey") final String feedKey,
							 @Field("userId") final String userId,
							 @Field("storeId") final String storeId, @FieldMap Map<String, String> queries,
							 Callback<FormResponse> callback);

	/**
	 * Sends only the map's entries. updateFeed below posts to the same path with acknowledgeFlag,
	 * orgLevel and other fields named explicitly.
	 */
	@FormUrlEncoded
	@POST("/service/feed/updateFeed")
	void updatePulseFeedDetails(@FieldMap Map<String, String> queries, Callback<String> callback);

	/**
	 * All seven fields are named and no map is taken. Both a pulseAuthToken and an authToken are
	 * sent.
	 */
	@FormUrlEncoded
	@POST("/service/eventPanel/getPanelList")
	void getPanelList(@Field("domainId") final String domainId,
					  @Field("feedKey") final String feedKey,
					  @Field("msgType") final String msgType, @Field("boxPanelIds") final String boxPanelIds,
					  @Field("pulseAuthToken") final String pulseAuthToken,
					  @Field("authToken") final String authToken, @Field("langCode") final String langCode,
					  Callback<EventPanelResponse> callback);

	@FormUrlEncoded
	@POST("/service/eventPanel/executeService")
	void executeService(@Field("feedKey") final String feedKey, @Field("msgType") final String msgType,
						@Field("panelId") final String panelId, @FieldMap Map<String, String> queries,
						Callback<EmptyResponse> callback);

	@FormUrlEncoded
	@POST("/service/actionBox/getActionBox")
	void getActionBox(@Field("feedKey") String feedKey,
					  @Field("msgType") String msgType,
					  @Field("viewType") String viewType,
					  @FieldMap Map<String, String> queries,
					  Callback<ActionBoxResponse> callback);

	/**
	 * The callback type names the panel FormResponse in full because the FormResponse imported in
	 * this file is the pulse one used by getPulseFeedDetails.
	 */
	@FormUrlEncoded
	@POST("/service/actionBox/getForm")
	void getActionForm(@Field("actionToken") final String actionToken, @Field("boxId") final String boxId,
					   @Field("btnId") final String btnId, @Field("btnKey") final String btnKey,
					   @Field("btnName") final String btnName, @Field("btnSvcKey") final String btnSvcKey,
					   @Field("btnSvcVal") final String btnSvcVal, @Field("domainId") final String domainId,
					   @Field("feedKey") final String feedKey, @Field("trackId") final String trackId,
					   @Field("trackText") final String trackText, @FieldMap Map<String, String> queries,
					   Callback<com.valmeza.android.storepulse.model.pulse.panel.FormResponse> callback);

	/**
	 * Takes the same button and track fields as getActionForm except domainId, and answers with a
	 * ButtonResponse.
	 */
	@FormUrlEncoded
	@POST("/service/actionBox/getNextButtons")
	void getActionNextButtons(@Field("actionToken") final String actionToken, @Field("boxId") final String boxId,
							  @Field("btnId") final String btnId, @Field("btnKey") final String btnKey,
							  @Field("btnName") final String btnName, @Field("btnSvcKey") final String btnSvcKey,
							  @Field("btnSvcVal") final String btnSvcVal, @Field("feedKey") final String feedKey,
							  @Field("trackId") final String trackId, @Field("trackText") final String trackText,
							  @FieldMap Map<String, String> queries, Callback<ButtonResponse> callback);

	/**
	 * The path argument fills the first segment, so passing actionBox, for example, posts to
	 * /service/actionBox/getButtons.
	 */
	@FormUrlEncoded
	@POST("/service/{path}/getButtons")
	void getActionBoxButtons(@Path("path") final String path,
							 @FieldMap Map<String, String> queries, Callback<ButtonResponse> c);

	/**
	 * Shares the updateFeed path with updatePulseFeedDetails and names the acknowledgement, org
	 * level, transaction and user fields explicitly.
	 */
	@FormUrlEncoded
	@POST("/service/feed/updateFeed")
	void updateFeed(@Field("acknowledgeFlag") final String acknowledgeFlag,
					@Field("feedKey") final String feedKey, @Field("orgLevel") final String orgLevel,
					@Field("transactionKey") final String transactionKey, @Field("userName") final String userName,
					@FieldMap Map<String, String> queries, Callback<String> callback);

}
