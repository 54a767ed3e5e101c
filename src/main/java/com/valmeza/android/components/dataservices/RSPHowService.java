/*
 * Declares Retrofit calls for help configuration, help feeds, and simple project creation and
 * distribution. Void methods hand the parsed reply to a Callback, while the blocking
 * getAllUnitHierarchyMob returns the body directly. Some calls send the token as an HTTP header
 * instead of a form field, or as well as one. Where a signature asks for both, both places must be
 * filled.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.model.addtask.ApiResponse;
import com.valmeza.android.storepulse.model.help.HelpConfigResponse;
import com.valmeza.android.storepulse.model.help.HelpDetailsResponse;
import com.valmeza.android.storepulse.model.help.HelpTextResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

public interface RSPHowService {

	@FormUrlEncoded
	@POST("/service/execute/getConfigs")
	void getHowDoList(@Field("productId") String productId, @FieldMap Map<String, String> queries,
			Callback<HelpConfigResponse> callback);

	@FormUrlEncoded
	@POST("/service/feed/retrieveHowFeeds")
	void getActNowList(@Field("storeId") String storeId, @Field("lastFetchTime") String lastFetchTime,
			@FieldMap Map<String, String> queries, Callback<HelpDetailsResponse> callback);

	/**
	 * isRedirect is a boolean, so its text form, true or false, is sent as the field value.
	 */
	@FormUrlEncoded
	@POST("/service/empHelp/initiateConfig")
	void initiateConfig(@Field("domainId") String domainId, @Field("configId") String configId,
			@Field("authToken") String authToken, @Field("langCode") String langCode, @Field("isRedirect") boolean isRedirect,
			Callback<HelpTextResponse> callback);

	@FormUrlEncoded
	@POST("/restAPI/simpleProjCreation/simpleProjectDefinition")
	void fetchProjectDefinition(@Field("userId") String userId, @Field("langCode") String langCode,
			@Field("executionLevel") String executionLevel, @FieldMap Map<String, String> queries,
			Callback<AddTaskConfig> callback);

	@FormUrlEncoded
	@POST("/restAPI/simpleProjCreation/reloadRespUser")
	void reloadRespUser(@Field("profId") String profId, @Field("deptId") String deptId,
			@Field("authToken") String authToken, @Field("langCode") String langCode, Callback<String> callback);

	/**
	 * The token goes only in the authToken request header, and every form field comes from the
	 * map.
	 */
	@FormUrlEncoded
	@POST("/restAPI/simpleProjCreation/validateSimpleProject")
	void validateSimpleProject(@Header("authToken") String authToken, @FieldMap Map<String, String> queries,
			Callback<ApiResponse> callback);

	/**
	 * The third argument is sent as the authToken form field and the fourth as the authToken
	 * header, so one value travels in the body and one in the header. The blocking overload below
	 * takes the same four parameters.
	 */
	@FormUrlEncoded
	@POST("/restAPI/ProjectDistribution/getAllUnitHierarchyMob")
	void getAllUnitHierarchyMob(@Field("allowPeerUnit") String allowPeerUnit,
			@Field("executionLevel") String executionLevel, @Field("authToken") String unitId,
			@Header("authToken") String authToken, Callback<String> callback);

	@FormUrlEncoded
	@POST("/restAPI/ProjectDistribution/getAllUnitHierarchyMob")
	String getAllUnitHierarchyMob(@Field("allowPeerUnit") String allowPeerUnit,
			@Field("executionLevel") String executionLevel, @Field("authToken") String unitId,
			@Header("authToken") String authToken);

	@FormUrlEncoded
	@POST("/service/execute/getMenuHierarchyDetails")
	void getMenuHierarchyDetails(@Field("domainKey") String domainKey, @Field("pulseAuthToken") String pulseAuthToken,
			@Field("authToken") String authToken, @Field("svcUserId") String svcUserId,
			@Field("moduleId") String moduleId, @Field("langCode") String langCode, Callback<String> callback);

	/**
	 * Follows the same pattern: the first argument goes in the header and the second in the form
	 * body, both under authToken.
	 */
	@FormUrlEncoded
	@POST("/restAPI/types/typelistMob")
	void simpleTypeList(@Header("authToken") String authToken, @Field("authToken") String authToken2,
			Callback<String> callback);
}
