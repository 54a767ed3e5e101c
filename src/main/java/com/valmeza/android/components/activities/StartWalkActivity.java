/*
 * Runs the screen that starts a walk now, schedules one, or reopens an existing walk to reschedule
 * it or record a response. initViews reads the launching intent's extras into three mode flags and
 * prefills fields, and onCreate then fetches walk types. Each later choice loads the next list:
 * the walk type loads stores, and in schedule modes the store loads permits and the permit loads
 * users. In reschedule or record mode the restore methods match each fetched list against ids
 * taken from the intent, which selects the next level and keeps the chain going. The Start button
 * validates, looks up a parent unit when the permit needs one, and posts to the start or schedule
 * endpoint.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.deserializer.SurveyDataDeserializer;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.entity.WalkResponse;
import com.valmeza.android.storepulse.project.walk.DistributionItem;
import com.valmeza.android.storepulse.project.walk.DistributionListResponse;
import com.valmeza.android.storepulse.project.walk.FormModel;
import com.valmeza.android.storepulse.project.walk.PermitItem;
import com.valmeza.android.storepulse.project.walk.PermitListResponse;
import com.valmeza.android.storepulse.project.walk.UserInfo;
import com.valmeza.android.storepulse.project.walk.UserListResponse;
import com.valmeza.android.storepulse.project.walk.WalkTypeResponse;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is its own click listener for every tappable row. The mode flags set in initViews
 * decide which rows show, which server calls run, what each list handler does with its result, and
 * which endpoint submitWalk posts to.
 */
