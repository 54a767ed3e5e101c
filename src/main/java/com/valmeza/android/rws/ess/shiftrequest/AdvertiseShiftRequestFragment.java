/*
 * Submits a request to work an advertised shift by posting the user's notes to the server. On
 * save, if the productFeatures flag for violation checks is "Y", FetchAlertsTask first posts to an
 * alerts endpoint. A non-empty JSON array of alert strings opens the alerts screen with request
 * code 12, and an OK result there starts AddShiftRequestTask; an empty, non-array or unparsable
 * alerts response starts it directly. Both tasks build their URL from the unit id, generated shift
 * id and sequence number held statically on ESSMainMyShiftRequest. A layout listener on the
 * activity's content view hides the save button while the soft keyboard is up.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.common.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdvertiseShiftRequestFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "$" + AdvertiseShiftRequestFragment.class.getSimpleName() + "$";
    private View rootView;
    private EditText notesEditText;
    private Button saveButton;
    private View contentView;
    /**
     * Kept in a field so onDestroyView can unregister it from the activity's content view, which
     * is not part of this fragment's view hierarchy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private ESSApplication application;
    /**
     * Set only in setupViews, and true only when the feature value is "Y" in any letter case; it
     * decides whether save goes through FetchAlertsTask first.
     */
    private boolean checkViolationsEnabled = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.ess_fragment_advertise_shift_request, container, false);
        try {
            if (isAdded() && getActivity() != null) {
                // FetchAlertsTask uses this application object to show and hide its progress
                // dialog.
                application = (ESSApplication) getActivity().getApplicationContext();
                setupViews();
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The listener sits on the activity's content view, so without removal it would keep
        // firing after this fragment's views are gone and keep touching the old save button.
        if (contentView != null && keyboardLayoutListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardLayoutListener = null;
        }
        super.onDestroyView();
    }

    private void setupViews() {
        try {
            if (isAdded() && getActivity() != null) {
                LinearLayout mlinearlayout = (LinearLayout) rootView.findViewById(R.id.ll_notes);
                notesEditText = rootView.findViewById(R.id.et_my_notes);
                // The Done action lets the editor action listener below close the keyboard.
                notesEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                saveButton = rootView.findViewById(R.id.BTN_save);
                saveButton.setOnClickListener(this);

                // The notes container shows only when ADVSHIFT_COMMENTS grants READ; when it is
                // hidden, AddShiftRequestTask still sends whatever the field holds, normally an
                // empty string.
                if (ConfigParser.isFlagEnabledIfSupported("ADVSHIFT_COMMENTS", "READ")) {
                    mlinearlayout.setVisibility(View.VISIBLE);
                } else {
                    mlinearlayout.setVisibility(View.GONE);
                }

                // hide the save button while the soft keyboard is shown
                contentView = getActivity().getWindow().findViewById(android.R.id.content);
                keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView().getHeight();
                        // The keyboard height is the screen height minus the bottom of the visible
                        // frame: with a 1920 px screen and a visible bottom of 1100, it is 820,
                        // above the 288 px threshold (15%), so save is hidden. A small gap such as
                        // a 130 px navigation bar stays under the threshold and leaves save
                        // visible.
                        int keypadHeight = screenHeight - r.bottom;
                        Log.d(TAG, "keypadHeight = " + keypadHeight);
                        if (keypadHeight > screenHeight * 0.15) {
                            saveButton.setVisibility(View.GONE);
                        } else {
                            saveButton.setVisibility(View.VISIBLE);
                        }
                    }
                };
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
                notesEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returning false for other actions leaves them to the default handling.
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            hideKeyboard();
                            handled = true;
                        }
                        return handled;
                    }
                });
                
                /* check for violations when adding a request */
                if (AppState.jsonCache != null && AppState.jsonCache.getJSONObject("productFeatures")
                        .has("CHK_VIOLATIONS_WHILE_ADD_REQUEST")) {
                    // If productFeatures is missing, getJSONObject throws, the catch below logs
                    // it, and the flag stays false.
                    checkViolationsEnabled = AppState.jsonCache.getJSONObject("productFeatures")
                            .getString("CHK_VIOLATIONS_WHILE_ADD_REQUEST").toUpperCase(Locale.getDefault()).equals("Y");
                }
            }
        } catch (Exception e) {
            EssLog.warnException(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.BTN_save) {
            try {
                if (checkViolationsEnabled) {
                    new FetchAlertsTask().execute();
                } else {
                    startAddRequest();
                }
            } catch (Exception e) {
                EssLog.warnException(TAG, e);
            }
        }
    }

    private void startAddRequest() {
        new AddShiftRequestTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 12 matches the alerts screen started in handleAlertsResponse; only RESULT_OK sends
        // the request, so backing out of the alerts leaves nothing submitted.
        if (isAdded() && getActivity() != null && requestCode == 12 && resultCode == Activity.RESULT_OK) {
            startAddRequest();
        }
    }

    /**
     * Asks the server for alerts about this shift request before it is submitted, with the
     * application's progress dialog shown during the call.
     */
    private class FetchAlertsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                application.showProgressDialog(getActivity());
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchAdvertisedAlerts(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleAlertsResponse(result);
        }

        protected String fetchAdvertisedAlerts(Void... unused) {
            try {
                if (isAdded() && getActivity() != null) {


                    // A blank unit id is replaced by the associate's home unit from the cached
                    // profile and written back to the shared static field, so later calls reuse
                    // it.
                    if ("".equals(ESSMainMyShiftRequest.shiftUnitId) || ESSMainMyShiftRequest.shiftUnitId == null) {
                        try {
                            ESSMainMyShiftRequest.shiftUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                        } catch (JSONException e) {
                            EssLog.warnException(TAG, e);
                        }
                    }

                    ArrayList<String> param = new ArrayList<>();
                    param.add(ESSMainMyShiftRequest.shiftUnitId);
                    param.add(ESSMainMyShiftRequest.genShiftId);
                    // The order matters: the three values fill the placeholders of the URL
                    // template in this order.
                    param.add(ESSMainMyShiftRequest.shiftSeqNo);

                    String resourceString = ResourceUtils.formatString(getActivity(), R.string.fetch_advertised_alerts, param);

                    String content = "";

                    String contentType = getString(R.string.json);
                    return RwsHttpClient.send(resourceString, content, getString(R.string.POST), contentType, getActivity());
                }
            } catch (Exception e) {
                EssLog.warnException(TAG, e);
            }
            // An empty string, returned when detached or on error, counts as "no alerts" in
            // handleAlertsResponse, so the add request goes ahead.
            return "";
        }

        protected void handleAlertsResponse(String output) {
            if (isAdded() && getActivity() != null) {
                // The progress dialog is hidden before any branch, so every outcome below clears
                // it.
                application.hideProgress();
                try {
                    JSONArray response;
                    List<String> alertsList = new ArrayList<>();
                    if (!ViewUtils.isBlank(output)) {
                        // nextValue peeks at the JSON type, so a JSON object such as an error body
                        // does not raise an exception and goes straight to submitting.
                        if (new JSONTokener(output).nextValue() instanceof JSONArray) {
                            response = new JSONArray(output);
                            for (int i = 0; i < response.length(); i++) {
                                alertsList.add(response.getString(i));
                            }
                            if (!ViewUtils.isEmptyList(alertsList)) {
                                Intent alertsActivityIntent = new Intent(getActivity(), ESSAddShiftRequestAlertsActivity.class);
                                // The list is passed as a Serializable extra under the key
                                // "ALERTS" for the alerts screen to show.
                                alertsActivityIntent.putExtra("ALERTS", (Serializable) alertsList);
                                startActivityForResult(alertsActivityIntent, 12);
                                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            } else {
                                startAddRequest();
                            }
                        } else {
                            startAddRequest();
                        }
                    } else {
                        startAddRequest();
                    }
                } catch (JSONException e) {
                    EssLog.warnException(TAG, e);
                    // A malformed array also falls back to submitting the request.
                    startAddRequest();
                }
            }
        }
    }

    /**
     * Posts the advertised-shift request with the user's notes and shows the server's outcome in a
     * dialog that leads back when dismissed.
     */
    private class AddShiftRequestTask extends AsyncTask<Void, Void, String> {

        String notes;
        ProgressDialog progressDialog;

        AddShiftRequestTask() {
            // Read in the constructor, which runs on the thread that calls execute, so the text is
            // captured before doInBackground runs off the UI thread.
            notes = notesEditText.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            try {
                if (isAdded() && getActivity() != null) {
                    // This task shows its own dialog instead of the application's, and showResult
                    // dismisses it.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.show();
                    progressDialog.setMessage(getString(R.string.ess_please_wait));
                    progressDialog.setCancelable(false);
                }
            } catch (Exception e) {
                EssLog.warnException(TAG, e);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return requestAddShift(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String requestAddShift(Void... unused) {
            try {
                if (isAdded() && getActivity() != null) {

                    if ("".equals(ESSMainMyShiftRequest.shiftUnitId) || ESSMainMyShiftRequest.shiftUnitId == null) {
                        try {
                            ESSMainMyShiftRequest.shiftUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                        } catch (JSONException e) {
                            EssLog.warnException(TAG, e);
                        }
                    }


                    ArrayList<String> param = new ArrayList<>();

                    param.add(ESSMainMyShiftRequest.shiftUnitId);
                    param.add(ESSMainMyShiftRequest.genShiftId);
                    param.add(ESSMainMyShiftRequest.shiftSeqNo);

                    JSONObject mJObject = new JSONObject();

                    try {
                        // The body is {"notes": "..."}, an empty string when nothing was typed.
                        mJObject.put("notes", notes);
                    } catch (JSONException e) {
                        EssLog.warnException(TAG, e);
                    }
                    String content = mJObject.toString();

                    String resourceString = ResourceUtils.formatString(getActivity(), R.string.add_my_advertised_shift_request_url, param);

                    String contentType = getString(R.string.json);
                    return RwsHttpClient.send(resourceString, content, getString(R.string.POST), contentType, getActivity());
                }
            } catch (Exception e) {
                EssLog.warnException(TAG, e);
            }

            return "";
        }

        protected void showResult(String output) {
            if (isAdded() && getActivity() != null) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    try {
                        // Only statusCode 1 or -1 produces a dialog; other codes show nothing, and
                        // non-JSON output such as the empty failure string throws JSONException,
                        // which is only logged.
                        if (new JSONObject(output).getInt("statusCode") == 1 || new JSONObject(output).getInt("statusCode") == -1) {
                            if (isAdded() && getActivity() != null) {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.ess_advertise));
                                String resultMessage = new JSONObject(output).getString("message");
                                // The server message is preferred; without one, code 1 shows the
                                // success text and -1 the failure text.
                                if (!ViewUtils.isBlank(resultMessage))
                                    alertDialog.setMessage(resultMessage);
                                else if (new JSONObject(output).getInt("statusCode") == 1) {
                                    alertDialog.setMessage(getString(R.string.ess_req_add_suc));
                                } else {
                                    alertDialog.setMessage(getString(R.string.ess_req_add_unable));
                                }
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The host activity is cast to ShiftRequestCallback, so it
                                        // must implement that interface for OK to navigate back.
                                        dialog.dismiss();
                                        ((ShiftRequestCallback) getActivity()).onBack();
                                    }
                                });
                                // Not cancelable, so OK is the only way out and always triggers
                                // onBack.
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                        }
                    } catch (JSONException e) {
                        EssLog.warnException(TAG, e);
                    }
                } catch (Exception e) {
                    EssLog.warnException(TAG, e);
                }
            }
        }
    }
}
