/*
 * Drives a filter screen for a list of walks or forms and writes the user's choices into a shared
 * FilterState picked by tab code, or by "CAL" for the calendar. onCreate builds a two-tab header,
 * binds the views, then loadFilterFromIntent fills them from the launch extras and the current
 * FilterState. Walk types load from the server into preferences, and date and walk-type choices
 * come back through onActivityResult. Apply and Reset change the state and finish with RESULT_OK.
 * The second tab shows a FilterEntityFragment whose saved-filter pick (onEntitySelected) or source
 * pick (onSourceSelected) rewrites the state; Save posts a serialized filter string to the server.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.model.selection.FilterState;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.filter.FilterEntityFragment;
import com.valmeza.android.storepulse.project.filter.FilterEntityFragment.EntitySelectionListener;
import com.valmeza.android.storepulse.project.items.SavedFilter;
import com.valmeza.android.storepulse.project.items.SourceInfo;
import com.valmeza.android.storepulse.project.filter.listeners.SourceListener;
import com.valmeza.android.storepulse.project.source.SourceSpinnerView;
import com.valmeza.android.storepulse.project.adapter2.PickOptionAdapter;
import com.valmeza.android.storepulse.project.walk.FormModel;
import com.valmeza.android.storepulse.project.walk.WalkTypeResponse;
import com.valmeza.android.storepulse.project.entity.TabItem;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.FragmentTransitions;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as click handler for the header and form views, as the listener for saved-filter picks from
 * FilterEntityFragment, and as the listener for source picks from SourceSpinnerView.
 */