public class StartWalkActivity extends LogoutActivity implements View.OnClickListener {
    private static final String TAG = StartWalkActivity.class.getSimpleName();
    /**
     * Request codes for the date picker. They share the onActivityResult switch with the literal
     * codes 1111, 1112, 1114, 1115 and 1116, so all of these values must stay distinct.
     */
    private final int FROM_DATE_REQUEST = 12;
    private final int TO_DATE_REQUEST = 13;
    private TextView walkTypeText, storeText, startDateText, timeText, endDateText, profileText, userText;
    private EditText titleInput, descriptionInput, walkParticipantInput;
    private RadioButton yesRadio;
    private View timeView, fromDateView, toDateView, dateView;
    private PermitItem walkPermit;
    private UserInfo selectedUser;
    ProgressBar walkTypeProgress, storeProgress, profileProgress, userProgress;
    /**
     * announcedVisit is only set from the intent in record or reschedule mode and is false
     * otherwise. walkTypeAutoSelected becomes true when the server returns exactly one walk type
     * and that type is picked automatically.
     */
    boolean announcedVisit, walkTypeAutoSelected;
    /**
     * scheduleMode is true only for the permitType extra "S". hasRecordResponse and rescheduleMode
     * depend only on whether the keys "recordResponse" and "rescheduleWalk" are present in the
     * extras, not on their values.
     */
    private boolean scheduleMode, hasRecordResponse, rescheduleMode;
    /**
     * modelId starts empty, and restoreWalkType does nothing while it stays empty. formTraceId is
     * sent to the server only for record or reschedule walks.
     */
    private String modelId = "", formTraceId;
    /**
     * Ids from the intent that are not applied in initViews. restoreStore, restoreWalkPermit and
     * restoreUser match them against each list once that list arrives.
     */
    private String pendingStoreId, pendingProfileId, pendingDepartmentId, pendingUserId;
    /**
     * While this is true, taps on the store row are ignored without any message.
     */
    private boolean storeLocked = false;
    FormModel selectedWalkType;
    DistributionItem selectedStore;
    /**
     * A 12-hour clock with an AM/PM marker. It parses the incoming startTime extra, formats
     * timeText, and reads timeText back in buildSubmitParams.
     */
    String timeFormat = "hh:mm a";
    /**
     * startCalendar carries the start date and time of day, and endCalendar carries the end date.
     * Both begin at the moment the activity is created, and only the date of endCalendar is ever
     * displayed.
     */
    Calendar startCalendar = Calendar.getInstance(), endCalendar = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set up with the toolbar, and the tablet check is passed so the layout can
        // adapt to tablets.
        setLayoutWithToolbar(R.layout.activity_walk_selection, StorePulseUtils.isTablet(StartWalkActivity.this));
        // Keeps the soft keyboard hidden when the screen opens, even though the title field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removes the toolbar's default start and end insets so its custom content lines up with
        // the screen edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        initViews();
        // Only a fresh launch fetches walk types. After the activity is recreated,
        // onRestoreInstanceState brings back the selections from the bundle with restore set to
        // true, which skips the network cascade.
        if (savedInstanceState == null) {
            loadWalkTypes();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Each value is stored as a Serializable, and the keys must match the ones read in
        // onRestoreInstanceState.
        savedInstanceState.putSerializable("startCalendar", startCalendar);
        savedInstanceState.putSerializable("endCalendar", endCalendar);
        savedInstanceState.putSerializable("selectedWalkType", selectedWalkType);
        savedInstanceState.putSerializable("storeModel", selectedStore);
        savedInstanceState.putSerializable("walkPermit", walkPermit);
        savedInstanceState.putSerializable("user", selectedUser);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The order walk type, store, permit, user matters because a later select method reads
        // fields set by an earlier one. With restore true, each select updates only its own field
        // and text and neither clears nor reloads later levels. A null saved value is ignored. In
        // start-now mode with a "N" future flag, selectWalkType still resets startCalendar to the
        // current moment.
        startCalendar = (Calendar) savedInstanceState.getSerializable("startCalendar");
        endCalendar = (Calendar) savedInstanceState.getSerializable("endCalendar");
        selectWalkType((FormModel) savedInstanceState.getSerializable("selectedWalkType"), true);
        selectStore((DistributionItem) savedInstanceState.getSerializable("storeModel"), true);
        selectWalkPermit((PermitItem) savedInstanceState.getSerializable("walkPermit"), true);
        selectUser((UserInfo) savedInstanceState.getSerializable("user"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rewrites the date and time texts from the calendars on every resume, so restored or
        // picker-changed calendars always show.
        refreshDisplay();
    }

    /**
     * The launching intent must carry an extras bundle, because getExtras() is dereferenced
     * directly here and again in loadWalkTypes and loadWalkPermits.
     */
    private void initViews() {
        titleInput = (EditText) findViewById(R.id.etTitle);
        descriptionInput = (EditText) findViewById(R.id.etWalkDesc);
        walkParticipantInput = (EditText) findViewById(R.id.etWalkParticipant);
        View announcedVisitView = findViewById(R.id.announcedVisitView);
        yesRadio = (RadioButton) findViewById(R.id.yes);
        RadioButton radioNo = (RadioButton) findViewById(R.id.no);
        startDateText = (TextView) findViewById(R.id.tvWalkDate);
        endDateText = (TextView) findViewById(R.id.tvWalkEndDate);
        timeText = (TextView) findViewById(R.id.tvWalkTime);
        walkTypeText = (TextView) findViewById(R.id.tvWalkType);
        storeText = (TextView) findViewById(R.id.tvStore);
        profileText = (TextView) findViewById(R.id.tvProfile);
        userText = (TextView) findViewById(R.id.tvUser);

        View profileView = findViewById(R.id.profileView);
        View userView = findViewById(R.id.userView);

        timeView = findViewById(R.id.timeView);
        fromDateView = findViewById(R.id.fromDateView);
        toDateView = findViewById(R.id.toDateView);
        walkTypeProgress = (ProgressBar) findViewById(R.id.walkTypeProgressBar);
        storeProgress = (ProgressBar) findViewById(R.id.storeProgressBar);
        profileProgress = (ProgressBar) findViewById(R.id.profileProgressBar);
        userProgress = (ProgressBar) findViewById(R.id.userProgressBar);
        dateView = findViewById(R.id.dateView);
        ImageButton btnBackNavigation = (ImageButton) findViewById(R.id.ib_back_navigation);
        btnBackNavigation.setVisibility(View.VISIBLE);
        Button btnStart = (Button) findViewById(R.id.btnStart);

        // Every click, including the back button, goes to the single switch in onClick.
        btnBackNavigation.setOnClickListener(this);
        timeView.setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        findViewById(R.id.btnClear).setOnClickListener(this);
        findViewById(R.id.viewWalkType).setOnClickListener(this);
        findViewById(R.id.viewStore).setOnClickListener(this);
        findViewById(R.id.profileView).setOnClickListener(this);
        findViewById(R.id.userView).setOnClickListener(this);

        if(StorePulseUtils.isTablet(StartWalkActivity.this)){
            btnBackNavigation.setImageResource(R.drawable.ic_action_delete);
        }

        // Equality with the constant "S" on the left is false when the permitType extra is
        // missing, so a missing extra means start-now or reschedule behaviour.
        scheduleMode = "S".equals(getIntent().getExtras().getString("permitType"));

        hasRecordResponse = getIntent().getExtras().containsKey("recordResponse");
        rescheduleMode = getIntent().getExtras().containsKey("rescheduleWalk");

        // Record and reschedule both prefill the form from an existing walk. The ids read below
        // are kept pending until the matching lists load.
        if (hasRecordResponse || rescheduleMode) {
            modelId = getIntent().getExtras().getString("modelId");
            formTraceId = getIntent().getExtras().getString("formTraceId");
            announcedVisit = "Y".equals(getIntent().getExtras().getString("announcedVisit"));

            String time = getIntent().getExtras().getString("startTime");
            String date = getIntent().getExtras().getString("startDate");
            titleInput.setText(getIntent().getExtras().getString("walkName"));
            descriptionInput.setText(getIntent().getExtras().getString("walkDesc"));
            walkParticipantInput.setText(getIntent().getExtras().getString("walkParticipant"));
            walkParticipantInput.setText(getIntent().getExtras().getString("walkParticipant"));
            pendingStoreId = getIntent().getExtras().getString("store");
            pendingProfileId = getIntent().getExtras().getString("profileId");
            pendingDepartmentId = getIntent().getExtras().getString("departmentId");
            pendingUserId = getIntent().getExtras().getString("userId");

            // Clear is hidden because it would wipe the prefilled walk data.
            findViewById(R.id.btnClear).setVisibility(View.GONE);

            // Record mode also locks the announced-visit radios and every date and time control.
            // Reschedule leaves them editable so a new date and time can be chosen.
            if (hasRecordResponse) {
                radioNo.setEnabled(false);
                yesRadio.setEnabled(false);
                dateView.setEnabled(false);
                fromDateView.setEnabled(false);
                toDateView.setEnabled(false);
                timeView.setEnabled(false);
            }

            // The title and description of an existing walk can't be edited in either mode.
            titleInput.setEnabled(false);
            descriptionInput.setEnabled(false);

            if (announcedVisit) {
                yesRadio.setChecked(true);
                radioNo.setChecked(false);
            } else {
                yesRadio.setChecked(false);
                radioNo.setChecked(true);
            }

            // Takes the day from the date string, parsed with the app's date pattern, and the hour
            // and minute from the time string. For example, time "02:30 PM" sets HOUR_OF_DAY 14
            // and MINUTE 30 on the parsed day. The end date is then set equal to the start.
            try {
                SimpleDateFormat sf = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
                Date startDate = sf.parse(date);

                SimpleDateFormat sf2 = new SimpleDateFormat(timeFormat, Locale.getDefault());
                Date parsedTime = sf2.parse(time);
                Calendar c = Calendar.getInstance();
                c.setTime(parsedTime);

                startCalendar.setTime(startDate);
                startCalendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
                startCalendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));

                endCalendar.setTime(startCalendar.getTime());
            } catch (ParseException pe) {
                // If either string fails to parse, the start resets to now and the end keeps its
                // value from field initialisation, because both setTime calls come after the two
                // parses.
                startCalendar = Calendar.getInstance();
            }
        }

        // Start-now mode hides the announced-visit, profile and user rows, since only scheduling
        // sends those values. The title and button labels also follow the mode.
        if (!scheduleMode && !rescheduleMode) {
            announcedVisitView.setVisibility(View.GONE);
            profileView.setVisibility(View.GONE);
            userView.setVisibility(View.GONE);
            setTitleText(getString(R.string.NEW_WALK));
            btnStart.setText(getString(R.string.START));
        } else {
            announcedVisitView.setVisibility(View.VISIBLE);
            profileView.setVisibility(View.VISIBLE);
            userView.setVisibility(View.VISIBLE);
            setTitleText(getString(R.string.SCHEDULE_WALK));

            // Reschedule dims the four selection texts and labels the button as a reschedule. A
            // fresh schedule uses the Save label.
            if (rescheduleMode) {
                walkTypeText.setEnabled(false);
                storeText.setEnabled(false);
                profileText.setEnabled(false);
                userText.setEnabled(false);
                btnStart.setText(getString(R.string.RESCHEDULE_WALK));
            } else {
                btnStart.setText(getString(R.string.SAVE));
            }
        }
    }

