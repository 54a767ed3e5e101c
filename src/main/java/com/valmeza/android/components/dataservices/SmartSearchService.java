/*
 * Declares Retrofit calls for search: generic search endpoints picked by path, tag matching,
 * application codes, unit id lookup, and fetching one feed record from a result. getSearchData and
 * getUnitIds each come in a callback form and a blocking form that yield the same response type.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.model.pulse.FeedResponse;
import com.valmeza.android.storepulse.model.pulse.search.SearchResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * To receive smartSearch api from server
 *
 */
public interface SmartSearchService {

    /**
     * The path argument picks the endpoint under /service/search. Passing getUnitIds, for example,
     * reaches the same path as the getUnitIds methods below.
     */
    @FormUrlEncoded
    @POST("/service/search/{path}")
    void getSearchData(@Path("path") String path, @FieldMap Map<String, String> queryMap,
                       Callback<SearchResponse> c);

    @FormUrlEncoded
    @POST("/service/tags/fetchAllMatchingTags")
    String fetchAllMatchingTags(@FieldMap Map<String, String> queryMap);

    /**
     * Posts to the same getSystemCodes path used in RSPAuthenticationService, naming attrType and
     * taking the other fields from the map.
     */
    @FormUrlEncoded
    @POST("/service/util/getSystemCodes")
    void getApplications(@Field("attrType")final String attr, @FieldMap Map<String, String> queryMap, Callback<String> callback);

    /**
     * The search text is sent under the key unitId.
     */
    @FormUrlEncoded
    @POST("/service/search/getUnitIds")
    void getUnitIds(@Field("authToken") String authToken, @Field("unitId") String searchText, @Field("domainId") String domainId, @Field("type") String type,
                    Callback<String> callback);

    @FormUrlEncoded
    @POST("/service/search/getUnitIds")
    String  getUnitIds(@FieldMap Map<String, String> queryMap);

    @FormUrlEncoded
    @POST("/service/search/{path}")
    SearchResponse getSearchData(@Path("path") String path, @FieldMap Map<String, String> queryMap);

    /**
     * Sends its arguments under keys that differ from the parameter names: txnKey, clusterId,
     * clusterChildId and type.
     */
    @FormUrlEncoded
    @POST("/service/search/getFeedRecord")
    void getFeedRecord(@Field("txnKey") String smartSearchTxnKey,
                     @Field("clusterId") String smartSearchClusterId,
                     @Field("clusterChildId") String txnId,
                     @Field("type") String isPulse,
                     @Field("viewType") String viewType,
                     @FieldMap HashMap<String, String> param, Callback<FeedResponse> callback);


}
