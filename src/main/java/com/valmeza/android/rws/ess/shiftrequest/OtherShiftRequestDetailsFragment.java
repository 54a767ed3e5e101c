/*
 * Renders one shift request taken from static fields of ESSMainOtherShiftRequest (shiftTask, the
 * loggedInUserRequested and withdraw flags, nonHomeStoreData, offeredShiftRequest and cache) and
 * lets the user post their own notes on open "AV" requests. onCreateView inflates the layout and
 * looks up every view into fields, then calls bindDetails, which needs those fields to fill text,
 * set visibility and attach click listeners. Tapping the notes opens ESSAddMyNotes under request
 * code 20, and onActivityResult writes the returned text back into the notes view. Save runs
 * SubmitNotesTask, which posts that text in the background and shows a dialog whose OK button
 * calls onBack on the host activity. Exceptions throughout are logged through EssLog rather than
 * rethrown, so a failure leaves the screen partly filled.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.ScheduleInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRowInflater;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the details of a shift request that is held statically in
 * ESSMainOtherShiftRequest.shiftTask. For "AV" requests that are still open, it also lets
 * the user edit and submit their own notes.
 */
public class OtherShiftRequestDetailsFragment extends BaseFragment {
    /**
     * Log tag is the simple class name wrapped in dollar signs, giving
     * "$OtherShiftRequestDetailsFragment$"; every EssLog call in this class uses it.
     */
    private static final String logTag =
            "$" + OtherShiftRequestDetailsFragment.class.getSimpleName() + "$";
    /**
     * Set in onCreateView only when the fragment is attached; SubmitNotesTask uses it to show and
     * hide the progress indicator.
     */
    private ESSApplication essApplication;

    private TextView shiftDateView;
    private TextView shiftTimeView;
    private TextView deptView;
    private TextView roleView;
    private TextView requestedByView;
    private TextView requestedOnView;

    private TextView shiftLocationView;
    private TextView mapItView;
    private TextView shiftNotesView;

    private LinearLayout shiftDetailsLayout;
    private LinearLayout locLayout;
    private LinearLayout requestorPreferenceLayout;
    private LinearLayout individualPreferenceLayout;
    private LinearLayout multiplePreferenceLayout;

    private TextView requesterPreferenceView;
    private TextView preferredTimeView;
    private TextView preferredLengthView;
    private TextView preferredDaysView;

    private LinearLayout requestedByLayout;
    private LinearLayout shiftNotesLayout;


    private Button saveButton;
    private LinearLayout buttonsLayout;

    private TextView myNotesView;
    private LinearLayout myNotesLayout;