    private void refreshDisplay() {
        refreshDates();
        refreshTime();
    }

    @Override
    public void onClick(View view) {
        // The selection rows keep a fixed order: the store needs a walk type, the profile needs a
        // store, and the user needs a permit. A prerequisite whose list is still loading, shown by
        // its visible progress bar, gets the same error dialog as a missing one.
        switch (view.getId()) {
            case R.id.viewWalkType:
                // While walk types are still loading, taps on this row are ignored without any
                // message.
                if (walkTypeProgress.getVisibility() != View.VISIBLE) {
                    openWalkTypeSearch();
                }
                break;
            case R.id.viewStore:
                if (!storeLocked) {
                    if (selectedWalkType == null || storeProgress.getVisibility() == View.VISIBLE) {
                        showErrorDialog(getString(R.string.SELECT_WALK_ERR));
                    } else {
                        openDistributionSearch();
                    }
                }
                break;
            case R.id.profileView:
                if (selectedStore == null || profileProgress.getVisibility() == View.VISIBLE) {
                    showErrorDialog(getString(R.string.SELECT_STORE_MSG));
                } else {
                    openWalkPermitSearch();
                }
                break;
            case R.id.userView:
                if (walkPermit == null || userProgress.getVisibility() == View.VISIBLE) {
                    showErrorDialog(getString(R.string.SELECT_PROFILE_MSG));
                } else {
                    openUserSearch();
                }
                break;
            case R.id.toDateView:
                openDatePicker(TO_DATE_REQUEST);
                break;
            case R.id.fromDateView:
                openDatePicker(FROM_DATE_REQUEST);
                break;
            case R.id.timeView:
                openTimePicker();
                break;
            // Clears every selection and text field and resets both calendars to now. The mode
            // flags, the pending ids and the enabled state of the date controls stay as they are.
            case R.id.btnClear:
                selectedWalkType = null;
                walkPermit = null;
                selectedUser = null;
                selectedStore = null;

                walkTypeText.setText("");
                userText.setText("");
                profileText.setText("");
                storeText.setText("");
                titleInput.setText("");
                descriptionInput.setText("");
                walkParticipantInput.setText("");

                startCalendar = Calendar.getInstance();
                endCalendar = Calendar.getInstance();
                refreshDates();
                refreshTime();
                break;
            case R.id.btnStart:
                // Start-now posts at once with an empty unit id and name. In schedule modes the
                // permit's unit level is compared as a string, ignoring case, with the maximum org
                // level. For example, "3" against level 3 submits with the selected store as the
                // unit. Any other level goes through loadParentUnit, which submits with the
                // server's parent unit.
                if (validateInput()) {
                    if (scheduleMode || rescheduleMode) {
                        if(StorePulseUtils.getMaxOrgLevel().equalsIgnoreCase(String.valueOf(walkPermit.getUnitLevel())))
                            submitWalk(selectedStore.getKey(), selectedStore.getDescription());
                        else
                            loadParentUnit();
                    }else submitWalk("", "");
                }
                break;
            case R.id.ib_back_navigation:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the screen without setting a result, whatever state the form is in.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The extra key tells SearchActivity which list to show, and tablets also get DIALOG_MODE. The
     * list itself was already stored in AppPreferences by the matching load method, and the choice
     * comes back under request code 1111.
     */
    private void openWalkTypeSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("WALK_TYPES", "");
        if(StorePulseUtils.isTablet(StartWalkActivity.this))intent.putExtra("DIALOG_MODE", true);
        startActivityForResult(intent, 1111);
    }

    /**
     * Same pattern as the walk-type search, for the store list. The result comes back under
     * request code 1112.
     */
    private void openDistributionSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("DISTRIBUTION_LIST", "");
        if(StorePulseUtils.isTablet(StartWalkActivity.this))intent.putExtra("DIALOG_MODE", true);
        startActivityForResult(intent, 1112);
    }

