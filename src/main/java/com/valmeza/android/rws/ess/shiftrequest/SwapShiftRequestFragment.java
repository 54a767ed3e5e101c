/*
 * Builds and submits a swap-shift request for the shift held in ESSMainMyShiftRequest's static
 * fields, either against one chosen associate or as an open search over several associates.
 * initViews reads AppState.jsonCache, ConfigParser flags and session values to choose the default
 * mode and which store controls appear. Two radio groups then switch between individual and
 * multiple mode and between home and non-home store. Store, associate and notes screens report
 * back through onActivityResult, and picking an associate starts FetchShiftsTask to load that
 * person's shifts. On save, onClick checks the visible fields, may run FetchAlertsTask so the user
 * can confirm rule alerts, and SubmitRequestTask posts the JSON from buildRequestJson and shows
 * the server's message.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRowInflater;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.TimePickerFragment;
import com.valmeza.android.rws.ess.util.TimePickerFragment2;
import com.valmeza.android.rws.ess.util.TimePickerFragment3;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Receives the chosen shift from ShiftSelectBottomSheet through onShiftSelected, because the sheet
 * is opened with this fragment as its target. Most state lives in fields written by UI callbacks
 * and read much later when the request JSON is assembled, so the order of user actions matters: an
 * individual request only carries real time fields after a shift has been populated.
 */
public class SwapShiftRequestFragment extends BaseFragment implements View.OnClickListener,ShiftSelectBottomSheet.OnShiftSelectedListener
{
    private static final String LOG_TAG = "$" + SwapShiftRequestFragment.class.getSimpleName() + "$";
    private LinearLayout llHomeStore;
    private LinearLayout llEmployee;
    private RadioButton rbHomeStore;
    private RadioButton rbNonHomeStore;
    private RadioButton rbIndAssociates;
    private EditText etShiftAfter;
    private EditText etShiftBefore;
    private EditText etDurationMin;
    private EditText etDurationMax;
    private TextView tvMyNotes;
    private TextView tvSelectStore;
    private TextView tvSelectEmp;
    private TextView tvEmpty;
    /**
     * Comma-terminated list of selected day positions, for example "2,4,"; an empty string stands
     * for every day. updateShiftDays rebuilds it from the toggles, showShiftDateTime overwrites it
     * with the chosen shift's single position, and resetForm and clearEmployee empty it again.
     */
    private String shiftDays = "";
    /**
     * Holds either "IND_AS" or "MUL_AS". onClick picks its validation and buildRequestJson picks
     * its branch from this value; any other value would make buildRequestJson return an empty
     * object. showIndividualAssociates and showMultipleAssociates are the only writers.
     */
    private String selectionType = "IND_AS";
    private LinearLayout shiftDetailsContainer;
    private boolean use24HrFormat = false;

    /**
     * Item code returned by the associate selector under request code 1. buildRequestJson sends it
     * as personId for an individual request, and FetchShiftsTask uses it as the last path
     * parameter. It stays empty until an associate has been picked.
     */
    private String selectedAssociateCode = "";
    private String selectedStoreCode = "";
    /**
     * Passed to the associate selector so it can search the chosen store instead of the home
     * store; set by the store radio group listener.
     */
    private boolean nonHomeStoreSelected = false;
    /**
     * Becomes true in showEmployeeDetails once a shift's details are on screen;
     * showIndividualAssociates uses it to decide whether tvEmpty should appear for an associate
     * whose shift is not yet shown.
     */
    private boolean associateSelected = false;

    /**
     * Cached session value read once in onCreateView; it is unboxed in each of the three store-row
     * visibility checks.
     */
    private Boolean crossSiteEnabled = false;

    /**
     * Future shifts of the chosen associate, sorted by date and then start time. It is null before
     * any associate is picked and while a new fetch is pending, and the shift selector only opens
     * when it is non-null and non-empty.
     */
    private ArrayList<ChapterSection> shifts;
    /**
     * Written by FetchShiftsTask on the background thread and read in its onPostExecute. It is
     * reset to null at the start of every fetch, so a failed request leaves no entries from an
     * earlier associate.
     */
    private MediaList shiftListResponse;
    /**
     * Ensures resetForm runs only the first time multiple mode is shown, so filter values entered
     * earlier survive later mode switches.
     */
    private boolean formInitialized = false;
    /**
     * Set the first time an associate comes back from the selector; showIndividualAssociates then
     * re-shows the shift details when the user returns to individual mode.
     */
    private boolean employeeSelected = false;

    /**
     * Defaults to true when the associate details carry no floater key; together with
     * floaterVersion it can open the store selection row.
     */
    private boolean floater = true;
    private ToggleButton toggleAll;
    private View rootView;
    private ToggleButton toggleSun;
    private ToggleButton toggleMon;
    private ToggleButton toggleTue;
    private ToggleButton toggleWed;
    private ToggleButton toggleThu;
    private ToggleButton toggleFri;
    private ToggleButton toggleSat;
    private View associateView;
    private BottomSheetDialogFragment shiftSelectorSheet;
    private LinearLayout llMultipleAssociate;
    /**
     * Stays -1 unless productFeatures has FLOATER_VERSION; only the value 2 opens store selection
     * for floaters.
     */
    private int floaterVersion = -1;

    private ESSApplication app;
    private RadioGroup rgStore;
    /**
     * Read from productFeatures in initViews; when true, saving first runs FetchAlertsTask instead
     * of submitting directly.
     */
    private boolean checkViolationsWhileAdding = false;

