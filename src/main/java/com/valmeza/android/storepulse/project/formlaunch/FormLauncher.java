/*
 * Opens forms and store walks from an Android context by building responder, preview or details
 * intents, fetching the needed record from the server first when only an identifier is known. The
 * network methods (loadAndOpenForm, openAccrualList, fetchParamsAndOpen) show a progress dialog
 * and send a parameter map through a FormService built by ApiClient. In the callback they hide the
 * progress dialog, then either start the next activity or show an error toast. fetchParamsAndOpen
 * chains into loadAndOpenForm when the returned parameters name a form rather than a preview.
 * Every network method casts the context to LogoutActivity, so callers must pass one.
 */
package com.valmeza.android.storepulse.project.formlaunch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.valmeza.android.components.activities.FormDetailsActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.activities.WalkPreviewActivity;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.requests.ESSAccrualRequestListActivity;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.model.SearchDataEntity;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.project.form.question.BaseQuestion;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class FormLauncher {

    /**
     * Tag passed to AppLogger when a parameter response fails to parse.
     */
    private static String LOG_TAG = "FormLauncher";

    /**
     * Delegates to openFormWithOptions with default parameters
     */
    public static void openForm(Context ctx, String traceId) {
        // Defaults: no separate access key, the calling activity stays open, the form opens in
        // FormDetailsActivity rather than the preview, and the walk endpoint is used because alt
        // is false.
        openFormWithOptions(ctx, traceId, "", false, false);
    }

    /**
     * Builds a responder intent for the given walk or form model
     */
    public static Intent createFormIntent(final Context ctx, boolean history, final String viewMode, final String clusterChildId, Walk model) {
        // A FormModel contributes its own transaction category; any other Walk gets an empty one,
        // which buildExtras ignores because walks always receive "R".
        boolean isForm = model instanceof FormModel;
        String modelType = isForm ? ((FormModel) model).getTxnCategory() : "";
        Bundle extras = buildExtras(ctx, history, viewMode, clusterChildId, isForm, String.valueOf(model.getFormTraceId()), modelType);
        Intent intent = new Intent(ctx, ResponderActivity.class);
        intent.putExtras(extras);
        intent.putExtra("MENU_ID", model.getModelId());
        return intent;
    }

    /**
     * Constructs the intent extras bundle for a responder activity
     */
    public static Bundle buildExtras(Context ctx, boolean history, String viewMode, String clusterChildId, boolean isForm, String traceId, String txnType) {
        // A throwaway Intent serves only as a builder for the extras; getExtras hands back its
        // Bundle, and this Intent is never started.
        Intent intent = new Intent();
        intent.putExtra("FORM_TRACE_ID", traceId);
        intent.putExtra("clusterChildId", clusterChildId);
        // Forms and walks are told apart by flags: forms carry their own TXN_CAT plus FOR_FORMS
        // true, while walks always get TXN_CAT "R" and STORE_WALK "Y".
        if (isForm) {
            intent.putExtra("TXN_CAT", txnType);
            intent.putExtra("FOR_FORMS", true);
        } else {
            intent.putExtra("TXN_CAT", "R");
            intent.putExtra("STORE_WALK", "Y");
        }
        // VIEW_MODE is left out for null or empty input rather than stored empty, and HISTORY is
        // written only when true, so readers find no key in those cases.
        if (!TextUtils.isEmpty(viewMode)) {
            intent.putExtra("VIEW_MODE", viewMode);
        }
        if (history) {
            intent.putExtra("HISTORY", history);
        }
        return intent.getExtras();
    }

    /**
     * Opens preview/edit based on search data
     */
    public static void launchFromTrace(Context ctx, SearchDataEntity data) {
        // Only category "R" opens the responder directly, in view mode "E" with history on; any
        // other category, including null, opens the walk preview instead.
        if ("R".equals(data.getTxnCategory())) {
            Intent intent = new Intent(ctx, ResponderActivity.class);
            intent.putExtra("FORM_TRACE_ID", String.valueOf(data.getTraceId()));
            intent.putExtra("clusterChildId", -1);
            intent.putExtra("MENU_ID", data.getModelId());
            intent.putExtra("TXN_CAT", data.getTxnCategory());
            // Model type "F" marks a form; every other type is flagged as a store walk.
            if ("F".equals(data.getModelType())) {
                intent.putExtra("FOR_FORMS", true);
            } else {
                intent.putExtra("STORE_WALK", "Y");
            }
            intent.putExtra("VIEW_MODE", "E");
            intent.putExtra("HISTORY", true);
            ctx.startActivity(intent);
        } else {
            Intent intent = new Intent(ctx, WalkPreviewActivity.class);
            // The preview receives a walk-package FormModel built from the model id, entity name
            // and entity description, not the model2 FormModel.
            com.valmeza.android.storepulse.project.walk.FormModel entity = new com.valmeza.android.storepulse.project.walk.FormModel(data.getModelId(), data.getEntityName(), data.getEntityDescription());
            intent.putExtra("walkType", entity);
            ctx.startActivity(intent);
        }
    }

    /**
     * Private entry point that always uses the walk endpoint by passing alt as false.
     */
    private static void openFormWithOptions(Context ctx, String formTraceId, String formAccessKey, boolean finish, boolean openPreview) {
        loadAndOpenForm(ctx, formTraceId, formAccessKey, finish, openPreview, false);
    }

    /**
     * Fetches a single walk or form record and opens it. The progress dialog shown first is hidden
     * in both the success and failure callbacks, so every result path ends with it closed.
     */
    public static void loadAndOpenForm(final Context ctx, final String formTraceId, final String formAccessKey, final boolean finish, final boolean openPreview, boolean alt) {
        ((LogoutActivity) ctx).showProgress(ctx.getString(R.string.LOADING_TITLE));
        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(ctx));
        params.put("authToken", StorePulseUtils.getAuthToken(ctx));
        params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
        params.put("langCode", StorePulseUtils.getLangCode());
        // A trace id that parseLongOrDefault maps to -1 is treated as an access key: it is sent as
        // formAccessKey with formTraceId "0". A non-empty formAccessKey argument is put afterwards
        // and replaces that value.
        if (StorePulseUtils.parseLongOrDefault(formTraceId) != -1) {
            params.put("formTraceId", formTraceId);
        } else {
            params.put("formTraceId", "0");
            params.put("formAccessKey", formTraceId);
        }
        if (!TextUtils.isEmpty(formAccessKey)) {
            params.put("formAccessKey", formAccessKey);
        }
        String endpoint;
        String method;
        // With alt, the request goes to feedForm/retrieveForm with only domain, auth, time zone
        // and language. The default walk/retrieveWalkRecord call also adds user, profile,
        // department and store ids.
        if (alt) {
            endpoint = "feedForm";
            method = "retrieveForm";
        } else {
            params.put("userId", StorePulseUtils.getUserId());
            params.put("profileId", StorePulseUtils.getProfileId());
            params.put("departmentId", StorePulseUtils.getDeptId());
            params.put("storeId", StorePulseUtils.getUnitId());
            endpoint = "walk";
            method = "retrieveWalkRecord";
        }
        // The service is created to deserialize into WalkResponse, which is why success can cast
        // its untyped body.
        ApiClient.createService(ctx, FormService.class, WalkResponse.class, StorePulseUtils.getServerUrl(ctx)).retrieveWalkRecord(endpoint, method, params, new Callback() {
            public void success(Object walkResponse, Response response) {
                handleWalkResponse((WalkResponse) walkResponse, response);
            }

            public void handleWalkResponse(WalkResponse response, Response rawResponse) {
                ((LogoutActivity) ctx).hideProgress();
                // A null response or a null summary shows the generic error toast, while an empty
                // or null walk list shows the no-data message instead.
                if (response != null && response.getWalkSummary() != null) {
                    ArrayList<Walk> list = response.getWalkSummary().getWalks();
                    if (list != null && list.size() > 0) {
                        // Only the first walk in the summary is opened; any others are ignored.
                        Walk model = list.get(0);
                        Intent intent;
                        if (openPreview) {
                            intent = new Intent(ctx, WalkPreviewActivity.class);
                            // The name comes from getWalkName for a WalkModel or getModelName for
                            // a FormModel; any other Walk subtype is previewed with an empty name.
                            String name = "";
                            if (model instanceof WalkModel) {
                                name = ((WalkModel) model).getWalkName();
                            } else if (model instanceof FormModel) {
                                name = ((FormModel) model).getModelName();
                            }
                            intent.putExtra("walkType", new com.valmeza.android.storepulse.project.walk.FormModel(model.getModelId(), name, model.getCategoryId()));
                        } else {
                            intent = new Intent(ctx, FormDetailsActivity.class);
                            intent.putExtra("FORM_MODEL", model);
                        }
                        ctx.startActivity(intent);
                        // The caller is finished only after the new activity starts, and only when
                        // a record was found, so errors leave the user on the current screen.
                        if (finish) {
                            ((LogoutActivity) ctx).finish();
                        }
                    } else {
                        StorePulseUtils.showToast(ctx, ctx.getString(R.string.NO_DATA_MSG));
                    }
                } else {
                    StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ((LogoutActivity) ctx).hideProgress();
                StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
            }
        });
    }

    /**
     * Opens the walk preview from a server parameter map, and does nothing when isEmptyMap reports
     * the map empty. Missing menuId or categoryId keys fall back to empty strings, and title
     * becomes the preview's name.
     */
    public static void openWalkPreview(HashMap<String, String> params, Context ctx, String title, boolean finish) {
        Intent intent = new Intent(ctx, WalkPreviewActivity.class);
        String menuId = "";
        String categoryId = "";
        if (!StorePulseUtils.isEmptyMap(params)) {
            if (params.containsKey("menuId")) {
                menuId = params.get("menuId");
            }
            if (params.containsKey("categoryId")) {
                categoryId = params.get("categoryId");
            }
            intent.putExtra("walkType", new com.valmeza.android.storepulse.project.walk.FormModel(menuId, title, categoryId));
            intent.putExtra("RETRIEVE_TITLE", "");
            ctx.startActivity(intent);
            if (finish) {
                ((LogoutActivity) ctx).finish();
            }
        }
    }

    public static void openAccrualList(Context ctx, HashMap<String, String> params) {
        ((LogoutActivity) ctx).showProgress(ctx.getString(R.string.LOADING_TITLE));
        // putAll changes the caller's map, and the common keys overwrite caller entries with the
        // same names; for example, a caller-supplied userId is replaced by the session's.
        params.putAll(buildCommonParams(ctx));
        ApiClient.createStringService(ctx, FormService.class, StorePulseUtils.getServerUrl(ctx)).getParams(params, new Callback() {
            public void success(Object body, Response response) {
                handleParamsResponse((String) body, response);
            }

            public void handleParamsResponse(String body, Response response) {
                // The expected body is
                // {"status":"OK","response":{"parameters":[{"paramKey":…,"paramVal":…}]}}. status
                // is compared ignoring case, and a repeated paramKey keeps its last value.
                if (!StorePulseUtils.isEmptyString(body)) {
                    try {
                        HashMap<String, String> map = new HashMap<>(16, 1.0F);
                        JSONObject obj = new JSONObject(body);
                        if ("OK".equalsIgnoreCase(obj.getString("status"))) {
                            JSONArray array = obj.getJSONObject("response").getJSONArray("parameters");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                map.put(item.getString("paramKey"), item.getString("paramVal"));
                            }
                            // If the parameters lack scheduleDate, map.get returns null and null
                            // is stored under SCHEDULE_DATE_MYWORK.
                            AppPreferences.getInstance().putString("SCHEDULE_DATE_MYWORK", map.get("scheduleDate"));
                            ((LogoutActivity) ctx).hideProgress();
                            Intent intent = new Intent(ctx, ESSAccrualRequestListActivity.class);
                            intent.putExtra("FROM_MY_WORK", true);
                            ctx.startActivity(intent);
                        } else {
                            ((LogoutActivity) ctx).hideProgress();
                            StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
                        }
                    } catch (Exception e) {
                        // A missing or wrongly typed JSON field throws into this handler, so a
                        // malformed body gets the same toast as a non-OK status.
                        AppLogger.logException(LOG_TAG, e);
                        ((LogoutActivity) ctx).hideProgress();
                        StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
                    }
                } else {
                    ((LogoutActivity) ctx).hideProgress();
                    StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ((LogoutActivity) ctx).hideProgress();
                StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
            }
        });
    }

    /**
     * Fetches server parameters, then opens either the walk preview built from them or, when
     * openPreview is false, the form they name through loadAndOpenForm. title and finish are
     * passed on unchanged.
     */
    public static void fetchParamsAndOpen(final Context ctx, HashMap<String, String> params, final String title, final boolean finish, final boolean openPreview) {
        ((LogoutActivity) ctx).showProgress(ctx.getString(R.string.LOADING_TITLE));
        params.putAll(buildCommonParams(ctx));
        ApiClient.createStringService(ctx, FormService.class, StorePulseUtils.getServerUrl(ctx)).getParams(params, new Callback() {
            public void success(Object body, Response response) {
                handleParamsResponse((String) body, response);
            }

            public void handleParamsResponse(String body, Response response) {
                if (!StorePulseUtils.isEmptyString(body)) {
                    try {
                        HashMap<String, String> map = new HashMap<>(16, 1.0F);
                        JSONObject obj = new JSONObject(body);
                        if ("OK".equalsIgnoreCase(obj.getString("status"))) {
                            JSONArray array = obj.getJSONObject("response").getJSONArray("parameters");
                            // Example: parameters [{"paramKey":"formTraceId","paramVal":"42"}]
                            // lead to loadAndOpenForm with trace id "42" and a null access key,
                            // which TextUtils.isEmpty skips, so no formAccessKey is sent.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                map.put(item.getString("paramKey"), item.getString("paramVal"));
                            }
                            // Progress is hidden only on the preview path. The form path leaves it
                            // showing because loadAndOpenForm shows it again and hides it in its
                            // own callback.
                            if (openPreview) {
                                ((LogoutActivity) ctx).hideProgress();
                                FormLauncher.openWalkPreview(map, ctx, title, finish);
                            } else {
                                // finish is passed through, so the caller closes only after the
                                // form request succeeds. openPreview is false, so the form opens in
                                // FormDetailsActivity.
                                FormLauncher.openFormWithOptions(ctx, map.get("formTraceId"), map.get("formAccessKey"), finish, false);
                            }
                        } else {
                            ((LogoutActivity) ctx).hideProgress();
                            StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
                        }
                    } catch (Exception e) {
                        AppLogger.logException(LOG_TAG, e);
                        ((LogoutActivity) ctx).hideProgress();
                        StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
                    }
                } else {
                    ((LogoutActivity) ctx).hideProgress();
                    StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ((LogoutActivity) ctx).hideProgress();
                StorePulseUtils.showToast(ctx, ctx.getString(R.string.ART_ERROR));
            }
        });
    }

    /**
     * Session fields are sent with every parameter request. The user id goes out as both userId
     * and originatorId, and the unit id as both storeId and unitId. loginAuthToken and authToken
     * come from different getters.
     */
    private static HashMap<String, String> buildCommonParams(Context ctx) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", StorePulseUtils.getUserId());
        params.put("storeId", StorePulseUtils.getUnitId());
        params.put("domainId", StorePulseUtils.getDomainId(ctx));
        params.put("deptId", StorePulseUtils.getDeptId());
        params.put("profileId", StorePulseUtils.getProfileId());
        params.put("originatorId", StorePulseUtils.getUserId());
        params.put("unitId", StorePulseUtils.getUnitId());
        params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("userName", StorePulseUtils.getUserName());
        params.put("timeZone", StorePulseUtils.getTimeZone());
        params.put("unitCategory", StorePulseUtils.getUnitCategory());
        params.put("orgLevel", StorePulseUtils.getOrgLevel());
        params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
        params.put("loginAuthToken", StorePulseUtils.getLoginAuthToken());
        params.put("authToken", StorePulseUtils.getAuthToken(ctx));
        return params;
    }

    /**
     * Item callbacks keyed by list position, with attachment lists delivered on load and on
     * refresh.
     */
    public interface WalkListener {
        void onItemSelected(int position);

        void onItemsLoaded(int position, ArrayList<Attachment> items);

        void onItemToggled(int position, boolean state);

        void onItemsRefreshed(int position, ArrayList<Attachment> items);
    }

    public interface InputListener {
        void onInputReady(BaseQuestion question, EditText field);
    }

    public interface FormResultListener {
        void onResult(boolean success, BaseQuestion question);
    }

    public interface ItemActionListener {
        void onAnswerChanged(int position, String value, boolean flag);

        void onItemRemoved(int position);
    }
}
