/*
 * Drives the action box for one pulse feed item: it marks the item as read when needed, fetches
 * the action box and then its panel list, and posts a chosen action as a multipart form. Every
 * result and error goes back through one ActionBoxCallback, so one fetch can call onSuccess
 * several times with different payloads: a String from the read-status update, then an
 * ActionBoxResponse, then an EventPanelResponse. The panel list request starts only after the
 * action box succeeds, because it needs the parameter set from the action box details. takeAction
 * reports its outcome as a three-item list of strings built from the raw server reply.
 */
package com.valmeza.android.storepulse.project.pulse.actionbox;

import android.content.Context;
import android.content.Intent;

import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.dataservices.RSPFeedActionService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.event.EventPanelResponse;
import com.valmeza.android.storepulse.model.pulse.actionbox.ActionBoxResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.pulse.feed.FeedRowUpdater;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds only static helpers; it keeps no state between calls.
 */
public class ActionBoxHelper {
    public static final String TAG = "ActionBoxHelper";

    /**
     * This static method will request the ActionBox for a feedId and associated panel list for this ActionBox
     *
     * @param context Context of activity.
     */
    public static void fetchActionBox(Context context, PulseFeed pulseFeed, ActionBoxCallback callback) {
        // The read-status update and the action box request are both started here without waiting
        // for each other, so their callbacks can arrive in either order.
        updateFeedStatus(context, pulseFeed, callback);

        // The feed key is sent as a string, together with the message type, access mode and
        // analytics parameters.
        ApiClient.createService(context, RSPFeedActionService.class, ActionBoxResponse.class, StorePulseUtils.getServerUrl(context)).getActionBox(String.valueOf(pulseFeed.getFeedKey()),
                pulseFeed.getMessageType(), StorePulseUtils.getAccessMode(), StorePulseUtils.getAnalyticsParams(),
                new Callback<ActionBoxResponse>() {
                    @Override
                    public void success(ActionBoxResponse eventActionBox, Response response) {
                        onActionBoxLoaded(eventActionBox, response);
                    }

                    public void onActionBoxLoaded(ActionBoxResponse eventActionBox, Response response) {
                        callback.onSuccess(eventActionBox, response);
                        // Runs after the action box has been handed to the caller, so the caller
                        // sees the action box before any panel list result.
                        loadPanelList(context, eventActionBox, pulseFeed, callback);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        callback.onError(retrofitError);
                    }
                });
    }

    /**
     * This static method will load the panel list using default action box
     *
     * @param context Context of activity.
     */
    private static void loadPanelList(Context context, ActionBoxResponse eventActionBox, PulseFeed pulseFeed, ActionBoxCallback callback) {
        // Stays empty when the response or its details are missing, or when the details hold an
        // empty parameter set.
        String paramSet = "";
        if (hasDetails(eventActionBox)) paramSet = !StorePulseUtils.isEmptyString(eventActionBox.getDetails().getParamSet()) ? eventActionBox.getDetails().getParamSet() : "";

        // For a claimed feed this adds UNCLAIM, e.g. a parameter set of "A,B" with claim flag 1
        // and claimer "7" becomes "A,B,UNCLAIM"; with no parameter set it becomes ",UNCLAIM".
        if(pulseFeed.getClaimFlag() != 0 && !pulseFeed.getClaimedById().equals("-1")) {
            paramSet += ",UNCLAIM";
        }

        // The auth token is passed in two argument positions, followed by the language code.
        ApiClient.createService(context, RSPFeedActionService.class, EventPanelResponse.class, StorePulseUtils.getServerUrl(context)).getPanelList(StorePulseUtils.getDomainId(context), String.valueOf(pulseFeed.getFeedKey()), pulseFeed.getMessageType(), paramSet, StorePulseUtils.getAuthToken(context),
                StorePulseUtils.getAuthToken(context), StorePulseUtils.getLangCode(), new Callback<EventPanelResponse>() {
                    public void success(EventPanelResponse eventPanel, Response response) {
                        onPanelListLoaded(eventPanel, response);
                    }

                    public void onPanelListLoaded(EventPanelResponse eventPanel, Response response) {
                        callback.onSuccess(eventPanel, response);
                    }

                    public void failure(RetrofitError retrofitError) {
                        callback.onError(retrofitError);
                    }
                });
    }

