/*
 * Builds and sends a multipart save request for a new store-work item from the shared TaskSettings
 * and ProjectFormState, then reports the server's outcome as one message string. Callers take the
 * singleton, set a listener, create a request with a context and base URL, and call submit. submit
 * reads the settings and form state, fills a string parameter map and a name-to-file map, and
 * hands both to ApiClient with a callback that parses the JSON reply. Local exceptions, network
 * failures, error codes and unparsable replies all report ART_ERROR or the server's message; an
 * empty reply body reports nothing.
 */
package com.valmeza.android.storepulse.project.schedule2;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.schedule2.AdhocSchedule.ScheduleOption;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreWorkSubmitter {

    /**
     * Created on the first getInstance call and reused after that, so every request shares one
     * listener field.
     */
    private static StoreWorkSubmitter instance;
    /**
     * Read when a message is sent, not when a request is made, so a request still in flight
     * reports to whichever listener is set when its reply arrives.
     */
    private StoreWorkListener listener;

    private StoreWorkSubmitter () {

    }

    public static StoreWorkSubmitter getInstance () {
        if (instance == null) {
            instance = new StoreWorkSubmitter();
        }
        return instance;
    }

    public interface StoreWorkListener {
        void onMessage(String status);
    }

    /**
     * Returns the singleton for chaining, e.g. getInstance().setListener(l).createRequest(ctx,
     * url).submit().
     */
    public StoreWorkSubmitter setListener (StoreWorkListener listener) {
        this.listener = listener;
        return this;
    }

    public StoreWorkRequest createRequest (Context context, String baseUrl) {
        return new StoreWorkRequest(context, baseUrl);
    }

    private void notifyListener (String status) {
        if (listener != null) {
            listener.onMessage(status);
        }
    }

    /**
     * Inner, non-static class, so each request reaches the owning singleton's listener and
     * notifyListener from its callback.
     */
    public class StoreWorkRequest {

        Context context;
        String baseUrl;

        StoreWorkRequest (Context context, String baseUrl) {
            this.context = context;
            this.baseUrl = baseUrl;
        }

        /**
         * Any exception thrown while building the parameters, such as missing settings, an empty
         * base URL, or a null date or type in the form state, is caught below and reported as
         * ART_ERROR; the network call itself runs asynchronously.
         */
        public void submit () {

            try {

                TaskSettings settings = SettingsHolder.getInstance().getSettings();
                ProjectFormState projectFormState = ProjectFormState.getInstance();
                // missing settings or base URL is reported as a generic error below
                if ((settings == null) || TextUtils.isEmpty(baseUrl)) {
                    throw new Exception();
                }

                // The settings pattern formats startDate, endDate and, for the "ED" end option,
                // fnEndByVal, so all dates in the request share one format.
                SimpleDateFormat settingsDateFormat = new SimpleDateFormat(settings.getDateFormat(), Locale.getDefault());

                // Plain concatenation, so baseUrl must already end with a path separator for the
                // endpoint to be joined correctly.
                String url = baseUrl + "restAPI/storework/save";
                HashMap<String, String> params = new HashMap<>();
                params.put("newProj", "Y");
                params.put("mode", "A");
                params.put("authToken", StorePulseUtils.getAuthToken(context));
                params.put("strWkTitle", projectFormState.getName());
                params.put("startDate", settingsDateFormat.format(projectFormState.getStartDate()));
                params.put("endDate", settingsDateFormat.format(projectFormState.getEndDate()));
                // An empty or null code is sent as an empty notes value, while an empty reference
                // is sent as the literal "undefined".
                String notes = TextUtils.isEmpty(projectFormState.getCode()) ? "" : projectFormState.getCode();
                params.put("notes", notes);
                String reference = TextUtils.isEmpty(projectFormState.getReference()) ? "undefined" : projectFormState.getReference();
                params.put("tabUrl", reference);
                params.put("strWrkType", projectFormState.getProjectType().getProjectType());
                params.put("exeLevel", projectFormState.getProjectType().getSelectedLevelOrDefault());
                params.put("assgType", projectFormState.getStartType().getValue());
                params.put("repeating", String.valueOf(settings.getRepeating()));
                params.put("assgToIndUsr", projectFormState.isActive() ? "Y" : "N");

                // Hidden priority is sent as "undefined"; shown priority uses the selected
                // choice's code, falling back to the settings default when nothing is chosen.
                if (settings.getShowPriority()) {
                    if (projectFormState.getSelectedChoice() != null) {
                        params.put("priority", projectFormState.getSelectedChoice().getCode());
                    } else {
                        params.put("priority", settings.getDefPriority());
                    }
                } else {
                    params.put("priority", "undefined");
                }

                if (!StorePulseUtils.isEmptyList(projectFormState.getEndOptions())) {
                    params.put("respUsers", SelectItem.joinValues(projectFormState.getEndOptions(), ","));
                } else {
                    params.put("respUsers", "undefined");
                }

                // profDeptPair is added only for start type "R"; for other start types the key is
                // left out of the request entirely.
                if ("R".equals(projectFormState.getStartType().getValue())) {
                    if (!StorePulseUtils.isEmptyList(projectFormState.getStartOptions())) {
                        params.put("profDeptPair", SelectItem.joinValues(projectFormState.getStartOptions(), ","));
                    } else {
                        params.put("profDeptPair", "");
                    }
                }

                // With distribution shown, the end type must be non-null; type "A" sends an empty
                // unitSelect, and any other type sends the form's selected ids.
                if (settings.getShowDistribution()) {
                    SelectItem endType = projectFormState.getEndType();
                    params.put("unitSelMethod", endType.getValue());
                    if ("A".equals(endType.getValue())) {
                        params.put("unitSelect", "");
                    } else {
                        params.put("unitSelect", projectFormState.getSelectedIds());
                    }
                } else {
                    params.put("unitSelMethod", "undefined");
                    params.put("unitSelect", "");
                }

                // Release frequency is sent only when repeating is enabled and a repeat type is
                // chosen; otherwise it is "undefined" and no end-after parameters are added.
                if (settings.getRepeating()) {
                    SelectItem repeatType = projectFormState.getRepeatType();
                    if (repeatType != null) {
                        params.put("swReleaseFrequency", repeatType.getValue());
                        if ("C".equals(repeatType.getValue())) {
                            // For the custom type "C", the chosen ad-hoc option adds its key and
                            // then its own entries to the same map, so it can add to or replace
                            // values written above.
                            ScheduleOption scheduleOption = projectFormState.getAdhocSchedule().getSelectedOption();
                            if (scheduleOption != null) {
                                params.put("selAvailAdhocFreq", scheduleOption.getKey());
                                scheduleOption.fillParams(params);
                            } else {
                                params.put("selAvailAdhocFreq", "undefined");
                            }
                        }

                        // End-after parameters are added for any repeat type: "OC" sends the
                        // occurrence value, and "ED" sends the form's end date again as the end-by
                        // value.
                        ScheduleParams scheduleParams = ProjectFormState.getInstance().getScheduleParams();
                        if (scheduleParams != null) {
                            params.put("endAfterOptionsVal", scheduleParams.getCode());
                            if ("OC".equals(scheduleParams.getCode())) {
                                params.put("occur", scheduleParams.getValue());
                            } else if ("ED".equals(scheduleParams.getCode())) {
                                params.put("fnEndByVal", settingsDateFormat.format(projectFormState.getEndDate()));
                            }
                        }
                    } else {
                        params.put("swReleaseFrequency", "undefined");
                    }
                } else {
                    params.put("swReleaseFrequency", "undefined");
                }

                // Attachments of type "U" are skipped. Files are keyed by getName, so two
                // attachments with the same name keep only the later file.
                HashMap<String, File> files = new HashMap<>(0);
                // Attachments are sent only when the settings show them; otherwise the file map
                // stays empty and the request carries parameters only.
                List<Attachment> pulseItems = projectFormState.getPulseItems();
                if (settings.getShowAttach() && !StorePulseUtils.isEmptyList(pulseItems)) {
                    for (int i = 0; i < pulseItems.size(); i++) {
                        Attachment attachment = pulseItems.get(i);
                        if (!"U".equals(attachment.getType())) {
                            File pic = new File(attachment.getFile());
                            files.put(attachment.getName(), pic);
                        }
                    }
                }

                // OkHttp runs this callback on a background thread, so the listener is invoked off
                // the calling thread.
                ApiClient.postMultipartWithFilesAsync(context, url, files, params, new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // a worker thread may be reused, and a Looper can be prepared only once per thread
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        if (listener != null) {
                            listener.onMessage(context.getString(R.string.ART_ERROR));
                        }
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The body is read fully into a string. An empty body is neither logged
                        // nor reported, so the listener gets no call in that case.
                        String serverResponse = response.body().string();
                        if (!StorePulseUtils.isEmptyString(serverResponse)) {
                            AppLogger.log("StoreWorkLauncher", serverResponse);
                            JSONObject responseJson;
                            String status;
                            try {
                                responseJson = new JSONObject(serverResponse);
                                // A reply without messageCode throws JSONException and is reported
                                // as ART_ERROR.
                                status = responseJson.getString("messageCode");
                                // The code is matched case-insensitively, so "success" also
                                // counts. A success reply lacking "message" also ends in the
                                // JSONException branch.
                                if ("SUCCESS".equalsIgnoreCase(status)) {
                                    notifyListener(responseJson.getString("message"));
                                } else {
                                    // For error codes, the server's own message is preferred, and
                                    // ART_ERROR is used only when the reply has no "message"
                                    // field.
                                    String err = responseJson.has("message") ? responseJson.getString("message") : context.getString(R.string.ART_ERROR);
                                    notifyListener(err);
                                }
                            } catch (JSONException e) {
                                notifyListener(context.getString(R.string.ART_ERROR));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                notifyListener(context.getString(R.string.ART_ERROR));
            }

        }
    }

}
