package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.project.documents.model.CategoryListResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentSetupResponse;
import com.valmeza.android.storepulse.project.documents.model.NavigationResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentPermissionResponse;
import com.valmeza.android.storepulse.project.documents.model.DocumentVersionResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Every request here is a form-encoded POST that starts with domainId and authToken. All results
 * arrive through a callback except deleteDocument and deleteDocumentLangData, which block the
 * calling thread and so must not run on the Android main thread. Entries in a params map are
 * appended after the named fields, and a params key that repeats domainId or authToken is sent
 * twice rather than replacing it. In retrievePermission both path and service are URL-encoded, so
 * each fills exactly one path segment and a slash in either is escaped instead of adding a level.
 * Only the callback type decides how a response is read: typed envelopes are converted, while
 * String callbacks receive the raw body.
 */
public interface DocumentRepoServices {

	/**
	 * This method authenticates the user.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/execute/authenticateUser")
	void authenticateUser(
			@Field("domainId") String domainId,
			@Field("authToken") String authToken, Callback<String> callback);

	/**
	 * This method will return the list of Categories with ID's
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/categories")
	void getCategories(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			Callback<CategoryListResponse> callback);

	/**
	 * This method will add the tag.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/saveTag")
	void saveTag(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@FieldMap HashMap<String, String> params,
			Callback<String> callback);

	/**
	 * This method will return the categories with complete details.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/category/retrieve")
	void getCategoriesDetails(@Field("domainId") String domainId,
			@Field("authToken") String authToken, Callback<String> callback);

	/**
	 * This method will return the list of documents.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/documentList")
	void getDocumentList(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@FieldMap HashMap<String, String> params,
			Callback<NavigationResponse> callback);

	/**
	 * This method will toggle the document lock.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/toggleDocLock")
	void toggleDocLock(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@FieldMap HashMap<String, String> params,
			Callback<String> callback);

	/**
	 * This method will delete the document.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/deleteDocument")
	String deleteDocument(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@FieldMap HashMap<String, String> params);

	/**
	 * This method will return document details.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/getDocDetails")
	void getDocDetails(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@FieldMap HashMap<String, String> params,
			Callback<DocumentSetupResponse> callback);

	/**
	 * This method will return all versions of a document.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/retrieveAllVersions")
	void retrieveAllVersions(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@Field("fileKey") String fileKey,
			Callback<DocumentVersionResponse> callback);

	/**
	 * This method will return list of icons.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/iconList")
	void getIconList(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			Callback<String> callback);

	/**
	 * This method will return the document file.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/getDocument")
	void getDocument(@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@FieldMap HashMap<String, String> params, Callback<DocumentSetupResponse> callback);

	/**
	 * This method will delete the language data.
	 *
	 */
	@FormUrlEncoded
	@POST("/service/lang/deleteLangData")
	String deleteDocumentLangData(@Field("domainId") String domainId,
								  @Field("authToken") String authToken,
								  @Field("configId") String configId);

	/**
	 * This method will return the permission.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/{path}/{service}")
	void retrievePermission(@Path("path") String path,
			@Path("service") String service,
			@Field("domainId") String domainId,
			@Field("authToken") String authToken,
			@FieldMap HashMap<String, String> params,
			Callback<DocumentPermissionResponse> callback);

	/**
	 * This method will return the language list.
	 * 
	 */
	@FormUrlEncoded
	@POST("/service/document/getLangList")
	void getLanguageList(@Field("domainId") String domainId,
			@Field("authToken") String authToken, Callback<String> callback);

}