    /**
     * Filled by bindDetails from the USE_24HR_FMT property and read later by SubmitNotesTask on
     * its background thread.
     */
    private boolean use24HrFormat = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework.
        View view = inflater.inflate(R.layout.ess_fragment_other_shift_request_details,
                container, false);
        try {
            // When the fragment is not attached, the inflated view is returned unbound and every
            // view field stays null.
            if (isAdded() && getActivity() != null) {
                essApplication = (ESSApplication) getActivity().getApplicationContext();
                ScrollView scrollView = (ScrollView) view.findViewById(R.id.other_details_scroll_view);

                shiftDateView = (TextView) view.findViewById(R.id.tv_shift_date);
                shiftTimeView = (TextView) view.findViewById(R.id.tv_shift_time);
                deptView = (TextView) view.findViewById(R.id.tv_dept);
                roleView = (TextView) view.findViewById(R.id.tv_role);
                requestedByView = (TextView) view.findViewById(R.id.tv_requested_by);
                requestedOnView = (TextView) view.findViewById(R.id.tv_requested_on);
                shiftLocationView = (TextView) view.findViewById(R.id.tv_shift_location);
                mapItView = (TextView) view.findViewById(R.id.tv_map_it);
                shiftNotesView = (TextView) view.findViewById(R.id.tv_shift_notes);

                locLayout = (LinearLayout) view.findViewById(R.id.ll_loc);

                shiftDetailsLayout = (LinearLayout) view.findViewById(R.id.tv_shift_details);
                requestorPreferenceLayout = (LinearLayout)
                        view.findViewById(R.id.ll_requestor_preference);
                individualPreferenceLayout = (LinearLayout)
                        view.findViewById(R.id.ll_individual_preference);
                multiplePreferenceLayout = (LinearLayout)
                        view.findViewById(R.id.ll_multiple_preference);
                requesterPreferenceView = (TextView)
                        view.findViewById(R.id.tv_requester_preference);
                preferredTimeView = (TextView) view.findViewById(R.id.tv_preferred_time);
                preferredLengthView = (TextView) view.findViewById(R.id.tv_preferred_length);
                preferredDaysView = (TextView) view.findViewById(R.id.tv_preferred_days);
                requestedByLayout = (LinearLayout) view.findViewById(R.id.ll_requested_by);
                shiftNotesLayout = (LinearLayout) view.findViewById(R.id.ll_shift_notes);
                saveButton = (Button) view.findViewById(R.id.BTN_save);
                buttonsLayout = (LinearLayout) view.findViewById(R.id.buttons);

                myNotesView = (TextView) view.findViewById(R.id.tv_my_notes);
                myNotesLayout = (LinearLayout) view.findViewById(R.id.ll_my_notes);

                // Must come after all lookups above, since bindDetails dereferences each of these
                // fields.
                bindDetails();
            }
        } catch (Exception e) {
            // Any failure during lookup or binding is only logged; the view is still returned,
            // possibly partly filled.
            EssLog.infoException(logTag, e);
        }
        return view;
    }

    private void bindDetails() {
        try {
            if (isAdded() && getActivity() != null) {
                // Only the exact value "Y" turns on 24-hour format; a missing property yields
                // false.
                use24HrFormat = "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)));

                // My-notes and Save are hidden unless the request is "AV", was not made by the
                // logged-in user, and the screen is not in withdraw mode; a null request type also
                // hides them.
                if (!"AV".equals(ESSMainOtherShiftRequest.shiftTask.getRequestType()) ||
                        ESSMainOtherShiftRequest.loggedInUserRequested ||
                        ESSMainOtherShiftRequest.withdraw) {
                    myNotesLayout.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.GONE);
                } else {

                    // In this branch the type is already "AV", so the OPENSHIFT_COMMENTS read
                    // permission alone decides the notes row, while the buttons are shown either
                    // way.
                    if (ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("AV")
                            && ConfigParser.hasAccess("OPENSHIFT_COMMENTS", "READ")) {
                        myNotesLayout.setVisibility(View.VISIBLE);
                    } else {
                        myNotesLayout.setVisibility(View.GONE);
                    }
                    buttonsLayout.setVisibility(View.VISIBLE);

                }

                String shiftDate;
                String shiftTime;

                // Read now but only used in the requester-preference section further down.
                ScheduleInfo scheduleInfo = ESSMainOtherShiftRequest.shiftTask.getRequestorPreference();
                // The shift date is held as an eight-digit year-month-day number; appending ""
                // makes it a string, which is parsed and reformatted for display. A parse failure
                // jumps to the catch at the end, skipping all later binding.
                shiftDateView.setText(new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault()).parse(
                        ESSMainOtherShiftRequest.shiftTask.getShiftDate() + "")));

                // Times are minutes since midnight; an end past midnight wraps into the next day,
                // so a start of 1320 with a duration of 180 gives 1500, which becomes 60. An end
                // of exactly 1440 is left as is.
                int endTime = ESSMainOtherShiftRequest.shiftTask.getStartTime() + ESSMainOtherShiftRequest.shiftTask.getDuration();

                if (endTime > 1440) {
                    endTime = endTime - 1440;
                }

                shiftTimeView.setText(TimeUtils.formatTimeRange(ESSMainOtherShiftRequest.shiftTask.getStartTime(), endTime, getActivity()));

                // The department name, when present, is appended to the role as "role,
                // department"; otherwise the role name is shown alone.
                String staffGroup = ConfigParser.getDepartmentName(ESSMainOtherShiftRequest.shiftTask.getJobId());
                if (!ViewUtils.isBlank(staffGroup)) {
                    roleView.setText(ConfigParser.getRoleName(ESSMainOtherShiftRequest.shiftTask.getJobId()) + ", " + staffGroup);
                } else
                    roleView.setText(ConfigParser.getRoleName(ESSMainOtherShiftRequest.shiftTask.getJobId()));

                // The department view shows the same department name that may already be part of
                // the role text.
                deptView.setText(ConfigParser.getDepartmentName(ESSMainOtherShiftRequest.shiftTask.getJobId()));

                // Shared notes need the read permission that matches the request type: SW uses
                // SWAPSHIFT_COMMENTS, AD uses ADVSHIFT_COMMENTS and AV uses OPENSHIFT_COMMENTS.
                // Any other type never shows notes.
                if ((ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("SW") && ConfigParser
                        .hasAccess("SWAPSHIFT_COMMENTS", "READ")) || (ESSMainOtherShiftRequest.shiftTask.getRequestType().equals(
                        "AD") && ConfigParser.hasAccess("ADVSHIFT_COMMENTS", "READ")) ||
                        (ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("AV") && ConfigParser.hasAccess("OPENSHIFT_COMMENTS", "READ"))) {
                    if (!ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getNotes())) {
                        String shiftNotes = ESSMainOtherShiftRequest.shiftTask.getNotes();
                        shiftNotesLayout.setVisibility(View.VISIBLE);
                        // As a regex, "\\n" matches real newline characters, which are replaced
                        // with the platform line separator.
                        shiftNotes = shiftNotes.replaceAll("\\n", System.getProperty("line.separator"));
                        // As a regex, "\\\\n" matches a literal backslash followed by n, so
                        // escaped newlines kept as text also become real line breaks.
                        shiftNotes = shiftNotes.replaceAll("\\\\n", System.getProperty("line.separator"));
                        shiftNotesView.setText(shiftNotes);
                    } else
                        shiftNotesLayout.setVisibility(View.GONE);
                } else
                    shiftNotesLayout.setVisibility(View.GONE);


                // A missing associateBasicDetailsBO or homeUnitId throws JSONException here, which
                // skips the rest of the binding.
                String home = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");

                // Without a unit id the whole location row is hidden.
                if (ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {

                    locLayout.setVisibility(View.GONE);

                } else {

                    // The home unit shows the configured home address, preferring its display name
                    // over its name, and never offers a map link.
                    if (home.equals(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
                        AddressRecord homeAddress = ConfigParser.getHomeAddress();

                        if (!ViewUtils.isBlank(homeAddress.getDisplayName())) {
                            shiftLocationView.setText(homeAddress.getDisplayName());
                        } else shiftLocationView.setText(homeAddress.getName());

                        mapItView.setVisibility(View.GONE);
                    } else if (ESSMainOtherShiftRequest.nonHomeStoreData != null) {
                        HashMap<String, LocationInfo> locationMap = ESSMainOtherShiftRequest.nonHomeStoreData.getUnitDetails();
                        if (locationMap != null) {

                            if (locationMap.containsKey(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
                                final LocationInfo locationInfo = locationMap
                                        .get(ESSMainOtherShiftRequest.shiftTask.getUnitId());
                                // Shown as "unitId - unitName".
                                shiftLocationView.setText(locationInfo.getUnitId() + " - " + locationInfo.getUnitName());
                                // The map link appears only when a maps app is installed and Play
                                // services are available; otherwise it is hidden.
                                if (ViewUtils.isMapsInstalled(getActivity())) {
                                    if (ViewUtils.isPlayServicesAvailable(getActivity())) {
                                        mapItView.setVisibility(View.VISIBLE);
                                        mapItView.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                float latitude = (float) locationInfo.getLatitude();
                                                float longitude = (float) locationInfo.getLongitude();
                                                // Locale.ENGLISH keeps a dot as the decimal
                                                // separator whatever the device locale; %f prints
                                                // six decimals, so 12.5 and -3.25 give
                                                // "geo:12.500000,-3.250000".
                                                String geoUrl = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
                                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUrl));
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                    } else mapItView.setVisibility(View.GONE);
                                } else mapItView.setVisibility(View.GONE);
                            } else locLayout.setVisibility(View.GONE);
                        } else locLayout.setVisibility(View.GONE);
                    } else locLayout.setVisibility(View.GONE);
                }

                // AV requests have no requester; for other types the requester name and request
                // time are shown.
                if (ESSMainOtherShiftRequest.shiftTask.getRequestType().equals("AV")) {
                    requestedByLayout.setVisibility(View.GONE);
                } else {
                    requestedByLayout.setVisibility(View.VISIBLE);
                    // A blank requester name leaves the view with whatever text it already has.
                    if (!ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getRequestedBy())) {
                        requestedByView.setText(ESSMainOtherShiftRequest.shiftTask.getRequestedBy());
                    }
                    // requestedOn is epoch milliseconds; null or 0 clears the text instead of
                    // showing a time.
                    if (ESSMainOtherShiftRequest.shiftTask.getRequestedOn() != null &&
                            ESSMainOtherShiftRequest.shiftTask.getRequestedOn() != 0) {
                        Date date = new Date();
                        date.setTime(ESSMainOtherShiftRequest.shiftTask.getRequestedOn());
                        String reqDate = (new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault())).format(date);

                        String time;
                        // Same "Y" test as use24HrFormat, picking "HH:mm" or "hh:mm a" with an
                        // AM/PM marker.
                        if ("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
                            time = (new SimpleDateFormat("HH:mm", Locale.getDefault()))
                                    .format(date);
                        } else {
                            time = (new SimpleDateFormat("hh:mm a", Locale.getDefault()))
                                    .format(date);
                        }
                        // Built as "date at time", with the localized "at" string between them.
                        requestedOnView.setText(reqDate + " " + getString(R.string.ess_at) + " " + time);
                    } else requestedOnView.setText("");
                }

                // The preference section is shown only for SW requests that have a ScheduleInfo;
                // every other case hides it.
                if (scheduleInfo != null) {
                    requestorPreferenceLayout.setVisibility(View.VISIBLE);
                    if ("SW".equals(ESSMainOtherShiftRequest.shiftTask.getRequestType())) {
                        // Three layouts: an offered shift with a nonzero preference mode shows
                        // that exact shift; a nonzero mode without an offer shows a shift derived
                        // from the preference; mode 0 shows time, length and day ranges instead.
                        if (ESSMainOtherShiftRequest.offeredShiftRequest != null &&
                                scheduleInfo.getPreferenceMode() != 0) {

                            individualPreferenceLayout.setVisibility(View.VISIBLE);
                            multiplePreferenceLayout.setVisibility(View.GONE);

                            // The offered shift's date goes through the same eight-digit parse and
                            // reformat as the main shift date, with the time range appended after
                            // two spaces.
                            Date shiftDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                                    .parse(ESSMainOtherShiftRequest.offeredShiftRequest.getDate() + "");
                            shiftDate = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault())
                                    .format(shiftDateFormat);
                            shiftTime = TimeUtils.formatTimeRange
                                    (ESSMainOtherShiftRequest.offeredShiftRequest.getStartTime(),
                                            ESSMainOtherShiftRequest.offeredShiftRequest.getStartTime() + ESSMainOtherShiftRequest.offeredShiftRequest.getDuration(), getActivity());
                            shiftDate = shiftDate + "  " + shiftTime;
                            requesterPreferenceView.setText(shiftDate);


                        } else if (scheduleInfo.getPreferenceMode() != 0) {
                            individualPreferenceLayout.setVisibility(View.VISIBLE);
                            multiplePreferenceLayout.setVisibility(View.GONE);

                            // The main shift date is parsed, passed through TimeUtils.clearTime,
                            // and used as the base for the preferred day.
                            Date shift1DateClear =
                                    TimeUtils.clearTime(new SimpleDateFormat("yyyyMMdd",
                                            Locale.getDefault())
                                            .parse(ESSMainOtherShiftRequest.shiftTask.getShiftDate() + ""));

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(shift1DateClear);
                            // The first entry of the comma-separated days string is added as a day
                            // offset; with days "2,4" and a Monday shift date the result is the
                            // Wednesday. A non-numeric first entry throws and skips later binding.
                            cal.add(Calendar.DAY_OF_WEEK,
                                    Integer.valueOf(scheduleInfo.getDays().split(",")[0]));
                            shiftDate =
                                    new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay
                                            , Locale.getDefault()).format(cal.getTime());
                            // The preferred time range runs from the preference start time to
                            // start plus length.
                            shiftTime = TimeUtils.formatTimeRange(scheduleInfo.getStartTime(),
                                    (scheduleInfo.getStartTime() + scheduleInfo.getLength()), getActivity());

                            shiftDate = shiftDate + "  " + shiftTime;
                            requesterPreferenceView.setText(shiftDate);

                        } else {

                            individualPreferenceLayout.setVisibility(View.GONE);
                            multiplePreferenceLayout.setVisibility(View.VISIBLE);

                            // Mode 0 shows the preferred window as "between" followed by the
                            // start-to-end range.
                            shiftTime = TimeUtils.formatTimeRange(scheduleInfo.getStartTime(), scheduleInfo.getStartTime() + scheduleInfo.getLength(), getActivity());
                            preferredTimeView.setText(getString(R.string.ess_between) + " " +
                                    shiftTime);

                            // Minimum and maximum lengths are formatted with
                            // TimeUtils.formatDuration and shown as "between min and max".
                            String lengthStart = TimeUtils.formatDuration(scheduleInfo.getMinLength());
                            String lengthEnd = TimeUtils.formatDuration(scheduleInfo.getMaxLength());
                            preferredLengthView.setText(getString(R.string.ess_between) + " " +
                                    lengthStart + " " + getString(R.string.ess_and) + " " + lengthEnd);

                            // ConfigParser.formatDays turns the raw days string into display text.
                            preferredDaysView.setText(ConfigParser.formatDays(scheduleInfo.getDays()));
                        }
                    } else requestorPreferenceLayout.setVisibility(View.GONE);
                } else requestorPreferenceLayout.setVisibility(View.GONE);

                // Task rows are added after every other field is bound, so an exception earlier in
                // this method means no rows are added.
                fillShiftDetails();

                // Each click builds a new SubmitNotesTask, which captures the notes text at that
                // moment.
                saveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (isAdded() && getActivity() != null) {
                            new SubmitNotesTask().execute();
                        }
                    }
                });

                myNotesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMyNotesEditor();
                    }
                });

            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void openMyNotesEditor() {
        try {
            if (isAdded() && getActivity() != null) {
                // The editor receives the current notes and the request type; request code 20 must
                // match the check in onActivityResult.
                Intent i = new Intent(getActivity(), ESSAddMyNotes.class);
                i.putExtra("MY_NOTES", myNotesView.getText().toString());
                i.putExtra("REQUEST_TYPE", ESSMainOtherShiftRequest.shiftTask.getRequestType());
                startActivityForResult(i, 20);
                // Replaces the default activity transition with a slide in from the left.
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R
                        .anim.slide_out_right);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void fillShiftDetails() {
        // Tasks are laid out against the shift end computed as start plus duration, together with
        // the shared cache and this context.
        ShiftRowInflater.addTaskRows(shiftDetailsLayout, ESSMainOtherShiftRequest.shiftTask.getTasks(),
                ESSMainOtherShiftRequest.shiftTask.getStartTime() + ESSMainOtherShiftRequest.shiftTask.getDuration(), ESSMainOtherShiftRequest.cache, getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20 with RESULT_OK is handled; a cancelled edit leaves the notes
        // unchanged.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null result Intent throws here and is only logged.
                    Bundle bundle = data.getExtras();
                    String addComment = "";
                    // A successful result without a MY_NOTES extra clears the notes to an empty
                    // string.
                    if (bundle != null && bundle.containsKey("MY_NOTES")) {
                        addComment = bundle.getString("MY_NOTES");
                    }
                    myNotesView.setText(addComment);
                } catch (Exception e) {
                    // The inner try keeps a failure of the logging call itself from escaping.
                    try {
                        EssLog.infoException(logTag, e);
                    } catch (Exception e1) {
                        EssLog.infoException(logTag, e1);
                    }
                }
            }
        }
    }

    /**
     * onPreExecute shows progress, doInBackground builds the request URL and posts the notes, and
     * onPostExecute passes the reply string to handleResult.
     */
    private class SubmitNotesTask extends AsyncTask<Void, Void, String> {
        /**
         * Field initializers run when the task is constructed on the UI thread at click time, so
         * the background work never reads the view.
         */
        String notes = myNotesView.getText().toString();

        protected void onPreExecute() {
            try {
                if (isAdded() && getActivity() != null) {
                    // The progress indicator shown here is hidden in handleResult.
                    essApplication.showProgress(getActivity());
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }

        protected String doInBackground(Void... params) {
            try {
                // If the fragment has detached, nothing is sent and null is returned.
                if (isAdded() && getActivity() != null) {
                    ArrayList<String> valuesList = new ArrayList();
                    String unitID = ESSMainOtherShiftRequest.shiftTask.getUnitId();
                    // Week year and week number are joined as plain strings with no padding, so
                    // week 7 adds one digit and week 12 adds two.
                    String weekStart =
                            "" + ESSMainOtherShiftRequest.shiftTask.getWeekYear() + ESSMainOtherShiftRequest.shiftTask.getWeekNumber();

                    // A blank unit id falls back to the home unit from the cached JSON; if that
                    // lookup fails, the error is logged and the unit stays blank.
                    if (ViewUtils.isBlank(unitID)) {
                        try {
                            unitID =
                                    AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                        } catch (JSONException e) {
                            EssLog.infoException(logTag, e);
                        }
                    }

                    // Only the AV branch below assigns url and json.
                    String url = null;
                    String json = "";
                    String method = getString(R.string.POST);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The request body is a JSON object with a single "notes" field.
                        jsonObject.put("notes", notes);
                    } catch (JSONException e) {
                        EssLog.infoException(logTag, e);
                    }

                    Date 	now = new Date();
                    // Locale.US keeps the digits of the date string stable for the server.
                    SimpleDateFormat dtf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String nowStr = dtf.format(now);
                    try {
                        now = use24HrFormat ? new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(nowStr) :
                                new SimpleDateFormat("hh:mm a", Locale.getDefault()).parse(nowStr);
                    } catch (Exception e) {
                        EssLog.infoException(logTag, e);
                    }

                    // Minutes since midnight from the hour and minute of now, so 14:30 gives 870.
                    int nowMinutes = now.getHours() * 60 + now.getMinutes();

                    // URL placeholders are filled in this order: unit, week, request id, shift id,
                    // date string, minutes.
                    if ("AV".equals(ESSMainOtherShiftRequest.shiftTask.getRequestType())) {
                        valuesList.add(unitID);
                        valuesList.add(weekStart);
                        valuesList.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getRequestId()));
                        valuesList.add(String.valueOf(ESSMainOtherShiftRequest.shiftTask.getShiftId()));
                        valuesList.add(nowStr);
                        valuesList.add(nowMinutes + "");
                        url = ResourceUtils.formatString(getActivity(), R.string.add_avail_shift_request_new_url, valuesList);
                        json = jsonObject.toString();
                    }

                    // Sends the body with the POST method and the json content type string; any
                    // exception is logged and null is returned.
                    return RwsHttpClient.send(url, json, method, getString(R.string.json), getActivity
                            ());
                } else
                    return null;
            } catch (Exception e) {
                EssLog.infoException(OtherShiftRequestDetailsFragment.logTag, e);
            }

            return null;
        }

        protected void onPostExecute(String replyJSON) {
            handleResult(replyJSON);
        }

        /**
         * A dialog appears only for statusCode 1 or -1; any other code, or a missing or
         * unparseable reply, shows nothing, and parse errors are logged.
         */
        protected void handleResult(String replyJSON) {
            if (isAdded() && getActivity() != null) {
                // Progress is hidden before parsing, so it clears even when the reply fails to
                // parse.
                essApplication.hideProgress();
                try {
                    if (new JSONObject(replyJSON).getInt("statusCode") == 1 ||
                            new JSONObject(replyJSON).getInt("statusCode") == -1) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        // A message from the server takes precedence over the local success or
                        // failure text. A reply without "message" uses the local text.
                        String succeeded = new JSONObject(replyJSON).optString("message");
                        if (!ViewUtils.isBlank(succeeded)) {
                            alertDialog.setMessage(succeeded);
                        } else {
                            if (new JSONObject(replyJSON).getInt("statusCode") == 1) {
                                alertDialog.setMessage(getString(R.string.ess_response_success));
                            } else
                                alertDialog.setMessage(getString(R.string.ess_response_unable));
                        }
                        alertDialog.setTitle(getString(R.string.ess_respond));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.ess_ok), new android.content.DialogInterface
                                        .OnClickListener() {
                                    // The host activity must implement ShiftRequestCallback, or this
                                    // cast fails when OK is pressed.
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((ShiftRequestCallback) getActivity()).onBack();
                                    }
                                });
                        // The dialog cannot be dismissed by back or by tapping outside, so the
                        // user leaves only through OK and onBack.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        }
    }


}