public class SurveyFilterActivity extends LogoutActivity implements View.OnClickListener, EntitySelectionListener
        , SourceListener {

    private static final String TAG = "SurveyFilterActivity";
    /**
     * Shared filter object from FilterState.getState; every edit on this screen goes straight into
     * it, so callers see changes through it rather than through the result intent.
     */
    FilterState walkFilter;
    private Spinner viewTypeSpinner;
    private EditText titleInput, descriptionInput;
    private TextView typeValue, startDateText, endDateText;
    private View applyButton, resetButton;
    private Button saveFilterButton;
    /**
     * Both formats use the same pattern, so a date shown on screen parses back unchanged.
     * apiDateFormat is also used for saved-filter dates and the saved filter string.
     */
    private static SimpleDateFormat apiDateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault()), displayDateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
    /**
     * Hold the last picked start and end dates so onActivityResult can keep start on or before
     * end.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    private RecyclerView statusList;
    private PickOptionAdapter statusAdapter;
    private LinearLayout headerContainer;

    /**
     * View-type choices for the spinner, rebuilt on each loadFilterFromIntent; the spinner
     * position indexes straight into this list.
     */
    private ArrayList<FilterOption> filterOptions;

    private View dateView, walkTypeView, viewTypeView, descView;

    private ImageView startCalendarIcon, endCalendarIcon;
    /**
     * -1 means no entity fragment is shown; any other value means the saved-filter fragment covers
     * the form, and back then closes the fragment instead of the screen.
     */
    private int selectedEntityIndex = -1;
    /**
     * isStoreWalk is true whenever the launch extras hold the "isStoreWalk" key, whatever its
     * value.
     */
    private boolean isStoreWalk = false, isCalendar, forCalendar;
    private SourceSpinnerView entityFilterPresenter;

    private String tabCode;
    /**
     * Static, so the spinner position outlives this activity and is reused the next time the
     * screen opens, with a range check in loadFilterFromIntent.
     */
    private static int selectedWalkFilterIndex;

    private boolean typeSelectionLocked;

    private LinearLayout tabContainer;
    private TextView titleText;
    /**
     * Header tab index, 0 for the filter form and 1 for saved filters; -1 until a tab is chosen.
     */
    private int selectedTab = -1;

    private TextView typeLabel;
    private ProgressBar walkTypeProgress;

    /**
     * The header must exist before initViews, and loadFilterFromIntent runs last because it writes
     * into the views initViews binds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_survey_filter, StorePulseUtils.isTablet(this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        headerContainer = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);
        setSupportActionBar(toolbar);
        // On recreation, tab highlighting is skipped here and left to onRestoreInstanceState,
        // which knows the saved tab.
        setupHeader(savedInstanceState == null);
        initViews();

        loadFilterFromIntent();
    }

    /**
     * Rebuilds the toolbar header from scratch each call, removing the old one first, so it can
     * run again from removeEntityFragment without stacking headers.
     */
    private void setupHeader(boolean isFirstCall) {
        if (headerContainer != null) {
            headerContainer.removeAllViews();
            View headerView = LayoutInflater.from(this).inflate(R.layout.filter_header, headerContainer, false);
            // The header is fixed at 40dp tall and fills the toolbar width.
            headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40)));
            headerContainer.addView(headerView);
            titleText = (TextView) headerView.findViewById(R.id.tvTitle);
            if (titleText != null) {
                titleText.setText(getString(R.string.FILTER));
            }

            tabContainer = (LinearLayout) headerView.findViewById(R.id.ll_toggle);

            // The tab container background is assumed to be a GradientDrawable; it is filled and
            // outlined in the header text color.
            GradientDrawable gd1 = (GradientDrawable) tabContainer.getBackground();
            gd1.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            gd1.setStroke(StorePulseUtils.dpToPx(2), StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));

            TextView tab1 = (TextView) tabContainer.findViewById(R.id.filterTab);
            TextView tab2 = (TextView) tabContainer.findViewById(R.id.savedFilterTab);
            // Filter tab: closes the saved-filter fragment, which also restores the Save, Reset
            // and Apply buttons, then highlights tab 0.
            tab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeEntityFragment(v);
                    selectTab(0);
                }
            });
            // Saved-filters tab: opens the fragment with 5 as its tab size, which also makes
            // selectedEntityIndex non -1, then highlights tab 1.
            tab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEntityFragment(5);
                    selectTab(1);

                }
            });

            // Only a fresh build picks a tab here; on recreation onRestoreInstanceState applies
            // the saved one.
            if (isFirstCall) {
                restoreSelectedTab();
            }
            ImageButton toolBackImgbtn = (ImageButton) headerView.findViewById(R.id.ib_back_navigation);
            toolBackImgbtn.setVisibility(View.VISIBLE);
            toolBackImgbtn.setOnClickListener(this);
            // Tablets get a delete icon in place of the back arrow; the click behaviour is the
            // same.
            if (StorePulseUtils.isTablet(this)) {
                toolBackImgbtn.setImageResource(R.drawable.ic_action_delete);
            } else {
                toolBackImgbtn.setImageResource(R.drawable.back_arrow3);
            }
        }
    }

    /**
     * Falls back to the filter tab when no tab has been chosen yet.
     */
    private void restoreSelectedTab() {
        if (selectedTab == -1) {
            selectTab(0);
        } else {
            selectTab(selectedTab);
        }
    }

    /**
     * Resets every child of the tab container to the plain look, then highlights the chosen one.
     * Each child must be a TextView whose background is a GradientDrawable, or the casts fail.
     */
    private void selectTab(int pos) {
        selectedTab = pos;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView txt = (TextView) tabContainer.getChildAt(i);
            GradientDrawable gd1 = (GradientDrawable) txt.getBackground();
            gd1.setColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
            gd1.setStroke(StorePulseUtils.dpToPx(2), ContextCompat.getColor(this, R.color.transparent));
            txt.setTextColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
            txt.setTypeface(null, Typeface.NORMAL);
        }
        // pos must be a valid child index of the tab container; 0 and 1 are the values used here.
        View txt = tabContainer.getChildAt(pos);
        highlightTab(txt);
    }

    /**
     * Swaps colors against the plain look: fill in header text color, text in header color.
     */
    private void highlightTab(View txt) {
        GradientDrawable gd2 = (GradientDrawable) txt.getBackground();
        gd2.setColor(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
        ((TextView) txt).setTextColor(StyleHelper.getInstance().getColor("HEADER_COLOR"));
    }

    /**
     * Keeps whether the entity fragment was open and which tab was selected across recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mSelectedEntity", selectedEntityIndex);
        outState.putInt("selectedTab", selectedTab);
    }

    /**
     * Runs after onCreate, so the defaults of -1 apply only when the keys are missing, and the
     * restored tab is highlighted here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedEntityIndex = savedInstanceState.getInt("mSelectedEntity", -1);
        selectedTab = savedInstanceState.getInt("selectedTab", -1);
        // Uses the restored selectedTab, so recreation while on saved filters highlights tab 1
        // again.
        restoreSelectedTab();
    }

    /**
     * After recreation with the entity fragment still open, the form buttons stay hidden, matching
     * what showEntityFragment does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // -1 means no saved-filter fragment is shown.
        if (selectedEntityIndex != -1) {
            saveFilterButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the form views and wires their clicks; the source spinner is only set up when launch
     * extras exist.
     */
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        // "forCalender" (spelled as in the extras) decides whether the source spinner is shown and
        // initialized or hidden.
        if (bundle != null) {
            forCalendar = bundle.getBoolean("forCalender");
            entityFilterPresenter = new SourceSpinnerView(this, findViewById(R.id.sourceLayout), this);
            // Only the calendar variant lets the user switch source; a pick ends up in
            // onSourceSelected.
            if (forCalendar) {
                entityFilterPresenter.show();
                entityFilterPresenter.init();
            } else {
                entityFilterPresenter.hide();
            }
        }
        titleInput = (EditText) findViewById(R.id.etTitle);
        descriptionInput = (EditText) findViewById(R.id.etDesc);
        typeLabel = (TextView) findViewById(R.id.tvTypeText);
        typeValue = (TextView) findViewById(R.id.tvType);
        startDateText = (TextView) findViewById(R.id.tvStartDate);
        endDateText = (TextView) findViewById(R.id.tvEndDate);
        viewTypeSpinner = (Spinner) findViewById(R.id.viewTypeSpinner);
        startCalendarIcon = (ImageView) findViewById(R.id.ivStartCalendar);
        endCalendarIcon = (ImageView) findViewById(R.id.ivEndCalendar);
        walkTypeProgress = (ProgressBar) findViewById(R.id.walkTypeProgressBar);

        dateView = findViewById(R.id.dateView);
        descView = findViewById(R.id.descView);
        walkTypeView = findViewById(R.id.walkTypeView);
        viewTypeView = findViewById(R.id.viewTypeView);

        // The status list gets its adapter later, in loadFilterFromIntent, once the tab code is
        // known.
        statusList = (RecyclerView) findViewById(R.id.statusList);
        statusList.setLayoutManager(new LinearLayoutManager(this));
        typeValue.setOnClickListener(this);

        resetButton = findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);

        startCalendarIcon.setOnClickListener(this);
        endCalendarIcon.setOnClickListener(this);

        saveFilterButton = (Button) findViewById(R.id.save_filter_btn);
        // Save opens the name dialog; the filter is only sent once a non-empty name is confirmed.
        saveFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });

        // Same rule as the shared onClick: leave the screen when no entity fragment is open,
        // otherwise just close the fragment.
        ImageButton toolBackImgbtn = (ImageButton) findViewById(R.id.ib_back_navigation);
        toolBackImgbtn.setVisibility(View.VISIBLE);
        toolBackImgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedEntityIndex == -1) {
                    onBackPressed();
                } else {
                    removeEntityFragment(null);
                }
            }
        });
        // Matches the header: tablets show a delete icon for this button.
        if (StorePulseUtils.isTablet(SurveyFilterActivity.this)) {
            toolBackImgbtn.setImageResource(R.drawable.ic_action_delete);
        }
    }

    /**
     * Leaving without Apply or Reset reports RESULT_CANCELED. onEntitySelected also exits this way
     * after changing the shared state directly.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /*
    * Populates appropriate filter values and makes view selected/visible
    * */
    private void loadFilterFromIntent() {

        // Without extras nothing is loaded, so walkFilter stays null and later handlers that touch
        // it would fail.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Key presence alone marks a store walk, unlike the other flags, which are read as
            // booleans defaulting to false.
            isStoreWalk = bundle.containsKey("isStoreWalk");
            boolean isMyWalk = bundle.getBoolean("myWalk");
            boolean isActOnForm = bundle.getBoolean("isActOnForm");
            boolean isScheduleWalk = bundle.getBoolean("isScheduleWalk");
            isCalendar = bundle.getBoolean("isCal");
            tabCode = bundle.getString("tabCode");
            // The calendar always uses the "CAL" state; other screens use the state stored for
            // their tab code.
            if (isCalendar) {
                walkFilter = FilterState.getState("CAL");
            } else {
                walkFilter = FilterState.getState(tabCode);
            }

            // Provisional; the date row visibility is decided again further down, and that later
            // rule wins.
            if (isStoreWalk) {
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
            }

            // Walk types are fetched only for store walks that are not the act-on-form variant,
            // the same case that shows the walk-type row below.
            if (!isActOnForm) {
                if (isStoreWalk) {

                    loadWalkTypes(isScheduleWalk);
                }
            }
            // Order matters because the spinner position maps directly to this list. Example: with
            // myWalk the codes are M, A, R at 0, 1, 2; without it they are A, R at 0, 1.
            filterOptions = new ArrayList<FilterOption>();
            filterOptions.add(new FilterOption(getString(R.string.ALL_WALK), "A"));
            filterOptions.add(new FilterOption(getString(R.string.WALK_TO_REOPEN), "R"));

            // The view-type spinner appears for my-walks and scheduled walks; only my-walks adds
            // the "M" option at the front.
            if (isMyWalk || isScheduleWalk) {
                if (isMyWalk) {
                    filterOptions.add(0, new FilterOption(getString(R.string.MY_WALKS), "M"));
                }
                viewTypeView.setVisibility(View.VISIBLE);
                viewTypeSpinner.setAdapter(new WalkTypeAdapter(filterOptions));
                // Stores the position in the static index and right-aligns the selected text,
                // overriding the centered text the adapter draws.
                viewTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // This index is what Apply and buildFilterString look up in filterOptions.
                        selectedWalkFilterIndex = position;
                        ((TextView) view.findViewById(R.id.text1)).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                viewTypeView.setVisibility(View.GONE);
            }

            if (isStoreWalk && !isActOnForm) {
                walkTypeView.setVisibility(View.VISIBLE);
            } else {
                walkTypeView.setVisibility(View.GONE);
            }

            // The status list edits the FilterState's own items list, so checked statuses go into
            // the state without a separate copy step.
            ArrayList<TabItem> items = walkFilter.items;
            statusAdapter = new PickOptionAdapter(this, TabItem.parseTabs(tabCode), items);
            statusList.setAdapter(statusAdapter);
            // Final rule: dates and description show only for non-calendar store walks. The
            // description row is hidden for the calendar and otherwise left as it was.
            if (!isCalendar && isStoreWalk) {
                dateView.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.GONE);
                if (isCalendar) {
                    descView.setVisibility(View.GONE);
                }
            }

            // Text fields are filled from the state, so a reopened screen shows the last applied
            // or loaded values.
            titleInput.setText(walkFilter.statusValue);
            descriptionInput.setText(walkFilter.typeValue);
            // The static index can come from an earlier screen with more options. Example: index 2
            // (R with myWalk) on a screen with only A and R is out of range, so it resets to 0.
            if (selectedWalkFilterIndex >= filterOptions.size()) {
                selectedWalkFilterIndex = 0;
            }
            // -1 is also mapped to the first option.
            viewTypeSpinner.setSelection(selectedWalkFilterIndex != -1 ? selectedWalkFilterIndex : 0);
            if (walkFilter.fromDate != null) {
                startDateText.setText(displayDateFormat.format(walkFilter.fromDate));
            }
            // endCalendar is seeded from the stored end date so a new start date can be clamped
            // against it in onActivityResult.
            if (walkFilter.toDate != null) {
                endCalendar.setTime(walkFilter.toDate);
                endDateText.setText(displayDateFormat.format(walkFilter.toDate));
            }
            // The chosen walk type shows by its model name.
            if (walkFilter.option != null) {
                typeValue.setText(walkFilter.option.getModelName());
            }
        }
    }

    /**
     * Asks the server for the walk types allowed for this user, store and department. The progress
     * bar shows until either callback runs.
     */
    private void loadWalkTypes(boolean isSchedule) {

        walkTypeProgress.setVisibility(View.VISIBLE);
        // Service bound to WalkTypeResponse and the configured server URL.
        FormService service = ApiClient.createService(this, FormService.class, WalkTypeResponse.class, StorePulseUtils.getServerUrl(this));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("domainId", StorePulseUtils.getDomainId(this));
        params.put("userId", StorePulseUtils.getUserId());
        params.put("authToken", StorePulseUtils.getAuthToken(this));
        params.put("profileId", StorePulseUtils.getProfileId());
        params.put("departmentId", StorePulseUtils.getDeptId());
        params.put("storeId", StorePulseUtils.getUnitId());
        // Scheduled walks send permit type "S" and schedule types "S,SA"; others send "C" and
        // "A,SA".
        params.put("permitType", isSchedule ? "S" : "C");
        params.put("scheduleType", isSchedule ? "S,SA" : "A,SA");
        params.put("langCode", StorePulseUtils.getLangCode());

        // The result is not shown here; it is only cached for openWalkTypeSearch and
        // onEntitySelected.
        service.getWalkTypes(params, new Callback<WalkTypeResponse>() {

            @Override
            public void success(WalkTypeResponse response, Response response2) {
                handleWalkTypes(response, response2);
            }

            private void handleWalkTypes(WalkTypeResponse wtr, Response response2) {
                walkTypeProgress.setVisibility(View.GONE);
                // A null body or null inner response counts as an error and leaves the cache as it
                // was.
                if (wtr == null || wtr.getResponse() == null) {
                    showMessage(getString(R.string.ART_ERROR));
                } else {
                    // Cached for the walk type search screen
                    final ArrayList<FormModel> walkTypes = wtr.getResponse().getWalkTypes();
                    // Stored under preference key "28"; openWalkTypeSearch and onEntitySelected
                    // read the same key, so a changed key must change all three places.
                    AppPreferences.getInstance().putObject("28", walkTypes);
                }
            }

            // Network or parse failures only hide the progress bar and show a message; the cached
            // list stays as it was.
            @Override
            public void failure(RetrofitError retrofitError) {
                walkTypeProgress.setVisibility(View.GONE);
                showMessage(getString(R.string.NO_DATA_MSG));
            }
        });

    }

    /**
     * Null picks leave the current walk type; otherwise the state and the label are updated
     * together.
     */
    private void setWalkType(FormModel walkType) {
        if (walkType == null) {
            return;
        }
        walkFilter.option = walkType;
        typeValue.setText(walkType.getModelName());
    }

    private void showMessage(String msg) {
        StorePulseUtils.showToast(this, msg);
    }

    /**
     * Shared click handler for the header back button, the walk-type field, the Reset and Apply
     * buttons and the two calendar icons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back closes the screen only when no entity fragment is open; otherwise it just closes
        // the fragment.
        if (id == R.id.ib_back_navigation) {
            if (selectedEntityIndex == -1) {
                onBackPressed();
            } else {
                removeEntityFragment(null);
            }
        } else if (id == R.id.tvType) {
            // Opens the walk-type picker unless typeSelectionLocked is set.
            if (!typeSelectionLocked) {
                openWalkTypeSearch();
            }
        } else if (id == R.id.btn_reset) {
            // Reset clears the shared state and reports RESULT_OK so the caller reloads with no
            // filter.
            setResult(RESULT_OK);
            walkFilter.reset();
            setResult(RESULT_OK);
            finish();

        } else if (id == R.id.btn_apply) {
            // Copies the form into the state and finishes. If a date fails to parse, the error is
            // logged and the screen stays open; any fields already copied remain in the state.
            try {
                setResult(RESULT_OK);
                walkFilter.statusValue = titleInput.getText().toString();
                walkFilter.typeValue = descriptionInput.getText().toString();
                // Empty date fields leave the stored dates untouched rather than clearing them.
                if (!TextUtils.isEmpty(startDateText.getText().toString())) {
                    walkFilter.fromDate = displayDateFormat.parse(startDateText.getText().toString());
                }

                if (!TextUtils.isEmpty(endDateText.getText().toString())) {
                    walkFilter.toDate = displayDateFormat.parse(endDateText.getText().toString());
                }
                // The view-type code comes from the static spinner index, which
                // loadFilterFromIntent keeps within filterOptions' range.
                walkFilter.label = filterOptions.get(selectedWalkFilterIndex).getCode();
                // Marks the filter as in use before returning RESULT_OK.
                walkFilter.active = true;
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
            }
        } else if (id == R.id.ivStartCalendar) {
            // 5555 and 4444 are the request codes for the start and end date pickers;
            // onActivityResult tells the results apart by them.
            showDatePicker(5555);
        } else if (id == R.id.ivEndCalendar) {
            showDatePicker(4444);
        }
    }

    /**
     * Passes the cached walk-type list to SearchActivity; the pick comes back under request code
     * 3333 as "WALK_TYPE".
     */
    private void openWalkTypeSearch() {

        Intent intent = new Intent(this, SearchActivity.class);
        // Reads the list loadWalkTypes cached; it is null if that fetch has not succeeded yet.
        intent.putExtra("WALK_TYPES", (ArrayList<FormModel>) AppPreferences.getInstance()
                .getObject("28", new TypeToken<ArrayList<FormModel>>() {
                }.getType()));

        // Tablets ask the search screen to run as a dialog.
        if (StorePulseUtils.isTablet(this)) {
            intent.putExtra("DIALOG_MODE", true);
        }
        startActivityForResult(intent, 3333);
    }

    /**
     * Opens the date picker seeded with the date of the field being edited; both "FROM_DATE" and
     * "TO_DATE" get that one date.
     */
    private void showDatePicker(int requestCode) {
        Intent intent = new Intent(this, DatePickerActivity.class);
        Bundle bundle = new Bundle();

        SimpleDateFormat dateFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
        // An empty or unparsable field throws, and the catch seeds the picker with today instead.
        try {
            if (requestCode == 5555) {
                bundle.putSerializable("FROM_DATE", dateFormat.parse(startDateText.getText().toString()));
                bundle.putSerializable("TO_DATE", dateFormat.parse(startDateText.getText().toString()));
            } else {
                bundle.putSerializable("FROM_DATE", dateFormat.parse(endDateText.getText().toString()));
                bundle.putSerializable("TO_DATE", dateFormat.parse(endDateText.getText().toString()));
            }
        } catch (Exception e) {
            bundle.putSerializable("FROM_DATE", new Date());
            bundle.putSerializable("TO_DATE", new Date());
        }
        // Both mode flags are sent as empty strings.
        bundle.putString("DIALOG_MODE", "");
        bundle.putString("SINGLE_MODE", "");
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Routes results by request code: 3333 walk type, 5555 start date, 4444 end date. Cancelled
     * results and null data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The walk type is applied only when the "WALK_TYPE" extra is present.
        if (requestCode == 3333) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("WALK_TYPE")) {
                    setWalkType((FormModel) bundle.getSerializable("WALK_TYPE"));
                }
            }
        } else if (requestCode == 5555) {
            // The start-date picker returns its date under "FROM_DATE"; a missing value keeps the
            // previous startCalendar.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                Date fromDate = null;
                if (bundle != null && bundle.containsKey("FROM_DATE")) {
                    fromDate = (Date) bundle.getSerializable("FROM_DATE");
                }
                if (fromDate != null) {
                    startCalendar.setTime(fromDate);
                }
                // Keeps start on or before end when an end date is set. Example: start picked on
                // the 10th with end on the 5th moves start to the 5th.
                if (!TextUtils.isEmpty(endDateText.getText().toString()) && startCalendar.after(endCalendar)) {
                    startCalendar.setTime(endCalendar.getTime());
                }
                updateDateText(5555);
            }
        } else if (requestCode == 4444) {
            // The end-date picker also returns its date under "FROM_DATE", since it runs in the
            // same single-date mode.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                Date endDate = null;
                // Missing value keeps the previous endCalendar.
                if (bundle != null && bundle.containsKey("FROM_DATE")) {
                    endDate = (Date) bundle.getSerializable("FROM_DATE");
                }
                if (endDate != null) {
                    endCalendar.setTime(endDate);
                }

                // Mirror rule: an end date before a set start date is moved up to the start date.
                if (!TextUtils.isEmpty(startDateText.getText().toString()) && startCalendar.after(endCalendar)) {
                    endCalendar.setTime(startCalendar.getTime());
                }
                updateDateText(4444);
            }
        }
    }

    /**
     * Writes only the field matching the request code, using the display format that Apply parses
     * back.
     */
    private void updateDateText(int requestCode) {
        if (requestCode == 5555) {
            startDateText.setText(displayDateFormat.format(startCalendar.getTime()));
        }
        if (requestCode == 4444) {
            endDateText.setText(displayDateFormat.format(endCalendar.getTime()));
        }
    }

    /**
     * Shows the saved-filter fragment over the form and hides the form buttons. Its argument is
     * stored in selectedEntityIndex, so any value other than -1 marks the fragment as open.
     */
    private void showEntityFragment(int tabSize) {
        selectedEntityIndex = tabSize;
        FragmentManager fm = getSupportFragmentManager();
        String formSourceName = "";
        // Only the calendar passes a form source name, taken from a configuration string.
        if (isCalendar) {
            formSourceName = ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL);
        }
        // The fragment learns the screen type: "CALENDAR", "STOREWALK" or "FORM".
        Fragment fragment = FilterEntityFragment.newInstance(tabSize, isCalendar ? "CALENDAR" :
                (isStoreWalk ? "STOREWALK" : "FORM"), formSourceName);
        if (fragment != null) {
            ((FilterEntityFragment) fragment).setKeyword(walkFilter.startDate);
        }
        // The fragment goes on the back stack with tag "FilterEntityFragment", which
        // removeEntityFragment uses to find it.
        FragmentTransitions
                .applyTransition(fm.beginTransaction(), FragmentTransitions.Transition.AppOut)
                .replace(R.id.fragment, fragment, "FilterEntityFragment")
                .addToBackStack(null)
                .commit();
        // Hidden so the form cannot be applied or saved while the fragment covers it.
        saveFilterButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
    }

    /**
     * Closes the saved-filter fragment and brings back the form buttons. The View argument is not
     * read, so null is passed from the back paths.
     */
    public void removeEntityFragment(View v) {
        // Rebuilding the header re-highlights the tab stored in selectedTab.
        setupHeader(true);
        FragmentManager fm = getSupportFragmentManager();
        // Nothing is removed if the fragment was never added; the flags and buttons are reset
        // anyway.
        Fragment fragment = fm.findFragmentByTag("FilterEntityFragment");
        if (fragment != null) {
            FragmentTransitions.applyTransition(fm.beginTransaction(), FragmentTransitions.Transition.AppIn).remove(fragment).commit();
        }
        // Back once again closes the screen rather than a fragment.
        selectedEntityIndex = -1;
        saveFilterButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);
        applyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for a filter name in a dialog that can't be dismissed by tapping outside; only a
     * non-empty name leads to saveFilter.
     */
    public void showSaveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MWAppTheme_AppCompatAlertDialogStyle);
        builder.setTitle(R.string.SAVING_FILTER_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText filterNameInput = new EditText(this);
        filterNameInput.setHint(R.string.ENTER_FILTER_NAME);
        filterNameInput.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        filterNameInput.setSingleLine(true);
        filterNameInput.setTextColor(ContextCompat.getColor(this, R.color.gray_text));
        linearLayout.addView(filterNameInput);
        filterNameInput.setPadding(StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(10), 0, 0);
        // Custom cursor drawable set through the hidden TextView field
        try {
            // The cursor is set through a private TextView field by reflection; if that field is
            // missing or blocked, the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(filterNameInput, R.drawable.cursor_pipe);
        } catch (Exception e) {
            //ignore
        }
        builder.setView(linearLayout);
        builder.setCancelable(false);
        // Left empty on purpose; the real handler is attached after show so a blank name keeps the
        // dialog open.
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Cancel only closes the dialog; nothing is saved.
        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Forces the soft keyboard up so the name can be typed at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Replacing the positive button listener after show stops the dialog from closing on its
        // own, which allows the error message to show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A blank name sets a field error and keeps the dialog; a non-blank one closes it
                // and starts the save.
                if (!StorePulseUtils.isEmptyString(filterNameInput.getText().toString())) {
                    try {
                        filterNameInput.setError(null);
                        dialog.cancel();
                        saveFilter(filterNameInput.getText().toString());
                    } catch (Exception e) {
                        AppLogger.logError(TAG, e);
                    }
                } else {
                    filterNameInput.setError(getString(R.string.FIELD_MANDATORY));
                }

            }
        });
    }

    /**
     * Copies the form into the shared state as Apply does, serializes it, and posts it under the
     * given title. A date parse error is thrown to the dialog handler, which logs it before any
     * request is sent.
     */
    private void saveFilter(String title) throws Exception {

        walkFilter.statusValue = titleInput.getText().toString();
        walkFilter.typeValue = descriptionInput.getText().toString();
        if (!StorePulseUtils.isEmptyString(startDateText.getText().toString())) {
            walkFilter.fromDate = displayDateFormat.parse(startDateText.getText().toString());
        }

        if (!StorePulseUtils.isEmptyString(endDateText.getText().toString())) {
            walkFilter.toDate = displayDateFormat.parse(endDateText.getText().toString());
        }

        // Built from walkFilter after the copy above, so the saved string matches what is on
        // screen.
        String filterString = buildFilterString();

        showProgress(getString(R.string.LOADING_TITLE));

        // String service, so the server reply arrives as raw text.
        RSPAuthenticationService apiInterface = ApiClient.createStringService(this, RSPAuthenticationService.class, StorePulseUtils.getServerUrl(this));

        // The user id is passed twice in this argument list; the type is "CALENDAR" or
        // "STOREWALK", never "FORM".
        apiInterface.saveFilter(StorePulseUtils.getAuthToken(this), title, filterString,
                StorePulseUtils.getOrgLevel(),
                isCalendar ? "CALENDAR" : "STOREWALK",
                StorePulseUtils.getUserId(), StorePulseUtils.getDomainId(this), StorePulseUtils.getUserId(), StorePulseUtils.getUnitId(), StorePulseUtils.getDeptId(),
                new Callback<String>() {

                    @Override
                    public void success(String status, Response response2) {

                        handleSaveResponse(status, response2);

                    }

                    // Hides the progress, then picks the message from the reply text.
                    private void handleSaveResponse(String status, Response response2) {
                        hideProgress();
                        if (StorePulseUtils.isEmptyString(status)) {
                            StorePulseUtils.showToast(SurveyFilterActivity.this, getString(R.string.ART_ERROR));

                        } else {


                            // A reply containing the OK status constant counts as success.
                            if (status.contains(Constants.STATUS_OK)) {

                                StorePulseUtils.showToast(SurveyFilterActivity.this, getString(R.string.FILTER_SAVED_SUCCESS_MSG));
                            } else {
                                // Otherwise the text after the last "|" is shown. Example:
                                // "ERR|Name exists" shows "Name exists"; with no "|" the index is
                                // -1 + 1 = 0, so the whole reply is shown.
                                String status2 = status.substring(status.lastIndexOf("|") + 1);
                                StorePulseUtils.showToast(SurveyFilterActivity.this, status2);
                            }
                        }
                    }

                    // Transport failures show a generic error and are logged.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        hideProgress();
                        StorePulseUtils.showToast(SurveyFilterActivity.this, getString(R.string.ART_ERROR));
                        AppLogger.logError(TAG, retrofitError);
                    }
                });

    }

    /**
     * Called by FilterEntityFragment with a saved filter. Its fields are copied into the cleared
     * shared state and the screen closes; a null pick is ignored.
     */
    @Override
    public void onEntitySelected(SavedFilter selectedItem) {
        if (selectedItem != null) {
            try {
                // Clearing first means fields missing from the saved filter end up empty rather
                // than keeping old values.
                walkFilter.reset();
                walkFilter.label = selectedItem.getVisitType();
                if (!StorePulseUtils.isEmptyString(selectedItem.getWeekdays())) {
                    // The saved walk-type id is matched against the cached walk types. contains
                    // and indexOf use FormModel's equality, and nothing is set when the list is
                    // empty or has no match.
                    ArrayList<FormModel> wtLis = (ArrayList<FormModel>) AppPreferences.getInstance().getObject("28", new TypeToken<ArrayList<FormModel>>() {
                    }.getType());
                    if (wtLis != null && wtLis.size() > 0) {
                        FormModel wtyp = new FormModel();
                        wtyp.setModelId(selectedItem.getWeekdays());
                        if (wtLis.contains(wtyp)) {
                            setWalkType(wtLis.get(wtLis.indexOf(wtyp)));
                        }
                    }
                }

                // Each non-empty saved field overwrites one state field: from time to statusValue,
                // subtitle to startDate, name to endDate, description to typeValue.
                if (!StorePulseUtils.isEmptyString(selectedItem.getFromTime())) {
                    walkFilter.statusValue = (selectedItem.getFromTime());
                }
                if (!StorePulseUtils.isEmptyString(selectedItem.getSubtitle())) {
                    walkFilter.startDate = (selectedItem.getSubtitle());
                }
                if (!StorePulseUtils.isEmptyString(selectedItem.getName())) {
                    walkFilter.endDate = (selectedItem.getName());
                }
                if (!StorePulseUtils.isEmptyString(selectedItem.getDescription())) {
                    walkFilter.typeValue = (selectedItem.getDescription());
                }

                // Saved dates are in the API format; a parse error aborts the rest of this method
                // and is logged.
                if (!StorePulseUtils.isEmptyString(selectedItem.getStartDate())) {
                    walkFilter.fromDate = apiDateFormat.parse(selectedItem.getStartDate());
                }

                if (!StorePulseUtils.isEmptyString(selectedItem.getEndDate())) {
                    walkFilter.toDate = apiDateFormat.parse(selectedItem.getEndDate());
                }
                // Comma-separated status keys become TabItems. Example: "O,C" adds two items keyed
                // "O" and "C".
                if (!StorePulseUtils.isEmptyString(selectedItem.getStatus())) {
                    List<TabItem> statusItems = new ArrayList<>(0);
                    String[] statusArray = selectedItem.getStatus().split(",");
                    for (String status : statusArray) {
                        statusItems.add(new TabItem(status));
                    }
                    walkFilter.items.addAll(statusItems);
                }

                // Refreshes the form from the updated state before leaving.
                loadFilterFromIntent();
                // The saved filter's enabled flag decides whether it is in use, overriding the
                // reset.
                walkFilter.active = selectedItem.isEnabled();
                // Announces the tab code on the event bus so listeners can reload with the new
                // state.
                EventBus.getDefault().post(new ValueHolder(tabCode));
                // Exits with RESULT_CANCELED; the change reaches callers through the shared state
                // and the event, not the result.
                onBackPressed();
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
            }
        }
    }

    /**
     * Serializes the state as "KEY:value;" pairs. Calendar filters use their own keys and drop
     * view type, description and dates. Example for a non-calendar filter:
     * "VT:A;WT:12;FT:abc;STATUS:X,Y;".
     */
    @NonNull
    private String buildFilterString() {

        StringBuilder stringBuilder = new StringBuilder(0);
        // View type is read from filterOptions with the static index, so that index must be in
        // range here.
        if (!isCalendar) {
            stringBuilder.append("VT:");
            stringBuilder.append(filterOptions.get(selectedWalkFilterIndex).getCode());
            stringBuilder.append(";");
        }

        // Walk type is sent by model id: "SWWT:" for the calendar, "WT:" otherwise.
        if (walkFilter.option != null) {
            stringBuilder.append(isCalendar ? "SWWT:" : "WT:");
            stringBuilder.append(walkFilter.option.getModelId());
            stringBuilder.append(";");
        }

        // The title-field text goes under "SWT:" for the calendar and "FT:" otherwise.
        if (!StorePulseUtils.isEmptyString(walkFilter.statusValue)) {
            stringBuilder.append(isCalendar ? "SWT:" : "FT:");
            stringBuilder.append(walkFilter.statusValue);
            stringBuilder.append(";");
        }
        if (!StorePulseUtils.isEmptyString(walkFilter.typeValue) && !isCalendar) {
            stringBuilder.append("DESC:");
            stringBuilder.append(walkFilter.typeValue);
            stringBuilder.append(";");
        }
        if (walkFilter.fromDate != null && !isCalendar) {
            stringBuilder.append("ST:");
            stringBuilder.append(apiDateFormat.format(walkFilter.fromDate));
            stringBuilder.append(";");
        }
        if (walkFilter.toDate != null && !isCalendar) {
            stringBuilder.append("ET:");
            stringBuilder.append(apiDateFormat.format(walkFilter.toDate));
            stringBuilder.append(";");
        }
        // Status keys are joined with commas under "SWST:" or "STATUS:".
        if (!StorePulseUtils.isEmptyList(walkFilter.items)) {
            StringBuilder list = new StringBuilder(0);
            for (TabItem tabItem : walkFilter.items) {
                list.append(tabItem.getKey());
                list.append(",");
            }

            stringBuilder.append(isCalendar ? "SWST:" : "STATUS:");
            // Drops the trailing comma: "X,Y," (length 4) becomes "X,Y". A lone "," (length 1)
            // becomes empty.
            list = new StringBuilder(list.substring(0, list.length() > 1 ? list.length() - 1 : 0));
            stringBuilder.append(list);
            stringBuilder.append(";");
        }

        // The calendar ends with a "SOURCE:" pair that has no trailing semicolon.
        if (isCalendar) {
            stringBuilder.append("SOURCE:");
            stringBuilder.append(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL));
        }

        return stringBuilder.toString();
    }

    /**
     * Changing the source clears the filter and stores the new source, then returns RESULT_OK with
     * a "SourceChange" extra so the caller can tell this apart from Apply.
     */
    @Override
    public void onSourceSelected(SourceInfo sourceInfo) {
        walkFilter.reset();
        // Preference key "43" holds the chosen SourceInfo.
        AppPreferences.getInstance().putObject("43", sourceInfo);
        Intent intent = new Intent();
        intent.putExtra("SourceChange", "");
        // The extra's value is empty; callers only check that the key is there.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Label shown in the spinner paired with the one-letter view-type code that Apply and
     * buildFilterString send.
     */
    class FilterOption {

        public FilterOption(String name, String code) {
            this.name = name;
            this.code = code;
        }

        String name, code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Spinner adapter over the FilterOption list; the item id is the position, matching how
     * selectedWalkFilterIndex is used.
     */
    private class WalkTypeAdapter extends BaseAdapter {

        List<FilterOption> items;

        public WalkTypeAdapter(List<FilterOption> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given. BaseAdapter routes dropdown rows here too, so both the
         * closed and open spinner draw centered names with 5dp left padding.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_dropdown_item, parent, false);
            }

            TextView text = ((TextView) convertView.findViewById(R.id.text1));
            // Centered here; onItemSelected right-aligns the selected view afterwards.
            text.setGravity(Gravity.CENTER);
            text.setText(items.get(position).getName());
            text.setPadding(StorePulseUtils.dpToPx(5), 0, 0, 0);
            return convertView;
        }
    }
}