    /**
     * Same pattern for the permit list. It is opened either from the profile row or automatically
     * when several permits are returned, and the result comes back under 1115.
     */
    private void openWalkPermitSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("WALK_PERMIT_LIST", "");
        if(StorePulseUtils.isTablet(StartWalkActivity.this))intent.putExtra("DIALOG_MODE", true);
        startActivityForResult(intent, 1115);
    }

    /**
     * Same pattern for the user list. The result comes back under 1116.
     */
    private void openUserSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("USER_LIST", "");
        if(StorePulseUtils.isTablet(StartWalkActivity.this))intent.putExtra("DIALOG_MODE", true);
        startActivityForResult(intent, 1116);
    }

    /**
     * Both request codes send the same bundle: the two displayed dates parsed back to Dates. Any
     * parse failure, such as empty text, sends today for both. The request code alone tells
     * onActivityResult whether the result belongs to the start or the end.
     */
    private void openDatePicker(int request) {
        Intent intent = new Intent(this, DatePickerActivity.class);
        Bundle bundle = new Bundle();
        SimpleDateFormat dateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
        try {
            if (request == FROM_DATE_REQUEST) {
                bundle.putSerializable("FROM_DATE", dateFormat.parse(startDateText.getText().toString()));
                bundle.putSerializable("TO_DATE", dateFormat.parse(endDateText.getText().toString()));
            } else {
                bundle.putSerializable("FROM_DATE", dateFormat.parse(startDateText.getText().toString()));
                bundle.putSerializable("TO_DATE", dateFormat.parse(endDateText.getText().toString()));
            }
        } catch (Exception pe) {
            bundle.putSerializable("FROM_DATE", new Date());
            bundle.putSerializable("TO_DATE", new Date());
        }
        bundle.putString("DIALOG_MODE", "");
        bundle.putString("SINGLE_MODE", "");
        intent.putExtras(bundle);
        startActivityForResult(intent, request);
    }

    /**
     * Opens the time picker preset to the current start hour and minute. The result comes back
     * under 1114.
     */
    private void openTimePicker() {
        Intent intent = new Intent(this, TimePickerActivity.class);
        intent.putExtra("HOURS", startCalendar.get(Calendar.HOUR_OF_DAY));
        intent.putExtra("MINUTES", startCalendar.get(Calendar.MINUTE));
        startActivityForResult(intent, 1114);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the order decides which
     * message or focused field the user sees. A store is required in every mode, a permit only in
     * schedule modes, and a user is never required.
     */
    private boolean validateInput() {
        if (selectedWalkType == null) {
            StorePulseUtils.showToast(this, getString(R.string.WALK_TYPE_ERR));
            return false;
        }

        if (TextUtils.isEmpty(titleInput.getText())) {
            titleInput.requestFocus();
            titleInput.setError(getString(R.string.FIELD_MANDATORY));
            return false;
        }

        if (TextUtils.isEmpty(descriptionInput.getText())) {
            descriptionInput.requestFocus();
            descriptionInput.setError(getString(R.string.FIELD_MANDATORY));
            return false;
        }
        if (selectedStore == null) {
            StorePulseUtils.showToast(this, getString(R.string.WALK_STR_ERR));
            return false;
        }
        if ((scheduleMode || rescheduleMode) && walkPermit == null) {
            StorePulseUtils.showToast(this, getString(R.string.SELECT_PROFILE_MSG));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // One Date variable is shared by the two date branches. Each branch resets it to null
        // before reading the picker result.
        Date d;

        switch (requestCode) {
            case FROM_DATE_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    d = null;
                    Bundle b = data.getExtras();
                    if (b != null && b.containsKey("FROM_DATE")) {
                        // Both date branches read the key "FROM_DATE", because the picker is
                        // opened in single mode.
                        d = (Date) b.getSerializable("FROM_DATE");
                    }

                    // Midnight today is the cutoff, so any time earlier today still counts as a
                    // valid start date.
                    Calendar today = Calendar.getInstance(); // clear time
                    StorePulseUtils.clearTime(today);
                    // A start date in the past falls back to now
                    if (d == null || d.before(today.getTime())) startCalendar.setTime(new Date());
                    else startCalendar.setTime(d);

                    // Keeps the end from falling before the start. For example, a start moved two
                    // days past the end pulls the end to the exact start moment. Note that setTime
                    // above also replaces the start's time of day with the one carried by the
                    // returned Date.
                    if (!TextUtils.isEmpty(endDateText.getText().toString()) && startCalendar.after(endCalendar))
                        endCalendar.setTime(startCalendar.getTime());

                    refreshDates();
                }
                break;
            // The end date takes the returned Date as it is, without a past-date check. An end
            // that ends up before the start is then raised to the start moment.
            case TO_DATE_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    d = null;
                    Bundle b = data.getExtras();
                    if (b != null && b.containsKey("FROM_DATE")) {
                        d = (Date) b.getSerializable("FROM_DATE");
                    }
                    if (d != null) {
                        endCalendar.setTime(d);
                    }
                    if (!TextUtils.isEmpty(startDateText.getText().toString()) && (startCalendar.after(endCalendar)))
                        endCalendar.setTime(startCalendar.getTime());
                    refreshDates();
                }
                break;
            // Only the hour and minute of the start change, and the date is kept. A missing key
            // reads as 0 through getInt.
            case 1114:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        int hours = b.getInt("HOURS");
                        int minutes = b.getInt("MINUTES");
                        startCalendar.set(Calendar.HOUR_OF_DAY, hours);
                        startCalendar.set(Calendar.MINUTE, minutes);
                        refreshTime();
                    }
                }
                break;
            // A walk type picked here is applied with restore false, so the store, permit and user
            // are cleared and stores are fetched for the new type.
            case 1111:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null && b.containsKey("WALK_TYPE")) {
                        FormModel walkType = (FormModel) b.getSerializable("WALK_TYPE");
                        selectWalkType(walkType, false);
                    }
                }
                break;
            case 1112:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null && b.containsKey("STORE")) {
                        DistributionItem store = (DistributionItem) b.getSerializable("STORE");
                        selectStore(store, false);
                    }
                }
                break;
            // The permit and user branches don't check for their keys, but a null value is ignored
            // by selectWalkPermit and selectUser.
            case 1115:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        PermitItem permitItem = (PermitItem) b.getSerializable("WALK_PERMIT");
                        selectWalkPermit(permitItem, false);
                    }
                }
                break;
            case 1116:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        UserInfo user = (UserInfo) b.getSerializable("USER");
                        selectUser(user);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The request carries session values from StorePulseUtils. A new walk adds the intent's
     * permitType, while record and reschedule add modelId instead so the server can answer for
     * that walk's type.
     */
    private void loadWalkTypes() {
        walkTypeProgress.setVisibility(View.VISIBLE);
        FormService formService;
        formService = ApiClient.createService(this, FormService.class, WalkTypeResponse.class,
                StorePulseUtils.getServerUrl(this));
        HashMap<String, String> params = new HashMap<>();
        params.put("domainId", StorePulseUtils.getDomainId(this));
        params.put("userId", StorePulseUtils.getUserId());
        params.put("authToken", StorePulseUtils.getAuthToken(this));
        params.put("profileId", StorePulseUtils.getProfileId());
        params.put("departmentId", StorePulseUtils.getDeptId());
        params.put("storeId", StorePulseUtils.getUnitId());
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("scheduleType", getIntent().getExtras().getString("scheduleType"));

        if (!hasRecordResponse && !rescheduleMode) params.put("permitType", getIntent().getExtras().getString("permitType"));
        else params.put("modelId", modelId);

        formService.getWalkTypes(params, new retrofit.Callback<WalkTypeResponse>() {
            @Override
            public void success(WalkTypeResponse walkTypeResponse, Response response) {
                handleWalkTypeResponse(walkTypeResponse, response);
            }

            // Hides the row's progress bar first. In every mode except reschedule, the list is
            // cached under AppPreferences key "28" for the search screen, and a single entry is
            // picked at once, which fetches its stores. Reschedule instead searches the list for
            // modelId.
            public void handleWalkTypeResponse(WalkTypeResponse walkTypeResponse, Response response) {
                walkTypeProgress.setVisibility(View.GONE);

                if (walkTypeResponse != null && walkTypeResponse.getResponse() != null) {
                    ArrayList<FormModel> list = walkTypeResponse.getResponse().getWalkTypes();
                    if (!rescheduleMode) {
                        list = keepWalkTypes(list);
                        AppPreferences.getInstance().putObject("28", list);

                        if (list != null && list.size() == 1) {
                            selectWalkType(list.get(0), false);
                            walkTypeAutoSelected = true;
                        }
                    } else restoreWalkType(list);

                } else showErrorDialog(getString(R.string.ART_ERROR));
            }

            // A network failure shows the no-data message, and nothing is retried.
            @Override
            public void failure(RetrofitError retrofitError) {
                walkTypeProgress.setVisibility(View.GONE);
                showErrorDialog(getString(R.string.NO_DATA_MSG));
            }
        });
    }

    /**
     * The transaction category is "A" by default, "S" in schedule mode and "R" in record mode.
     * scheduleMode is checked first, so it wins if both flags are set, and reschedule alone sends
     * "A".
     */
    private void loadDistributions(String modelId) {
        String txnCat = "A";

        if (scheduleMode) txnCat = "S";
        else if (hasRecordResponse) txnCat = "R";

        FormService formService = ApiClient.createService(this, FormService.class, DistributionListResponse.class,
                StorePulseUtils.getServerUrl(this));
        storeProgress.setVisibility(View.VISIBLE);
        formService.getDistribution(StorePulseUtils.getDomainId(this), StorePulseUtils.getUserId(),
                modelId, StorePulseUtils.getAuthToken(this), txnCat, StorePulseUtils.getLangCode(),
                new retrofit.Callback<DistributionListResponse>() {
                    @Override
                    public void success(DistributionListResponse distributionListResponse, Response response) {
                        handleDistributionResponse(distributionListResponse, response);
                    }

                    public void handleDistributionResponse(DistributionListResponse distributionListResponse, Response response) {
                        storeProgress.setVisibility(View.GONE);
                        if (distributionListResponse != null && distributionListResponse.getResponse() != null) {
                            ArrayList<DistributionItem> list = distributionListResponse.getResponse().getDistributions();

                            // New walks and new schedules cache the list under key "29" and
                            // auto-pick a single store. Record and reschedule instead look for
                            // pendingStoreId.
                            if (!rescheduleMode && !hasRecordResponse) {
                                AppPreferences.getInstance().putObject("29", list);
                                if (list != null && list.size() == 1) {
                                    selectStore(list.get(0), false);
                                }
                            } else restoreStore(list);

                        } else showErrorDialog(getString(R.string.ART_ERROR));
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        storeProgress.setVisibility(View.GONE);
                        showErrorDialog(getString(R.string.ART_ERROR));
                    }
                });
    }

    /**
     * Schedule mode sends permit type "C", and reschedule sends the intent's permitType. Both
     * callbacks hide the row's progress bar and the blocking dialog that selectStore showed before
     * calling this.
     */
    private void loadWalkPermits() throws Exception {
        FormService formService;
        formService = ApiClient.createService(this, FormService.class, PermitListResponse.class, StorePulseUtils.getServerUrl(this));
        profileProgress.setVisibility(View.VISIBLE);
        formService.getWalkPermitData(StorePulseUtils.getDomainId(this), selectedWalkType.getModelId(),
                scheduleMode ? "C" : getIntent().getExtras().getString("permitType"), StorePulseUtils.getLangCode(),
                StorePulseUtils.getUnitCategoryCode(),
                StorePulseUtils.getAuthToken(this),
                new retrofit.Callback<PermitListResponse>() {
                    @Override
                    public void success(PermitListResponse permitListResponse, Response response) {
                        handleWalkPermitResponse(permitListResponse, response);
                    }

                    public void handleWalkPermitResponse(PermitListResponse permitListResponse, Response response) {
                        profileProgress.setVisibility(View.GONE);
                        hideProgress();
                        // A null response or body stops here silently, after the progress has
                        // already been hidden.
                        if (permitListResponse == null || permitListResponse.getResponse() == null) return;
                        ArrayList<PermitItem> list = permitListResponse.getResponse().getWalkPermitList();

                        // When not rescheduling, a single permit is selected at once, which loads
                        // users. With several permits the search screen opens straight away so the
                        // user must pick one. Reschedule matches the pending profile and
                        // department instead.
                        if (!rescheduleMode) {
                            if (list == null) return;
                            AppPreferences.getInstance().putObject("35", list);
                            if (list.size() == 1) {
                                selectWalkPermit(list.get(0), false);
                            } else {
                                openWalkPermitSearch();
                            }
                        } else restoreWalkPermit(list);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        profileProgress.setVisibility(View.GONE);
                        hideProgress();
                    }
                });
    }

    /**
     * Requires walkPermit and selectedStore to be set, since the request takes the permit's
     * profile, department and unit level and the store key.
     */
    private void loadUsers() {
        FormService formService = ApiClient.createService(this, FormService.class, UserListResponse.class, StorePulseUtils.getServerUrl(this));
        userProgress.setVisibility(View.VISIBLE);
        formService.getUserList(StorePulseUtils.getDomainId(this), StorePulseUtils.getAuthToken(this),
                walkPermit.getProfileId(), selectedStore.getKey(), walkPermit.getDepartmentId(), String.valueOf(walkPermit.getUnitLevel()),
                StorePulseUtils.getLangCode(),
                new retrofit.Callback<UserListResponse>() {
                    @Override
                    public void success(UserListResponse response, Response response2) {
                        handleUserResponse(response, response2);
                    }

                    public void handleUserResponse(UserListResponse response, Response response2) {
                        userProgress.setVisibility(View.GONE);
                        hideProgress();
                        if (response == null || response.getResponse() == null) return;
                        ArrayList<UserInfo> list = response.getResponse();

                        // Users are only cached under key "30" and never auto-selected, so outside
                        // reschedule the user is picked through the user row. Reschedule matches
                        // pendingUserId.
                        if (!rescheduleMode) {
                            AppPreferences.getInstance().putObject("30", list);
                        } else restoreUser(list);
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        hideProgress();
                        userProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * A null walk type is ignored. Unless restore is true, the fields are filled in and then every
     * later selection is cleared and stores are fetched again, so changing the walk type always
     * invalidates the store, permit and user.
     */
    private void selectWalkType(FormModel walkType, boolean restore) {
        if (walkType == null) return;
        selectedWalkType = walkType;

        // Walks without the future flag start now: lock date and time to the current moment
        if (!scheduleMode && !rescheduleMode && "N".equalsIgnoreCase(selectedWalkType.getFutureFlag())) {
            startDateText.setEnabled(false);
            timeText.setEnabled(false);
            timeView.setEnabled(false);
            fromDateView.setEnabled(false);
            toDateView.setEnabled(false);
            startDateText.setAlpha(0.5f);
            timeText.setAlpha(0.5f);

            // Feeds synthetic picker results through onActivityResult so the usual handling
            // applies. 1114 sets hour and minute from now. Then FROM_DATE_REQUEST sets the
            // start to this moment, because a Date not before today's midnight is kept, and it
            // pulls the end date forward if the end lies before the start.
            Intent data = new Intent();
            data.putExtra("FROM_DATE", new Date());
            data.putExtra("HOURS", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            data.putExtra("MINUTES", Calendar.getInstance().get(Calendar.MINUTE));
            StartWalkActivity.this.onActivityResult(1114, RESULT_OK, data);
            StartWalkActivity.this.onActivityResult(FROM_DATE_REQUEST, RESULT_OK, data);
        } else {
            // Every other case re-enables the pickers, so switching from a locked type to a
            // future-capable type unlocks them again.
            startDateText.setEnabled(true);
            timeText.setEnabled(true);
            timeView.setEnabled(true);
            fromDateView.setEnabled(true);
            toDateView.setEnabled(true);
            startDateText.setAlpha(1.0f);
            timeText.setAlpha(1.0f);
        }

        walkTypeText.setText(selectedWalkType.getModelName());

        // Only a new walk takes its title and description from the type. Record and reschedule
        // keep the values that came with the intent.
        if (!hasRecordResponse && !rescheduleMode) {
            titleInput.setText(selectedWalkType.getModelName());
            descriptionInput.setText(selectedWalkType.getModelDesc());
        }

        if (restore) return;

        selectedStore = null;
        walkPermit = null;
        selectedUser = null;
        storeText.setText("");
        profileText.setText("");
        userText.setText("");
        loadDistributions(selectedWalkType.getModelId());
    }

    /**
     * A null store is ignored. A "-1" key is rewritten on the passed object itself, so anything
     * else that holds the same object also sees the user's unit id and name afterwards.
     */
    private void selectStore(DistributionItem store, boolean restore) {
        if (store == null) return;
        selectedStore = store;

        // "-1" stands for the user's own unit
        if ("-1".equals(selectedStore.getKey())) {
            selectedStore.setDescription(StorePulseUtils.getUnitName());
            selectedStore.setKey(StorePulseUtils.getUnitId());
        }

        storeText.setText(selectedStore.getDescription());
        if (restore) return;

        // In schedule modes, changing the store invalidates the permit and user, shows a blocking
        // progress dialog, and fetches permits for the current walk type. In start-now mode the
        // store is the last selection.
        if (scheduleMode || rescheduleMode) {
            try {
                walkPermit = null;
                selectedUser = null;
                userText.setText("");
                profileText.setText("");
                showProgress(getString(R.string.LOADING_TITLE));
                loadWalkPermits();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * permitDesc is a JSON object of labels keyed "PROFILE-<profileId>" and "DEPT-<departmentId>".
     * For example, profile 7 and department 3 with {"PROFILE-7":"Manager","DEPT-3":"Sales"} give
     * "Manager - Sales", a missing department label gives "Manager", and a null permitDesc gives
     * empty text.
     */
    private void selectWalkPermit(PermitItem permitItem, boolean restore) {
        if (permitItem == null) return;
        walkPermit = permitItem;

        HashMap<String, String> map = StorePulseUtils.createGson().fromJson(permitItem.getPermitDesc(),
                new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
                }.getType());
        if (map == null)
            map = new HashMap<>();
        String p = map.get("PROFILE-" + permitItem.getProfileId());
        String d = map.get("DEPT-" + permitItem.getDepartmentId());

        String prof = (TextUtils.isEmpty(p) ? "" : p)
                + (TextUtils.isEmpty(d) ? "" : (" - " + d));
        profileText.setText(prof);

        if (restore) return;

        // In schedule modes, a new permit clears the user and fetches users for this permit and
        // store.
        if (scheduleMode || rescheduleMode) {
            selectedUser = null;
            userText.setText("");

            // Both branches load users. In reschedule mode a blocking progress dialog is also
            // shown, and both loadUsers callbacks hide it.
            if (rescheduleMode && (!TextUtils.isEmpty(pendingUserId) || !"-1".equals(pendingUserId))) {
                showProgress(getString(R.string.LOADING_TITLE));
                loadUsers();
            } else loadUsers();
        }

    }

    /**
     * A null user is ignored. Nothing depends on the user, so nothing further is cleared or
     * loaded.
     */
    private void selectUser(UserInfo user) {
        if (user == null) return;
        selectedUser = user;
        userText.setText(user.getUserName());
    }

    /**
     * The texts use the app's date pattern, and openDatePicker and buildSubmitParams parse them
     * back with that same pattern, so the pattern must match in both directions.
     */
    private void refreshDates() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
        startDateText.setText(dateFormat.format(startCalendar.getTime()));
        endDateText.setText(dateFormat.format(endCalendar.getTime()));
    }

    private void refreshTime() {
        SimpleDateFormat sf = new SimpleDateFormat(timeFormat, Locale.getDefault());
        // The AM/PM marker is shown in upper case.
        timeText.setText(sf.format(startCalendar.getTime()).toUpperCase());
    }

    /**
     * The URL depends on the mode: start-now posts to startWalk, and schedule or reschedule posts
     * to scheduleWalk. OkHttp delivers both callbacks off the main thread, which is why every
     * dialog goes through showErrorDialog and runOnUiThread.
     */
    private void submitWalk(String unitId, String unitName) {
        showProgress("");
        String url = StorePulseUtils.getServerUrl(this);

        if (!scheduleMode && !rescheduleMode)
            url = url + "/service/walk/startWalk";
        else
            url = url + "/service/walk/scheduleWalk";

        ApiClient.postMultipart(this, url, null, buildSubmitParams(unitId, unitName), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                hideProgress();
                showErrorDialog(getString(R.string.ART_ERROR));
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                hideProgress();
                // An empty body ends handling with only the progress hidden. No message is shown
                // and the screen stays open.
                String str = response.body().string();
                if (!StorePulseUtils.isEmptyString(str)) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                            WalkResponse walkResponse = new WalkResponse();
                            // The "response" member is read as a string, re-parsed as a JSON
                            // object, and turned into a walk summary by SurveyDataDeserializer.
                            JSONObject json = new JSONObject(jsonObject.getString("response"));
                            SurveyDataDeserializer dataDeserializer = new SurveyDataDeserializer();
                            walkResponse.setWalkSummary(dataDeserializer.parseSurveyData(json));
                            hideProgress();

                            Walk walk = null;
                            if (walkResponse.getWalkSummary() != null) {
                                ArrayList<Walk> list = walkResponse.getWalkSummary().getWalks();

                                // A summary with an empty walk list also leaves the screen open
                                // without a message. Otherwise an empty ValueHolder is posted on
                                // the default EventBus before the screen moves on.
                                if (list != null && list.size() > 0) {
                                    EventBus.getDefault().post(new ValueHolder(""));

                                    if (!scheduleMode && !rescheduleMode) {
                                        walk = list.get(0);

                                        // Start-now opens the first returned walk:
                                        // FormDetailsActivity when its details flag is set,
                                        // otherwise ResponderActivity with its trace id, model id,
                                        // category "R" and store-walk "Y". Schedule modes show the
                                        // success text in the error-styled dialog and then finish.
                                        if (walk.isDetailsFlag()) {
                                            Intent intent = new Intent(StartWalkActivity.this, FormDetailsActivity.class);
                                            intent.putExtra("FORM_MODEL", walk);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(StartWalkActivity.this, ResponderActivity.class);
                                            intent.putExtra("FORM_TRACE_ID", String.valueOf(walk.getFormTraceId()));
                                            intent.putExtra("MENU_ID", walk.getModelId());
                                            intent.putExtra("TXN_CAT", "R");
                                            intent.putExtra("STORE_WALK", "Y");
                                            startActivity(intent);
                                        }
                                    } else showErrorDialog(getString(R.string.SCH_SUCCESS_MSG));

                                    finish();
                                }
                            } else if (!TextUtils.isEmpty(walkResponse.getMessage()))
                                showErrorDialog(walkResponse.getMessage());
                            else
                                showErrorDialog(getString(R.string.ART_ERROR));
                        } else {
                            // When the status isn't "OK", the message shown is the server's
                            // "message", then its "response", and the generic error if neither is
                            // present.
                            String message;
                            if (jsonObject.has("message")) message = jsonObject.getString("message");
                            else if (jsonObject.has("response"))
                                message = jsonObject.getString("response");
                            else
                                message = getString(R.string.ART_ERROR);
                            showErrorDialog(message);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                        showErrorDialog(getString(R.string.ART_ERROR));
                    }
                }
            }
        });
    }

    /**
     * Collects every field the server expects into one multipart map. Dates shown in the app's
     * pattern are converted to yyyy-MM-dd, and if parsing fails the displayed text is sent
     * unchanged.
     */
    private HashMap<String, String> buildSubmitParams(String unitId, String unitName) {
        HashMap<String, String> params = new HashMap<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        params.put("domainId", StorePulseUtils.getDomainId(this));
        params.put("modelId", selectedWalkType.getModelId());
        params.put("categoryId", selectedWalkType.getCategoryId());

        try {
            params.put("startDate", serverDateFormat.format(simpleDateFormat.parse(
                    startDateText.getText().toString())));
        } catch (Exception ignored) {
            AppLogger.logException(TAG, ignored);
            params.put("startDate", startDateText.getText().toString());
        }

        try {
            params.put("endDate", serverDateFormat.format(simpleDateFormat.parse(
                    endDateText.getText().toString())));
        } catch (Exception ignored) {
            AppLogger.logException(TAG, ignored);
            params.put("endDate", endDateText.getText().toString());
        }

        // Only the free-text fields (title, description, participants) are URL-encoded through
        // StorePulseUtils.urlEncode. All other values go into the map as they are.
        params.put("walkName", StorePulseUtils.urlEncode(titleInput.getText().toString()));
        params.put("walkDescription", StorePulseUtils.urlEncode(descriptionInput.getText().toString()));
        params.put("createdBy", StorePulseUtils.getUserId());
        params.put("creatorUnit", StorePulseUtils.getUnitId());
        params.put("assignUnit", selectedStore.getKey());
        params.put("assignUnitName", selectedStore.getDescription());
        params.put("imageKey", selectedWalkType.getImageKey());
        params.put("offlineFlag", selectedWalkType.getOfflineFlag());
        params.put("announcedVisit", getAnnouncedVisitValue());
        params.put("walkParticipants", StorePulseUtils.urlEncode(walkParticipantInput.getText().toString()));
        params.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
        params.put("referenceKey", selectedWalkType.getReferenceKey());
        params.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
        params.put("authToken", StorePulseUtils.getAuthToken(this));
        params.put("orgLvl", StorePulseUtils.getUnitCategoryCode());
        params.put("userName", StorePulseUtils.getUserName());
        params.put("unitName", StorePulseUtils.getUnitName());
        params.put("langCode", StorePulseUtils.getLangCode());
        params.put("clusterChildId", String.valueOf(-1));
        params.put("futureFlag", selectedWalkType.getFutureFlag());
        // The displayed time is parsed with the default locale and formatted again with a
        // formatter built on new Locale("en_US"), keeping the hh:mm a shape such as "02:30 PM". If
        // parsing fails, the displayed text is sent.
        try {
            SimpleDateFormat sf1 = new SimpleDateFormat(timeFormat, new Locale("en_US"));
            SimpleDateFormat sf = new SimpleDateFormat(timeFormat, Locale.getDefault());
            String time = sf1.format(sf.parse(timeText.getText().toString()));
            params.put("startTime", time);
        } catch (Exception ignored) {
            params.put("startTime", timeText.getText().toString());
        }

        // formTraceId identifies the existing walk, so it is sent only in record and reschedule
        // modes.
        if (hasRecordResponse || rescheduleMode) params.put("formTraceId", formTraceId);

        // Start-now assigns the walk to the creator's own user, profile, department and unit.
        // Scheduling uses the permit's profile and department, an optional user that is sent as
        // empty when none is chosen, and the unit id passed in, which is either the store key or
        // the parent unit.
        if (!scheduleMode && !rescheduleMode) {
            params.put("userId", StorePulseUtils.getUserId());
            params.put("profileId", StorePulseUtils.getProfileId());
            params.put("departmentId", StorePulseUtils.getDeptId());
            params.put("storeId", StorePulseUtils.getUnitId());
        } else {
            params.put("scheduleCategory", "S");
            params.put("scheduledProfile", walkPermit.getProfileId());
            params.put("scheduledDept", walkPermit.getDepartmentId());
            params.put("scheduledUser", (selectedUser != null ? selectedUser.getUserId() : ""));
            params.put("unitId", unitId);

            // walkPermDesc is JSON with ROLE, USER and UNIT. ROLE is the profile label, followed
            // by " - " and the department label only when departmentId is non-empty, for example
            // "Manager - Sales". Any exception sends a fixed JSON with empty ROLE and USER and no
            // UNIT.
            try {
                HashMap<String, String> map = StorePulseUtils.createGson().fromJson(walkPermit.getPermitDesc(),
                    new com.google.gson.reflect.TypeToken<HashMap<String, String>>() {
                    }.getType());
                JSONObject json = new JSONObject();
                StringBuilder sb = new StringBuilder(0);
                sb.append(map.get("PROFILE-" + walkPermit.getProfileId()));
                if (!StorePulseUtils.isEmptyString(walkPermit.getDepartmentId())){
                    sb.append(" - ");
                    sb.append(map.get("DEPT-" + walkPermit.getDepartmentId()));
                }
                json.put("ROLE", sb.toString());
                json.put("USER", (selectedUser != null ? selectedUser.getUserName() : ""));
                json.put("UNIT", unitName);
                params.put("walkPermDesc", json.toString());
            } catch (Exception ignored) {
                params.put("walkPermDesc", "{\"ROLE\":\"\",\"USER\":\"\"}");
            }
        }

        // The store's own time zone goes with the walk, as well as the device zone sent in
        // timeZoneLong.
        if(selectedStore != null) params.put("assignUnitTimeZone",selectedStore.getTimeZone());

        return params;

    }

    /**
     * Always returns null; the parent unit arrives through the callback. The walk is submitted
     * only when the reply has status "OK", with response.parentUnitId and parentUnitName as the
     * unit. Any other status or a parse error hides the progress and shows the generic error, and
     * a failed call hides the progress and shows a toast.
     */
    private String loadParentUnit(){
        FormService formService;
        // Uses a string service, so the raw JSON reply is parsed here by hand rather than by a
        // response class.
        formService = ApiClient.createStringService(StartWalkActivity.this, FormService.class, StorePulseUtils.getServerUrl(StartWalkActivity.this));
        showProgress("");
        // The server is asked about the selected store key and the permit's unit level, both sent
        // as strings.
        formService.getParentUnitInfo(StorePulseUtils.getDomainId(StartWalkActivity.this), StorePulseUtils.getAuthToken(this), StorePulseUtils.getAuthToken(this), selectedStore.getKey(), String.valueOf(walkPermit.getUnitLevel()),
                new retrofit.Callback<String>() {
                    @Override
                    public void success(String escalation, Response response) {
                        String parentUnitId = null;
                        String parentUnitName=null;
                        try {
                            JSONObject jsonResponse = new JSONObject(escalation);

                            if(jsonResponse.has("status")&&"OK".equalsIgnoreCase(jsonResponse.optString("status"))){
                                parentUnitId = jsonResponse.getJSONObject("response").optString("parentUnitId");
                                parentUnitName = jsonResponse.getJSONObject("response").optString("parentUnitName");
                                submitWalk(parentUnitId,parentUnitName);
                            } else {
                                hideProgress();
                                showErrorDialog(getString(R.string.ART_ERROR));
                            }


                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                            hideProgress();
                            showErrorDialog(getString(R.string.ART_ERROR));
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        hideProgress();
                        StorePulseUtils.showToast(StartWalkActivity.this, getString(R.string.ERROR));
                    }
                });
        return null;
    }

    /**
     * Only schedule mode reads the radio buttons. Start-now sends "N" because announcedVisit is
     * never set there, and record and reschedule send the value from the intent even though
     * reschedule leaves the radios editable.
     */
    private String getAnnouncedVisitValue() {
        if (scheduleMode)
            return (!yesRadio.isChecked() ? "N" : "Y");
        else
            return (announcedVisit ? "Y" : "N");
    }

    /**
     * Callers include OkHttp callbacks that run off the main thread, so the dialog is always
     * posted to the UI thread. It has a single OK button and no listeners.
     */
    private void showErrorDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StorePulseUtils.showConfirmDialog(StartWalkActivity.this, getString(R.string.ERROR),
                        message, getString(R.string.OK),
                        "", null, null, false);
            }
        });
    }

    /**
     * Matching entries drive the reschedule chain. selectWalkType with restore false loads stores,
     * which reach restoreStore, then selectStore loads permits in schedule modes.
     * restoreWalkPermit then leads to users and restoreUser. The first match wins, and no match
     * stops the chain at that level.
     */
    private void restoreWalkType(ArrayList<FormModel> list) {
        if (list == null || TextUtils.isEmpty(modelId)) return;

        for (int i = 0; i < list.size(); i++) {
            FormModel model = list.get(i);
            if (modelId.equals(model.getModelId())) {
                selectWalkType(model, false);
                break;
            }
        }
    }

    /**
     * Finds the store whose key equals pendingStoreId. Selecting it with restore false continues
     * to the permit fetch in schedule modes.
     */
    private void restoreStore(ArrayList<DistributionItem> list) {
        if (list == null || TextUtils.isEmpty(pendingStoreId)) return;

        for (int i = 0; i < list.size(); i++) {
            DistributionItem model = list.get(i);
            if (pendingStoreId.equals(model.getKey())) {
                selectStore(model, false);
                break;
            }
        }
    }

    /**
     * When a real pending department is present (non-empty and not "-1"), both profile and
     * department must match. Otherwise the first permit with the pending profile is taken. The
     * scan is skipped when both pending ids are empty.
     */
    private void restoreWalkPermit(ArrayList<PermitItem> list) {
        if (list == null || (TextUtils.isEmpty(pendingProfileId)
                && TextUtils.isEmpty(pendingDepartmentId))) return;

        for (int i = 0; i < list.size(); i++) {
            PermitItem model = list.get(i);
            if (!TextUtils.isEmpty(pendingDepartmentId) && !"-1".equalsIgnoreCase(pendingDepartmentId)) {
                if (pendingProfileId.equals(model.getProfileId()) &&
                        pendingDepartmentId.equals(model.getDepartmentId())) {
                    selectWalkPermit(model, false);
                    break;
                }
            } else if (pendingProfileId.equals(model.getProfileId())) {
                selectWalkPermit(model, false);
                break;
            }
        }
    }

    /**
     * Finds the user whose id equals pendingUserId, the last step of the reschedule chain.
     */
    private void restoreUser(ArrayList<UserInfo> list) {
        if (list == null || TextUtils.isEmpty(pendingUserId)) return;

        for (int i = 0; i < list.size(); i++) {
            UserInfo model = list.get(i);
            if (pendingUserId.equals(model.getUserId())) {
                selectUser(model);
                break;
            }
        }
    }

    /**
     * Returns the list unchanged, so every walk type from the server is cached and offered.
     */
    private ArrayList<FormModel> keepWalkTypes(ArrayList<FormModel> list) {
        return list;
    }
}
