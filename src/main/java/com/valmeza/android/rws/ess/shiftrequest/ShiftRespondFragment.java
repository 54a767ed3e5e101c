/*
 * Lets the user answer the shift request held in the static ESSMainOtherShiftRequest.shiftTask: it
 * shows whether a response exists and what its approval status is, takes optional notes, and sends
 * the answer to the server. onCreateView calls updateStatus, which also fills shiftKey and
 * homeUnitId, so it has to run before any submit. The save button submits directly, except for
 * "SW" swap requests, which first open ShiftSelectBottomSheet over
 * ESSMainOtherShiftRequest.ownShifts; its onShiftSelected callback stores the chosen shift and
 * then submits. SubmitRequestTask builds the URL, method and JSON body for the request type off
 * the UI thread and sends them through RwsHttpClient. It then shows the reply in a dialog whose OK
 * calls the host activity's onBack.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.ImageMetadata;
import com.valmeza.android.rws.ess.model.ShiftResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftRespondFragment extends BaseFragment implements View.OnClickListener, ShiftSelectBottomSheet.OnShiftSelectedListener {
    private static final String TAG = "$" + ShiftRespondFragment.class.getSimpleName() + "$";
    private Button btnSave;
    private View rootView;
    private LinearLayout llApprovalStatus;
    private TextView tvApprovalStatus;
    private TextView tvResponseStatus;
    private EditText etMyNotes;
    /**
     * Shift prefix and suffix joined as text; set only in updateStatus and placed in every submit
     * URL.
     */
    private String shiftKey;
    private ESSApplication app;
    /**
     * Read from shiftTask in updateStatus and again in sendRequest, which falls back to the cached
     * associate's home unit when it is blank.
     */
    private String homeUnitId;
    /**
     * Kept so onShiftSelected can dismiss the same sheet it opened.
     */
    private ShiftSelectBottomSheet shiftSheet;
    /** The own shift picked to answer a swap with. */
    private ChapterSection offeredShift;
    /**
     * Kept so onDestroyView can unregister the exact instance added to the activity's root view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ess_fragment_shift_respond, container, false);
        // Any exception during wiring is logged, and the inflated view is still returned, possibly
        // only partly set up.
        try {
            if (isAdded() && getActivity() != null) {
                ScrollView sv = (ScrollView) v.findViewById(R.id.respond_scroll_view);
                tvResponseStatus = (TextView) v.findViewById(R.id.tv_response_status);
                tvApprovalStatus = (TextView) v.findViewById(R.id.tv_approval_status);
                llApprovalStatus = (LinearLayout) v.findViewById(R.id.ll_approval_status);

                etMyNotes = (EditText) v.findViewById(R.id.tv_my_notes);
                btnSave = (Button) v.findViewById(R.id.BTN_save);
                Button btnDecline = (Button) v.findViewById(R.id.BTN_decline);
                LinearLayout llMynotes = (LinearLayout) v.findViewById(R.id.ll_my_notes);
                // Application object used by SubmitRequestTask to show and hide the progress
                // dialog.
                app = (ESSApplication) getActivity().getApplicationContext();

                // Gives the keyboard a Done key, which the editor action listener below turns into
                // hideKeyboard.
                etMyNotes.setImeOptions(EditorInfo.IME_ACTION_DONE);

                btnSave.setOnClickListener(this);
                btnDecline.setOnClickListener(this);
                // Clicks on the notes field reach onClick but match no branch there, so they do
                // nothing extra.
                etMyNotes.setOnClickListener(this);

                String requestType = ESSMainOtherShiftRequest.shiftTask.getRequestType();
                // The notes section appears only for "AD" requests, and only when the
                // ADVSHIFT_COMMENTS flag allows READ; every other type hides it.
                if (requestType.equals("AD") && ConfigParser.isFlagEnabledIfSupported("ADVSHIFT_COMMENTS", "READ")) {
                    llMynotes.setVisibility(View.VISIBLE);
                } else {
                    llMynotes.setVisibility(View.GONE);
                }

                // Touching the page outside the field lets the ScrollView intercept again, so the
                // whole page scrolls. Returning false leaves normal touch handling in place.
                sv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        etMyNotes.getParent().requestDisallowInterceptTouchEvent(false);// For scrolling entire page
                        return false;
                    }
                });

                // Touching the notes field stops the parent ScrollView from stealing the gesture,
                // so the field's own text scrolls via the ScrollingMovementMethod set below.
                etMyNotes.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        etMyNotes.getParent().requestDisallowInterceptTouchEvent(true);// For scrolling on Edittext
                        return false;
                    }
                });

                // The activity's content view is measured against the visible window frame, so the
                // check covers the whole screen rather than this fragment alone.
                rootView = getActivity().getWindow().findViewById(android.R.id.content);
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();

                        rootView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = rootView.getRootView().getHeight();


                        // Height hidden below the visible frame. With a 1920 px screen and a
                        // visible bottom of 1100, this is 820, above the 288 px (15%) threshold,
                        // so the button hides. With a visible bottom of 1800 it is 120, so the
                        // button shows.
                        int keypadHeight = screenHeight - r.bottom;

                        Log.d(TAG, "keypadHeight = " + keypadHeight);

                        // Hide the save button while the soft keyboard is shown
                        if (keypadHeight > screenHeight * 0.15) {
                            btnSave.setVisibility(View.GONE);
                        } else {
                            btnSave.setVisibility(View.VISIBLE);
                        }
                    }
                };
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                etMyNotes.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only Done is consumed; any other action returns false and keeps the
                        // default behaviour.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            hideKeyboard();
                            handled = true;
                        }
                        return handled;
                    }
                });
                etMyNotes.setMovementMethod(new ScrollingMovementMethod());
                // Runs last, after every view it writes to has been found.
                updateStatus();
            }
        } catch (Exception e) {
            EssLog.warnException(TAG, e);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // The activity root outlives this view, so without removal the listener would keep firing
        // against a destroyed save button.
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            layoutListener = null;
        }
        super.onDestroyView();
    }

    /**
     * With no response, shows "pending" and hides the approval row. Otherwise it shows "completed"
     * and looks up the request status code in the cached ESS_REQ_STATUS codeset map. A missing
     * code throws, is logged at info level, and leaves the approval text unchanged.
     */
    private void updateStatus() {
        try {
            if (isAdded() && getActivity() != null) {
                ImageMetadata shiftResponse = ESSMainOtherShiftRequest.shiftTask.getResponse();
                // The leading "" forces string concatenation, so numeric parts such as 12 and 3
                // give "123", not 15.
                shiftKey = "" + ESSMainOtherShiftRequest.shiftTask.getShiftKeyPrefix() + ESSMainOtherShiftRequest.shiftTask.getShiftKeySuffix();
                homeUnitId = ESSMainOtherShiftRequest.shiftTask.getUnitId();
                if (shiftResponse == null) {
                    tvResponseStatus.setText(getString(R.string.ess_pending));
                    llApprovalStatus.setVisibility(View.GONE);
                } else {
                    tvResponseStatus.setText(getString(R.string.ess_completed));
                    llApprovalStatus.setVisibility(View.VISIBLE);
                    JSONObject statuses = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("ESS_REQ_STATUS");
                    String respValue = ESSMainOtherShiftRequest.shiftTask.getRequestStatus();
                    String statusStr = statuses.getString(respValue);
                    tvApprovalStatus.setText(statusStr);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }


    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            // Only the save button acts; other views sharing this listener fall through. A swap
            // is answered with one of one's own shifts of that week, picked first.
            if (id == R.id.BTN_save && "SW".equals(ESSMainOtherShiftRequest.shiftTask.getRequestType())) {
                // The sheet lists the user's own shifts; making this fragment its target lets the
                // sheet call back into onShiftSelected.
                shiftSheet = ShiftSelectBottomSheet.newInstance(ESSMainOtherShiftRequest.ownShifts.getEntries());
                shiftSheet.setTargetFragment(this, 100);
                shiftSheet.show(getFragmentManager(), null);
            } else if (id == R.id.BTN_save) {
                submit();
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    @Override
    public void onShiftSelected(ChapterSection shift) {
        shiftSheet.dismiss();
        offeredShift = shift;
        submit();
    }

    /**
     * A new task is built for each submit, since an AsyncTask instance can execute only once; its
     * constructor captures the notes.
     */
    private void submit() {
        try {
            new SubmitRequestTask().execute();
        } catch (Exception e) {
            EssLog.warnException(TAG, e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 1 and RESULT_OK copies the MY_NOTES extra into the notes
        // field; a missing extra clears the field to "".
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bundle b = data.getExtras();
                    String notes = "";
                    if (b != null && b.containsKey("MY_NOTES")) {
                        notes = b.getString("MY_NOTES");
                    }
                    etMyNotes.setText(notes);
                } catch (Exception e) {
                    try {
                        EssLog.warnException(TAG, e);
                    } catch (Exception ex) {
                        EssLog.infoException(TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Flow: onPreExecute shows the progress dialog, doInBackground runs sendRequest, and
     * onPostExecute hands the raw reply to showResult, which hides the progress dialog again.
     */
    private class SubmitRequestTask extends AsyncTask<Void, Void, String> {
        String notes;

        public SubmitRequestTask() {
            // Runs on the UI thread at construction, so the background thread never has to read
            // the EditText.
            notes = etMyNotes.getText().toString();
        }

        @Override
        protected void onPreExecute() {
            try {
                if (isAdded() && getActivity() != null) {
                    app.showProgressDialog(getActivity());
                }
            } catch (Exception e) {
                EssLog.warnException(TAG, e);
            }
        }

        /**
         * Returns the raw server reply, or null when the fragment is detached or any step throws.
         */
        protected String sendRequest(Void... params) {
            try {
                if (isAdded() && getActivity() != null) {
                    List<String> values = new ArrayList<>();
                    homeUnitId = ESSMainOtherShiftRequest.shiftTask.getUnitId();
                    if (ViewUtils.isBlank(homeUnitId)) {
                        try {
                            homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO")
                                    .getString("homeUnitId");
                        } catch (JSONException e) {
                            EssLog.warnException(TAG, e);
                        }
                    }
                    String postParams = "";
                    String requestType = ESSMainOtherShiftRequest.shiftTask.getRequestType();
                    String url = null;
                    String method = getString(R.string.POST);
                    JSONObject jsonObject;
                    // Base body {"notes": ...}, used as is by AV, AD and EW.
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("notes", notes);
                    } catch (JSONException e) {
                        EssLog.warnException(TAG, e);
                    }
                    Calendar cal = Calendar.getInstance();
                    // Locale.US keeps the yyyyMMdd date in ASCII digits whatever the device
                    // locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String currDate = sdf.format(cal.getTime());
                    // Minutes since midnight: 14:35 gives 14*60+35 = 875. The date uses ASCII
                    // digits.
                    int currTime = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
                    // The value list fills the URL string resource through
                    // ResourceUtils.formatString, so the order of adds matters: AV and AD add
                    // shiftId before requestId, while EW adds them the other way round.
                    if ("AV".equals(requestType)) {
                        values.add(homeUnitId);
                        values.add(shiftKey);
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getShiftId()));
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getRequestId()));
                        values.add(currDate);
                        values.add("" + currTime);
                        url = ResourceUtils.formatString(getActivity(), R.string.add_avail_shift_request_new_url, values);
                        postParams = jsonObject.toString();
                    } else if ("AD".equals(requestType)) {
                        values.add(homeUnitId);
                        values.add(shiftKey);
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getShiftId()));
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getRequestId()));
                        values.add(currDate);
                        values.add("" + currTime);
                        url = ResourceUtils.formatString(getActivity(), R.string.add_advert_shift_request_url, values);
                        postParams = jsonObject.toString();
                    } else if ("MyAD".equals(requestType)) {
                        values.add(homeUnitId);
                        values.add(shiftKey);
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getShiftId()));
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("notes", notes);
                        } catch (JSONException e) {
                            EssLog.warnException(TAG, e);
                        }
                        postParams = jsonObject.toString();
                        url = ResourceUtils.formatString(getActivity(), R.string.add_my_advertised_shift_request_url, values);
                    } else if ("EW".equals(requestType)) {
                        values.add(homeUnitId);
                        values.add(shiftKey);
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getRequestId()));
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getShiftId()));
                        values.add(currDate);
                        values.add("" + currTime);
                        url = ResourceUtils.formatString(getActivity(), R.string.add_offered_shift_request_url, values);
                        postParams = jsonObject.toString();
                        // EW is the one type sent with PUT; every other type keeps POST.
                        method = getString(R.string.PUT);
                    } else if ("MyEW".equals(requestType)) {
                        values.add(homeUnitId);
                        values.add(shiftKey);
                        jsonObject = new JSONObject();
                        try {
                            jsonObject.put("startTime", String.valueOf(ESSMainOtherShiftRequest.shiftTask.getStartTime()));
                            jsonObject.put("endTime", String.valueOf(ESSMainOtherShiftRequest.shiftTask.getEndTime()));
                            jsonObject.put("duration", String.valueOf(ESSMainOtherShiftRequest.shiftTask.getDuration()));
                            jsonObject.put("requestorNotes", notes);
                            jsonObject.put("shiftDate", ESSMainOtherShiftRequest.shiftTask.getShiftDate());
                        } catch (JSONException e) {
                            EssLog.warnException(TAG, e);
                        }
                        postParams = jsonObject.toString();
                        url = ResourceUtils.formatString(getActivity(), R.string.add_extra_work_request_url, values);
                    } else if ("TS".equals(requestType) || "SW".equals(requestType)) {
                        String swapUnitId = null;
                        try {
                            swapUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO")
                                    .getString("homeUnitId");
                        } catch (Exception e) {
                            EssLog.infoException(TAG, e);
                        }
                        values.add(shiftKey);
                        values.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getShiftId()));
                        values.add(swapUnitId);
                        url = ResourceUtils.formatString(getActivity(), R.string.raise_swap_shift, values);
                        method = getString(R.string.POST);
                        JSONObject reqObj = buildSwapRequestDetails();
                        if (reqObj != null) {
                            postParams = reqObj.toString();
                        }
                    }
                    return RwsHttpClient.send(url, postParams, method, getString(R.string.json), getActivity());
                }
            } catch (Exception e) {
                EssLog.warnException(TAG, e);
            }
            return null;
        }

        @Override
        protected String doInBackground(Void... params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }


        /**
         * A dialog appears only for statusCode 1 or -1. It shows the server's message when one is
         * present, otherwise the default success text for 1 or the "unable" text for -1. Any other
         * code, a null reply or unparsable JSON shows no dialog. In each of those cases the
         * progress dialog is still hidden while the fragment is attached.
         */
        protected void showResult(String result) {
            if (isAdded() && getActivity() != null) {

                try {
                    if (result != null && (new JSONObject(result).getInt("statusCode") == 1 || new JSONObject(result).getInt("statusCode") == -1) && isAdded() && getActivity() != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        String msg = new JSONObject(result).getString("message");

                        if (!ViewUtils.isBlank(msg)) {
                            alertDialog.setMessage(msg);
                        } else {
                            if (new JSONObject(result).getInt("statusCode") == 1) {
                                alertDialog.setMessage(getString(R.string.ess_response_success));
                            } else {
                                alertDialog.setMessage(getString(R.string.ess_response_unable));
                            }
                        }
                        alertDialog.setTitle(getString(R.string.ess_respond));

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((ShiftRequestCallback) getActivity()).onBack();
                                    }
                                });
                        // With the dialog not cancelable, OK is the only way out, so onBack always
                        // runs to leave the screen.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    EssLog.warnException(TAG, e);
                }
                app.hideProgress();
            }

        }
    }

    /**
     * Builds {"requestDetailsObj": {personId, shiftDays "", iterationType 0, weekInd 0,
     * genShiftId, shiftSeqNo}, "notes": ""}. personId comes from the cached associate details and
     * stays null if that lookup fails.
     */
    private JSONObject buildSwapRequestDetails() {
        JSONObject reqObj = new JSONObject();
        JSONObject requestDetailsbO = new JSONObject();
        try {
            String personId = null;
            try {
                personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO")
                        .getString("personId");
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }

            requestDetailsbO.put("personId", personId);
            requestDetailsbO.put("shiftDays", "");
            requestDetailsbO.put("iterationType", 0);
            requestDetailsbO.put("weekInd", 0);
            // Only the "SW" path opens the picker, so a "TS" request carries no genShiftId or
            // shiftSeqNo unless a shift was picked earlier on this fragment.
            if (offeredShift != null) {
                requestDetailsbO.put("genShiftId", offeredShift.getShiftId());
                requestDetailsbO.put("shiftSeqNo", offeredShift.getTableCount());
            }

            reqObj.put("requestDetailsObj", requestDetailsbO);
            reqObj.put("notes", "");
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return reqObj;
    }

}
