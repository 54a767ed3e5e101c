/*
 * Shows one week of availability plans, lets the user edit them, and sends the edits or a delete
 * to the server. onCreate reads the feature flags and the week to show, wires the buttons and
 * starts LoadAvailabilityTask. Its UI-thread half chooses the plans that fill availMap (a plan per
 * rotation) and nonWorkingMap (per-rotation day flags), then draws the table through
 * renderAvailability, or through renderEmptyRows for a rotation without a plan. Edits arrive from
 * the add-row screen, the all-days toggles, the per-day toggles and the rotation picker, and each
 * rewrites those maps for selectedRotation before redrawing. submit checks the maps, and
 * AvailabilitySubmitTask sends what buildSubmitJson derives from them; DeleteAvailabilityTask
 * removes the plan whose id the load stored in availId.
 */
package com.valmeza.android.rws.ess.availibility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.ContactDetails;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.PlanDetail;
import com.valmeza.android.rws.ess.model.PlanResponse;
import com.valmeza.android.rws.ess.model2.FormData;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen state in instance fields shared by the UI handlers, the three AsyncTasks and
 * the onActivityResult callbacks. The rotation maps are keyed by a 1-based rotation number, and
 * selectedRotation picks which entry the table shows.
 */
public class ESSWeekAvailDetialsActivity extends BaseActivity {

