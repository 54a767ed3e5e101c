/*
 * Declares form-encoded Retrofit calls for unread counts, comment lists, comment codes and comment
 * status changes. Methods with a return type block and must run off the main thread, while the
 * callback ones return at once. Several insert the service path segment at run time without
 * encoding it, so one method can reach the same operation under different modules.
 */
package com.valmeza.android.components.dataservices;

import com.valmeza.android.storepulse.model.pulse.comment.CommentDataEnvelope;
import com.valmeza.android.storepulse.model.comment.ResponseEnvelope;
import com.valmeza.android.storepulse.model.pulse.comment.CommentCodesEnvelope;
import com.valmeza.android.storepulse.model.comment.CommentEnvelope;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

public interface MessagingService {
    @FormUrlEncoded
    @POST("/service/messaging/getUnreadMsgCount")
    String getUnreadMsgCount(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("/service/messaging/getCommentList")
    CommentEnvelope getDisplayCommentList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/service/messaging/retrieveLatestComment")
    ResponseEnvelope retrieveLatestComment(@FieldMap HashMap<String, String> filters);

    /**
     * Because service is not encoded, a value containing a slash adds path segments.
     * getDisplayCommentList posts to the fixed messaging path and parses into a different
     * envelope.
     */
    @FormUrlEncoded
    @POST("/service/{service}/getCommentList")
    CommentDataEnvelope getCommentList(@Path(value = "service", encode = false) String service, @FieldMap Map<String, String> params);


    @FormUrlEncoded
    @POST("/service/{service}/getCommentCodes")
    void getCommentCodes(@Path(value = "service", encode = false) String service, @Field("status") String statusList,
                         @FieldMap Map<String, String> filters,
                         Callback<CommentCodesEnvelope> cb);

    @FormUrlEncoded
    @POST("/service/{service}/updateStatus")
    void updateMsgStatus(@Path(value = "service", encode = false) String service,
                         @FieldMap Map<String, String> submitMap,
                         Callback<String> cb);

    /**
     * msgId, status and localCode are sent as named fields, and each filters entry is appended
     * after them.
     */
    @FormUrlEncoded
    @POST("/service/{service}/closeComment")
    void closeComment(@Path(value = "service", encode = false) String service,
                      @Field("msgId") String msgId,
                      @Field("status") String status,
                      @Field("localCode") String localCode,
                      @FieldMap Map<String, String> filters,
                      Callback<String> cb);
}