    private static void updateFeedStatus(final Context context, final PulseFeed pulseFeed, final ActionBoxCallback callback) {
        // Only unread feeds trigger a network update; read feeds get an immediate empty result.
        if (pulseFeed.isUnread()) {
            RSPFeedActionService service = ApiClient.createStringService(context, RSPFeedActionService.class, StorePulseUtils.getServerUrl(context));
            // Copies the analytics parameters into a new map so the added keys do not go into the
            // map that StorePulseUtils returns.
            HashMap<String, String> reqParams = new HashMap<>(StorePulseUtils.getAnalyticsParams());
            reqParams.put("feedKey", String.valueOf(pulseFeed.getFeedKey()));
            reqParams.put("status", "R");
            reqParams.put("historyFlag", "1");
            reqParams.put("transactionKey", pulseFeed.getTransactionKey());

            service.updatePulseFeedDetails(reqParams, new Callback<String>() {
                @Override
                public void success(String result, Response response) {
                    onFeedUpdated(result, response);
                }

                public void onFeedUpdated(String result, Response response) {
                    callback.onSuccess(result, response);
                    // Refreshes the feed row only after the server accepted the status change.
                    FeedRowUpdater.getInstance().onRowAction(context, pulseFeed, "updateRow");
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    callback.onError(retrofitError);
                }
            });
        } else {
            // Reports success with an empty string and a null response, so callers must not assume
            // rawResponse is present.
            callback.onSuccess("", null);
        }
    }

