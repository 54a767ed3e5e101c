/*
 * Fetches the list of project types from the server and sends the user to the next screen.
 * loadTypes makes an asynchronous Retrofit call with the auth token and a Y/N store-work flag, and
 * shows progress when the context is a LogoutActivity. The callback hides progress and parses the
 * JSON; when META.status is OK, it hands the DATA array to openTypes. openTypes sends one type
 * straight to ExecutionLevelSelector and opens a list screen in StoreWorkHolderActivity for
 * several. Any parse problem, non-OK status, empty body or network failure shows the same error
 * toast.
 */
package com.valmeza.android.storepulse.project.storework;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.activities.StoreWorkHolderActivity;
import com.valmeza.android.components.dataservices.StoreWorkService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectTypeData;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StoreWorkTypeLoader  {
    private Context context;
    private String rtmUrl;
    private boolean forStoreWork;

    public StoreWorkTypeLoader(Context context, String rtmUrl, boolean storeWork) {
        this.context = context;
        this.rtmUrl = rtmUrl;
        this.forStoreWork = storeWork;
    }

    public void loadTypes() {
        StoreWorkService service = ApiClient.createStringService(context, StoreWorkService.class, rtmUrl);
        // The last string argument is "Y" when loading for store work and "N" otherwise.
        service.getTypeList(StorePulseUtils.getAuthToken(context), StorePulseUtils.getAuthToken(context), forStoreWork ? "Y" : "N", new Callback<String>() {
            @Override
            public void success(String typeResponse, Response response) {
                if (context instanceof LogoutActivity) {
                    ((LogoutActivity) context).hideProgress();
                }
                if (!TextUtils.isEmpty(typeResponse)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(typeResponse);
                        SimpleProjectType[] types;
                        // Every link must hold: META present, its status equal to OK ignoring
                        // case, and DATA parsing to a non-null array. A missing DATA makes
                        // getJSONArray throw, which ends in the same catch.
                        if (jsonObject.has("META")
                                && jsonObject.getJSONObject("META").has("status")
                                && "OK".equalsIgnoreCase(jsonObject.getJSONObject("META").getString("status"))
                                && (types = new Gson().fromJson(jsonObject.getJSONArray("DATA").toString(), SimpleProjectType[].class)) != null) {
                            openTypes(types);
                        } else {
                            // Throwing here sends a non-OK response down the same log-and-toast
                            // path as a parse error.
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("StoreWorkHelper", e);
                        showLoadError();
                    }
                } else {
                    showLoadError();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (context instanceof LogoutActivity) {
                    ((LogoutActivity) context).hideProgress();
                }
                showLoadError();
            }
        });
        // The call returns before its callback runs, so progress is shown before the callback can
        // hide it.
        if (context instanceof LogoutActivity) {
            ((LogoutActivity) context).showProgress("");
        }
    }

    private void showLoadError() {
        showToast(context.getString(R.string.ART_ERROR));
    }

    private void showToast(String s) {
        StorePulseUtils.showToast(context, s);
    }

    private void openTypes(SimpleProjectType[] types) {
        // An empty DATA array leads nowhere: no screen opens and no toast is shown.
        if (types.length > 0) {
            if (types.length == 1) {
                new ExecutionLevelSelector(context, rtmUrl, forStoreWork).selectExecution(types[0]);
            } else {
                Intent intent = new Intent(context, StoreWorkHolderActivity.class);
                intent.putExtra("TAG", "StoreWorkTypeListFragme");
                // The array is wrapped in SimpleProjectTypeData so it can travel as one intent
                // extra, alongside the url and store-work flag.
                SimpleProjectTypeData data = new SimpleProjectTypeData();
                data.setItems(Arrays.asList(types));
                intent.putExtra("typeData", data);
                intent.putExtra("rtmUrl", rtmUrl);
                intent.putExtra("forStoreWork", forStoreWork);
                context.startActivity(intent);
            }
        }
    }
}
