/*
 * Declares three asynchronous Retrofit calls for store work: a type list, reloading responsible
 * users and loading a definition. Each sends the token in an authToken header and delivers the raw
 * String body to its Callback.
 */
package com.valmeza.android.components.dataservices;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Header;
import retrofit.http.POST;

public interface StoreWorkService {

	/**
	 * Also sends a token as a form field and adds forStoreWork. It posts to the same typelistMob
	 * path as RSPHowService.simpleTypeList.
	 */
	@FormUrlEncoded
	@POST("/restAPI/types/typelistMob")
	void getTypeList(@Header("authToken") String authToken, @Field("authToken") String authToken1, @Field("forStoreWork") String forStoreWork, Callback<String> callback);

	@FormUrlEncoded
	@POST("/restAPI/simpleProjCreation/reloadRespUser")
	void reloadRespUser(@Header("authToken") String authToken, @FieldMap HashMap<String, String> param, Callback<String> callback);

	@FormUrlEncoded
	@POST("/restAPI/storework/defination")
	void getDefinition(@Header("authToken") String authToken, @FieldMap HashMap<String, String> param, Callback<String> callback);

}
