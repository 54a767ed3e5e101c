/*
 * Declares the Retrofit endpoints for sign-in, session, perspective, role and unit switching,
 * broadcast messages, resource bundles, system codes and saved filters. Every call is a
 * form-encoded POST except logout, which is a GET. A Retrofit adapter builds the implementation,
 * and each method becomes one HTTP call. Methods that return a value block the calling thread and
 * hand back the converted body. Void methods take a Callback, return at once and report success or
 * failure to it later. Several paths appear more than once, such as validateUser, loginSuccess,
 * getSystemCodes and getUserHierarchy, in forms that differ in field names, extra maps or blocking
 * versus callback use.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.broadcast.MessageList;
import com.valmeza.android.storepulse.strings.data.StringResponse;
import com.valmeza.android.storepulse.model.session.GenericResponse;
import com.valmeza.android.storepulse.model.session.PerspectiveResponse;
import com.valmeza.android.storepulse.model.session.UserSessionResponse;
import com.valmeza.android.storepulse.model.pulse.status.FeedStatusResponse;
import com.valmeza.android.storepulse.project.panel.PanelListEnvelope;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RSPAuthenticationService {

	/**
	 * Returns the raw response body as a String, and unlike the validateUser overloads it sends
	 * the domain under the key domainId rather than domainKey.
	 */
	@FormUrlEncoded
	@POST("/service/users/validateUser")
	String validateUserwithString(@Field("userId") String userId, @Field("password") String password,
			@Field("domainId") String domainId);
	
	/**
	 * Same endpoint as validateUserwithString, but the third argument is sent as domainKey and the
	 * response is converted into a GenericResponse.
	 */
	@FormUrlEncoded
	@POST("/service/users/validateUser")
	GenericResponse validateUser(@Field("userId") String userId, @Field("password") String password,
			@Field("domainKey") String domainId);

	/**
	 * Asynchronous variant that adds a loginType field. The method itself returns nothing, and the
	 * result reaches the callback as a String.
	 */
	@FormUrlEncoded
	@POST("/service/users/validateUser")
	void logoutValidateUser(@Field("userId") String userId, @Field("password") String password,
			@Field("domainKey") String domainId,
			@Field("loginType") String loginType, Callback<String> callback);

	/**
	 * The only GET in this interface, so it carries no form body. The callback receives the body
	 * as a String.
	 */
	@GET("/reflexislogout")
	void logout(Callback<String> cb);

	/**
	 * The map entries are added as extra form fields next to userId, password and domainKey.
	 * Callers can send optional login parameters without needing another signature.
	 */
	@FormUrlEncoded
	@POST("/service/users/validateUser")
	GenericResponse validateUser(@Field("userId") String userId, @Field("password") String password,
			@Field("domainKey") String domainId, @FieldMap HashMap<String, String> param);

	/**
	 * Asynchronous form of loginSuccess. The blocking overload below posts the same two fields to
	 * the same path.
	 */
	@FormUrlEncoded
	@POST("/service/users/loginSuccess")
	void loginSuccess(@Field("domainKey") String domainKey, @Field("authToken") String authToken,
			Callback<GenericResponse> callback);

	/**
	 * Blocks until the server answers, so callers need a thread that may wait on the network.
	 */
	@FormUrlEncoded
	@POST("/service/users/loginSuccess")
	GenericResponse loginSuccess(@Field("domainKey") String domainKey, @Field("authToken") String authToken);


	/**
	 * Posts only the token and reports the String body through the callback.
	 */
	@FormUrlEncoded
	@POST("controller/rosom/authorization/invalidatesession.json")
	void logoutUser(@Field("authToken") String authToken, Callback<String> callback);

	/**
	 * Blocking overload with six fields, including svcUserId. getSystemCodesObject posts to the
	 * same path without svcUserId and parses the answer into a FeedStatusResponse.
	 */
	@FormUrlEncoded
	@POST("/service/util/getSystemCodes")
	String getSystemCodes(@Field("domainId") String domainId, @Field("userId") String userId, @Field("svcUserId") String svcUserId, @Field("authToken") String authToken,
			@Field("attrType") String attrType, @Field("langCode") String langCode);

	@FormUrlEncoded
	@POST("/service/util/getSystemCodes")
	FeedStatusResponse getSystemCodesObject(@Field("domainId") String domainId, @Field("userId") String userId, @Field("authToken") String authToken,
			@Field("attrType") String attrType, @Field("langCode") String langCode);

	/**
	 * Same method name as the util version, but it uses a path under /service/execute, is keyed by
	 * domainKey and pulseAuthToken, and sends no language code. Both overloads take only Strings,
	 * so Java tells them apart by parameter count alone: five here, six above.
	 */
	@FormUrlEncoded
	@POST("/service/execute/getSystemCodes")
	String getSystemCodes(@Field("domainKey") String domainKey, @Field("userId") String userId,
			@Field("svcUserId") String svcUserId, @Field("pulseAuthToken") String pulseAuthToken,
			@Field("attrType") String attrType);

	/**
	 * Every field comes from the caller's map, so the map decides which keys the server sees. It
	 * shares its name with the token-only asynchronous logoutUser above but posts to a different
	 * path.
	 */
	@FormUrlEncoded
	@POST("/service/users/logoutUser")
	String logoutUser(@FieldMap Map<String, String> param);

	/**
	 * The third argument is sent as sourceId.
	 */
	@FormUrlEncoded
	@POST("/service/notifierClient/authenticate")
	String authenticate(@Field("userId") String userId, @Field("password") String password,
			@Field("sourceId") String specialString);

	@FormUrlEncoded
	@POST("/service/execute/getUserOrgStructureInfo")
	String getUserOrgStructureInfo(@Field("domainKey") String domainKey, @Field("pulseAuthToken") String pulseAuthToken,
			@Field("authToken") String authToken, @Field("svcUserId") String svcUserId,
			@Field("viewType") String viewType);

	@FormUrlEncoded
	@POST("/service/users/sendDeviceMessage")
	String sendDeviceMessage(@FieldMap HashMap<String, String> param);

	/**
	 * The second argument is sent under the key authToken, and every entry in the map is appended
	 * as a further form field.
	 */
	@FormUrlEncoded
	@POST("/service/notifierClient/sendMessage")
	String sendMessage(@Field("sourceId") String specialString, @Field("authToken") String domainId,
			@Field("msgToSend") String msgToSend, @FieldMap Map<String, String> param);

	@FormUrlEncoded
	@POST("/service/perspective/fetchUserPerspective")
	PerspectiveResponse fetchUserPerspective(@FieldMap HashMap<String, String> param);

	/**
	 * This asynchronous form and the blocking one that follows send the same unitId, switchUnit
	 * and providerId fields plus the map entries.
	 */
	@FormUrlEncoded
	@POST("/service/perspective/getUserHierarchy")
	void getUserHierarchy(@Field("unitId") String unitId, @Field("switchUnit") String switchUnit,
			@Field("providerId") String providerId, @FieldMap Map<String, String> param, Callback<String> callback);

	@FormUrlEncoded
	@POST("/service/perspective/getUserHierarchy")
	String getUserHierarchy(@Field("unitId") String unitId, @Field("switchUnit") String switchUnit,
			@Field("providerId") String providerId, @FieldMap Map<String, String> param);

	/**
	 * Hits the same getUserHierarchy path but sends originatorId where the other two forms send
	 * unitId.
	 */
	@FormUrlEncoded
	@POST("/service/perspective/getUserHierarchy")
	void getSwitchUnitUserHierarchy(@Field("originatorId") String originatorId,
			@Field("switchUnit") String switchUnit, @Field("providerId") String providerId,
			@FieldMap Map<String, String> param, Callback<String> callback);

	@FormUrlEncoded
	@POST("/service/perspective/switchRole")
	String switchRole(@Field("domainId") String domainId, @Field("authToken") String authToken,
			@Field("roles") String roles);

	/**
	 * Unlike switchRole, this posts to switchToRole and carries an rtmAuthToken field plus
	 * caller-supplied map entries.
	 */
	@FormUrlEncoded
	@POST("/service/perspective/switchToRole")
	void switchToRole(@Field("assumeRoleId") String assumeRoleId, @Field("userCanAssume") String userCanAssume,
			@Field("switchUnit") String switchUnit, @Field("rtmAuthToken") String rtmAuthToken,
			@FieldMap Map<String, String> param, Callback<String> callback);

	/**
	 * The service argument fills the {service} segment, so one method can reach any endpoint under
	 * /service/perspective. For example, passing switchRole posts to
	 * /service/perspective/switchRole.
	 */
	@FormUrlEncoded
	@POST("/service/perspective/{service}")
	String modifyPerspective(@Path("service") String service, @FieldMap HashMap<String, String> param);

	/**
	 * Asynchronous public broadcast fetch. getBM below is a blocking call on a different path that
	 * returns the same MessageList type.
	 */
	@FormUrlEncoded
	@POST("/service/broadcast/getPublicBM")
	void getPublicBM(@FieldMap HashMap<String, String> param, Callback<MessageList> callback);

	@FormUrlEncoded
	@POST("/service/users/getValidUserData")
	UserSessionResponse getUserData(@Field("domainId") String domainId, @Field("authToken") String authToken);

	/**
	 * Pairs with clearSwitchUnit below, which sends the same domain and token without
	 * switchUnitId.
	 */
	@FormUrlEncoded
	@POST("/service/users/switchUnit")
	String switchUnit(@Field("domainId") String domainId, @Field("authToken") String authToken,
			@Field("switchUnitId") String switchUnitId);

	@FormUrlEncoded
	@POST("/service/users/clearSwitchUnit")
	String clearSwitchUnit(@Field("domainId") String domainId, @Field("authToken") String authToken);

	@FormUrlEncoded
	@POST("/service/broadcast/getBM")
	MessageList getBM(@FieldMap HashMap<String, String> param);

	/**
	 * The callback is typed Object, so the configured converter decides what shape the parsed body
	 * takes.
	 */
	@FormUrlEncoded
	@POST("/auth/license/products.rest")
	void licenseProduct(@Field("authToken") String authToken, Callback<Object> callback);

	@FormUrlEncoded
	@POST("/service/broadcast/getPublicBMNotes")
	void getPublicBMNotes(@FieldMap HashMap<String, String> param, Callback<String> callback);

	/**
	 * Takes its parameters only from the map and parses the reply into the same
	 * UserSessionResponse type that getUserData returns.
	 */
	@FormUrlEncoded
	@POST("/service/users/updateSession")
	UserSessionResponse updateSession(@FieldMap Map<String, String> param);

	@FormUrlEncoded
	@POST("/service/eventPanel/getAllPanelList")
	PanelListEnvelope getAllPanelList(@Field("domainId") String domainId, @Field("panelType") String panelType,
			@Field("authToken") String authToken);

	@FormUrlEncoded
	@POST("/service/domain/getMobilityResourceBundle")
	StringResponse getMobilityResourceBundle(@Field("authToken") String authToken, @Field("domainId") String domainId,
			@Field("langCode") String langCode);

	@FormUrlEncoded
	@POST("/service/execute/getGeofenceDetailsForUnit")
	String getGeofenceDetailsForUnit(@Field("authToken") String authToken, @Field("domainKey") String domainKey,
									 @Field("unitId") String unitId);

	/**
	 * Each filter-scoping value, such as unit, department, org level, category and profile, is a
	 * separate named field, and the String result goes to the callback.
	 */
	@FormUrlEncoded
	@POST("/service/filter/getFilter")
	void getFilter(@Field("authToken") String authToken, @Field("userId") String userId,
				   @Field("unitId") String unitId,
				   @Field("deptId") String deptId, @Field("orgLevel") String orgLevel, @Field("category") String category,
				   @Field("domainId") String domainId, @Field("profileId") String profileId, @Field("langCode") String langCode, @Field("subCategory") String subCategory,Callback<String> callback);

	@FormUrlEncoded
	@POST("/service/filter/saveFilter")
	void saveFilter(@Field("authToken") String authToken, @Field("filterName") String filterName,
					@Field("filterCriteria") String filterCriteria,
					@Field("orgLevel") String orgLevel,  @Field("category") String category,
					@Field("createdBy") String createdBy, @Field("domainId") String domainId, @Field("userId")String userId,@Field("unitId")String unitId,@Field("deptId")String deptId, Callback<String> callback);

	/**
	 * Identifies the filter by filterId together with domainId, and the result arrives as a
	 * String.
	 */
	@FormUrlEncoded
	@POST("/service/filter/deleteFilter")
	void deleteFilter(@Field("authToken") String authToken,
					  @Field("filterId") String filterId,
					  @Field("domainId") String domainId,
					  Callback<String> callback);


}