    private TextView tvSelectShift;
    private LinearLayout llSelectShift;
    private LinearLayout llDepartment;
    private TextView tvDepartment;
    private LinearLayout llRole;
    private TextView tvRole;
    private LinearLayout llShiftDetails;
    private LinearLayout llStoreSelection;
    private LinearLayout llAddNotes;
    private LinearLayout llCbStore;
    private CheckBox cbHomeStore;
    private CheckBox cbNonHomeStore;
    private TextView tvShiftLocation;
    private TextView tvMapIt;
    private LinearLayout llLoc;
    /**
     * Copied from the chosen shift in populateShiftDetails and sent only by the individual branch
     * of buildRequestJson. They are ints, so they read zero before any shift is chosen, and
     * picking a new associate does not clear them.
     */
    private int shiftSeqNo,shiftDuration,weekInd,iterationType;
    private int shiftStartTime;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView =  inflater.inflate(R.layout.ess_fragment_swap_shift_request_new, container, false);
        try
        {
            // The application context is cast to ESSApplication, so the hosting app must use that
            // application class. When the fragment is not attached, the inflated layout is
            // returned with no views bound or listeners set.
            if (isAdded() && getActivity() != null)
            {
                app = (ESSApplication)getActivity().getApplicationContext();
                // Read once here; every later store-row check uses this cached value rather than
                // asking the session again.
                crossSiteEnabled = (Boolean)app.getSessionValue(SessionKey.ENABLE_CROSS_SITE);
                initViews();
            }
        }
        catch (Exception e)
        {
            // Any failure in setup is only logged, and the inflated view is still returned so the
            // screen shows even if parts of it were not wired.
            EssLog.warnException(LOG_TAG,e);
        }
        return rootView;
    }

    /**
     * Binds every view, applies configuration to set the default mode and the store controls,
     * installs the radio group listeners and fills the home store text. Everything runs in one try
     * block, so an exception part way through leaves later views unbound and later listeners unset
     * while earlier ones stay in place.
     */
    private void initViews()
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                llHomeStore = (LinearLayout)rootView.findViewById(R.id.ll_home_store);
                llEmployee = (LinearLayout)rootView.findViewById(R.id.ll_employee);
                llMultipleAssociate = (LinearLayout)rootView.findViewById(R.id.ll_multiple_associate);
                rbHomeStore = (RadioButton)rootView.findViewById(R.id.rb_home_store);
                rbNonHomeStore = (RadioButton)rootView.findViewById(R.id.rb_non_home_store);
                rbIndAssociates = (RadioButton)rootView.findViewById(R.id.rb_ind_associates);
                cbHomeStore = (CheckBox)rootView.findViewById(R.id.CB_home_store);
                cbNonHomeStore = (CheckBox)rootView.findViewById(R.id.CB_non_home_store);
                // On API 19 and below the left padding of each store and associate button grows by
                // the dimension value multiplied by the display density; a 16 px dimension at
                // density 2 adds 32 px.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                {
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (getResources().getDimension(R.dimen.ess_activity_vertical_margin) * scale);
                    rbIndAssociates.setPadding(rbIndAssociates.getPaddingLeft()+dpAsPixels, rbIndAssociates.getPaddingTop(),
                            rbIndAssociates.getPaddingRight(), rbIndAssociates.getPaddingBottom());
                    rbNonHomeStore.setPadding(rbNonHomeStore.getPaddingLeft()+dpAsPixels, rbNonHomeStore.getPaddingTop(),
                            rbNonHomeStore.getPaddingRight(), rbNonHomeStore.getPaddingBottom());
                    rbHomeStore.setPadding(rbHomeStore.getPaddingLeft()+dpAsPixels, rbHomeStore.getPaddingTop(),
                            rbHomeStore.getPaddingRight(), rbHomeStore.getPaddingBottom());
                    cbNonHomeStore.setPadding(cbNonHomeStore.getPaddingLeft()+dpAsPixels, cbNonHomeStore.getPaddingTop(),
                            cbNonHomeStore.getPaddingRight(), cbNonHomeStore.getPaddingBottom());
                    cbHomeStore.setPadding(cbHomeStore.getPaddingLeft()+dpAsPixels, cbHomeStore.getPaddingTop(),
                            cbHomeStore.getPaddingRight(), cbHomeStore.getPaddingBottom());
                }

                final RadioButton rbMultipleAssociates = (RadioButton)rootView.findViewById(R.id.rb_multiple_associates);
                // The multiple associates choice is made visible whatever the layout declares, so
                // both modes can always be selected.
                rbMultipleAssociates.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                {
                    float scale = getResources().getDisplayMetrics().density;
                    int dpAsPixels = (int) (getResources().getDimension(R.dimen.ess_activity_vertical_margin) * scale);
                    rbMultipleAssociates.setPadding(rbMultipleAssociates.getPaddingLeft()+dpAsPixels, rbMultipleAssociates.getPaddingTop(),
                            rbMultipleAssociates.getPaddingRight(), rbMultipleAssociates.getPaddingBottom());
                }
                rgStore = (RadioGroup)rootView.findViewById(R.id.rg_store);
                RadioGroup rgEmployee = (RadioGroup)rootView.findViewById(R.id.rg_employee);
                tvEmpty = (TextView)rootView.findViewById(R.id.tv_empty);
                associateView = rootView.findViewById(R.id.associate_view);

                etShiftAfter = (EditText)rootView.findViewById(R.id.tv_shift_after);
                etShiftBefore = (EditText)rootView.findViewById(R.id.tv_shift_before);
                etDurationMin = (EditText)rootView.findViewById(R.id.tv_duration_min);
                etDurationMax = (EditText)rootView.findViewById(R.id.tv_duration_max);
                tvMyNotes = (TextView)rootView.findViewById(R.id.et_my_notes);
                tvSelectStore = (TextView)rootView.findViewById(R.id.ET_select_store);
                tvSelectEmp = (TextView)rootView.findViewById(R.id.ET_select_emp);
                //This container will host all varying tv
                shiftDetailsContainer = (LinearLayout)rootView.findViewById(R.id.tv_shift_details);
                tvSelectShift = (TextView)rootView.findViewById(R.id.tv_select_shift);
                llSelectShift = (LinearLayout)rootView.findViewById(R.id.ll_select_shift);
                llDepartment = (LinearLayout)rootView.findViewById(R.id.ll_department);
                tvDepartment = (TextView)rootView.findViewById(R.id.tv_department);
                llRole = (LinearLayout)rootView.findViewById(R.id.ll_role);
                tvRole = (TextView)rootView.findViewById(R.id.tv_role);
                llShiftDetails = (LinearLayout)rootView.findViewById(R.id.ll_shift_details);
                llStoreSelection = (LinearLayout)rootView.findViewById(R.id.ll_store_selection);
                llAddNotes = (LinearLayout)rootView.findViewById(R.id.ll_add_notes);
                llCbStore = (LinearLayout)rootView.findViewById(R.id.ll_CB_store);
                tvShiftLocation = (TextView)rootView.findViewById(R.id.tv_shift_location);
                tvMapIt = (TextView)rootView.findViewById(R.id.tv_map_it);
                llLoc = (LinearLayout)rootView.findViewById(R.id.ll_loc);

                //Week day selector
                toggleAll = (ToggleButton)rootView.findViewById(R.id.swap_all);
                toggleSun = (ToggleButton) rootView.findViewById(R.id.swap_sun);
                toggleMon = (ToggleButton) rootView.findViewById(R.id.swap_mon);
                toggleTue = (ToggleButton) rootView.findViewById(R.id.swap_tue);
                toggleWed = (ToggleButton) rootView.findViewById(R.id.swap_wed);
                toggleThu = (ToggleButton) rootView.findViewById(R.id.swap_thu);
                toggleFri = (ToggleButton) rootView.findViewById(R.id.swap_fri);
                toggleSat = (ToggleButton) rootView.findViewById(R.id.swap_sat);

                // The All toggle gets tag 0 so it can never be mistaken for a day position;
                // updateShiftDays never reads its tag in any case.
                toggleAll.setTag(0);
                //setting the day names
                final ToggleButton[] buttonArray = {toggleSun, toggleMon,toggleTue,toggleWed,toggleThu,toggleFri,toggleSat};
                final String[] daysOfWeek = {getString(R.string.ess_sun),getString(R.string.ess_mon),getString(R.string.ess_tue),
                        getString(R.string.ess_wed),getString(R.string.ess_thu),getString(R.string.ess_fri),getString(R.string.ess_sat)};
                // Labels follow AppState.dayStart, so toggleSun is just the first displayed
                // position. With dayStart 2, position 0 shows daysOfWeek[1] and position 6 shows
                // daysOfWeek[(6+1)%7] = daysOfWeek[0]. dayStart is expected in 1..7 so the index
                // stays within 0..6.
                for (int w = 0; w < 7; w++)
                {
                    buttonArray[w].setText(daysOfWeek[(w + (AppState.dayStart)-1) % 7]);
                    buttonArray[w].setTextOn(daysOfWeek[(w + (AppState.dayStart)-1) % 7]);
                    buttonArray[w].setTextOff(daysOfWeek[(w + (AppState.dayStart)-1) % 7]);
                    // Tags run 1..7 by display position, not by fixed weekday; showShiftDateTime
                    // produces numbers in the same scheme so a chosen shift's day matches a toggle
                    // tag.
                    buttonArray[w].setTag(w+1);
                }

                //Hide the empty view
                tvEmpty.setVisibility(View.GONE);

                // Any letter case of "Y" turns the alert check on; when jsonCache is null or the
                // key is absent the flag keeps its false default.
                if(AppState.jsonCache != null && AppState.jsonCache.getJSONObject("productFeatures").has("CHK_VIOLATIONS_WHILE_ADD_REQUEST"))
                {
                    checkViolationsWhileAdding  = AppState.jsonCache.getJSONObject("productFeatures").getString("CHK_VIOLATIONS_WHILE_ADD_REQUEST").toUpperCase(Locale.getDefault()).equals("Y");
                }

                // All these views share this fragment as click listener, and onClick tells them
                // apart by view id, so a new clickable view needs both a listener here and a case
                // there.
                etShiftAfter.setOnClickListener(this);
                etShiftBefore.setOnClickListener(this);
                etDurationMin.setOnClickListener(this);
                etDurationMax.setOnClickListener(this);
                toggleAll.setOnClickListener(this);
                toggleSun.setOnClickListener(this);
                toggleMon.setOnClickListener(this);
                toggleTue.setOnClickListener(this);
                toggleWed.setOnClickListener(this);
                toggleThu.setOnClickListener(this);
                toggleFri.setOnClickListener(this);
                toggleSat.setOnClickListener(this);
                tvSelectStore.setOnClickListener(this);
                tvSelectEmp.setOnClickListener(this);
                tvSelectShift.setOnClickListener(this);
                llEmployee.refreshDrawableState();
                tvMyNotes.setOnClickListener(this);
                Button btSave = (Button)rootView.findViewById(R.id.BTN_save);
                Button btDecline = (Button)rootView.findViewById(R.id.BTN_decline);
                btSave.setOnClickListener(this);
                btDecline.setOnClickListener(this);


                //Check floater flag from the user details json
                try
                {
                    // Floater settings have their own catch so a malformed value leaves the
                    // defaults and the rest of initViews still runs.
                    if (AppState.jsonCache.getJSONObject("associateBasicDetailsBO").has("floater"))
                    {
                        floater = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getBoolean("floater");
                    }

                    if(AppState.jsonCache.getJSONObject("productFeatures").has("FLOATER_VERSION"))
                    {
                        floaterVersion = AppState.jsonCache.getJSONObject("productFeatures").getInt("FLOATER_VERSION");
                    }
                }
                catch (JSONException e)
                {
                    EssLog.warnException(LOG_TAG,e);
                }

                // "M" opens multiple mode and "I" individual mode. For any other value neither
                // method runs, so selectionType keeps its initial "IND_AS" and the views keep
                // their inflated state.
                String searchOption = ConfigParser.getUicString("shiftTradeDisplayConfig","SWAP_SEARCH_DEFAULT_OPTION","");
                //Check the config file
                if("M".equals(searchOption))
                {
                    showMultipleAssociates(rbMultipleAssociates);
                }
                else if("I".equals(searchOption))
                {
                    showIndividualAssociates();
                }


                //Show hide store row based on config
                if((crossSiteEnabled && ESSMainMyShiftRequest.crossSiteSwapAllowed) || ESSMainMyShiftRequest.storeSelectionEnabled || (floater && floaterVersion == 2) )
                {
                    llStoreSelection.setVisibility(View.VISIBLE);
                    rbNonHomeStore.setVisibility(View.VISIBLE);
                    if(rbIndAssociates.isChecked())
                    {
                        rgStore.setVisibility(View.VISIBLE);
                        llCbStore.setVisibility(View.GONE);
                    }
                    else
                    {
                        llCbStore.setVisibility(View.VISIBLE);
                        rgStore.setVisibility(View.GONE);
                    }
                }
                else
                {
                    llStoreSelection.setVisibility(View.GONE);
                }
                // Switching store resets everything that depends on the store, so an associate,
                // shift or notes picked for one store cannot be submitted under the other.
                rgStore.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            switch (group.getCheckedRadioButtonId())
                            {
                                // Going back to the home store refills the store text from
                                // jsonCache, disables the store picker, hides the store row and
                                // clears the associate, shift text and task rows. resetForm runs
                                // before clearEmployee, so the notes row that resetForm may show
                                // is hidden again right after.
                                case R.id.rb_home_store:
                                    tvSelectStore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    tvEmpty.setVisibility(View.GONE);
                                    nonHomeStoreSelected = false;
                                    tvSelectStore.setEnabled(false);
                                    llEmployee.setVisibility(View.VISIBLE);
                                    tvSelectEmp.setText("");
                                    resetForm();
                                    clearEmployee();
                                    fillHomeStore();
                                    tvSelectShift.setText("");
                                    shiftDetailsContainer.removeAllViews();
                                    //Hide home store selection
                                    llHomeStore.setVisibility(View.GONE);
                                    //Hide Add Comments layout
                                    llAddNotes.setVisibility(View.GONE);
                                    break;

                                // Choosing another store blanks the store text and hides the
                                // associate row. Because the associate picker refuses a blank
                                // store, nothing can be chosen until the store selector returns
                                // under request code 0, which makes llEmployee visible again.
                                case R.id.rb_non_home_store:
                                    tvSelectStore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ess_arrow_down_grey, 0);
                                    tvEmpty.setVisibility(View.GONE);
                                    resetForm();
                                    clearEmployee();
                                    showStoreLayout();
                                    nonHomeStoreSelected = true;
                                    llEmployee.setVisibility(View.GONE);
                                    tvSelectStore.setEnabled(true);
                                    tvSelectStore.setText("");
                                    tvSelectEmp.setText("");
                                    tvSelectShift.setText("");
                                    tvMyNotes.setText("");
                                    shiftDetailsContainer.removeAllViews();
                                    //hide all layouts again when non home store is selected;
                                    llSelectShift.setVisibility(View.GONE);
                                    llShiftDetails.setVisibility(View.GONE);
                                    llDepartment.setVisibility(View.GONE);
                                    llRole.setVisibility(View.GONE);
                                    llAddNotes.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                });

                // Only mode switching happens here; each show method keeps the fields already
                // entered for the other mode.
                rgEmployee.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId)
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            switch (group.getCheckedRadioButtonId())
                            {
                                //When Multiple Associates is selected
                                case R.id.rb_multiple_associates:
                                    showMultipleAssociates(rbMultipleAssociates);
                                    break;
                                //When Search Individual Associates is selected
                                case R.id.rb_ind_associates:
                                    showIndividualAssociates();
                                    break;
                            }
                        }
                    }
                });

                //If 24 Hr format is set
                use24HrFormat = "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)));
                // Runs last so the store text is filled in whichever mode was chosen above; the
                // associate picker depends on that text being non-blank in home store mode.
                fillHomeStore();
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }
    //Show multiple associate layout
    private void showMultipleAssociates(RadioButton radioButton)
    {
        try
        {
            // From initViews the employee group has no listener yet, so checking the button does
            // not call back into this method; from the listener the button is already checked and
            // setChecked(true) changes nothing.
            radioButton.setChecked(true);
            selectionType = "MUL_AS";
            llEmployee.setVisibility(View.GONE);
            associateView.setVisibility(View.GONE);
            llMultipleAssociate.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);

            // Same store-row rule as in initViews. The multiple button and rbIndAssociates share
            // one radio group, so rbIndAssociates is unchecked here and the checkbox row is the
            // one shown.
            if((crossSiteEnabled && ESSMainMyShiftRequest.crossSiteSwapAllowed) || ESSMainMyShiftRequest.storeSelectionEnabled || (floater && floaterVersion == 2) )
            {
                llStoreSelection.setVisibility(View.VISIBLE);
                rbNonHomeStore.setVisibility(View.VISIBLE);
                if(rbIndAssociates.isChecked())
                {
                    rgStore.setVisibility(View.VISIBLE);
                    llCbStore.setVisibility(View.GONE);
                }
                else
                {
                    llCbStore.setVisibility(View.VISIBLE);
                    rgStore.setVisibility(View.GONE);
                }
            }
            else
            {
                llStoreSelection.setVisibility(View.GONE);
            }
            if(ConfigParser.isFlagEnabledIfSupported("SWAPSHIFT_COMMENTS", "READ") )
            {
                llAddNotes.setVisibility(View.VISIBLE);
            }
            else
            {
                llAddNotes.setVisibility(View.GONE);
            }

            // Also hides llHomeStore, so the non-home store picker row vanishes in multiple mode
            // even when the non-home radio button was last chosen.
            hideSomeLayouts();

            if(!formInitialized)
            {
                formInitialized = true;
                resetForm();
            }

        }
        catch (Exception e)
        {
            EssLog.infoException(LOG_TAG,e);
        }
    }
    //Show individual associate layout
    private void showIndividualAssociates()
    {
        try
        {
            rbIndAssociates.setChecked(true);
            selectionType = "IND_AS";

            if(employeeSelected)
            {
                showEmployeeDetails();
            }
            else
            {
                llAddNotes.setVisibility(View.GONE);
            }

            llMultipleAssociate.setVisibility(View.GONE);
            associateView.setVisibility(View.VISIBLE);
            llEmployee.setVisibility(View.VISIBLE);

            // Same store-row rule again; rbIndAssociates was just checked, so the radio group
            // shows and the checkboxes hide whenever the row is visible.
            if((crossSiteEnabled && ESSMainMyShiftRequest.crossSiteSwapAllowed) || ESSMainMyShiftRequest.storeSelectionEnabled || (floater && floaterVersion == 2) )
            {
                llStoreSelection.setVisibility(View.VISIBLE);
                rbNonHomeStore.setVisibility(View.VISIBLE);
                if(rbIndAssociates.isChecked())
                {
                    rgStore.setVisibility(View.VISIBLE);
                    llCbStore.setVisibility(View.GONE);
                }
                else
                {
                    llCbStore.setVisibility(View.VISIBLE);
                    rgStore.setVisibility(View.GONE);
                }
            }
            else
            {
                llStoreSelection.setVisibility(View.GONE);
            }

            // tvEmpty appears only when an associate name is shown but no shift details have been
            // displayed yet; with no associate, or with details shown, it stays hidden.
            if(!ViewUtils.isBlank(tvSelectEmp.getText().toString()))
            {
                //Show the empty message unless the associate details are shown
                if(associateSelected)
                {
                    tvEmpty.setVisibility(View.GONE);
                }
                else
                {
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                tvEmpty.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            EssLog.infoException(LOG_TAG,e);
        }
    }
    @Override
    public void onClick(View v)
    {
        try
        {
            switch (v.getId())
            {
                //Shift after layout
                case R.id.tv_shift_after:
                    // Shift after and before texts are later parsed by buildRequestJson in 12 or
                    // 24 hour form, so the picker chosen in showTimePicker has to write text in
                    // the matching pattern.
                    showTimePicker(v);
                    break;

                //Shift before layout
                case R.id.tv_shift_before:
                    showTimePicker(v);
                    break;

                //Minimum time layout
                case R.id.tv_duration_min:
                    // Duration texts are parsed later with the "HH:mm' h'" pattern, the same shape
                    // as the "00:00 h" default from resetForm.
                    showDurationPicker(v);
                    break;

                //Maximum time layout
                case R.id.tv_duration_max:
                    showDurationPicker(v);
                    break;

                //Mark All Day toggle
                case R.id.swap_all:
                    // Checking All repaints All as selected and the days as plain but leaves the
                    // days' checked states alone; updateShiftDays ignores them while All is on.
                    // Unchecking All unchecks every day, so shiftDays ends empty and the
                    // multiple-mode save check then asks for a day.
                    try
                    {
                        if(toggleAll.isChecked())
                        {
                            highlightAllToggle();
                            resetAllToggleTextColor();
                        }
                        else
                        {
                            resetToggleBackgrounds();
                            resetToggleTextColors();
                            toggleSun.setChecked(false);
                            toggleMon.setChecked(false);
                            toggleTue.setChecked(false);
                            toggleWed.setChecked(false);
                            toggleThu.setChecked(false);
                            toggleFri.setChecked(false);
                            toggleSat.setChecked(false);
                        }
                        updateShiftDays();
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                // toggleSun is the first displayed position, whose label depends on
                // AppState.dayStart. Turning any day on paints it and turns All off, since a day
                // list and all days exclude each other. Turning a day off does not turn All back
                // on, so with nothing on shiftDays is empty. The six handlers below follow the
                // same pattern for their positions.
                case R.id.swap_sun:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if (toggleSun.isChecked())
                            {
                                toggleSun.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                                toggleSun.setTextColor(Color.WHITE);

                                toggleAll.setChecked(false);
                                toggleAll.setBackgroundColor(Color.WHITE);
                                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                            }
                            else
                            {
                                toggleSun.setBackgroundColor(Color.WHITE);
                                toggleSun.setTextColor(ContextCompat.getColor(getActivity(),R.color.ess_light_text));
                            }

                            updateShiftDays();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.swap_mon:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if (toggleMon.isChecked())
                            {
                                toggleMon.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                                toggleMon.setTextColor(Color.WHITE);

                                toggleAll.setChecked(false);
                                toggleAll.setBackgroundColor(Color.WHITE);
                                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                            }
                            else
                            {
                                toggleMon.setBackgroundColor(Color.WHITE);
                                toggleMon.setTextColor(ContextCompat.getColor(getActivity(),R.color.ess_light_text));
                            }

                            updateShiftDays();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.swap_tue:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if (toggleTue.isChecked())
                            {
                                toggleTue.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                                toggleTue.setTextColor(Color.WHITE);
                                toggleAll.setChecked(false);
                                toggleAll.setBackgroundColor(Color.WHITE);
                                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                            }
                            else
                            {
                                toggleTue.setBackgroundColor(Color.WHITE);
                                toggleTue.setTextColor(ContextCompat.getColor(getActivity(),R.color.ess_light_text));
                            }
                            updateShiftDays();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.swap_wed:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if (toggleWed.isChecked())
                            {
                                toggleWed.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                                toggleWed.setTextColor(Color.WHITE);

                                toggleAll.setChecked(false);
                                toggleAll.setBackgroundColor(Color.WHITE);
                                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                            }
                            else
                            {
                                toggleWed.setBackgroundColor(Color.WHITE);
                                toggleWed.setTextColor(ContextCompat.getColor(getActivity(),R.color.ess_light_text));
                            }
                            updateShiftDays();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.swap_thu:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if (toggleThu.isChecked())
                            {
                                toggleThu.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                                toggleThu.setTextColor(Color.WHITE);
                                toggleAll.setChecked(false);
                                toggleAll.setBackgroundColor(Color.WHITE);
                                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                            }
                            else
                            {
                                toggleThu.setBackgroundColor(Color.WHITE);
                                toggleThu.setTextColor(ContextCompat.getColor(getActivity(),R.color.ess_light_text));
                            }
                            updateShiftDays();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.swap_fri:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if (toggleFri.isChecked())
                            {
                                toggleFri.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                                toggleFri.setTextColor(Color.WHITE);
                                toggleAll.setChecked(false);
                                toggleAll.setBackgroundColor(Color.WHITE);
                                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                            }
                            else
                            {
                                toggleFri.setBackgroundColor(Color.WHITE);
                                toggleFri.setTextColor(ContextCompat.getColor(getActivity(),R.color.ess_light_text));
                            }
                            updateShiftDays();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.swap_sat:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if (toggleSat.isChecked())
                            {
                                toggleSat.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                                toggleSat.setTextColor(Color.WHITE);
                                toggleAll.setChecked(false);

                                toggleAll.setBackgroundColor(Color.WHITE);
                                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                            }
                            else
                            {
                                toggleSat.setBackgroundColor(Color.WHITE);
                                toggleSat.setTextColor(ContextCompat.getColor(getActivity(),R.color.ess_light_text));
                            }
                            updateShiftDays();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                //This is the store selector for non home store
                case R.id.ET_select_store:
                    // Request code 0 routes the answer to onActivityResult, which keeps the store
                    // code in selectedStoreCode and shows "code - name" in tvSelectStore.
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            Intent intent = new Intent(getActivity(),ESSSelectorActivity.class);
                            intent.putExtra("SEL_STORE_CODE", v.getTag() + "");
                            intent.putExtra("SEL_OP", "SSC");
                            intent.putExtra("SEL_DATE",ESSMainMyShiftRequest.selectedDate);
                            startActivityForResult(intent,0);
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.ET_select_emp:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            // A blank store text blocks the associate picker. In home store mode
                            // fillHomeStore has filled it; in non-home mode it is blank until a
                            // store is picked.
                            if(!ViewUtils.isBlank(tvSelectStore.getText().toString()))
                            {
                                // Sends the shift identifiers held in ESSMainMyShiftRequest and
                                // the chosen store so the selector can look up candidates.
                                // ESSMainMyShiftRequest.selectedShift is dereferenced for the
                                // date, so it must be set before this screen is used. The answer
                                // comes back under request code 1.
                                Intent intent = new Intent(getActivity(),ESSSelectorActivity.class);
                                intent.putExtra("SEL_ASSO_CODE", v.getTag() + "");
                                intent.putExtra("SEL_OP", "SAC");
                                intent.putExtra("SEL_DATE",ESSMainMyShiftRequest.selectedDate);
                                intent.putExtra("isNonHomeStoreSelected",nonHomeStoreSelected);
                                intent.putExtra("selNonHomeStoreItemCode",selectedStoreCode);
                                intent.putExtra("genShiftID",ESSMainMyShiftRequest.genShiftId);
                                intent.putExtra("shiftSeqNo",ESSMainMyShiftRequest.shiftSeqNo);
                                intent.putExtra("shiftUnitId",ESSMainMyShiftRequest.shiftUnitId);
                                intent.putExtra("date",ESSMainMyShiftRequest.selectedShift.getShiftDate());
                                startActivityForResult(intent,1);
                            }
                            else
                            {
                                showMessageDialog(getString(R.string.ess_sel_store),getString(R.string.ess_sel_store_msg));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.tv_select_shift:
                    try
                    {
                        // Opens only after FetchShiftsTask has filled shifts. The sheet is given
                        // this fragment as target with request code 100 so it can call
                        // onShiftSelected, which then dismisses it through shiftSelectorSheet.
                        if(shifts != null && shifts.size() != 0 && isAdded() && getActivity() != null)
                        {
                            shiftSelectorSheet = ShiftSelectBottomSheet.newInstance(shifts);
                            if(shiftSelectorSheet != null)
                            {
                                shiftSelectorSheet.setTargetFragment(this,100);
                                shiftSelectorSheet.show(getFragmentManager(), shiftSelectorSheet.getTag());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;

                case R.id.et_my_notes:
                    openNotes();
                    break;

                case R.id.BTN_save:
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            // When ESSMainMyShiftRequest.canSubmitRequest is false the click does
                            // nothing and shows no message.
                            if(ESSMainMyShiftRequest.canSubmitRequest)
                            {
                                if(selectionType.equals("IND_AS"))
                                {
                                    // llHomeStore is visible only in non-home store mode, so only
                                    // there does a blank store block saving. Associate and shift
                                    // are checked after it in that order, and the first item not
                                    // filled in is the one reported.
                                    if(llHomeStore.getVisibility() == View.VISIBLE && ViewUtils.isBlank(tvSelectStore.getText().toString()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_sel_store_msg));
                                    }
                                    else if(ViewUtils.isBlank(tvSelectEmp.getText().toString()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_sel_associate_msg));
                                    }
                                    else if(ViewUtils.isBlank(tvSelectShift.getText().toString()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_sel_shift_swap_with_msg));
                                    }
                                    else
                                    {
                                        // With the violation check on, FetchAlertsTask may show
                                        // alerts first and submits only when there are none or the
                                        // user accepts them under request code 12.
                                        if(checkViolationsWhileAdding)
                                        {
                                            new FetchAlertsTask().execute();
                                        }
                                        else
                                        {
                                            submitRequest();
                                        }
                                    }
                                }
                                else
                                {
                                    // The time, duration and day checks apply only while the
                                    // multiple associate filters are on screen; the store checkbox
                                    // check depends only on the checkbox row being visible.
                                    boolean showHomeNonHome = (llMultipleAssociate.getVisibility() == View.VISIBLE);
                                    if(llCbStore.getVisibility() == View.VISIBLE && !(cbHomeStore.isChecked()) && !(cbNonHomeStore.isChecked()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_sel_store));
                                    }
                                    else if(showHomeNonHome && ViewUtils.isBlank(etShiftAfter.getText().toString()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_srt_tm_compl));
                                    }
                                    else if(showHomeNonHome && ViewUtils.isBlank(etShiftBefore.getText().toString()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_end_tm_compl));
                                    }
                                    else if(showHomeNonHome && ViewUtils.isBlank(etDurationMin.getText().toString()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_min_Length_compl));
                                    }
                                    else if(showHomeNonHome && ViewUtils.isBlank(etDurationMax.getText().toString()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_max_length_compl));
                                    }
                                    else if(showHomeNonHome && !(toggleAll.isChecked() || toggleSun.isChecked() || toggleMon.isChecked() || toggleTue.isChecked() || toggleWed.isChecked() || toggleThu.isChecked()
                                            || toggleFri.isChecked() || toggleSat.isChecked()))
                                    {
                                        showMessageDialog(getString(R.string.ess_error_title),getString(R.string.ess_select_day));
                                    }
                                    else
                                    {
                                        if(checkViolationsWhileAdding)
                                        {
                                            new FetchAlertsTask().execute();
                                        }
                                        else
                                        {
                                            submitRequest();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);

        }
    }

    /**
     * Opens the notes editor with the current text and request type; the edited text returns under
     * request code 20 and replaces tvMyNotes.
     */
    private void openNotes()
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                Intent i = new Intent(getActivity(),ESSAddMyNotes.class);
                i.putExtra("MY_NOTES",tvMyNotes.getText().toString());
                i.putExtra("REQUEST_TYPE",ESSMainMyShiftRequest.requestType);
                startActivityForResult(i,20);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }

    }

    /**
     * Every path that sends the request goes through here: direct save, no alerts, alerts
     * accepted, or an alerts response that could not be read.
     */
    private void submitRequest()
    {
        new SubmitRequestTask().execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        String selStoreStr ="";
        String selStoreCode = "";
        String selEmpStr = "";
        String selEmpCode = "";
        String selEmpId = "";
        Bundle bundle;
        try
        {
            switch(requestCode)
            {
                case 0:
                    if(resultCode == Activity.RESULT_OK)
                    {
                        try
                        {
                            bundle = data.getExtras();
                            if(bundle != null && bundle.containsKey("SEL_ITEM"))
                            {
                                selStoreStr = bundle.getString("SEL_ITEM");
                            }
                            if(bundle != null && bundle.containsKey("SEL_ITEM_CODE"))
                            {
                                selStoreCode = bundle.getString("SEL_ITEM_CODE");
                                // selectedStoreCode changes only when the code key is present, so
                                // a result without it keeps the previous code.
                                selectedStoreCode = selStoreCode;
                            }
                            // Shown as "code - name", for example code 12 and name Central give
                            // "12 - Central". An absent name key leaves the name part empty after
                            // the dash.
                            tvSelectStore.setText(selectedStoreCode + " - " + selStoreStr);
                            llEmployee.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            EssLog.warnException(LOG_TAG,e);
                        }
                    }
                    break;

                case 1:
                    if(resultCode == Activity.RESULT_OK)
                    {
                        try
                        {
                            bundle = data.getExtras();
                            if(bundle != null && bundle.containsKey("SEL_ITEM"))
                            {
                                selEmpStr = bundle.getString("SEL_ITEM");
                            }
                            if(bundle != null && bundle.containsKey("SEL_ITEM_CODE"))
                            {
                                selEmpId = bundle.getString("SEL_ITEM_CODE");
                                // The item code is what later goes out as personId and into the
                                // shift fetch path, while the employee code read below is only
                                // displayed.
                                selectedAssociateCode = selEmpId;
                            }
                            if(bundle != null && bundle.containsKey("SEL_ITEM_EMP_CODE"))
                            {
                                selEmpCode = bundle.getString("SEL_ITEM_EMP_CODE");
                            }
                            // Displayed as "employee code - name"; this can differ from
                            // selectedAssociateCode, which holds the item code.
                            tvSelectEmp.setText(selEmpCode + " - " + selEmpStr);
                            // Clears the previous shift text and task rows and nulls shifts so a
                            // shift of the earlier associate cannot be opened or submitted while
                            // the new list loads.
                            tvSelectShift.setText("");
                            shiftDetailsContainer.removeAllViews();
                            shifts = null;
                            llSelectShift.setVisibility(View.VISIBLE);
                            if(!employeeSelected)
                            {
                                employeeSelected = true;
                            }

                            // Loads the new associate's shifts; with exactly one future shift it
                            // is filled in automatically when the task finishes.
                            new FetchShiftsTask().execute();
                        }
                        catch (Exception e)
                        {
                            EssLog.warnException(LOG_TAG,e);
                        }
                    }
                    break;

                case 20:
                    if(resultCode == Activity.RESULT_OK)
                    {
                        try
                        {
                            bundle = data.getExtras();
                            String notes = "";
                            if(bundle != null && bundle.containsKey("MY_NOTES"))
                            {
                                notes = bundle.getString("MY_NOTES");
                            }
                            tvMyNotes.setText(notes);
                        }
                        catch (Exception e)
                        {
                            EssLog.warnException(LOG_TAG,e);
                        }
                    }
                    break;

                case 12:
                    try
                    {
                        if(resultCode == Activity.RESULT_OK)
                        {
                            // Reached only when the alerts screen returns RESULT_OK; any other
                            // result sends nothing and leaves the form for changes.
                            submitRequest();
                        }
                    }
                    catch (Exception e)
                    {
                        EssLog.infoException(LOG_TAG,e);
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            EssLog.infoException(LOG_TAG,e);
        }

    }

    /**
     * Picks the 24 hour picker when the USE_24HR_FMT property is "Y" and the 12 hour one
     * otherwise, giving it the clicked view. buildRequestJson reads the same property to choose
     * "HH:mm" or "hh:mm a" when parsing, so the two stay in step.
     */
    public void showTimePicker(View v)
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                //If the use of 24HR format is enabled
                DialogFragment newFragment;
                if("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT))))
                {
                    newFragment = new TimePickerFragment2((TextView)v);
                }
                else
                {
                    newFragment = new TimePickerFragment3((TextView)v);
                }
                newFragment.show(getActivity().getSupportFragmentManager(),getString(R.string.ess_sel_time));
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * One picker type serves both duration fields; its text is later parsed with "HH:mm' h'", so
     * it must keep that shape.
     */
    public void showDurationPicker(View v)
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                DialogFragment newFragment = new TimePickerFragment((TextView)v);
                newFragment.show(getActivity().getSupportFragmentManager(),getString(R.string.ess_sel_time));
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    private void showStoreLayout()
    {
        try
        {
            // llHomeStore holds the picker for a non-home store and is shown only after that radio
            // button is chosen.
            llHomeStore.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Hides every row tied to one associate's shift, including the store picker row, when moving
     * to multiple mode.
     */
    private void hideSomeLayouts()
    {
        try
        {
            llSelectShift.setVisibility(View.GONE);
            llShiftDetails.setVisibility(View.GONE);
            llDepartment.setVisibility(View.GONE);
            llRole.setVisibility(View.GONE);
            llHomeStore.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Sets the search filters to their defaults: both time bounds at AppState.defaultShiftTime,
     * minimum duration "00:00 h" and maximum duration equal to
     * ESSMainMyShiftRequest.selectedShift's duration, with All selected. One catch covers the
     * whole body, so a failing step skips every reset after it.
     */
    private void resetForm()
    {
        try
        {
            etShiftBefore.setText(TimeUtils.formatClockTime(String.valueOf(AppState.defaultShiftTime), getContext()));
            etShiftAfter.setText(TimeUtils.formatClockTime(String.valueOf(AppState.defaultShiftTime), getContext()));
            etDurationMin.setText("00:00 h");
            // The maximum starts at the selected shift's length, so by default the search covers
            // lengths from zero up to that duration.
            etDurationMax.setText(TimeUtils.formatHoursMinutes(ESSMainMyShiftRequest.selectedShift.getShiftDuration()));
            resetToggleBackgrounds();
            resetToggleTextColors();
            shiftDays="";
            if(ConfigParser.isFlagEnabledIfSupported("SWAPSHIFT_COMMENTS", "READ") )
            {
                llAddNotes.setVisibility(View.VISIBLE);
            }
            else
            {
                llAddNotes.setVisibility(View.GONE);
            }
            //Highlight the "All" toggle by default
            toggleAll.setChecked(true);
            // Checking All in code does not run onClick, so highlighting and text colours are
            // applied here; shiftDays was emptied above, which means every day.
            highlightAllToggle();
            resetAllToggleTextColor();
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    //When a particular employee is selected show remarks and shift details
    private void showEmployeeDetails()
    {
        try
        {
            // The department row stays hidden because populateShiftDetails already puts the
            // department after the role text. Setting associateSelected keeps tvEmpty hidden when
            // showIndividualAssociates runs again.
            llShiftDetails.setVisibility(View.VISIBLE);
            //Hide department
            llDepartment.setVisibility(View.GONE);
            llRole.setVisibility(View.VISIBLE);
            if(ConfigParser.isFlagEnabledIfSupported("SWAPSHIFT_COMMENTS", "READ"))
            {
                llAddNotes.setVisibility(View.VISIBLE);
            }
            else
            {
                llAddNotes.setVisibility(View.GONE);
            }
            associateSelected = true;
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    private void hideDetails()
    {
        try
        {
            // Used when an associate has no shifts, so stale details, role and notes of an earlier
            // choice disappear with the no-shifts message.
            llShiftDetails.setVisibility(View.GONE);
            llDepartment.setVisibility(View.GONE);
            llRole.setVisibility(View.GONE);
            llAddNotes.setVisibility(View.GONE);

        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    //Clear all selected employee and week day selection details
    private void clearEmployee()
    {
        try
        {
            // Clears only what is visible; selectedAssociateCode, employeeSelected and the copied
            // shift fields keep their values.
            tvSelectEmp.setText("");
            shiftDays = "";
            tvMyNotes.setText("");
            llAddNotes.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    private void fillHomeStore()
    {
        try
        {
            // Shows "homeUnitId - unitName" when unit details carry a name, else the bare home
            // unit id; home unit 105 and name Harbor give "105 - Harbor". When jsonCache or the
            // associate details are absent, the text is left as it was.
            if (AppState.jsonCache != null && AppState.jsonCache.has("associateBasicDetailsBO") && !AppState.jsonCache.isNull("associateBasicDetailsBO"))
            {
                if(!AppState.jsonCache.isNull("unitBasicDetailsBO") && AppState.jsonCache.getJSONObject("unitBasicDetailsBO").has("unitName"))
                {
                    String homeUnitValue = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId") + " - " +
                            AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString("unitName");
                    tvSelectStore.setText(homeUnitValue);
                }
                else
                {
                    tvSelectStore.setText(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId"));
                }
            }
        }
        catch (JSONException e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Builds the comma separated list of the selected day tags,
     * left empty when all days are selected
     **/
    private void updateShiftDays()
    {
        try
        {
            // Positions are appended in display order with a trailing comma kept: toggleMon and
            // toggleWed on, with tags 2 and 4, give "2,4,". Toggles that are on while All is also
            // on are ignored.
            shiftDays = "";

            if(toggleAll.isChecked())
            {
                shiftDays = "";
            }
            else
            {
                if (toggleSun.isChecked())
                {
                    shiftDays += toggleSun.getTag() + ",";
                }
                if (toggleMon.isChecked())
                {
                    shiftDays += toggleMon.getTag() + ",";
                }
                if (toggleTue.isChecked())
                {
                    shiftDays += toggleTue.getTag() + ",";
                }
                if (toggleWed.isChecked())
                {
                    shiftDays += toggleWed.getTag() + ",";
                }
                if (toggleThu.isChecked())
                {
                    shiftDays += toggleThu.getTag() + ",";
                }
                if (toggleFri.isChecked())
                {
                    shiftDays += toggleFri.getTag() + ",";
                }
                if (toggleSat.isChecked())
                {
                    shiftDays += toggleSat.getTag() + ",";
                }
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    //Reset all toggle background colors
    private void resetToggleBackgrounds()
    {
        try
        {
            toggleAll.setBackgroundColor(Color.WHITE);
            toggleSun.setBackgroundColor(Color.WHITE);
            toggleMon.setBackgroundColor(Color.WHITE);
            toggleTue.setBackgroundColor(Color.WHITE);
            toggleWed.setBackgroundColor(Color.WHITE);
            toggleThu.setBackgroundColor(Color.WHITE);
            toggleFri.setBackgroundColor(Color.WHITE);
            toggleSat.setBackgroundColor(Color.WHITE);
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    //Reset all toggle text colors to neutral
    private void resetToggleTextColors()
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                toggleAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleSun.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleMon.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleTue.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleWed.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleThu.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleFri.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleSat.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    //Toggle all text color reset
    private void resetAllToggleTextColor()
    {
        // Unlike resetToggleTextColors, the All label is painted white so it stands out on the
        // highlighted background from highlightAllToggle.
        try
        {
            if(isAdded() && getActivity() != null)
            {
                toggleAll.setTextColor(Color.WHITE);
                toggleSun.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleMon.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleTue.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleWed.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleThu.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleFri.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
                toggleSat.setTextColor(ContextCompat.getColor(getActivity(), R.color.ess_light_text));
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    //Highlight all toggle
    private void highlightAllToggle()
    {
        try
        {
            // Only backgrounds change; the days' checked states stay as they were, which is why
            // the All click handler unchecks them itself when All is turned off.
            if(isAdded() && getActivity() != null)
            {
                toggleAll.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ess_avail_base));
                toggleSun.setBackgroundColor(Color.WHITE);
                toggleMon.setBackgroundColor(Color.WHITE);
                toggleTue.setBackgroundColor(Color.WHITE);
                toggleWed.setBackgroundColor(Color.WHITE);
                toggleThu.setBackgroundColor(Color.WHITE);
                toggleFri.setBackgroundColor(Color.WHITE);
                toggleSat.setBackgroundColor(Color.WHITE);
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    @Override
    public void onShiftSelected(ChapterSection chapterSection)
    {
        try
        {
            shiftSelectorSheet.dismiss();
            populateShiftDetails(chapterSection);
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * With exactly one shift the details are filled at once; with several the user picks through
     * the selector opened from tv_select_shift. A null or empty list hides the details and shows
     * the no-shifts text.
     */
    private void showShifts(List<ChapterSection> shiftList)
    {
        try
        {
            if(!ViewUtils.isEmptyList(shiftList))
            {
                shiftDetailsContainer.removeAllViews();
                try
                {
                    if(shiftList.size() == 1)
                    {
                        populateShiftDetails(shiftList.get(0));
                    }
                }
                catch (Exception e)
                {
                    EssLog.infoException(LOG_TAG,e);
                }
            }
            else
            {
                hideDetails();
                tvSelectShift.setText(getString(R.string.ess_no_shifts_msg));
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Shows one shift's details: date and time in the select-shift text, task rows, role and
     * department, and location. It also copies the values buildRequestJson needs for an individual
     * request. Only JSONException is caught here; other exceptions go to the caller's catch in
     * onShiftSelected or showShifts.
     */
    private void populateShiftDetails(ChapterSection chapterSection)
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                //Show the shift details section
                showEmployeeDetails();
                //Show the shift date and the time of the shift in the select shift tv
                showShiftDateTime(chapterSection.getStartPage(),chapterSection.getEndPage(),chapterSection.getLineCount());
                // The copies follow the shift object's getters: getTableCount as sequence number,
                // getEndPage as start minute, getLineCount as duration, getImageCount as week
                // indicator and getLinkCount as iteration type. The task rows below get start plus
                // duration as the end.
                shiftSeqNo = chapterSection.getTableCount();
                shiftStartTime = chapterSection.getEndPage();
                shiftDuration = chapterSection.getLineCount();
                weekInd = chapterSection.getImageCount();
                iterationType = chapterSection.getLinkCount();
                //Show relevant task information inside the shift details bottom sheet
                ShiftRowInflater.addTaskRows(shiftDetailsContainer,chapterSection.getParagraphs(),chapterSection.getEndPage()+chapterSection.getLineCount(), ESSMainMyShiftRequest.meetingsDetailsMap,getContext());
                //Show the staff group name and department
                String deptName = ConfigParser.getDeptNameForStaffGroup(chapterSection.getTitle());
                // With a department the role reads "group, department", for example "Cashier,
                // Front End"; without one it is the group name alone.
                if(!ViewUtils.isBlank(deptName))
                {
                    String rolePlusDept = ConfigParser.getStaffGroupName(chapterSection.getTitle()) + ", " + deptName;
                    tvRole.setText(rolePlusDept);
                }
                else
                {
                    tvRole.setText(ConfigParser.getStaffGroupName(chapterSection.getTitle()));
                }

                tvDepartment.setText(ConfigParser.getDeptNameForStaffGroup(chapterSection.getTitle()));
                //Show shift location here
                //Check if the shift is of home store or non home store
                String homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                // getSourceUrl is compared with the home unit id and used as a key into the unit
                // details map, so it acts as the shift's unit id. When it is blank the whole
                // location row is hidden.
                if(!ViewUtils.isBlank(chapterSection.getSourceUrl()))
                {
                    llLoc.setVisibility(View.VISIBLE);
                    //This is home store
                    if(homeUnitId.equals(chapterSection.getSourceUrl()))
                    {
                        // For the home store the state field is shown when not blank and the
                        // street otherwise, and no map link is offered.
                        AddressRecord addressRecord = ConfigParser.getUnitBasicDetails();
                        if(!ViewUtils.isBlank(addressRecord.getState()))
                        {
                            tvShiftLocation.setText(addressRecord.getState());
                        }
                        else
                        {
                            tvShiftLocation.setText(addressRecord.getStreet());
                        }

                        //Hide map it for home store
                        tvMapIt.setVisibility(View.GONE);
                    }
                    else
                    {
                        //Non home store with location info
                        if(ESSMainMyShiftRequest.scheduleResponse != null && ESSMainMyShiftRequest.scheduleResponse.getLocationData() != null)
                        {
                            // For another store the location comes from the schedule response's
                            // unit details. When that data or the unit's entry is absent, the bare
                            // ESSMainMyShiftRequest.shiftUnitId is shown without a map link.
                            HashMap<String,LocationInfo> locationInfoHashMap = ESSMainMyShiftRequest.scheduleResponse.getLocationData().getUnitDetails();
                            if(locationInfoHashMap != null && locationInfoHashMap.size() > 0 && locationInfoHashMap.containsKey(chapterSection.getSourceUrl()))
                            {
                                final LocationInfo locationInfo = locationInfoHashMap.get(chapterSection.getSourceUrl());
                                tvShiftLocation.setText(locationInfo.getUnitId()+" - "+locationInfo.getUnitName());
                                //Check for google services and map api
                                if(ViewUtils.isPlayServicesAvailable(getActivity()))
                                {
                                    // The map link appears only when both ViewUtils availability
                                    // checks pass; otherwise it is hidden and the unit text alone
                                    // is shown.
                                    if(ViewUtils.isMapsInstalled(getActivity()))
                                    {
                                        //Show the map and assign intent
                                        tvMapIt.setVisibility(View.VISIBLE);
                                        tvMapIt.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                float lat = (float)locationInfo.getLatitude();
                                                float lon = (float)locationInfo.getLongitude();
                                                // Locale.ENGLISH keeps a dot as decimal separator so
                                                // the geo URI parses on every device locale;
                                                // latitude 12.5 and longitude -3.25 give
                                                // "geo:12.500000,-3.250000".
                                                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", lat, lon);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                                getActivity().startActivity(intent);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        tvMapIt.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    tvMapIt.setVisibility(View.GONE);
                                }

                            }
                            else
                            {
                                tvShiftLocation.setText(ESSMainMyShiftRequest.shiftUnitId);
                                tvMapIt.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            tvShiftLocation.setText(ESSMainMyShiftRequest.shiftUnitId);
                            tvMapIt.setVisibility(View.GONE);
                        }
                    }
                }
                else
                {
                    //hide the location shift for all
                    llLoc.setVisibility(View.GONE);
                }


            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Writes "date time range" into tvSelectShift and, as a side effect, sets shiftDays to the
     * shift's single day position. shiftDate is an int in yyyyMMdd form; when it fails to parse,
     * the date part stays empty and shiftDays keeps its old value.
     */
    private void showShiftDateTime(int shiftDate, int startTimeInMinutes,int durationInMinutes)
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd",
                        Locale.getDefault());

                String shiftDateStr = "";
                Date date = null;

                SimpleDateFormat outputDateFormatWithDayOfWeek = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay,
                        Locale.getDefault());

                // Date Info
                int startDateTimeInt = shiftDate;
                int subStrStr = 0;
                try
                {
                    date = inputDateFormat.parse(startDateTimeInt+"");

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                    // Converts the calendar weekday, 1 for Sunday through 7 for Saturday, into the
                    // toggle numbering. With dayStart 2, a Wednesday (4) gives 4 - 1 = 3, the tag
                    // of the third toggle; a Sunday (1) gives 0, which wraps to (7 - 1) + 1 = 7,
                    // the last position.
                    subStrStr = dayOfWeek - (AppState.dayStart-1);

                    int weekStart = (AppState.dayStart-1);
                    int daysToWeekEnd = 7 - weekStart;

                    if(subStrStr <=0)
                        subStrStr = daysToWeekEnd + dayOfWeek;

                    // Overwrites any toggle selection so an individual request always sends the
                    // chosen shift's own day, for example "3,".
                    shiftDays = "" + subStrStr+",";

                    shiftDateStr = outputDateFormatWithDayOfWeek.format(date);

                }
                catch (ParseException e)
                {
                    EssLog.infoException(LOG_TAG,e);
                }

                // Time Info
                int endDateTimeInt = startTimeInMinutes + durationInMinutes;
                // An end past 1440 minutes wraps to the next day for display only: start 1320 with
                // 180 minutes gives 1500, shown as 60. An end of exactly 1440 is not wrapped.
                String shiftTimeStr = TimeUtils.formatTimeRange(startTimeInMinutes,endDateTimeInt > 1440 ? endDateTimeInt-1440 : endDateTimeInt,getActivity());
                tvSelectShift.setText(shiftDateStr + " " + shiftTimeStr);
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    public void showMessageDialog(String title, String message)
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                // Plain dialog with a single OK button that only dismisses; used for validation
                // errors and request failures.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getString(R.string.ess_ok),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Wraps the notes text and the request object. Errors inside buildRequestJson are logged
     * there, so a partly filled request object can still be posted.
     */
    private JSONObject buildSubmitJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            String myNotes = tvMyNotes.getText().toString();
            JSONObject requestJson = buildRequestJson();

            json.put("notes",myNotes);
            json.put("requestDetailsObj",requestJson);
        }
        catch (Exception e)
        {
            EssLog.warnException(LOG_TAG,e);
        }
        return json;
    }

    /**
     * Builds the request body for both modes. Multiple mode parses the filter texts into minute
     * values and reads the day list and store checkboxes; individual mode uses the associate and
     * the shift values copied in populateShiftDetails. A parse failure stops the rest of the
     * branch, leaving only the keys put before it.
     */
    private JSONObject buildRequestJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            //Simple input and output formats for 12 and 24 HR formats
            SimpleDateFormat inputTime12HR = new SimpleDateFormat("hh:mm a",
                    Locale.getDefault());
            SimpleDateFormat inputTime24HR = new SimpleDateFormat("HH:mm",
                    Locale.getDefault());
            SimpleDateFormat outputTimeFormat = new SimpleDateFormat("HH:mm' h'",
                    Locale.getDefault());



            // The 12 hour parser is given "am" and "pm" as its markers, so texts such as "09:30
            // am" parse however the device locale names them.
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            String[] meridians = {"am", "pm"};
            dfs.setAmPmStrings(meridians);

            inputTime12HR.setDateFormatSymbols(dfs);


            // The user's own personId is the fallback for an individual request when no associate
            // is shown; a read failure leaves it null.
            String ownPersonId = null;
            try
            {
                ownPersonId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
            }
            catch (JSONException e)
            {
                EssLog.warnException(LOG_TAG,e);
            }
            if(selectionType.equals("MUL_AS"))
            {
                // The format property is read again here, so a change made after the form was
                // built still decides how the time texts are parsed.
                use24HrFormat = "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)));
                // personId 0 marks a search across associates rather than a named one.
                json.put("personId",0);
                if(use24HrFormat)
                {
                    json.put("shiftStartTime",TimeUtils.minutesOfDay(inputTime24HR.parse(etShiftAfter.getText().toString())));
                    json.put("shiftEndTime",TimeUtils.minutesOfDay(inputTime24HR.parse(etShiftBefore.getText().toString())));

                }
                else
                {
                    json.put("shiftStartTime",TimeUtils.minutesOfDay(inputTime12HR.parse(etShiftAfter.getText().toString())));
                    json.put("shiftEndTime",TimeUtils.minutesOfDay(inputTime12HR.parse(etShiftBefore.getText().toString())));
                }
                // Durations are parsed as clock times, so "02:30 h" is handed to
                // TimeUtils.minutesOfDay as 02:30.
                json.put("minDuration",TimeUtils.minutesOfDay(outputTimeFormat.parse(etDurationMin.getText().toString())));
                json.put("maxDuration",TimeUtils.minutesOfDay(outputTimeFormat.parse(etDurationMax.getText().toString())));
                json.put("shiftDays",shiftDays);
                // In multiple mode the iteration type and week indicator come from
                // ESSMainMyShiftRequest.selectedShift, not from a chosen shift of another
                // associate.
                json.put("iterationType",ESSMainMyShiftRequest.selectedShift.getLinkCount());
                json.put("weekInd",ESSMainMyShiftRequest.selectedShift.getImageCount());

                // Checkbox mapping: both checked give "B", home only "H", non-home only "N", and
                // none "H". When the checkbox row is hidden the value is always "H".
                if(llCbStore.getVisibility() == View.VISIBLE)
                {
                    boolean nonHomeChecked = cbNonHomeStore.isChecked();
                    boolean homeChecked = cbHomeStore.isChecked();
                    if(homeChecked && nonHomeChecked)
                    {
                        json.put("home","B");
                    }
                    else if(homeChecked)
                    {
                        json.put("home","H");
                    }
                    else if(nonHomeChecked)
                    {
                        json.put("home","N");
                    }
                    else
                    {
                        json.put("home","H");
                    }
                }
                else
                {
                    json.put("home","H");
                }

            }
            else if(selectionType.equals("IND_AS"))
            {
                // The selected associate's code is sent when a name is shown, otherwise the user's
                // own personId.
                if(!(ViewUtils.isBlank(tvSelectEmp.getText().toString())))
                {
                    json.put("personId",selectedAssociateCode);
                }
                else
                {
                    json.put("personId",ownPersonId);
                }

                json.put("shiftDays",shiftDays);
                json.put("iterationType",iterationType);
                json.put("weekInd",weekInd);
                json.put("shiftSeqNo",shiftSeqNo);
                json.put("shiftStartTime",shiftStartTime);
                // End time is start plus duration without wrapping, so start 1320 and duration 180
                // send 1500, unlike the wrapped value shown on screen. Minimum duration 0 and
                // maximum equal to the duration pin the search to this shift's length.
                json.put("shiftEndTime",shiftStartTime + shiftDuration);
                json.put("minDuration",0);
                json.put("maxDuration",shiftDuration);
                // With the radio group visible, the non-home button sends "N" and anything else
                // "H"; a hidden group always sends "H".
                if(rgStore.getVisibility() == View.VISIBLE)
                {
                    if(rbHomeStore.isChecked())
                    {
                        json.put("home","H");
                    }
                    else if(rbNonHomeStore.isChecked())
                    {
                        json.put("home","N");
                    }
                    else
                    {
                        json.put("home","H");
                    }
                }
                else
                {
                    json.put("home","H");
                }
            }
        }
        catch (Exception e)
        {
            EssLog.infoException(LOG_TAG,e);
        }
        return json;
    }

    /**
     * Orders shifts by getStartPage and then getEndPage, which the rest of this fragment treats as
     * shift date and start minute. When a comparison throws, 999 is returned, placing the first
     * shift after the second.
     */
    private class ShiftComparator implements Comparator<Object>
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            return compareShifts((ChapterSection)o1,(ChapterSection)o2);
        }
        public  int compareShifts(ChapterSection s1,ChapterSection s2)
        {
            try
            {
                int compareResult = Integer.valueOf(s1.getStartPage()).compareTo(s2.getStartPage());
                if(compareResult == 0)
                {
                    return Integer.valueOf(s1.getEndPage()).compareTo(s2.getEndPage());
                }
                else
                {
                    return compareResult;
                }
            }
            catch (Exception e)
            {
                EssLog.warnException(LOG_TAG,e);
            }
            return 999;
        }
    }

    /**
     * Loads the chosen associate's shifts off the main thread and filters and sorts them on
     * return. The progress dialog opened in onPreExecute is closed in handleShifts whenever the
     * fragment is still attached.
     */
    private class FetchShiftsTask extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute()
        {
            try
            {
                if(isAdded() && getActivity() != null)
                {
                    app.showProgressDialog(getActivity());
                }
            }
            catch (Exception e)
            {
                EssLog.warnException(LOG_TAG,e);
            }
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            String response = null;
            shiftListResponse = null;
            try
            {
                if(isAdded() && getActivity() != null)
                {
                    try
                    {
                        // Path parameters go in this order: generated shift id, the user's own
                        // personId, the unit id, the sequence number and the selected associate's
                        // code. The unit is ESSMainMyShiftRequest.shiftUnitId, or the home unit
                        // when that is blank.
                        String personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
                        String unitId = !ViewUtils.isBlank(ESSMainMyShiftRequest.shiftUnitId) ? ESSMainMyShiftRequest.shiftUnitId : AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");

                        //Building the request url
                        ArrayList<String> pathParam = new ArrayList<>();
                        pathParam.add(ESSMainMyShiftRequest.genShiftId);
                        pathParam.add(personId);
                        pathParam.add(unitId);
                        pathParam.add(ESSMainMyShiftRequest.shiftSeqNo);
                        pathParam.add(selectedAssociateCode);

                        String requestUrl = ResourceUtils.formatString(getActivity(), R.string.fetch_associate_shifts,pathParam);
                        String applicationJson = getString(R.string.json);
                        String nonMessagingId = "";
                        response = RwsHttpClient.send(requestUrl, nonMessagingId, getString(R.string.GET), applicationJson, getActivity());
                        // The raw response is turned into a MediaList by FieldFactorySelector; if
                        // that throws, shiftListResponse stays null and the list is treated as
                        // empty.
                        shiftListResponse = (MediaList)new FieldFactorySelector().createField(response,16,"JSON", getActivity());
                    }
                    catch (JSONException e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }

                }
            }
            catch (Exception e)
            {
                EssLog.warnException(LOG_TAG,e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response)
        {
            handleShifts(response);
        }

        /**
         * Keeps only shifts dated today or later, sorts them, and shows them. When no future shift
         * remains, shifts is left as an empty list and showShifts is not called.
         */
        protected void handleShifts(String response)
        {
            try
            {
                if(isAdded() && getActivity() != null)
                {
                    try
                    {
                        if(shiftListResponse != null)
                        {
                            try
                            {
                                ArrayList<ChapterSection> list = shiftListResponse.getEntries();
                                if(!ViewUtils.isEmptyList(list))
                                {
                                    shifts = new ArrayList<>();
                                    for( int i =0 ; i< shiftListResponse.getEntries().size(); i++)
                                    {
                                        Date d = new Date();
                                        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyyMMdd",
                                                Locale.getDefault());
                                        String shiftDateStr = "";
                                        shiftDateStr = inputDateFormat.format(d);

                                        // Dates are compared as yyyyMMdd integers; that numeric
                                        // order matches calendar order, so a shift dated today is
                                        // kept.
                                        if (list.get(i).getStartPage() >= Integer.parseInt(shiftDateStr))
                                        {
                                            ChapterSection cs = list.get(i);
                                            shifts.add(cs);
                                        }
                                    }
                                    if(shifts != null && !shifts.isEmpty())
                                    {
                                        // Sorting by date and then start time makes the selector
                                        // list chronological and decides which shift is first.
                                        Collections.sort(shifts, new ShiftComparator());

                                        showShifts(shifts);
                                    }

                                }

                            }
                            catch (Exception e)
                            {
                                EssLog.infoException(LOG_TAG,e);
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        EssLog.warnException(LOG_TAG,e);
                    }
                    // Runs after the inner catches, so the progress dialog closes even when
                    // parsing or filtering failed.
                    app.hideProgress();
                }
            }
            catch (Exception e)
            {
                EssLog.warnException(LOG_TAG,e);
            }
        }
    }

    /**
     * Posts the final request and reports the server's answer. The URL uses
     * ESSMainMyShiftRequest.shiftUnitId or, when blank, the home unit id, and the body comes from
     * buildSubmitJson.
     */
    private class SubmitRequestTask extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute()
        {
            try
            {
                if(isAdded() && getActivity() != null)
                {
                    app.showProgressDialog(getActivity());
                }
            }
            catch (Exception e)
            {
                EssLog.warnException(LOG_TAG,e);
            }
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            String serverResponse = "NC";
            try
            {
                if(isAdded() && getActivity() != null)
                {
                    String shiftId = ESSMainMyShiftRequest.shiftUnitId;

                    //Fall back to the home unit
                    if(ViewUtils.isBlank(shiftId))
                    {
                        // The fallback stays local here, while FetchAlertsTask writes the home
                        // unit back into the static field.
                        shiftId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                    }

                    String uri = getString(R.string.swap_shift_req) + ESSMainMyShiftRequest.genShiftId + "/"+ESSMainMyShiftRequest.shiftSeqNo+"/"+shiftId;
                    String applicationJson = getString(R.string.json);
                    String method = getString(R.string.POST);
                    serverResponse = RwsHttpClient.send(uri, buildSubmitJson().toString(), method, applicationJson, getActivity());
                    // "NC" is the initial value and is also checked against the send result; when
                    // it comes back, null is passed to onPostExecute.
                    if ("NC".equals(serverResponse))
                    {
                        return null;
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                EssLog.warnException(LOG_TAG,e);
            }

            return serverResponse;
        }

        @Override
        protected void onPostExecute(String serverResponse)
        {
            super.onPostExecute(serverResponse);
            if(isAdded() && getActivity() != null)
            {
                app.hideProgress();
                try
                {
                    // statusCode 1 counts as success; parsing a null or non-JSON response throws,
                    // the catch blocks log it, and no dialog is shown.
                    JSONObject obj = new JSONObject(serverResponse);
                    int resultCode = obj.getInt("statusCode");
                    String msg = "";

                    if(resultCode==1)
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            //Use the message field if available
                            msg = new JSONObject(serverResponse).getString("message");
                            // A non-blank server message wins over the stock success text.
                            if(!ViewUtils.isBlank(msg))
                            {
                                alertDialog.setMessage(msg);
                            }
                            else
                            {
                                alertDialog.setMessage(getString(R.string.ess_req_add_suc));
                            }

                            alertDialog.setTitle(getString(R.string.ess_submit_request));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The hosting activity is cast to ShiftRequestCallback, so it
                                    // must implement that interface for OK to leave the screen.
                                    ShiftRequestCallback shiftRequestCallback = (ShiftRequestCallback)getActivity();
                                    shiftRequestCallback.onBack();
                                }
                            });
                            // Not cancelable, so OK, which leaves through onBack, is the only way
                            // to close the success dialog.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                    else
                    {
                        // On failure the server message is shown when present, else a stock
                        // unable-to-add text; the form stays as it was so the user can try again.
                        msg = new JSONObject(serverResponse).getString("message");
                        if(!ViewUtils.isBlank(msg))
                        {
                            showMessageDialog(getString(R.string.ess_request),msg);
                        }
                        else
                        {
                            showMessageDialog(getString(R.string.ess_request),getString(R.string.ess_req_add_unable));
                        }

                    }

                }
                catch (JSONException e)
                {
                    EssLog.warnException(LOG_TAG,e);
                }
                catch (Exception e)
                {
                    EssLog.warnException(LOG_TAG,e);
                }
            }
        }
    }

    /**
     * Asks the server for rule alerts on the request before it is sent. Whatever the answer,
     * control ends either on the alerts screen under request code 12 or in submitRequest.
     */
    private class FetchAlertsTask extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute()
        {
            if(isAdded() && getActivity() != null)
            {
                app.showProgressDialog(getActivity());
            }
        }

        @Override
        protected String doInBackground(Void... voids)
        {
            try
            {
                if(isAdded() && getActivity() != null)
                {
                    // When the unit id is blank or null the home unit is stored into the static
                    // ESSMainMyShiftRequest.shiftUnitId, so later tasks and screens see that value
                    // too.
                    if("".equals(ESSMainMyShiftRequest.shiftUnitId) || ESSMainMyShiftRequest.shiftUnitId == null)
                    {
                        try
                        {
                            ESSMainMyShiftRequest.shiftUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                        }
                        catch (JSONException e)
                        {
                            EssLog.warnException(LOG_TAG,e);
                        }
                    }
                    ArrayList<String> pathStrings = new ArrayList<>();
                    pathStrings.add(ESSMainMyShiftRequest.genShiftId);
                    pathStrings.add(ESSMainMyShiftRequest.shiftSeqNo);
                    pathStrings.add(ESSMainMyShiftRequest.shiftUnitId);

                    // Sends the same request object that submission will later wrap, so the alerts
                    // match what will be posted.
                    JSONObject jsonObject = buildRequestJson();

                    String requestUrl = ResourceUtils.formatString(getActivity(), R.string.fetch_swap_alerts,pathStrings);

                    String applicationJson = getString(R.string.json);
                    String method = getString(R.string.POST);

                    // Returns the raw response; any exception yields an empty string, which
                    // handleAlerts treats as no alerts.
                    return RwsHttpClient.send(requestUrl, jsonObject.toString(), method, applicationJson, getActivity());
                }
            }
            catch (Exception e)
            {
                EssLog.warnException(LOG_TAG,e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s)
        {
            handleAlerts(s);
        }

        /**
         * Alerts are listed only when the response is a JSON array with at least one entry. An
         * empty or blank response, an empty array, a non-array value or a parse error each lead
         * straight to submitRequest.
         */
        protected void handleAlerts(String alerts)
        {
            if(isAdded() && getActivity() != null)
            {
                app.hideProgress();
                try
                {
                    if(!ViewUtils.isBlank(alerts))
                    {
                        // JSONTokener reads the first value to learn its type, so a JSON object or
                        // plain text falls to the else branch rather than throwing.
                        if(new JSONTokener(alerts).nextValue() instanceof JSONArray)
                        {
                            JSONArray alertsArray = new JSONArray(alerts);
                            List<String> alertTitles = new ArrayList<>();
                            for(int i=0;i<alertsArray.length();i++)
                            {
                                alertTitles.add(alertsArray.getString(i));
                            }
                            if(!ViewUtils.isEmptyList(alertTitles))
                            {
                                // Alert texts are passed as a Serializable list; the answer under
                                // request code 12 decides in onActivityResult whether to submit.
                                Intent intent = new Intent(getActivity(),ESSAddShiftRequestAlertsActivity.class);
                                intent.putExtra("ALERTS", (Serializable) alertTitles);
                                startActivityForResult(intent,12);
                                getActivity().overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

                            }
                            else
                            {
                                submitRequest();
                            }
                        }
                        else
                        {
                            submitRequest();
                        }
                    }
                    else
                    {
                        submitRequest();
                    }
                }
                catch (JSONException e)
                {
                    EssLog.warnException(LOG_TAG,e);
                    // An alerts reply that cannot be read does not block the request; it is logged
                    // and submitted anyway.
                    submitRequest();
                }
            }
        }
    }
}