    private static final String TAG = "$" + ESSWeekAvailDetialsActivity.class.getSimpleName() + "$";
    /**
     * Cleared and refilled on every redraw. It gets a header row, then for each day a row followed
     * by a one-pixel light grey divider view.
     */
    private LinearLayout availTable;
    /**
     * Set by LoadAvailabilityTask to the week start in yyyyMMdd form. If the date work there
     * throws, it keeps its earlier value and is still passed as the first URL parameter.
     */
    private String startDateKey = null;
    /**
     * Any date inside the week to show. TimeUtils.startOfWeek and endOfWeek derive the week bounds
     * from it for the load URL, the month label, and the effDateSkey and endDateSkey of every
     * submitted object.
     */
    private Date selectedDate;
    private TextView weekStartView;
    private TextView weekEndView;
    private Button deleteButton;
    private Button editButton;
    private Button cancelButton;
    private Button submitButton;
    private TextView statusView;
    private TextView reasonView;
    private TextView titleView;
    private ToggleButton allDaysAvailableToggle;
    private ToggleButton allDaysUnavailableToggle;
    private LinearLayout allAvailWeekLayout;
    private LinearLayout allUnavailWeekLayout;
    private TextView typeView;
    /**
     * Full plan list from the last load. Cancel filters it again by requestedOn, so it must
     * already be loaded when cancel runs with a non-blank requestedOn.
     */
    private List<PlanDetail> availabilities;
    /**
     * Scratch arrays that fillAllDays creates anew on each call. The empty and full helper methods
     * append one object to whichever array is current, so they depend on fillAllDays having
     * created it first.
     */
    private JSONArray baseArray;
    private JSONArray prefArray;
    private JSONArray onCallArray;
    /**
     * Read by renderAvailability to decide whether rows, toggles and the reason picker respond to
     * taps, and whether submit/cancel or edit/delete are shown. The edit button and a returned
     * add-row result set it; cancel clears it.
     */
    private Boolean editMode = false;
    /**
     * The RequestedOn extra, or empty. When non-blank, load and cancel take every plan whose
     * getSummary equals it instead of applying the approved-plan rules, and the shown dates come
     * from that plan rather than the week bounds.
     */
    private String requestedOn;
    /**
     * True when the isRequest extra is present. The week then comes from AppState.selectedRequest,
     * and finishWithResult goes back instead of adding the month fragment.
     */
    private boolean isRequest = false;
    private ESSApplication app;
    /**
     * Rotation number to the plan for that rotation. A null value marks a rotation without times,
     * which is drawn by renderEmptyRows. The load keys plans by getTotalUnits, and a returned
     * add-row result replaces the whole map.
     */
    private Map<Integer, PlanDetail> availMap = new HashMap<>();
    /**
     * Rotation number to the day-range JSON text for that rotation. fillAllDays writes it, the
     * add-row result replaces it, and startAddRow sends it on only when it has at least one entry.
     */
    private Map<Integer, String> availJsonMap = new HashMap<>();
    /**
     * Rotation number to a map from day 1..7 to true when that day is marked non-working. The maps
     * are copies of the plans' flags, so cancel can drop toggles, and buildSubmitJson reads them
     * for the nonWorkDay keys.
     */
    private Map<Integer, Map<Integer, Boolean>> nonWorkingMap = new HashMap<>();
    /**
     * Copy of availMap as chosen by the load, keyed the same way.
     */
    private Map<Integer, PlanDetail> loadedAvailMap = new HashMap<>();
    /**
     * Code chosen in the reason screen. When non-blank, buildSubmitJson sends it instead of the
     * reason stored with the loaded plan.
     */
    private String reasonCode = "";
    private String reasonName;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so the three
     * values must stay distinct.
     */
    private final int addRowRequestCode = 2;
    private final int reasonRequestCode = 11;
    private final int rotationRequestCode = 12;
    private LinearLayout rotationsLayout;
    private LinearLayout rotationButtonsLayout;
    private TextView rotationsView;
    /**
     * rotationCount is how many rotations the edited plan has, and selectedRotation is the 1-based
     * rotation on screen. Both start at 1, so a plan without rotations behaves as one rotation.
     */
    private int rotationCount = 1, selectedRotation = 1;
    private LinearLayout buttonBarLayout;
    /**
     * Rotation controls appear only when both product features are on and the plan type matches
     * ess_perm_avail_type.
     */
    private boolean empRotationEnabled = false;
    private boolean staffRotationEnabled = false;
    /**
     * Staff rotation codes by rotation number. The TreeMap keeps its keys sorted, and
     * renderRotationButtons relies on that when it tags the count-th button with the count-th key.
     */
    private TreeMap<Integer, String> rotationValues = new TreeMap<>();
    /**
     * These four fields are copied at load from the plan under rotation 1: its remarks, its title
     * (the status code), its subtitle (the type code), and its sort order, which is the id used in
     * the delete URL.
     */
    private String availReason = "";
    private String statusCode = "";
    private String availType = "";
    private String availId = "";
    /**
     * Button currently drawn as selected. selectRotation restores its normal look before it
     * highlights the next one.
     */
    private Button selectedRotationButton;
    private View rotationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout has to be set first, because every findViewById call below searches it.
        setContentView(R.layout.ess_weekly_availability_details);
        // Any exception in this block, such as a missing productFeatures object in
        // AppState.jsonCache, is only logged. It also skips the rest of the setup, including the
        // later listeners and the load task.
        try {

            TextView monthView = (TextView) findViewById(R.id.tv_month);
            TextView effDate = (TextView) findViewById(R.id.tv_effdate_hdr);
            weekStartView = (TextView) findViewById(R.id.tv_week_start);
            weekEndView = (TextView) findViewById(R.id.tv_week_end);
            availTable = (LinearLayout) findViewById(R.id.tl_avail);

            ImageButton homeButton = (ImageButton) findViewById(R.id.btn_home);
            typeView = (TextView) findViewById(R.id.tv_type);

            deleteButton = (Button) findViewById(R.id.btn_del);
            cancelButton = (Button) findViewById(R.id.btn_cancel);
            submitButton = (Button) findViewById(R.id.btn_submit);
            editButton = (Button) findViewById(R.id.btn_edit);
            statusView = (TextView) findViewById(R.id.tv_status);
            titleView = (TextView) findViewById(R.id.tv_title);
            reasonView = (TextView) findViewById(R.id.tv_reason);
            allDaysAvailableToggle = (ToggleButton) findViewById(R.id.all_days_available_toggle);
            allDaysUnavailableToggle = (ToggleButton) findViewById(R.id.all_days_unavailable_toggle);
            allAvailWeekLayout = (LinearLayout) findViewById(R.id.ll_all_avail_week);
            allUnavailWeekLayout = (LinearLayout) findViewById(R.id.ll_all_unavail_week);
            rotationsLayout = (LinearLayout) findViewById(R.id.ll_no_of_rotations);
            rotationButtonsLayout = (LinearLayout) findViewById(R.id.ll_rotation_buttons);
            rotationView=findViewById(R.id.view_rotation);
            rotationsView = (TextView) findViewById(R.id.tv_rotations);


            buttonBarLayout = (LinearLayout) findViewById(R.id.rl_btn);
            app = (ESSApplication) getApplicationContext();

            // A feature counts as on only when its value, upper-cased, is exactly Y. A missing key
            // leaves the field false.
            if (AppState.jsonCache.getJSONObject("productFeatures").has("EMP_AVL_ROTATION")) {
                empRotationEnabled = AppState.jsonCache.getJSONObject("productFeatures").getString("EMP_AVL_ROTATION").toUpperCase(Locale.getDefault()).equals("Y");
            }
            if (AppState.jsonCache.getJSONObject("productFeatures").has("STAFF_ROTATION")) {
                staffRotationEnabled = AppState.jsonCache.getJSONObject("productFeatures").getString("STAFF_ROTATION").toUpperCase(Locale.getDefault()).equals("Y");
            }
            // Rotation codes are loaded only when both features are on. Otherwise rotationValues
            // stays empty, and the picker's click check then never opens the picker.
            if (empRotationEnabled && staffRotationEnabled) {
                Map<Integer, String> staffRotaMap = ConfigParser.getStaffRotaCodes();
                rotationValues.putAll(staffRotaMap);
            }

            selectedDate = new Date();

            // The week is taken from the selected request's date key when the screen is opened as a request,
            // otherwise from the dateskey extra, and otherwise it stays today. A bad request date key
            // also leaves today.
            Bundle basket = getIntent().getExtras();
            if (basket != null && basket.containsKey("isRequest")) {
                isRequest = true;
                try {
                    selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(AppState.selectedRequest.getDateKey());
                } catch (ParseException e) {
                    EssLog.infoException(TAG, e);
                }
            } else if (basket != null && basket.containsKey("dateskey")) {
                try {
                    selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(basket.getString("dateskey"));
                } catch (ParseException e1) {
                    EssLog.infoException(TAG, e1);
                    selectedDate = new Date();
                }
            }
            // A missing RequestedOn becomes an empty string rather than null, so the
            // ViewUtils.isBlank checks in load and cancel see it as blank.
            if (basket != null && basket.containsKey("RequestedOn")) {
                requestedOn = basket.getString("RequestedOn");
            } else {
                requestedOn = "";
            }

            // The month label shows the first day of the week, not selectedDate itself. Example: a
            // selectedDate in mid-week is labelled with the day and month returned by
            // TimeUtils.startOfWeek.
            SimpleDateFormat weekFormat = new SimpleDateFormat("dd, MMM", Locale.getDefault());
            String weekTitle = weekFormat.format(TimeUtils.startOfWeek(selectedDate));

            effDate.setText(getString(R.string.ess_effective_week));

            // Submit and cancel belong to edit mode, so they start hidden. The bar is then shown
            // only if the delete button is visible; the same three-button check is repeated
            // wherever these buttons change, so an empty bar is never left on screen.
            submitButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            if (submitButton.getVisibility() == View.VISIBLE || cancelButton.getVisibility() == View.VISIBLE || deleteButton.getVisibility() == View.VISIBLE) {
                buttonBarLayout.setVisibility(View.VISIBLE);
            } else {
                buttonBarLayout.setVisibility(View.GONE);
            }
            // Delete asks for confirmation first. Only Yes starts DeleteAvailabilityTask, which
            // deletes using availId from the load; No just closes the dialog.
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        AlertDialog alert = new AlertDialog.Builder(ESSWeekAvailDetialsActivity.this).create();
                        alert.setTitle(getString(R.string.ess_delete));
                        alert.setMessage(getString(R.string.ess_avail_del_msg));
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new DeleteAvailabilityTask().execute();
                            }
                        });
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    // Cancel discards edits by rebuilding availMap from the loaded list, taking
                    // entries whose getSummary equals requestedOn, or with no requestedOn the
                    // entries chosen at load. It also resets the day flags from copies of their
                    // stored flags.
                    editMode = false;
                    titleView.setText(getString(R.string.ess_availability_details));
                    // A new map is built rather than the current one being cleared, because an
                    // add-row result may have put in a map object that came from another screen.
                    availMap = new HashMap<>();
                    if (ViewUtils.isBlank(requestedOn)) {
                        availMap.putAll(loadedAvailMap);
                    } else {
                        for (int i = 0; i < availabilities.size(); i++) {
                            PlanDetail weeklyDetails = availabilities.get(i);
                            if (weeklyDetails.getSummary().equals(requestedOn)) {
                                availMap.put(weeklyDetails.getTotalUnits(), weeklyDetails);
                            }
                        }
                    }

                    nonWorkingMap = new HashMap<>();
                    for (Map.Entry<Integer, PlanDetail> entry1 : availMap.entrySet()) {

                        PlanDetail weeklyAvailablityDetails = entry1.getValue();
                        HashMap<Integer, Boolean> map = new HashMap<>(weeklyAvailablityDetails.getFlags());
                        nonWorkingMap.put(weeklyAvailablityDetails.getTotalUnits(), map);
                        // The edited JSON for each restored rotation is set to null, so
                        // startAddRow no longer passes on JSON from the discarded edits.
                        availJsonMap.put(weeklyAvailablityDetails.getTotalUnits(), null);
                    }
                    // For a rotating plan, the rotation count goes back to the number of restored
                    // plans and rotation 1 is shown. The picker is made read-only again: no arrow
                    // and not clickable.
                    if (getString(R.string.ess_perm_avail_type).equals(availType)) {
                        if (empRotationEnabled && staffRotationEnabled && rotationValues != null) {
                            rotationCount = availMap.size();
                            selectedRotation = 1;

                            rotationsLayout.setVisibility(View.VISIBLE);
                            rotationsView.setClickable(false);
                            rotationsView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            rotationsView.setText(String.valueOf(rotationCount));

                            if (rotationCount > 1) {
                                renderRotationButtons();
                            } else {
                                rotationButtonsLayout.removeAllViews();
                                rotationButtonsLayout.setVisibility(View.GONE);
                                rotationView.setVisibility(View.GONE);
                            }
                        } else {
                            rotationCount = 1;
                            selectedRotation = 1;
                            rotationsLayout.setVisibility(View.GONE);
                        }
                    } else {
                        rotationCount = 1;
                        selectedRotation = 1;
                        rotationsLayout.setVisibility(View.GONE);
                    }

                    submitButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    // availMap.get(1) may be missing; then delete and edit stay hidden and the
                    // table is cleared.
                    PlanDetail weeklyDetails = availMap.get(1);
                    // A status that contains A, or equals D, C or E, hides both edit and delete.
                    // renderAvailability applies the same rule in view mode.
                    if (weeklyDetails == null || weeklyDetails.getTitle().contains("A") || "D".equals(weeklyDetails.getTitle()) || "C".equals(weeklyDetails.getTitle()) || "E".equals(weeklyDetails.getTitle())) {
                        deleteButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                    } else {

                        if (ConfigParser.hasYesFlag("ESSAVAIL", "DELETE")) {
                            deleteButton.setVisibility(View.VISIBLE);
                        } else {
                            deleteButton.setVisibility(View.GONE);
                        }

                        if (ConfigParser.hasYesFlag("ESSAVAIL", "EDIT")) {
                            editButton.setVisibility(View.VISIBLE);
                        } else {
                            editButton.setVisibility(View.GONE);
                        }

                    }
                    if (submitButton.getVisibility() == View.VISIBLE || cancelButton.getVisibility() == View.VISIBLE || deleteButton.getVisibility() == View.VISIBLE) {
                        buttonBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        buttonBarLayout.setVisibility(View.GONE);
                    }
                    // Rotation 1 is redrawn from the restored plan using its freshly copied flags.
                    HashMap<Integer, Boolean> dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);
                    if (weeklyDetails != null) {
                        renderAvailability(weeklyDetails, dayMap);
                    } else {
                        availTable.removeAllViews();
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    submit();
                }
            });

            homeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    finish();
                    onBackPressed();
                }
            });
            // The picker opens only when there are at least two rotation codes. It receives the
            // current count, and its choice comes back under rotationRequestCode.
            rotationsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!CollectionUtils.isNullOrEmpty(rotationValues) && rotationValues.size() > 1) {
                        Intent intent = new Intent(ESSWeekAvailDetialsActivity.this, ESSSelectRotationValueActivity.class);
                        intent.putExtra("AVAIL_ROTATION_VALUE", rotationCount);
                        startActivityForResult(intent, rotationRequestCode);
                    }
                }
            });

            // The edit button is shown and given a listener only when the ESSAVAIL EDIT flag is Y;
            // otherwise it stays hidden and has no listener.
            if (ConfigParser.hasYesFlag("ESSAVAIL", "EDIT")) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        // Entering edit mode makes the rotation count pickable (arrow shown),
                        // clears both all-days toggles and redraws the current rotation. The
                        // redraw is needed because renderAvailability attaches the edit listeners
                        // only when editMode is true.
                        editMode = true;
                        titleView.setText(getString(R.string.ess_edit_availability));
                        if (getString(R.string.ess_perm_avail_type).equals(availType)) {
                            if (empRotationEnabled && staffRotationEnabled && rotationValues != null) {
                                rotationsLayout.setVisibility(View.VISIBLE);
                                rotationsView.setClickable(true);
                                rotationsView.setText(String.valueOf(rotationCount));
                                rotationsView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_grey), null);
                                if (rotationCount > 1) {
                                    renderRotationButtons();
                                } else {
                                    rotationButtonsLayout.removeAllViews();
                                    rotationButtonsLayout.setVisibility(View.GONE);
                                    rotationView.setVisibility(View.GONE);
                                }
                            } else {
                                rotationsLayout.setVisibility(View.GONE);
                            }
                        } else if (getString(R.string.ess_temp_avail_type).equals(availType)) {
                            rotationsLayout.setVisibility(View.GONE);
                        }
                        allDaysAvailableToggle.setChecked(false);
                        allDaysUnavailableToggle.setChecked(false);
                        PlanDetail weeklyDetails = availMap.get(selectedRotation);
                        HashMap<Integer, Boolean> dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);
                        renderAvailability(weeklyDetails, dayMap);
                    }
                });
            } else {
                editButton.setVisibility(View.GONE);
            }

            // This sets the initial delete visibility. After the load, renderAvailability decides
            // again from the plan's status.
            if (ConfigParser.hasYesFlag("ESSAVAIL", "DELETE")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            monthView.setText(weekTitle);
            // The load starts last, after every listener exists, because its result handler draws
            // the table and may build the rotation buttons.
            new LoadAvailabilityTask().execute();
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Checks the edited data before sending it. An empty availMap is an error. Otherwise each
     * rotation from 1 to availMap.size() is checked, and a rotation that has at least one working
     * day but no plan stops the submit. If nonWorkingMap is empty, the data is sent without the
     * check.
     */
    private void submit() {
        try {
            if (CollectionUtils.isNullOrEmpty(availMap)) {
                showAlert(getString(R.string.ess_error_title), getString(R.string.ess_invalid_avail_data));
            } else if (!CollectionUtils.isNullOrEmpty(nonWorkingMap) && !CollectionUtils.isNullOrEmpty(availMap)) {

                boolean isValidData = true;
                // Example: with two rotations where rotation 2 has a working Monday and a null
                // plan (as ensureRotationEntries leaves a new rotation), the loop stops at i = 2
                // with an error titled by ess_error_title_rotation.
                for (int i = 1; i <= availMap.size(); i++) {
                    Map<Integer, Boolean> nonWorkingDay = nonWorkingMap.get(i);
                    PlanDetail details = availMap.get(i);
                    // flag stays true only when every day of the rotation is non-working; one
                    // working day sets it false and ends the scan.
                    boolean flag = true;
                    for (Map.Entry<Integer, Boolean> entry : nonWorkingDay.entrySet()) {
                        if (!entry.getValue()) {
                            flag = entry.getValue();
                            break;
                        }
                    }
                    String title = getResources().getString(R.string.ess_error_title);
                    // With several rotations, the error title names the rotation: ess_rotation, a
                    // space and the number, formatted into ess_error_title_rotation with
                    // MessageFormat.
                    if (rotationCount > 1) {
                        String rotationTitle = getResources().getString(R.string.ess_error_title_rotation);
                        Object[] messageArguments = {getString(R.string.ess_rotation) + " " + i};
                        MessageFormat formatter = new MessageFormat(rotationTitle, Locale.getDefault());
                        title = formatter.format(messageArguments);
                    }
                    if (!flag && details == null) {
                        showAlert(title, getString(R.string.ess_invalid_avail_data));
                        isValidData = false;
                        break;
                    }
                }
                if (isValidData) {
                    // R is passed through to buildSubmitJson as reqStatusCd for every object. The
                    // load shows the same code as not reviewed.
                    new AvailabilitySubmitTask("R").execute();
                }


            } else {
                new AvailabilitySubmitTask("R").execute();
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Dialog whose OK leaves the screen through finishWithResult. It is used for a successful
     * submit and for every delete outcome.
     */
    private void showMessageDialog(String title, String message) {
        try {
            if (!isFinishing()) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(title);
                alert.setMessage(message);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishWithResult();
                    }
                });

                alert.show();
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

    }

    /**
     * Sends the edited week with the PUT method to update_availability_url on a worker thread,
     * then reports the outcome on the UI thread. requestType becomes reqStatusCd in every object
     * built.
     */
    @SuppressLint("StaticFieldLeak")
    private class AvailabilitySubmitTask extends AsyncTask<Void, Void, LabeledResponse> {

        private String requestType;

        AvailabilitySubmitTask(String requestType) {
            this.requestType = requestType;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog shown here is hidden again in onSubmitResult, so the two halves
            // must run as a pair.
            if (!isFinishing()) {
                app.showProgressDialog(ESSWeekAvailDetialsActivity.this);
            }
        }

        @Override
        protected LabeledResponse doInBackground(Void... params) {
            LabeledResponse response = null;
            try {
                if (!isFinishing()) {
                    // buildSubmitJson runs here on the worker thread and reads availMap,
                    // nonWorkingMap, rotationCount and the other fields directly.
                    String jsonModel = getString(R.string.json);
                    String methodType = getString(R.string.PUT);
                    JSONArray availArray = buildSubmitJson(requestType);
                    String availData = "";
                    // buildSubmitJson returns null after any exception, and a null result is sent
                    // as an empty body rather than aborting the call.
                    if (availArray != null) {
                        availData = availArray.toString();
                    }
                    String url = ResourceUtils.formatString(getApplicationContext(), R.string.update_availability_url, null);
                    String jsonResponse = RwsHttpClient.send(url, availData, methodType, jsonModel, ESSWeekAvailDetialsActivity.this);
                    // An NC reply returns null without being parsed. onSubmitResult reports null
                    // as an update error.
                    if ("NC".equals(jsonResponse)) {
                        return null;
                    }

                    FieldFactorySelector factorySelector = new FieldFactorySelector();
                    response = (LabeledResponse) factorySelector.createField(jsonResponse, 17, "JSON",
                            ESSWeekAvailDetialsActivity.this);
                }

            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return response;

        }

        /**
         * Hides the progress dialog and shows the outcome. Status 1 shows the server message, or a
         * default success text, in a dialog that then calls finishWithResult. Any other status, a
         * null response or an exception shows the update error through showAlert, and the edit
         * screen stays as it is.
         */
        protected void onSubmitResult(LabeledResponse response) {

            if (!isFinishing()) {
                app.hideProgress();

                try {
                    if (response != null) {
                        if ("1".equals(response.getStatusCode())) {
                            if (!ViewUtils.isBlank(response.getMessage())) {
                                showMessageDialog(getString(R.string.ess_availability), response.getMessage());
                            } else {
                                showMessageDialog(getString(R.string.ess_availability), getString(R.string.ess_avail_update_success));
                            }
                        } else {
                            showAlert(getString(R.string.ess_availability), getString(R.string.ess_avail_update_error));
                        }
                    } else {
                        showAlert(getString(R.string.ess_availability), getString(R.string.ess_avail_update_error));
                    }

                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                    if (!isFinishing()) {
                        showAlert(getString(R.string.ess_availability), getString(R.string.ess_avail_update_error));
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(LabeledResponse labeledResponse) {
            onSubmitResult(labeledResponse);
        }
    }

    /**
     * Fetches the plans for the week around selectedDate with GET. On the UI thread it chooses
     * which plans fill availMap, sets the header fields and rotation controls, and draws the
     * table.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAvailabilityTask extends AsyncTask<Void, Void, Void> {
        /**
         * Kept as fields so onLoadResult can use the week bounds for the shown dates and for the
         * rotation index.
         */
        Date weekStartDate = null;
        Date weekEndDate = null;

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                app.showProgressDialog(ESSWeekAvailDetialsActivity.this);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (!isFinishing()) {
                    String weekEndDateKey = null;

                    try {
                        // If this date work throws, the keys keep their previous values and the
                        // request below still goes out.
                        weekStartDate = TimeUtils.startOfWeek(selectedDate);
                        weekEndDate = TimeUtils.endOfWeek(selectedDate);
                        SimpleDateFormat dbDateFormat2 = new SimpleDateFormat("yyyyMMdd", Locale.US);
                        startDateKey = dbDateFormat2.format(weekStartDate);
                        weekEndDateKey = dbDateFormat2.format(weekEndDate);
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                    List<String> requestParams = new ArrayList<>();
                    requestParams.add(startDateKey);
                    requestParams.add(weekEndDateKey);
                    String jsonModel = getString(R.string.json);
                    String methodType = getString(R.string.GET);
                    String url = ResourceUtils.formatString(getApplicationContext(), R.string.weekly_availability_url, requestParams);
                    String jsonSource = RwsHttpClient.send(url, "", methodType, jsonModel, ESSWeekAvailDetialsActivity.this, false);
                    FieldFactorySelector factorySelector = new FieldFactorySelector();
                    PlanResponse planResponse = (PlanResponse) factorySelector.createField(jsonSource, 9, "JSON",
                            ESSWeekAvailDetialsActivity.this);
                    // A null planResponse leaves availabilities unchanged. On a first load that is
                    // null, so onLoadResult shows the no-availability dialog.
                    if (planResponse != null) {
                        availabilities = planResponse.getPlans();
                    }

                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return null;
        }

        protected void onLoadResult(Void result) {
            if (!isFinishing()) {
                app.hideProgress();
                try {
                    // An empty or missing plan list goes straight to the no-availability dialog at
                    // the end.
                    if (availabilities != null && availabilities.size() > 0) {
                        if (ViewUtils.isBlank(requestedOn)) {
                            PlanDetail details = null;
                            int index = 0; // To initialize pointer of result to load
                            boolean flag = false;
                            // Without requestedOn, the scan keeps only entries with title A. The
                            // P/A entries follow the rules below. The first T/A entry is added and
                            // ends the scan, so later entries are not looked at, and that entry
                            // can share availMap with P/A entries found before it.
                            for (int i = 0; i < availabilities.size(); i++) {
                                details = availabilities.get(i);
                                if (details.getSubtitle().equals("P") && details.getTitle().equals("A")) {
                                    if (!flag) {
                                        availMap.put(details.getTotalUnits(), details);
                                        index = i;
                                        flag = true;
                                    } else {
                                        // Among permanent approved entries, the first one seeds
                                        // availMap. A later entry only joins availMap when its
                                        // start value equals that of the entry already stored; an
                                        // entry with a later start moves index and replaces the
                                        // entries stored so far. Entries are keyed by
                                        // getTotalUnits, so a duplicate key replaces the earlier
                                        // entry.
                                        if (availabilities.get(index).getStartYear() < availabilities.get(i).getStartYear()) {
                                            index = i;
                                            availMap.clear();
                                            availMap.put(details.getTotalUnits(), details);
                                        } else if (availMap != null && availMap.size() > 0 && ((PlanDetail) availMap.values().toArray()[0]).getStartYear() == details.getStartYear()) {
                                            availMap.put(details.getTotalUnits(), details);
                                        }
                                    }
                                } else if (details.getSubtitle().equals("T") && details.getTitle().equals("A")) {
                                    availMap.put(details.getTotalUnits(), details);
                                    break;
                                }
                            }
                            if (CollectionUtils.isNullOrEmpty(availMap)) {
                                if (!isFinishing()) {
                                    AlertDialog dialog = new AlertDialog.Builder(ESSWeekAvailDetialsActivity.this).create();
                                    dialog.setTitle(getString(R.string.ess_error_title));
                                    dialog.setMessage(getString(R.string.ess_no_avial_msg));
                                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            onBackPressed();
                                            finish();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        } else {
                            // With requestedOn set, every plan whose summary matches is taken,
                            // whatever its status, keyed by getTotalUnits. A later match with the
                            // same key replaces the earlier one.
                            for (int i = 0; i < availabilities.size(); i++) {
                                PlanDetail weeklyDetails = availabilities.get(i);
                                if (weeklyDetails.getSummary().equals(requestedOn)) {
                                    availMap.put(weeklyDetails.getTotalUnits(), weeklyDetails);
                                }
                            }
                        }

                        if (availMap != null && availMap.size() > 0) {

                            // The number of chosen plans becomes the rotation count, so the plans
                            // are expected under keys 1..n. loadedAvailMap keeps this choice for
                            // cancel.
                            rotationCount = availMap.size();
                            loadedAvailMap = new HashMap<>(availMap);
                            PlanDetail weeklyDetails = availMap.get(1);
                            for (Map.Entry<Integer, PlanDetail> entry1 : availMap.entrySet()) {

                                PlanDetail weeklyAvailablityDetails = entry1.getValue();
                                // Flags are copied into new maps, so later toggles change
                                // nonWorkingMap without touching the plan's own flag map, which
                                // cancel copies from again.
                                HashMap<Integer, Boolean> map = new HashMap<>(weeklyAvailablityDetails.getFlags());
                                nonWorkingMap.put(weeklyAvailablityDetails.getTotalUnits(), map);

                            }
                            // Rotation 1 is the default view. For a rotating plan the block below
                            // may switch to another rotation.
                            HashMap<Integer, Boolean> dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(1);

                            // Everything below needs a plan under key 1. Without one, the header
                            // fields and the table are left as they were.
                            if (weeklyDetails != null) {
                                // getStartYear and getEndYear hold whole dates as numbers and are
                                // parsed back as yyyyMMdd text. The rotation index below parses
                                // the start value the same way.
                                String start = "" + weeklyDetails.getStartYear();
                                String end = "" + weeklyDetails.getEndYear();
                                availReason = weeklyDetails.getRemarks();
                                statusCode = weeklyDetails.getTitle();
                                availType = weeklyDetails.getSubtitle();
                                availId = String.valueOf(weeklyDetails.getSortOrder());
                                try {
                                    if (weekStartDate != null) {
                                        // A request shows its own plan's start and end. Otherwise
                                        // the week bounds are shown.
                                        if (!ViewUtils.isBlank(requestedOn)) {
                                            Date startDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(start);
                                            Date endDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(end);

                                            weekStartView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(startDate));
                                            weekEndView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(endDate));
                                        } else {
                                            weekStartView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(weekStartDate));
                                            weekEndView.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(weekEndDate));
                                        }
                                    }
                                } catch (Exception e) {
                                    EssLog.infoException(TAG, e);
                                }

                                // An unlisted status code leaves the status text unchanged.
                                if ("A".equals(statusCode)) {
                                    statusView.setText(getString(R.string.ess_approved));
                                } else if ("P".equals(statusCode)) {
                                    statusView.setText(getString(R.string.ess_in_progress));
                                } else if ("R".equals(statusCode)) {
                                    statusView.setText(getString(R.string.ess_not_reviewed));
                                } else if ("O".equals(statusCode)) {
                                    statusView.setText(getString(R.string.ess_draft));
                                } else if ("C".equals(statusCode)) {
                                    statusView.setText(getString(R.string.ess_canceled));
                                } else if ("E".equals(statusCode)) {
                                    statusView.setText(getString(R.string.ess_expired));
                                } else if ("D".equals(statusCode)) {
                                    statusView.setText(getString(R.string.ess_denied));
                                }

                                // The stored reason code is turned into display text by
                                // ConfigParser. A blank code leaves the view unchanged.
                                if (!ViewUtils.isBlank(availReason)) {
                                    reasonView.setText(ConfigParser.getAvailabilityReason(availReason));
                                }

                                if (getString(R.string.ess_perm_avail_type).equals(availType)) {
                                    typeView.setText(getString(R.string.ess_permanent));
                                    if (empRotationEnabled && staffRotationEnabled && rotationValues != null) {
                                        rotationsLayout.setVisibility(View.VISIBLE);
                                        rotationsView.setClickable(false);
                                        rotationsView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                                        rotationsView.setText(String.valueOf(rotationCount));
                                        // With several rotations, the rotation shown is the one
                                        // due for this week, counted in whole weeks from the start
                                        // of the plan under key 1.
                                        if (rotationCount > 1) {

                                            SimpleDateFormat shortFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                                            Date firstRotationDate = shortFormat.parse(String.valueOf(weeklyDetails.getStartYear()));
                                            long difference = weekStartDate.getTime() - firstRotationDate.getTime();
                                            // Example: if weekStartDate is 21 days after that
                                            // start, 21 / 7 + 1 gives 4, and with 3 rotations 4 %
                                            // 3 is 1, so rotation 1 is shown. At 14 days it gives
                                            // 3, and 3 % 3 is 0, which maps to rotation 3 rather
                                            // than 0.
                                            int pendingWeeks = (int) (TimeUnit.MILLISECONDS.toDays(difference) / 7L + 1L);
                                            if (pendingWeeks % rotationCount == 0) {
                                                selectedRotation = rotationCount;
                                            } else {
                                                selectedRotation = pendingWeeks % rotationCount;
                                            }
                                            weeklyDetails = availMap.get(selectedRotation);

                                            HashMap<Integer, Boolean> dayMap1 = new HashMap<>();
                                            dayMap1 = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);

                                            dayMap = dayMap1;
                                            renderRotationButtons();
                                        } else {
                                            rotationButtonsLayout.removeAllViews();
                                            rotationButtonsLayout.setVisibility(View.GONE);
                                            rotationView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        rotationsLayout.setVisibility(View.GONE);
                                    }
                                } else if (getString(R.string.ess_temp_avail_type).equals(availType)) {
                                    // A temporary plan never shows rotation controls, so
                                    // rotationCount stays at the number of chosen plans while
                                    // selectedRotation stays 1.
                                    typeView.setText(getString(R.string.ess_temporary));
                                    rotationsLayout.setVisibility(View.GONE);
                                } else {
                                    // An unknown type only logs. The table is still drawn from the
                                    // chosen plan.
                                    EssLog.info(TAG, "Un-implemented type :" + weeklyDetails.getSubtitle());
                                }
                                renderAvailability(weeklyDetails, dayMap);
                            }
                        } else {
                            // No plan chosen: the dialog cannot be dismissed by back or outside
                            // taps, so OK, which leaves the screen, is the only way out.
                            if (!isFinishing()) {
                                AlertDialog dialog = new AlertDialog.Builder(ESSWeekAvailDetialsActivity.this).create();
                                dialog.setTitle(getString(R.string.ess_error_title));
                                dialog.setMessage(getString(R.string.ess_no_avial_msg));
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        onBackPressed();
                                        finish();
                                    }
                                });
                                dialog.show();
                                dialog.setCancelable(false);
                            }
                        }
                    } else {
                        if (!isFinishing()) {
                            AlertDialog dialog = new AlertDialog.Builder(ESSWeekAvailDetialsActivity.this).create();
                            dialog.setTitle(getString(R.string.ess_error_title));
                            dialog.setMessage(getString(R.string.ess_no_avial_msg));
                            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onBackPressed();
                                    finish();
                                }
                            });
                            dialog.show();
                            dialog.setCancelable(false);
                        }
                    }
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
                EssLog.debug(TAG, getString(R.string.ess_details_data_displayed));
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadResult(aVoid);
        }
    }

    /**
     * Leaves after a finished submit or delete. In request mode it goes back. Otherwise it
     * finishes and also commits a new AvailabilityMonthFragment into the content view of this
     * finishing activity.
     */
    private void finishWithResult() {
        if (isRequest) {
            onBackPressed();
            finish();
        } else {
            AvailabilityMonthFragment fragment = new AvailabilityMonthFragment();
            finish();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

    }

    /**
     * Builds the body for the update call. For each rotation 1..rotationCount it makes up to three
     * objects (BA base, PR preferred, OC on-call) that share the week keys, type, reason, status,
     * rotation number and non-working flags; each then carries its own day ranges. Returns null on
     * any exception.
     */
    private JSONArray buildSubmitJson(String reqStatusCd) {
        JSONArray finalArray = null;
        try {

            // A newly picked reason code wins; otherwise the reason stored with the loaded plan is
            // sent; with neither, an empty string is sent.
            String reason = "";
            if (!ViewUtils.isBlank(reasonCode)) {
                reason = reasonCode;
            } else if (!ViewUtils.isBlank(availReason)) {
                reason = availReason;
            }

            finalArray = new JSONArray();
            int arrayPointer = 0;
            for (int i = 0; i < rotationCount; i++) {

                Map<Integer, Boolean> nonWorkingMap1 = nonWorkingMap.get(i + 1);
                PlanDetail weeklyAvailablityDetails = availMap.get(i + 1);
                // 36 is only the map's starting capacity. All 28 start and duration slots begin at
                // 0, so every day sends every key even when it has no range.
                Map<String, Object> mainMap = new HashMap<>(36);

                SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                mainMap.put("effDateSkey", dbDateFormat.format(TimeUtils.startOfWeek(selectedDate)));
                mainMap.put("endDateSkey", dbDateFormat.format(TimeUtils.endOfWeek(selectedDate)));
                mainMap.put("permTempInd", availType);
                mainMap.put("basePrefOcInd", "BA");
                mainMap.put("reasonCd", reason);
                mainMap.put("reqStatusCd", reqStatusCd);
                mainMap.put("rotationValue", String.valueOf(i + 1));
                mainMap.put("prefWklyHrs", "0");
                mainMap.put("prefWklyShifts", "0");

                mainMap.put("start011", "0");
                mainMap.put("duration011", "0");
                mainMap.put("start012", "0");
                mainMap.put("duration012", "0");

                mainMap.put("start021", "0");
                mainMap.put("duration021", "0");
                mainMap.put("start022", "0");
                mainMap.put("duration022", "0");

                mainMap.put("start031", "0");
                mainMap.put("duration031", "0");
                mainMap.put("start032", "0");
                mainMap.put("duration032", "0");

                mainMap.put("start041", "0");
                mainMap.put("duration041", "0");
                mainMap.put("start042", "0");
                mainMap.put("duration042", "0");

                mainMap.put("start051", "0");
                mainMap.put("duration051", "0");
                mainMap.put("start052", "0");
                mainMap.put("duration052", "0");

                mainMap.put("start061", "0");
                mainMap.put("duration061", "0");
                mainMap.put("start062", "0");
                mainMap.put("duration062", "0");

                mainMap.put("start071", "0");
                mainMap.put("duration071", "0");
                mainMap.put("start072", "0");
                mainMap.put("duration072", "0");

                String key;
                // Day keys follow AppState.dayStart and wrap past 7. Example: with dayStart 2, k
                // from 0 to 5 gives nonWorkDay02..07, and k = 6 gives 8, so 1 + 8 % 8 = 1 and the
                // key is nonWorkDay01. The value is the flag for shown day k + 1.
                for (int k = 0; k < nonWorkingMap1.size(); k++) {
                    if ((k + AppState.dayStart) >= 8) {
                        key = "nonWorkDay0" + ((1 + ((k + AppState.dayStart) % 8)));
                    } else {
                        key = "nonWorkDay0" + (k + AppState.dayStart);
                    }
                    mainMap.put(key, nonWorkingMap1.get(k + 1));
                }

                // The preferred and on-call maps are copied before any times go into mainMap. They
                // share the flags and zero slots but never the base times.
                Map<String, Object> prefferedMap = new HashMap<>(mainMap);
                prefferedMap.put("basePrefOcInd", "PR");

                Map<String, Object> onCallMap = new HashMap<>(mainMap);
                onCallMap.put("basePrefOcInd", "OC");

                String startKey1;
                String durationKey1;
                String startKey2;
                String durationKey2;

                if (weeklyAvailablityDetails != null) {
                    ContactDetails day;
                    for (int j = 0; j < weeklyAvailablityDetails.getItemCount(); j++) {
                        day = weeklyAvailablityDetails.getItems().get(j);
                        // Day keys for the time slots use the same wrap as the nonWorkDay keys, so
                        // item j matches flag j + 1.
                        if ((j + AppState.dayStart) >= 8) {
                            key = "0" + (1 + ((j + AppState.dayStart) % 8));
                        } else {
                            key = "0" + (j + AppState.dayStart);
                        }
                        // Times are written only for working days. A non-working day keeps start 0
                        // and duration 0 in all three objects, even if the plan still holds times
                        // for it.
                        if (!nonWorkingMap1.get(j + 1)) {

                            startKey1 = "start" + key + "1";
                            durationKey1 = "duration" + key + "1";
                            startKey2 = "start" + key + "2";
                            durationKey2 = "duration" + key + "2";
                            // Each slot sends the start and the end minus the start. Example:
                            // getFirstName 480 and getLastName 1020 on day key 01 give start011 =
                            // 480 and duration011 = 540. The all-available values 0 and 1440 give
                            // start 0 and duration 1440.
                            if (!ViewUtils.isBlank(day.getFirstName())) {
                                mainMap.put(startKey1, Integer.parseInt(day.getFirstName()));
                                mainMap.put(durationKey1, (Integer.parseInt(day.getLastName()) - Integer.parseInt(day.getFirstName())));
                            }
                            if (!ViewUtils.isBlank(day.getMiddleName())) {
                                mainMap.put(startKey2, Integer.parseInt(day.getMiddleName()));
                                mainMap.put(durationKey2, (Integer.parseInt(day.getEmail()) - Integer.parseInt(day.getMiddleName())));
                            }
                            if (!ViewUtils.isBlank(day.getPhone())) {
                                prefferedMap.put(startKey1, Integer.parseInt(day.getPhone()));
                                prefferedMap.put(durationKey1, (Integer.parseInt(day.getMobile()) - Integer.parseInt(day.getPhone())));
                            }
                            if (!ViewUtils.isBlank(day.getFax())) {
                                prefferedMap.put(startKey2, Integer.parseInt(day.getFax()));
                                prefferedMap.put(durationKey2, (Integer.parseInt(day.getStreet()) - Integer.parseInt(day.getFax())));
                            }
                            if (!ViewUtils.isBlank(day.getCity())) {
                                onCallMap.put(startKey1, Integer.parseInt(day.getCity()));
                                onCallMap.put(durationKey1, (Integer.parseInt(day.getState()) - Integer.parseInt(day.getCity())));
                            }
                            if (!ViewUtils.isBlank(day.getZipCode())) {
                                onCallMap.put(startKey2, Integer.parseInt(day.getZipCode()));
                                onCallMap.put(durationKey2, (Integer.parseInt(day.getCountry()) - Integer.parseInt(day.getZipCode())));
                            }

                        }
                    }
                }

                JSONObject obj1 = new JSONObject(mainMap);
                JSONObject obj2 = new JSONObject(prefferedMap);
                JSONObject obj3 = new JSONObject(onCallMap);

                // Session flags decide which of the three objects are sent. arrayPointer keeps the
                // included objects next to each other, rotation after rotation, in base,
                // preferred, on-call order.
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
                    finalArray.put(arrayPointer, obj1);
                    arrayPointer++;
                }
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
                    finalArray.put(arrayPointer, obj2);
                    arrayPointer++;
                }
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
                    finalArray.put(arrayPointer, obj3);
                    arrayPointer++;
                }
            }

        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
            return null;
        }
        return finalArray;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // An add-row result puts the screen in edit mode and replaces availMap and
            // availJsonMap with the maps the other screen returns; nonWorkingMap is not read back
            // from the result. The rotation it reports is shown, or 1 if it reports none, and
            // renderEmptyRows is used when that rotation has no plan.
            case addRowRequestCode:
                try {
                    if (resultCode == RESULT_OK) {
                        editMode = true;
                        // Clearing the all-days toggles shows that the week no longer matches
                        // either all-days state after a row edit.
                        if (allDaysUnavailableToggle.isChecked())
                            allDaysUnavailableToggle.setChecked(false);
                        if (allDaysAvailableToggle.isChecked())
                            allDaysAvailableToggle.setChecked(false);
                        selectedRotation = 1;
                        availMap = (Map<Integer, PlanDetail>) data.getExtras().getSerializable("availDataMap");
                        availJsonMap = (Map<Integer, String>) data.getExtras().getSerializable("availDataJSONArrayMap");

                        if (data.getExtras().containsKey("selectedRotation")) {
                            selectedRotation = data.getExtras().getInt("selectedRotation");
                        }

                        PlanDetail selectedDetaii = availMap.get(selectedRotation);

                        if (rotationCount > 1) {
                            renderRotationButtons();
                        } else {
                            rotationButtonsLayout.removeAllViews();
                            rotationButtonsLayout.setVisibility(View.GONE);
                            rotationView.setVisibility(View.GONE);
                        }

                        if (selectedDetaii != null) {
                            HashMap<Integer, Boolean> dayMap = new HashMap<>();
                            dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);
                            renderAvailability(selectedDetaii, dayMap);
                        } else {
                            renderEmptyRows(selectedRotation);
                        }
                        // Submit and cancel are shown here directly because the renderEmptyRows
                        // path does not set the button bar.
                        submitButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
                break;
            // Stores the chosen reason name for display and the code that buildSubmitJson sends. A
            // result missing either key keeps the earlier value for that key.
            case reasonRequestCode:
                try {
                    if (resultCode == RESULT_OK) {
                        Bundle basket = data.getExtras();
                        if (basket != null && basket.containsKey("SEL_ITEM")) {
                            reasonName = basket.getString("SEL_ITEM");
                        }

                        if (basket != null && basket.containsKey("SEL_ITEM_CODE")) {
                            reasonCode = basket.getString("SEL_ITEM_CODE");
                        }
                        reasonView.setText(reasonName);
                    }
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
                break;
            // A larger rotation count takes effect at once, and rotation 1 is shown. A smaller
            // count first asks for confirmation, because ensureRotationEntries then drops the
            // plans, JSON and flags of the removed rotations. An equal count changes nothing.
            case rotationRequestCode:
                try {
                    if (resultCode == RESULT_OK) {
                        int rotaValue = 0;
                        Bundle basket = data.getExtras();
                        if (basket != null && basket.containsKey("SEL_ITEM_CODE")) {
                            rotaValue = basket.getInt("SEL_ITEM_CODE");
                        }

                        if (rotationCount != rotaValue) {
                            if (rotaValue > rotationCount) {
                                rotationCount = rotaValue;
                                rotationsView.setText(String.valueOf(rotationCount));

                                selectedRotation = 1;
                                if (rotaValue > 1) {
                                    renderRotationButtons();
                                } else {
                                    rotationButtonsLayout.removeAllViews();
                                    rotationButtonsLayout.setVisibility(View.GONE);
                                    rotationView.setVisibility(View.GONE);
                                }
                                // Runs after rotationCount changes, so each new rotation gets
                                // all-false flags and a null plan and shows as empty rows until it
                                // is filled.
                                ensureRotationEntries();
                                PlanDetail selectedDetaii = availMap.get(selectedRotation);

                                if (selectedDetaii != null) {
                                    HashMap<Integer, Boolean> dayMap = new HashMap<>();
                                    dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);
                                    renderAvailability(selectedDetaii, dayMap);
                                } else {
                                    renderEmptyRows(selectedRotation);
                                }
                            } else {
                                if (!isFinishing()) {
                                    AlertDialog alert = new AlertDialog.Builder(ESSWeekAvailDetialsActivity.this).create();
                                    alert.setTitle(getString(R.string.ess_availability_del_rotation_error_title));
                                    alert.setMessage(getString(R.string.ess_availability_del_rotation_error_msg));
                                    // Copied into a final local so the dialog's listener can apply
                                    // the smaller count later, when OK is pressed.
                                    final int selected = rotaValue;
                                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            rotationCount = selected;
                                            rotationsView.setText(String.valueOf(rotationCount));

                                            selectedRotation = 1;
                                            if (selected > 1) {
                                                renderRotationButtons();
                                            } else {
                                                rotationButtonsLayout.removeAllViews();
                                                rotationButtonsLayout.setVisibility(View.GONE);
                                                rotationView.setVisibility(View.GONE);
                                            }
                                            ensureRotationEntries();
                                            PlanDetail selectedDetaii = availMap.get(selectedRotation);

                                            if (selectedDetaii != null) {
                                                HashMap<Integer, Boolean> dayMap = new HashMap<>();
                                                dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);
                                                renderAvailability(selectedDetaii, dayMap);
                                            } else {
                                                renderEmptyRows(selectedRotation);
                                            }
                                        }
                                    });
                                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    alert.show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                }
                break;
        }
    }

    /**
     * Brings the three maps into line with rotationCount. Each rotation 1..rotationCount missing
     * from nonWorkingMap gets seven false flags, a null plan and null JSON, and every key above
     * rotationCount is removed from all three maps. Example: going from 3 to 5 adds keys 4 and 5;
     * going from 3 to 2 removes key 3.
     */
    private void ensureRotationEntries() {

        for (int i = 1; i <= rotationCount; i++) {
            HashMap<Integer, Boolean> map = new HashMap<>();
            if (!nonWorkingMap.containsKey(i)) {
                for (int j = 1; j <= 7; j++) {
                    map.put(j, false);
                }
                nonWorkingMap.put(i, map);
                availMap.put(i, null);
                availJsonMap.put(i, null);
            }
        }

        // Iterates over a copy so entries can be removed from availMap during the loop without a
        // ConcurrentModificationException.
        Map<Integer, PlanDetail> tempMap = new HashMap<>(availMap);
        for (Map.Entry<Integer, PlanDetail> entry : tempMap.entrySet()) {
            if (entry.getKey() > rotationCount) {
                availMap.remove(entry.getKey());
                availJsonMap.remove(entry.getKey());
                nonWorkingMap.remove(entry.getKey());
            }
        }
    }

    /**
     * Turns the day-range JSON built by fillAllDays into a PlanDetail with seven day
     * items. An empty outer array gives a PlanDetail with an empty item list. Malformed JSON gives
     * null.
     */
    private PlanDetail parseAvailability(final String availString) {
        PlanDetail weeklyDetails = new PlanDetail();
        JSONArray jsonArray;
        try {
            List<ContactDetails> item = new ArrayList<>();
            String days[] = { "tsu", "tmo", "ttu", "twe", "tth", "tfr", "tsa" };
            jsonArray = new JSONArray(availString);

            for (int i = 0; i < jsonArray.length(); i++) { // each available type
                JSONArray js = jsonArray.getJSONArray(i);
                // Array position decides the kind: index 0 is base (first/last and middle/email
                // fields), index 1 is preferred (phone/mobile and fax/street), and any later index
                // is filled into city/state and zip/country. fillAllDays relies on this
                // order when it builds the array.
                String type = "AV";
                if (i == 0) {
                    type = "AV";
                } else if (i == 1) {
                    type = "PF";
                } else {
                    type = "SO";
                }
                // The first kind's pass creates the seven day objects, and later passes reuse them
                // by position. Each day object therefore collects its base, preferred and on-call
                // ranges in one place.
                for (int j = 0; j < 7; j++) { // iterate over each day availability
                    ContactDetails details;
                    if (item.size() == 7) {
                        details = item.get(j);
                    } else {
                        details = new ContactDetails();
                    }

                    for (int k = 0; k < js.length(); k++) {

                        JSONObject js1 = js.getJSONObject(k);
                        // Each day takes at most two ranges per kind. The first object marked Y
                        // fills the first pair, the second fills the second pair, and any further
                        // one for that day is skipped. Example: two base objects both Y on the
                        // fourth key give that day both base ranges.
                        if ("Y".equals(js1.getString(days[j]))) {
                            if ("AV".equals(type)) {
                                if ((ViewUtils.isBlank(details.getFirstName()) && ViewUtils.isBlank(details.getLastName())) || (details.getFirstName() == null && details.getLastName() == null)) {
                                    details.setFirstName(js1.getString("stTime"));
                                    details.setLastName(js1.getString("enTime"));
                                } else if ((ViewUtils.isBlank(details.getMiddleName()) && ViewUtils.isBlank(details.getEmail())) || (details.getMiddleName() == null && details.getEmail() == null)) {
                                    details.setMiddleName(js1.getString("stTime"));
                                    details.setEmail(js1.getString("enTime"));
                                }
                            } else if ("PF".equals(type)) {
                                if ((ViewUtils.isBlank(details.getPhone()) && ViewUtils.isBlank(details.getMobile())) || (details.getPhone() == null && details.getMobile() == null)) {
                                    details.setPhone(js1.getString("stTime"));
                                    details.setMobile(js1.getString("enTime"));
                                } else if ((ViewUtils.isBlank(details.getFax()) && ViewUtils.isBlank(details.getStreet())) || (details.getFax() == null && details.getStreet() == null)) {
                                    details.setFax(js1.getString("stTime"));
                                    details.setStreet(js1.getString("enTime"));
                                }
                            } else {
                                if ((ViewUtils.isBlank(details.getCity()) && ViewUtils.isBlank(details.getState())) || (details.getCity() == null && details.getState() == null)) {
                                    details.setCity(js1.getString("stTime"));
                                    details.setState(js1.getString("enTime"));
                                } else if ((ViewUtils.isBlank(details.getZipCode()) && ViewUtils.isBlank(details.getCountry())) || (details.getZipCode() == null && details.getCountry() == null)) {
                                    details.setZipCode(js1.getString("stTime"));
                                    details.setCountry(js1.getString("enTime"));
                                }
                            }
                        }
                    }
                    // Replaces the day object at its own position, so the list keeps seven entries
                    // in day order.
                    if (item.size() == 7) {
                        item.remove(j);
                        item.add(j, details);
                    } else {
                        item.add(details);
                    }

                }

            }
            weeklyDetails.setItems(item);
        } catch (JSONException e) {
            EssLog.warnException(TAG, e);
            return null;
        }
        return weeklyDetails;

    }

    // Empty rows
    private void renderEmptyRows(final int selectedRotation) {
        // Draws seven rows without times for a rotation that has no plan. Backgrounds and toggles
        // follow that rotation's day flags. Toggling a day records it through toggleDayRow, and
        // tapping a working day opens the add-row screen.
        try {

            String days[] = TimeUtils.weekdayNames(this);

            LayoutInflater inflater = getLayoutInflater();
            availTable.removeAllViews();

            LinearLayout header = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row_header, null, false);

            // A rotation without flags gets neutral rows, and its toggles change nothing in
            // nonWorkingMap.
            final Map<Integer, Boolean> dayMap = nonWorkingMap.get(selectedRotation);
            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
                header.findViewById(R.id.hdr_base).setVisibility(View.VISIBLE);
            } else {
                header.findViewById(R.id.hdr_base).setVisibility(View.GONE);
            }
            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
                header.findViewById(R.id.hdr_preferred).setVisibility(View.VISIBLE);
            } else {
                header.findViewById(R.id.hdr_preferred).setVisibility(View.GONE);
            }
            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
                header.findViewById(R.id.hdr_oncall).setVisibility(View.VISIBLE);
            } else {
                header.findViewById(R.id.hdr_oncall).setVisibility(View.GONE);
            }
            availTable.addView(header);

            // One row per name from TimeUtils.weekdayNames, so the rows follow that method's day
            // order.
            for (int i = 0; i < days.length; i++) {

                final LinearLayout day = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row, null, false);

                LinearLayout baseLayout1;
                LinearLayout baseLayout2;
                LinearLayout baseLayout;
                LinearLayout preferredLayout1;
                LinearLayout preferredLayout2;
                LinearLayout preferredLayout;

                LinearLayout onCallLayout1;
                LinearLayout onCallLayout2;
                LinearLayout onCallLayout;

                // Hidden kinds keep their views in the row, set to GONE, so toggleDayRow can find
                // them by id whatever the session flags are.
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
                    baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_base_1);
                    baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_base_2);
                    baseLayout = (LinearLayout) day.findViewById(R.id.ll_base);
                } else {
                    baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_base_1);
                    baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_base_2);
                    baseLayout = (LinearLayout) day.findViewById(R.id.ll_base);
                    baseLayout1.setVisibility(View.GONE);
                    baseLayout2.setVisibility(View.GONE);
                    baseLayout.setVisibility(View.GONE);
                }
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
                    preferredLayout1 = (LinearLayout) day.findViewById(R.id.ll_pref_1);
                    preferredLayout2 = (LinearLayout) day.findViewById(R.id.ll_pref_2);
                    preferredLayout = (LinearLayout) day.findViewById(R.id.ll_pref);
                } else {
                    preferredLayout1 = (LinearLayout) day.findViewById(R.id.ll_pref_1);
                    preferredLayout2 = (LinearLayout) day.findViewById(R.id.ll_pref_2);
                    preferredLayout = (LinearLayout) day.findViewById(R.id.ll_pref);
                    preferredLayout1.setVisibility(View.GONE);
                    preferredLayout2.setVisibility(View.GONE);
                    preferredLayout.setVisibility(View.GONE);
                }
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
                    onCallLayout1 = (LinearLayout) day.findViewById(R.id.ll_oncall_1);
                    onCallLayout2 = (LinearLayout) day.findViewById(R.id.ll_oncall_2);
                    onCallLayout = (LinearLayout) day.findViewById(R.id.ll_oncall);
                } else {
                    onCallLayout1 = (LinearLayout) day.findViewById(R.id.ll_oncall_1);
                    onCallLayout2 = (LinearLayout) day.findViewById(R.id.ll_oncall_2);
                    onCallLayout = (LinearLayout) day.findViewById(R.id.ll_oncall);
                    onCallLayout1.setVisibility(View.GONE);
                    onCallLayout2.setVisibility(View.GONE);
                    onCallLayout.setVisibility(View.GONE);
                }

                TextView dayTitle = (TextView) day.findViewById(R.id.tv_day);
                TextView baseTextView1;
                TextView baseTextView2;
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
                    baseTextView1 = (TextView) day.findViewById(R.id.tv_base_1);
                    baseTextView2 = (TextView) day.findViewById(R.id.tv_base_2);
                    if (dayMap != null) {
                        // The flag lookup unboxes a Boolean, so dayMap needs a value for each day
                        // 1..7. ensureRotationEntries and the all-available toggle provide all
                        // seven.
                        if (dayMap.get(i + 1)) {
                            day.findViewById(R.id.ll_base_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
                            day.findViewById(R.id.ll_base_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
                        } else {
                            day.findViewById(R.id.ll_base_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
                            day.findViewById(R.id.ll_base_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
                        }
                    }
                } else {
                    baseTextView1 = (TextView) day.findViewById(R.id.tv_base_1);
                    baseTextView2 = (TextView) day.findViewById(R.id.tv_base_2);
                    baseTextView1.setVisibility(View.GONE);
                    baseTextView2.setVisibility(View.GONE);
                }

                TextView preferredTextView1;
                TextView preferredTextView2;
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
                    preferredTextView1 = (TextView) day.findViewById(R.id.tv_pref_1);
                    preferredTextView2 = (TextView) day.findViewById(R.id.tv_pref_2);
                    if (dayMap != null) {
                        if (dayMap.get(i + 1)) {
                            day.findViewById(R.id.ll_pref_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
                            day.findViewById(R.id.ll_pref_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
                        } else {
                            day.findViewById(R.id.ll_pref_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
                            day.findViewById(R.id.ll_pref_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
                        }
                    }
                } else {
                    preferredTextView1 = (TextView) day.findViewById(R.id.tv_pref_1);
                    preferredTextView2 = (TextView) day.findViewById(R.id.tv_pref_2);
                    preferredTextView1.setVisibility(View.GONE);
                    preferredTextView2.setVisibility(View.GONE);
                }

                TextView onCallTextView1;
                TextView onCallTextView2;
                if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
                    onCallTextView1 = (TextView) day.findViewById(R.id.tv_oncall_1);
                    onCallTextView2 = (TextView) day.findViewById(R.id.tv_oncall_2);
                    if (dayMap != null) {
                        if (dayMap.get(i + 1)) {
                            day.findViewById(R.id.ll_oncall_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
                            day.findViewById(R.id.ll_oncall_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
                        } else {
                            day.findViewById(R.id.ll_oncall_1).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
                            day.findViewById(R.id.ll_oncall_2).setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
                        }
                    }
                } else {
                    onCallTextView1 = (TextView) day.findViewById(R.id.tv_oncall_1);
                    onCallTextView2 = (TextView) day.findViewById(R.id.tv_oncall_2);
                    onCallTextView1.setVisibility(View.GONE);
                    onCallTextView2.setVisibility(View.GONE);
                }
                dayTitle.setText(days[i]);
                // day keys in the non-working map start at 1
                day.setTag(Integer.valueOf(i + 1));

                final ToggleButton nonWorkingToggle = (ToggleButton) day.findViewById(R.id.non_working_toggle);
                if (dayMap != null) {
                    nonWorkingToggle.setChecked(dayMap.get(i + 1));
                }
                // A single-day toggle clears both all-days toggles, because the week no longer
                // matches either of them.
                nonWorkingToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (allDaysAvailableToggle.isChecked())
                            allDaysAvailableToggle.setChecked(false);
                        if (allDaysUnavailableToggle.isChecked())
                            allDaysUnavailableToggle.setChecked(false);
                        if (dayMap != null) {
                            toggleDayRow(((ToggleButton) arg0).isChecked(), day, null, dayMap);
                        }

                    }
                });
                // Only a working day opens the add-row screen; a tap on a non-working row does
                // nothing.
                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!nonWorkingToggle.isChecked()) {
                            startAddRow();
                        }
                    }
                });

                availTable.addView(day);
                View line = new View(this);
                line.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(Color.LTGRAY);
                availTable.addView(line);
            }

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Redraws the table from a plan. Each item becomes a row whose texts come from buildRowModel
     * and whose backgrounds come from dayMap. In edit mode it attaches the listeners for day
     * toggles, row taps, both all-days toggles and the reason picker. Finally it sets whether
     * submit/cancel or edit/delete are shown. The plan must be non-null, with items and a title.
     */
    public void renderAvailability(final PlanDetail weeklyAvailablityDetails, final HashMap<Integer, Boolean> dayMap) {

        String days[] = TimeUtils.weekdayNames(this);
        List<ContactDetails> items = weeklyAvailablityDetails.getItems();

        LayoutInflater inflater = getLayoutInflater();
        availTable.removeAllViews();

        FormData formData;
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row_header, null, false);
        if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
            header.findViewById(R.id.hdr_base).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.hdr_base).setVisibility(View.GONE);
        }
        if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
            header.findViewById(R.id.hdr_preferred).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.hdr_preferred).setVisibility(View.GONE);
        }
        if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
            header.findViewById(R.id.hdr_oncall).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.hdr_oncall).setVisibility(View.GONE);
        }
        availTable.addView(header);

        for (int i = 0; i < items.size(); i++) {

            formData = new FormData();
            try {
                // If buildRowModel throws, the row keeps a blank FormData and the error is logged.
                formData = buildRowModel(items.get(i), i + 1, dayMap);
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }

            final LinearLayout day = (LinearLayout) inflater.inflate(R.layout.ess_add_avail_row, null, false);

            TextView dayTitle = (TextView) day.findViewById(R.id.tv_day);

            dayTitle.setText(days[i]);

            LinearLayout baseLayout1;
            LinearLayout baseLayout2;
            LinearLayout baseLayout;

            TextView baseTextView1;
            TextView baseTextView2;

            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
                baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_base_1);
                baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_base_2);
                baseTextView1 = (TextView) day.findViewById(R.id.tv_base_1);
                baseTextView2 = (TextView) day.findViewById(R.id.tv_base_2);
                baseTextView1.setTextColor(Color.WHITE);
                baseTextView2.setTextColor(Color.WHITE);
                // The row model carries visibility values. buildRowModel sets 8, the value of
                // View.GONE, to hide a second range that is empty or on a non-working day.
                baseLayout1.setVisibility(formData.getPageIndex());
                baseLayout2.setVisibility(formData.getPageSize());

                if (dayMap != null) {
                    if (dayMap.get(i + 1)) {
                        baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
                        baseLayout2.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
                        // On a non-working day only the first text is cleared, because the model
                        // has already hidden the second slot.
                        baseTextView1.setText("");
                    } else {
                        baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
                        baseLayout2.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
                        baseTextView1.setText(formData.getSubtitle());
                        baseTextView2.setText(formData.getSummary());
                    }
                }
            } else {
                baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_base_1);
                baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_base_2);
                baseLayout1.setVisibility(View.GONE);
                baseLayout2.setVisibility(View.GONE);
            }

            TextView preferredTextView1;
            TextView preferredTextView2;

            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
                baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_pref_1);
                baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_pref_2);
                preferredTextView1 = (TextView) day.findViewById(R.id.tv_pref_1);
                preferredTextView2 = (TextView) day.findViewById(R.id.tv_pref_2);
                preferredTextView1.setTextColor(Color.WHITE);
                preferredTextView2.setTextColor(Color.WHITE);
                baseLayout1.setVisibility(formData.getTotalPages());
                baseLayout2.setVisibility(formData.getRowCount());
                if (dayMap != null) {
                    if (dayMap.get(i + 1)) {
                        baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
                        baseLayout2.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
                        preferredTextView1.setText("");
                    } else {
                        baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
                        baseLayout2.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
                        preferredTextView1.setText(formData.getNote());
                        preferredTextView2.setText(formData.getFooter());
                    }
                }
            } else {
                baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_pref_1);
                baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_pref_2);
                baseLayout = (LinearLayout) day.findViewById(R.id.ll_pref);
                baseLayout.setVisibility(View.GONE);
                baseLayout1.setVisibility(View.GONE);
                baseLayout2.setVisibility(View.GONE);
            }

            TextView onCallTextView1;
            TextView onCallTextView2;

            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
                baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_oncall_1);
                baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_oncall_2);
                onCallTextView1 = (TextView) day.findViewById(R.id.tv_oncall_1);
                onCallTextView2 = (TextView) day.findViewById(R.id.tv_oncall_2);
                onCallTextView1.setTextColor(Color.WHITE);
                onCallTextView2.setTextColor(Color.WHITE);
                // On-call slots take their visibility from the column count and zoom level that
                // buildRowModel set for the city/state and zip/country pairs.
                baseLayout1.setVisibility(formData.getColumnCount());
                baseLayout2.setVisibility(formData.getZoomLevel());
                if (dayMap != null) {
                    if (dayMap.get(i + 1)) {
                        baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
                        baseLayout2.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
                        onCallTextView1.setText("");
                    } else {
                        baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
                        baseLayout2.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
                        onCallTextView1.setText(formData.getHeader());
                        onCallTextView2.setText(formData.getCaption());
                    }
                }
            } else {
                baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_oncall_1);
                baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_oncall_2);
                baseLayout = (LinearLayout) day.findViewById(R.id.ll_oncall);
                baseLayout1.setVisibility(View.GONE);
                baseLayout2.setVisibility(View.GONE);
                baseLayout.setVisibility(View.GONE);
            }

            // The tag is the 1-based day that toggleDayRow writes into the flag map.
            day.setTag(Integer.valueOf(i + 1));

            final ToggleButton nonWorkingToggle = (ToggleButton) day.findViewById(R.id.non_working_toggle);
            if (dayMap != null) {
                nonWorkingToggle.setChecked(dayMap.get(i + 1));
            }
            // In edit mode the all-days toggles and the reason view get new listeners on every
            // row. Each assignment replaces the previous one, and they read only fields, so all
            // rows share the same behaviour.
            if (editMode) {
                reasonView.setClickable(true);
                reasonView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ess_arrow_down_grey), null);
                nonWorkingToggle.setClickable(true);
                allAvailWeekLayout.setVisibility(View.VISIBLE);
                allUnavailWeekLayout.setVisibility(View.VISIBLE);

                allDaysAvailableToggle.setClickable(true);
                allDaysUnavailableToggle.setClickable(true);

                final FormData finalFormData = formData;
                nonWorkingToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        toggleDayRow(((ToggleButton) arg0).isChecked(), day, finalFormData, dayMap);
                    }

                });
                day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In edit mode, tapping a row whose status contains A or equals D, C or E
                        // hides edit and delete and removes that row's listener. Otherwise a tap
                        // on a working day opens the add-row screen.
                        if ("A".contains(statusCode) || "D".equals(statusCode) || "C".equals(
                                statusCode) || "E".equals(statusCode)) {
                            deleteButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            day.setOnClickListener(null);
                        } else if (!nonWorkingToggle.isChecked()) {
                            startAddRow();
                        }
                    }
                });

                allDaysAvailableToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Checking all-available first marks every day of the current rotation as
                        // working, so the filled week is not masked by old non-working flags.
                        // Unchecking sets the plan and JSON to null and draws empty rows.
                        if (((ToggleButton) arg0).isChecked()) {

                            if (allDaysUnavailableToggle.isChecked()) {
                                allDaysUnavailableToggle.setChecked(false);
                            }

                            HashMap<Integer, Boolean> map = new HashMap<>();
                            for (int i = 1; i <= 7; i++) {
                                map.put(i, false);
                            }
                            nonWorkingMap.put(selectedRotation, map);

                            fillAllDays(true);
                        } else {
                            // If availMap is empty, new maps are created rather than written into,
                            // because the existing map object may have come from another screen's
                            // result.
                            if (!CollectionUtils.isNullOrEmpty(availMap)) {
                                availMap.put(selectedRotation, null);
                                availJsonMap.put(selectedRotation, null);
                            } else {
                                availMap = new HashMap<>();
                                availMap.put(selectedRotation, null);
                                availJsonMap = new HashMap<>();
                                availJsonMap.put(selectedRotation, null);
                            }
                            renderEmptyRows(selectedRotation);
                        }
                    }
                });

                allDaysUnavailableToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // All-unavailable leaves the day flags as they are. The week becomes
                        // unavailable through fillAllDays writing all-N objects, not through the
                        // flags.
                        if (((ToggleButton) arg0).isChecked()) {
                            if (allDaysAvailableToggle.isChecked()) {
                                allDaysAvailableToggle.setChecked(false);
                            }
                            fillAllDays(false);
                        } else {

                            if (!CollectionUtils.isNullOrEmpty(availMap)) {
                                availMap.put(selectedRotation, null);
                                availJsonMap.put(selectedRotation, null);
                            } else {
                                availMap = new HashMap<>();
                                availMap.put(selectedRotation, null);
                                availJsonMap = new HashMap<>();
                                availJsonMap.put(selectedRotation, null);
                            }
                            renderEmptyRows(selectedRotation);
                        }
                    }
                });

                // The reason screen's choice comes back under reasonRequestCode and is stored in
                // reasonCode and reasonName.
                reasonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ESSWeekAvailDetialsActivity.this, ESSAddAvailReasonActivity.class);
                        startActivityForResult(intent, reasonRequestCode);
                    }
                });
            } else {
                nonWorkingToggle.setClickable(false);
                reasonView.setClickable(false);
                reasonView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                allDaysAvailableToggle.setClickable(false);
                allDaysUnavailableToggle.setClickable(false);
                allAvailWeekLayout.setVisibility(View.GONE);
                allUnavailWeekLayout.setVisibility(View.GONE);
            }

            availTable.addView(day);
            View line = new View(this);
            line.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.LTGRAY);
            availTable.addView(line);
        }

        // Edit mode shows submit and cancel and hides edit and delete. View mode applies the
        // status rule, with the ESSAVAIL flags deciding the rest.
        if (editMode) {
            submitButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            if (weeklyAvailablityDetails.getTitle().contains("A") || "D".equals(weeklyAvailablityDetails.getTitle()) || "C".equals(
                    weeklyAvailablityDetails.getTitle()) || "E".equals(weeklyAvailablityDetails.getTitle())) {
                deleteButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);

            } else {
                if (ConfigParser.hasYesFlag("ESSAVAIL", "DELETE")) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }

                if (ConfigParser.hasYesFlag("ESSAVAIL", "EDIT")) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }

            }
        }
        if (submitButton.getVisibility() == View.VISIBLE || cancelButton.getVisibility() == View.VISIBLE || deleteButton.getVisibility() == View.VISIBLE) {
            buttonBarLayout.setVisibility(View.VISIBLE);
        } else {
            buttonBarLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Applies one day's non-working toggle to its row and stores it. The row tag selects the day
     * in dayMap, and the map is filed under selectedRotation. A checked day gets non-working
     * backgrounds, loses its first text and hides its second range. An unchecked day gets normal
     * backgrounds and, when a row model is given, that model's texts and visibility back; without
     * one, its first text stays empty.
     */
    private void toggleDayRow(boolean isChecked, LinearLayout day, FormData formData, Map<Integer, Boolean> dayMap) {

        LinearLayout baseLayout1;
        LinearLayout baseLayout2;

        LinearLayout preferredLayout1;
        LinearLayout preferredLayout2;

        LinearLayout onCallLayout1;
        LinearLayout onCallLayout2;

        baseLayout1 = (LinearLayout) day.findViewById(R.id.ll_base_1);
        baseLayout2 = (LinearLayout) day.findViewById(R.id.ll_base_2);

        preferredLayout1 = (LinearLayout) day.findViewById(R.id.ll_pref_1);
        preferredLayout2 = (LinearLayout) day.findViewById(R.id.ll_pref_2);

        onCallLayout1 = (LinearLayout) day.findViewById(R.id.ll_oncall_1);
        onCallLayout2 = (LinearLayout) day.findViewById(R.id.ll_oncall_2);

        // The tag was set by renderAvailability or renderEmptyRows to the 1-based day.
        int selectedDay = (int) day.getTag();

        dayMap.put(selectedDay, isChecked);
        nonWorkingMap.put(selectedRotation, dayMap);

        if (isChecked) {
            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
                // Only visible slots are changed, so a kind turned off by the session flags stays
                // hidden.
                if (baseLayout1.getVisibility() == View.VISIBLE) {
                    baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_non_working_bg));
                    ((TextView) day.findViewById(R.id.tv_base_1)).setText("");
                }
                if (baseLayout2.getVisibility() == View.VISIBLE) {
                    baseLayout2.setVisibility(View.GONE);
                }
            }

            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
                if (preferredLayout1.getVisibility() == View.VISIBLE) {
                    preferredLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_non_working_bg));
                    ((TextView) day.findViewById(R.id.tv_pref_1)).setText("");
                }
                if (preferredLayout2.getVisibility() == View.VISIBLE) {
                    preferredLayout2.setVisibility(View.GONE);
                }
            }

            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
                if (onCallLayout1.getVisibility() == View.VISIBLE) {
                    onCallLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_non_working_bg));
                    ((TextView) day.findViewById(R.id.tv_oncall_1)).setText("");
                }
                if (onCallLayout2.getVisibility() == View.VISIBLE) {
                    onCallLayout2.setVisibility(View.GONE);
                }
            }
        } else {
            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
                if (baseLayout1.getVisibility() == View.VISIBLE) {

                    baseLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_base_bg));
                    TextView textView1 = (TextView) day.findViewById(R.id.tv_base_1);
                    // renderEmptyRows passes null here, since its rows have no times to restore.
                    if (formData != null) {
                        baseLayout1.setVisibility(formData.getPageIndex());
                        baseLayout2.setVisibility(formData.getPageSize());
                        if (!ViewUtils.isBlank(formData.getSubtitle())) {
                            textView1.setText(formData.getSubtitle());
                        }
                        ((TextView) day.findViewById(R.id.tv_base_2)).setText(formData.getSummary());
                    } else {
                        textView1.setText("");
                    }
                }
            }

            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) {
                if (preferredLayout1.getVisibility() == View.VISIBLE) {
                    preferredLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_preferred_bg));
                    TextView textView1 = (TextView) day.findViewById(R.id.tv_pref_1);
                    if (formData != null) {
                        preferredLayout1.setVisibility(formData.getTotalPages());
                        preferredLayout2.setVisibility(formData.getRowCount());
                        textView1.setText(formData.getNote());
                        ((TextView) day.findViewById(R.id.tv_pref_2)).setText(formData.getFooter());
                    } else {
                        textView1.setText("");
                    }
                }
            }

            if ((Boolean) app.getSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
                if (onCallLayout1.getVisibility() == View.VISIBLE) {
                    onCallLayout1.setBackground(getResources().getDrawable(R.drawable.ess_avail_on_call_bg));
                    TextView textView1 = (TextView) day.findViewById(R.id.tv_oncall_1);
                    if (formData != null) {
                        onCallLayout1.setVisibility(formData.getColumnCount());
                        onCallLayout2.setVisibility(formData.getZoomLevel());
                        textView1.setText(formData.getHeader());
                        ((TextView) day.findViewById(R.id.tv_oncall_2)).setText(formData.getCaption());
                    } else {
                        textView1.setText("");
                    }
                }
            }
        }

    }

    /**
     * Opens the add-row screen with the current maps, the rotation count and the selected
     * rotation. Its result comes back in onActivityResult under addRowRequestCode, and that result
     * replaces availMap and availJsonMap. The maps go as Serializable extras, so whatever map
     * objects they hold must be serializable.
     */
    private void startAddRow() {
        Intent intent = new Intent(this, ESSAddAvailActions.class);
        intent.putExtra("OP", "ADDROW");
        intent.putExtra("availDataMap", (Serializable) availMap);
        intent.putExtra("nonWorkingMap", (Serializable) nonWorkingMap);

        if (availJsonMap != null && availJsonMap.size() > 0) {
            intent.putExtra("availDataJSONArrayMap", (Serializable) availJsonMap);
        }

        intent.putExtra("rotationValue", rotationCount);
        intent.putExtra("selectedRotation", selectedRotation);

        intent.putExtra("isEdit", true);

        startActivityForResult(intent, addRowRequestCode);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Turns one day's ranges into display text and visibility. For each kind, the first line is
     * "start - end" formatted by TimeUtils.formatClockTime, or the unavailable text. The second
     * line is the second range, or it gets visibility 8 when that range is empty or the day is
     * non-working. A day flagged non-working overrides any stored times. Example: a day with a
     * base first pair and both second-pair values null gets subtitle "start - end" and page size
     * 8.
     */
    public FormData buildRowModel(ContactDetails day, int dayPosition, HashMap<Integer, Boolean> dayMap) throws Exception {
        FormData formData = new FormData();

        if (dayMap != null && dayMap.get(dayPosition)) {
            formData.setSubtitle(getString(R.string.ess_unavailable));
        } else if (("".equals(day.getFirstName()) && "".equals(day.getLastName())) || (day.getFirstName() == null && day.getLastName() == null)) {
            formData.setSubtitle(getString(R.string.ess_unavailable));
        } else {
            formData.setSubtitle(TimeUtils.formatClockTime(day.getFirstName(), this) + " - " + TimeUtils.formatClockTime(day.getLastName(), this));
        }

        if (dayMap != null && dayMap.get(dayPosition)) {
            formData.setSummary("");
            formData.setPageSize(8);
        } else if (("".equals(day.getMiddleName()) && "".equals(day.getEmail())) || (day.getMiddleName() == null && day.getEmail() == null)) {
            formData.setPageSize(8);
        } else {
            formData.setSummary(TimeUtils.formatClockTime(day.getMiddleName(), this) + " - " + TimeUtils.formatClockTime(day.getEmail(), this));
        }

        if (dayMap != null && dayMap.get(dayPosition)) {
            formData.setNote(getString(R.string.ess_unavailable));
        } else if (("".equals(day.getPhone()) && "".equals(day.getMobile())) || (day.getPhone() == null && day.getMobile() == null)) {
            formData.setNote(getString(R.string.ess_unavailable));
        } else {
            formData.setNote(TimeUtils.formatClockTime(day.getPhone(), this) + " - " + TimeUtils.formatClockTime(day.getMobile(), this));
        }
        if (dayMap != null && dayMap.get(dayPosition)) {
            formData.setFooter("");
            formData.setRowCount(8);
        } else if (("".equals(day.getFax()) && "".equals(day.getStreet())) || (day.getFax() == null && day.getStreet() == null)) {
            formData.setRowCount(8);
        } else {
            formData.setFooter(TimeUtils.formatClockTime(day.getFax(), this) + " - " + TimeUtils.formatClockTime(day.getStreet(), this));
        }

        if (dayMap != null && dayMap.get(dayPosition)) {
            formData.setHeader(getString(R.string.ess_unavailable));
        } else if (("".equals(day.getCity()) && "".equals(day.getState())) || (day.getCity() == null && day.getState() == null)) {
            formData.setHeader(getString(R.string.ess_unavailable));
        } else {
            formData.setHeader(TimeUtils.formatClockTime(day.getCity(), this) + " - " + TimeUtils.formatClockTime(day.getState(), this));
        }
        if (dayMap != null && dayMap.get(dayPosition)) {
            formData.setCaption("");
            formData.setZoomLevel(8);
        } else if (("".equals(day.getZipCode()) && "".equals(day.getCountry())) || (day.getZipCode() == null && day.getCountry() == null)) {
            formData.setZoomLevel(8);
        } else {
            formData.setCaption(TimeUtils.formatClockTime(day.getZipCode(), this) + " - " + TimeUtils.formatClockTime(day.getCountry(), this));
        }
        // The row title comes from the day's record id through dayName.
        formData.setTitle(dayName(day.getRecordId()));
        return formData;
    }

    /**
     * Maps record ids 1..7 to the ess_sun..ess_sat strings in that order; any other id gives an
     * empty string.
     */
    private String dayName(int recordId) {
        switch (recordId) {
            case 1:
                return getString(R.string.ess_sun);
            case 2:
                return getString(R.string.ess_mon);
            case 3:
                return getString(R.string.ess_tue);
            case 4:
                return getString(R.string.ess_wed);
            case 5:
                return getString(R.string.ess_thu);
            case 6:
                return getString(R.string.ess_fri);
            case 7:
                return getString(R.string.ess_sat);
            default:
                return "";
        }
    }

    // all of days available and unavailable
    private void fillAllDays(boolean isAvailable) {
        // Builds day-range JSON for the whole week of the selected rotation and redraws it.
        // Available means one base and one preferred object marked Y on every day, with stTime 0
        // and enTime 1440. Unavailable means all-N objects. On-call is always empty. The outer
        // array always gets three entries, so the length check below always passes.
        try {
            JSONArray mainArray = new JSONArray();
            baseArray = new JSONArray();
            if (isAvailable) {
                fullBaseDay();
            } else {
                emptyBaseDay();
            }
            // The order base, preferred, on-call matters, because parseAvailability assigns kinds
            // by array position.
            mainArray.put(baseArray);

            prefArray = new JSONArray();
            if (isAvailable) {
                fullPrefDay();
            } else {
                emptyPrefDay();
            }
            mainArray.put(prefArray);

            onCallArray = new JSONArray();
            emptyOnCallDay();
            mainArray.put(onCallArray);

            if (mainArray.length() > 0) {
                // Available gives every day the first base and preferred pairs 0 and 1440.
                // Unavailable gives days with all fields null, which buildRowModel shows as
                // unavailable. The JSON text is also kept for startAddRow.
                PlanDetail availModel = parseAvailability(mainArray.toString());
                availMap.put(selectedRotation, availModel);
                availJsonMap.put(selectedRotation, mainArray.toString());
                HashMap<Integer, Boolean> dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);

                renderAvailability(availModel, dayMap);
            }

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Appends one base object marked N on all seven day keys, with empty times. parseAvailability
     * then sets no base range for any day.
     */
    private void emptyBaseDay() throws JSONException {
        JSONObject obj;
        obj = new JSONObject(
                "{\"selAvail\":\"BA\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\"," + "\"tsa\":\"N\",\"stTime\":\"\",\"enTime\":\"\" }");
        baseArray.put(obj);
    }

    /**
     * Preferred counterpart of emptyBaseDay; it appends to prefArray, which fillAllDays must have
     * created first.
     */
    private void emptyPrefDay() throws JSONException {
        JSONObject obj;
        obj = new JSONObject("{\"selAvail\":\"PR\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\","
                + "\"tsa\":\"N\",\"stTime\":\"\",\"enTime\":\"\" }");
        prefArray.put(obj);
    }

    /**
     * Appends the all-N on-call object. fillAllDays uses it whether the week is marked available
     * or unavailable.
     */
    private void emptyOnCallDay() throws JSONException {
        JSONObject obj;
        obj = new JSONObject(
                "{\"selAvail\":\"OC\",\"tsu\":\"N\",\"tmo\":\"N\",\"ttu\":\"N\",\"twe\":\"N\",\"tth\":\"N\",\"tfr\":\"N\"," + "\"tsa\":\"N\",\"stTime\":\"\",\"enTime\":\"\" }");
        onCallArray.put(obj);
    }

    /**
     * Appends one base object marked Y on every day with stTime 0 and enTime 1440, so each day's
     * first base pair becomes 0 and 1440.
     */
    private void fullBaseDay() throws JSONException {
        JSONObject obj;
        obj = new JSONObject(
                "{\"selAvail\":\"BA\",\"tsu\":\"Y\",\"tmo\":\"Y\",\"ttu\":\"Y\",\"twe\":\"Y\",\"tth\":\"Y\",\"tfr\":\"Y\"," + "\"tsa\":\"Y\",\"stTime\":\"0\",\"enTime\":\"1440\" }");
        baseArray.put(obj);
    }

    /**
     * Preferred counterpart of fullBaseDay, appended to prefArray.
     */
    private void fullPrefDay() throws JSONException {
        JSONObject obj;
        obj = new JSONObject(
                "{\"selAvail\":\"PR\",\"tsu\":\"Y\",\"tmo\":\"Y\",\"ttu\":\"Y\",\"twe\":\"Y\",\"tth\":\"Y\",\"tfr\":\"Y\"," + "\"tsa\":\"Y\",\"stTime\":\"0\",\"enTime\":\"1440\" }");
        prefArray.put(obj);
    }

    /**
     * Clearing the selected request on destroy means a later screen reading AppState.selectedRequest has to handle
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.selectedRequest = null;
    }

    /**
     * Rebuilds the rotation buttons in rows of eight and highlights selectedRotation. Example: 10
     * rotations need 10 / 8 + 1 = 2 rows, with buttons 1..8 in the first and 9..10 in the second.
     * rotationValues needs at least rotationCount keys, since the count-th key becomes each
     * button's tag.
     */
    private void renderRotationButtons() {
        rotationButtonsLayout.setVisibility(View.VISIBLE);
        rotationView.setVisibility(View.VISIBLE);
        rotationButtonsLayout.removeAllViews();
        int rows;
        if (rotationCount % 8 == 0) {
            rows = rotationCount / 8;
        } else {
            rows = (rotationCount / 8) + 1;
        }
        Button[][] rotaButton = new Button[rows][8];
        int count = 1;
        LinearLayout rotationLayout = null;
        for (int i = 0; i < rows; i++) {
            // count is 1, 9, 17 and so on at the start of each outer pass, so every pass starts a
            // new row layout with weight sum 8.
            if (count % 8 == 1) {
                rotationLayout = new LinearLayout(this);
                rotationLayout.setWeightSum(8);
                rotationButtonsLayout.addView(rotationLayout);
            }
            for (int j = 0; j < 8; j++) {
                rotaButton[i][j] = new Button(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                rotaButton[i][j].setLayoutParams(layoutParams);
                rotaButton[i][j].setBackground(null);

                // j == 7 ends a full row; j == rotationCount - 1 ends the first row when there are
                // fewer than eight rotations. Those buttons get the fully boxed background.
                if (j == 7 || j == rotationCount - 1) {
                    rotaButton[i][j].setBackgroundResource(R.drawable.ess_square_box);
                } else {
                    rotaButton[i][j].setBackgroundResource(R.drawable.ess_three_side_square_box);
                }

                // The label is the rotation code for this count, while the tag is the count-th
                // key. With keys 1..n the two match.
                rotaButton[i][j].setText(String.valueOf(rotationValues.get(count)));
                rotaButton[i][j].setTextColor(Color.GRAY);

                List<Integer> keys = new ArrayList<>(rotationValues.keySet());
                int key = keys.get(count - 1);
                rotaButton[i][j].setTag(key);
                if (count == selectedRotation) {
                    selectRotation(rotaButton[i][j]);
                }
                rotaButton[i][j].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectRotation((Button) v);
                        // selectedRotation becomes the button's tag, and that rotation is redrawn
                        // from availMap, or as empty rows when it has no plan or no entry.
                        selectedRotation = (int) v.getTag();
                        allDaysAvailableToggle.setChecked(false);
                        allDaysUnavailableToggle.setChecked(false);
                        if (availMap != null && availMap.containsKey(selectedRotation)) {
                            PlanDetail selectedDetaii = availMap.get(selectedRotation);
                            HashMap<Integer, Boolean> dayMap = new HashMap<>();
                            dayMap = (HashMap<Integer, Boolean>) nonWorkingMap.get(selectedRotation);
                            if (selectedDetaii != null) {
                                renderAvailability(selectedDetaii, dayMap);
                            } else {
                                renderEmptyRows(selectedRotation);
                            }
                        } else {
                            renderEmptyRows(selectedRotation);
                        }
                    }
                });

                if (rotationLayout != null) {
                    rotationLayout.addView(rotaButton[i][j]);
                }
                count++;
                // Stops the row early once every rotation has a button, so the last row may hold
                // fewer than eight.
                if (count > rotationCount) {
                    break;
                }
            }
        }
    }

    /**
     * Moves the highlight. The previous button gets its normal box back (fully boxed for key 8 or
     * the last rotation, as in renderRotationButtons) and grey text. The given button is then
     * drawn blue with white text and remembered.
     */
    public void selectRotation(Button button) {
        if (selectedRotationButton != null) {
            int previous = (int) selectedRotationButton.getTag();
            selectedRotationButton.setBackground(null);
            if (previous == 8 || previous == rotationCount) {
                selectedRotationButton.setBackgroundResource(R.drawable.ess_square_box);
            } else {
                selectedRotationButton.setBackgroundResource(R.drawable.ess_three_side_square_box);
            }
            selectedRotationButton.setTextColor(Color.GRAY);
        }
        button.setBackground(null);
        button.setBackgroundResource(R.drawable.ess_blue_square_box);
        button.setTextColor(Color.WHITE);
        selectedRotationButton = button;
    }

    /**
     * Sends a delete for availId to del_availability_url with the ESS_DELETE method on a worker
     * thread. Every outcome is shown through showMessageDialog, so OK leaves the screen whether or
     * not the delete worked.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteAvailabilityTask extends AsyncTask<Void, Void, LabeledResponse> {

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                // Any progress dialog still open is hidden first, so only one is shown.
                app.hideProgress();
                app.showProgressDialog(ESSWeekAvailDetialsActivity.this);
            }
        }

        @Override
        protected LabeledResponse doInBackground(Void... params) {
            LabeledResponse response = null;
            try {
                if (!isFinishing()) {
                    List<String> requestParams = new ArrayList<>();

                    String jsonModel = getString(R.string.json);
                    String methodType = getString(R.string.ESS_DELETE);
                    // availId comes from the loaded plan's sort order and is the single parameter
                    // formatted into the delete URL.
                    requestParams.add(availId);
                    String url = ResourceUtils.formatString(getApplicationContext(), R.string.del_availability_url, requestParams);
                    String jsonSource = RwsHttpClient.send(url, "", methodType, jsonModel, ESSWeekAvailDetialsActivity.this, false);
                    // An NC reply returns null without being parsed. onDeleteResult shows null as
                    // not deleted.
                    if ("NC".equals(jsonSource)) {
                        return null;
                    }
                    FieldFactorySelector factorySelector = new FieldFactorySelector();
                    response = (LabeledResponse) factorySelector.createField(jsonSource, 17, "JSON",
                            ESSWeekAvailDetialsActivity.this);
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return response;

        }

        /**
         * Hides the progress dialog and shows the result. Status 1 uses the deleted title, and
         * anything else uses the not-deleted title. Each prefers the server message and falls back
         * to a default text, and an exception is shown as not deleted.
         */
        protected void onDeleteResult(LabeledResponse response) {
            if (!isFinishing()) {
                app.hideProgress();
                try {
                    if (response != null) {
                        if ("1".equals(response.getStatusCode())) {
                            if (!ViewUtils.isBlank(response.getMessage())) {
                                showMessageDialog(getString(R.string.ess_availability_del), response.getMessage());
                            } else {
                                showMessageDialog(getString(R.string.ess_availability_del), getString(R.string.ess_availability_del_success_msg));
                            }
                        } else {
                            if (!ViewUtils.isBlank(response.getMessage())) {
                                showMessageDialog(getString(R.string.ess_availability_not_del), response.getMessage());
                            } else {
                                showMessageDialog(getString(R.string.ess_availability_not_del), getString(R.string.ess_availability_del_error_msg));
                            }
                        }
                    } else {
                        showMessageDialog(getString(R.string.ess_availability_not_del), getString(R.string.ess_availability_del_error_msg));
                    }

                } catch (Exception e) {
                    EssLog.infoException(TAG, e);
                    if (!isFinishing()) {
                        showMessageDialog(getString(R.string.ess_availability_not_del), getString(R.string.ess_availability_del_error_msg));
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(LabeledResponse labeledResponse) {
            onDeleteResult(labeledResponse);
        }
    }

}