    /*
    * This method will trigger takeAction API call
    *
    * */
    public static void takeAction(String urlString, HashMap<String, String> formDataHashMap, HashMap<String, String> filesToUploadHashMap, final Context context, final ActionBoxCallback callback){
        // Uses OkHttp directly rather than Retrofit, so the reply is parsed by hand below and then
        // wrapped to fit the Retrofit-shaped callback.
        ApiClient.postMultipart(context, urlString, filesToUploadHashMap, formDataHashMap, new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Turns the IOException into a Retrofit network error so callers handle every
                // failure the same way.
                callback.onError(RetrofitError.networkError(request.urlString(), e));
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                // The body is read once into a string; every branch below works on this copy.
                String jsonRespString = response.body().string();
                AppLogger.debug(TAG, String.format("Take action is %s", jsonRespString));

                String message = context.getString(R.string.ACTION_INITIATED);
                String redirectUrl = null;
                boolean closeActionBox = true;

                // Defaults are a success message, no redirect, and closing the box; an empty reply
                // keeps all three.
                if (!StorePulseUtils.isEmptyString(jsonRespString)) {
                    // A reply containing "ER|" anywhere counts as an error text: "ER|Limit
                    // reached" splits into two parts and the message becomes "Limit reached"; with
                    // more or fewer parts the default message stays.
                    if(jsonRespString.contains("ER|")) {
                        String[] tempResult = jsonRespString.split(Pattern.quote("|"));
                        if (tempResult.length == 2) {
                            message = tempResult[1];
                        }
                    } else {
                        try {
                            // A reply that is not valid JSON throws here; the catch below logs it
                            // and the defaults are reported.
                            JSONObject jsonObject = new JSONObject(jsonRespString);
                            if(jsonObject.has("status")) {
                                if (jsonObject.get("status").equals("OK")) {
                                    if(jsonObject.has("response")) {
                                        String[] responseData = jsonObject.getString("response").split(Pattern.quote("|"));
                                        if (responseData != null) {
                                            // The response string is split on "|" and its first
                                            // part chooses the handling, e.g. "SURVEY|modelId=5"
                                            // gives case "SURVEY" with source "modelId=5".
                                            switch (responseData[0]) {
                                                case "RD":
                                                    // Builds the redirect from the submitted form data,
                                                    // not from the server reply.
                                                    redirectUrl = StorePulseUtils.buildRedirectQuery(context, formDataHashMap);
                                                    break;
                                                case "SURVEY":
                                                    String source = responseData[1];
                                                    // Each lookahead optionally captures one key's
                                                    // value, so the keys may appear in any order:
                                                    // "formTraceId=9&modelId=5&txnCategory=T" yields 5,
                                                    // 9 and T; a missing key leaves its group null.
                                                    Pattern pattern = Pattern.compile("^(?=.*modelId=([^&]+)|)(?=.*formTraceId=([^&]+)|)(?=.*txnCategory=([^&]+)|).+$");
                                                    Matcher matcher = pattern.matcher(source);

                                                    String menuId = "";
                                                    String formTraceId = "";
                                                    String txnCategory = "";

                                                    // The pattern consumes the whole source, so the loop
                                                    // normally runs once and keeps that match's groups.
                                                    while (matcher.find()) {
                                                        menuId = matcher.group(1);
                                                        formTraceId = matcher.group(2);
                                                        txnCategory = matcher.group(3);
                                                    }
                                                    // With a model id the survey form opens in-app and
                                                    // the action box stays open; without one the survey
                                                    // is reached through the server redirect instead.
                                                    if (!StorePulseUtils.isEmptyString(menuId)) {
                                                        closeActionBox = false;
                                                        Intent intent = new Intent(context, ResponderActivity.class);
                                                        intent.putExtra("FORM_TRACE_ID", String.valueOf(formTraceId));
                                                        intent.putExtra("clusterChildId", "");
                                                        intent.putExtra("MENU_ID", menuId);
                                                        intent.putExtra("TXN_CAT", txnCategory);
                                                        intent.putExtra("FOR_FORMS", true);
                                                        intent.putExtra("fromActionBox", Constants.FLAG_YES);
                                                        intent.putExtra("feedKey", formDataHashMap.get("feedKey"));
                                                        context.startActivity(intent);
                                                    } else {
                                                        // Appends the raw query part from the reply and tags
                                                        // it with type AB_SURVEY.
                                                        redirectUrl = StorePulseUtils.getServerUrl(context) + "/service/redirect/redirectUrl?" + responseData[1] + "&type=AB_SURVEY";
                                                    }
                                                    break;
                                                default:
                                                    // Any other first part uses the whole response as
                                                    // the message; when getJsonType returns 0 for it,
                                                    // the response is parsed as JSON and its message
                                                    // field is used instead, falling back to
                                                    // ACTION_INITIATED.
                                                    message = jsonObject.optString("response", context.getString(R.string.ACTION_INITIATED));
                                                    if (StorePulseUtils.getJsonType(message) == 0) {
                                                        message = new JSONObject(jsonObject.getString("response")).optString("message", context.getString(R.string.ACTION_INITIATED));
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    // A status other than OK shows the server's response text; if
                                    // that key is absent getString throws and the default message
                                    // is kept.
                                    message = jsonObject.getString("response");
                                }
                            }
                        } catch (Exception e) {
                            // Parsing errors are only logged; the caller still gets a success
                            // callback with whatever values were set before the error.
                            AppLogger.error(TAG, e.getMessage());
                        }
                    }
                }

                // Callers read this list by position: index 0 is the message, 1 is the redirect
                // URL or null, 2 is "true" or "false" for closing the action box.
                ArrayList<String> statusData = new ArrayList<>(2);
                statusData.add(message);
                statusData.add(redirectUrl);
                statusData.add(String.valueOf(closeActionBox));
                // Wraps the OkHttp status and URL in a Retrofit Response with an empty reason, no
                // headers and no body, just so the callback signature fits.
                Response retrofitResponse = new Response(response.request().urlString(), response.code(), "", new ArrayList<retrofit.client.Header>(), null);
                callback.onSuccess(statusData, retrofitResponse);
            }
        });
    }

    /**
     * Guards every access to getDetails, for both a null response and a response without details.
     */
    public static boolean hasDetails(ActionBoxResponse eventActionBox) {
        return eventActionBox != null && eventActionBox.getDetails() != null;
    }

    /**
     * onSuccess takes Object because one callback receives different payload types;
     * implementations tell them apart by type or by the call they made.
     */
    public interface ActionBoxCallback {
        void onSuccess(Object data, Response rawResponse);

        void onError(RetrofitError retrofitError);
    }
}
