/*
 * Declares one asynchronous form-encoded Retrofit call that fetches the form menu for a profile,
 * department and unit in a domain, and parses the reply into a ModuleServiceMenuResponse.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.project.modules.ModuleServiceMenuResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Communication layer service for the form menu.
 */
public interface ModuleService {
    @FormUrlEncoded
    @POST("/service/responder/getFormMenu")
    void getFormMenu(
            @Field("domainId") String domainId,
            @Field("authToken") String authToken,
            @Field("profileId") String profileId,
            @Field("departmentId") String departmentId,
            @Field("unitId") String unitId,
            @Field("langCode") String langCode, Callback<ModuleServiceMenuResponse> cb);
}
