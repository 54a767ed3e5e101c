/*
 * Runs an employee time-clock screen: it gets a location fix through ESSLocationActivity, posts it
 * to a store search service, loads that store's time-clock context to decide which punch buttons
 * to show, and then sends punch records. Control runs startLocationCheck → onActivityResult(9999)
 * → StoreSearchTask → TimeclockContextTask → updateButtonStates. A button click then leads either
 * straight to PunchRecordTask or through LaborTransferDialog, which comes back through
 * onActivityResult. The fields storeId, txsTypeId, badgeId, activityCode, deptCode and timeZone
 * are shared across these steps and are read when a punch is built. Manager override values live
 * in AppState and are cleared after each punch that is sent and when the view or fragment goes
 * away. A Handler loop redraws the clock every 5 seconds while the view exists.
 */
package com.valmeza.android.rws.ess.timeclock;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.DetailResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.PermissionUtils;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener for the LocationManager path in startLocationUpdates; the main
 * location path goes through ESSLocationActivity and onActivityResult instead.
 */
public class TimeClockFragment extends BaseFragment3 implements LocationListener {

    private static final String logTag = "$" + TimeClockFragment.class.getSimpleName() + "$";

    private TextView dateDayTv, timeTv, amPmTv, storeNameTv;
    private LinearLayout clockButtonsLayout, breakButtonsLayout, mealButtonsLayout, laborTransferLayout;
    private TextView notInStoreTv, checkingProximityTv;
    private EditText badgeIdInput;
    private Button clockInBtn, clockOutBtn, managerOverrideBtn, breakInBtn, breakOutBtn, mealInBtn, mealOutBtn, laborTransferBtn;
    private ESSApplication app;

    /**
     * badgeId is refreshed from the input field by the TextWatcher and again right before each
     * punch, so the field's current text is what gets sent.
     */
    private String badgeId;
    private String storeId;
    /**
     * txsTypeId is taken from the tag of the last clicked punch button and goes into both the
     * labor dialog arguments and the punch record; a click that ends in an error alert still
     * overwrites it.
     */
    private int txsTypeId;
    /**
     * sendActivityCodes comes from the SEND_ACTIVITY_CODES_TO_CLK label of the time-clock context;
     * while it is false, clock-in and meal-out punch directly instead of opening the labor dialog.
     * It keeps its value when a later response lacks the label.
     */
    private boolean sendActivityCodes;
    /**
     * The four formatters share one time zone, set by the store lookup or by applyTimeZone;
     * PunchRecordTask copies dateFormat's zone, so the punch record uses whatever zone the display
     * last used.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthLong, Locale.getDefault());
    private SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm", Locale.getDefault());
    private SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat amPmFormat = new SimpleDateFormat("aa", Locale.getDefault());
    /**
     * firstLocationFix lets startLocationUpdates call applyTimeZone only for the first fix it
     * reads.
     */
    private boolean firstLocationFix = true;
    /**
     * lastLocation is the fix returned by ESSLocationActivity; the direct punch buttons do nothing
     * while it is null, and StoreSearchTask reads its coordinates.
     */
    Location lastLocation;
    double latitude, longitude;
    public boolean useGps = false;
    boolean useNetwork = false, locationPermissionGranted = false, locationRequested = false;
    /**
     * timeZoneId holds the store's zone id after abbreviation mapping; while it stays empty,
     * applyTimeZone uses the device zone.
     */
    private String activityCode = "", deptCode = "", timeZoneId = "";
    protected LocationManager locationManager;
    /**
     * timeZone supplies the offset that PunchRecordTask subtracts; the store lookup sets it
     * together with the formatters.
     */
    private TimeZone timeZone = TimeZone.getDefault();
    /**
     * overrideGeoFence lets the employee punch when no store is found near the fix; use24HrFormat
     * is read once in onCreateView and only refreshClock uses it.
     */
    private boolean overrideGeoFence = false, use24HrFormat;
    /**
     * A Handler created with no arguments binds to the looper of the thread that creates the
     * fragment; clockRefreshTask posts to it.
     */
    Handler handler = new Handler();
    /**
     * clockData is the parsed time-clock context; updateButtonStates reads its ids list, so it
     * must run only after this is set.
     */
    DetailResponse clockData;
    /**
     * punchTime is the instant last shown on the date line; PunchRecordTask takes its own current
     * time and does not read this field.
     */
    private Date punchTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated before the try block, so a failure in any wiring step below still
        // returns a view; the failure is only logged and the steps after it are skipped.
        final View root = inflater.inflate(R.layout.ess_fragment_timeclock, container, false);
        try {
            if (isAdded() && getActivity() != null) {
                // ADJUST_PAN keeps the layout size fixed and shifts the window, so the focused
                // badge field stays visible above the keyboard.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                dateDayTv = root.findViewById(R.id.date_day_tv);
                timeTv = root.findViewById(R.id.time_tv);
                amPmTv = root.findViewById(R.id.am_pm_tv);

                ImageButton navButton = root.findViewById(R.id.ib_nav_lines);
                ImageButton refreshButton = root.findViewById(R.id.BTN_refresh);

                clockInBtn = root.findViewById(R.id.clock_in_btn);
                clockOutBtn = root.findViewById(R.id.clock_out_btn);
                breakInBtn = root.findViewById(R.id.break_in_btn);
                breakOutBtn = root.findViewById(R.id.break_out_btn);
                mealInBtn = root.findViewById(R.id.meal_in_btn);
                mealOutBtn = root.findViewById(R.id.meal_out_btn);
                laborTransferBtn = root.findViewById(R.id.labor_transfer_btn);
                managerOverrideBtn = root.findViewById(R.id.manager_override);

                badgeIdInput = root.findViewById(R.id.badge_id_tv);
                storeNameTv = root.findViewById(R.id.tv_store);
                clockButtonsLayout = root.findViewById(R.id.clockbtns_LL);
                breakButtonsLayout = root.findViewById(R.id.breakbtns_LL);
                mealButtonsLayout = root.findViewById(R.id.mealbtns_LL);
                laborTransferLayout = root.findViewById(R.id.labor_transfer_LL);
                notInStoreTv = root.findViewById(R.id.not_in_store_tv);
                checkingProximityTv = root.findViewById(R.id.checking_store_proximity);

                // Every non-EditText view under the time-clock layout hides the keyboard when
                // touched; see attachTouchListeners.
                attachTouchListeners(root.findViewById(R.id.ll_time_clock));

                // With no cached login data the nav button shows a back arrow, and its click
                // handler below then opens the login screen instead of the drawer. SDK 19 and
                // lower get a different drawable.
                if(AppState.jsonCache == null) {
                    if(Build.VERSION.SDK_INT <= 19) {
                        navButton.setImageResource(R.drawable.ess_prev_arrow);
                    } else {
                        navButton.setImageResource(R.drawable.ess_inset_prev_page_arrow);
                    }
                }

                app = (ESSApplication) getActivity().getApplicationContext();
                try {
                    // Each check guards a later get: the key must exist, its text must be neither
                    // blank nor the string "null", and the map must hold OVERRIDE_GEO_FENCE. Only
                    // the first array entry is read, and its "third" field must equal "Y" exactly
                    // for overrideGeoFence to become true.
                    if(AppState.jsonCache != null
                            && AppState.jsonCache.has("empAttr2EmpAttrDetailsMap")
                            && !ViewUtils.isBlank(String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap")))
                            && !String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap")).equals("null")
                            && AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").has("OVERRIDE_GEO_FENCE")) {
                        JSONArray geoFenceAttrArr = AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").getJSONArray("OVERRIDE_GEO_FENCE");
                        if(geoFenceAttrArr != null && geoFenceAttrArr.length() > 0) {
                            JSONObject geoFenceAttrObj = geoFenceAttrArr.getJSONObject(0);
                            if(geoFenceAttrObj.has("third")) {
                                overrideGeoFence = "Y".equals(geoFenceAttrObj.getString("third"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    EssLog.warnException(logTag, e);
                    // A malformed attribute map leaves overrideGeoFence false and sets
                    // AppState.attributeStatus to 0.
                    AppState.attributeStatus = 0;
                }

                // Reset each time the view is built, so the first fix read by startLocationUpdates
                // sets the zone again.
                firstLocationFix = true;

                // A badge id from the configuration fills the field and locks it; a blank one
                // leaves the field editable so the employee can type it.
                badgeId = ConfigParser.getTaEmpBadgeId();
                use24HrFormat = "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)));

                if(!ViewUtils.isBlank(badgeId)) {
                    badgeIdInput.setText(badgeId);
                    badgeIdInput.setClickable(false);
                    badgeIdInput.setEnabled(false);
                    badgeIdInput.setFocusable(false);
                    badgeIdInput.setFocusableInTouchMode(false);
                } else {
                    badgeIdInput.setClickable(true);
                    badgeIdInput.setEnabled(true);
                    badgeIdInput.setFocusable(true);
                    badgeIdInput.setFocusableInTouchMode(true);
                }

                navButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(AppState.jsonCache != null) {
                            ((NavigationListener) getActivity()).toggleDrawer(view);
                        } else {
                            Intent intent = new Intent(getContext(), ESSLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        }
                    }
                });

                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startLocationCheck();
                    }
                });

                // Only afterTextChanged is used; it keeps badgeId equal to the field's text after
                // each edit.
                badgeIdInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        badgeId = badgeIdInput.getText().toString();
                    }
                });

                clockInBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each punch button carries its transaction type as a numeric string tag;
                        // it is stored before any check so that later steps send this type.
                        txsTypeId = Integer.valueOf((String) view.getTag());
                        // When activity codes go to the clock, clock-in needs a badge id and goes
                        // through LaborTransferDialog, whose result arrives in onActivityResult
                        // with code 3333. Otherwise the punch is sent directly, but only once a
                        // location fix exists; with no fix the click does nothing.
                        if(sendActivityCodes) {
                            badgeId = badgeIdInput.getText().toString();
                            if(ViewUtils.isBlank(badgeId)) {
                                if (isAdded() && getActivity() != null) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(getString(R.string.ess_error_title));
                                    alertDialog.setMessage(getString(R.string.ess_badge_message));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            } else {
                                showPunchDialog();
                            }
                        } else {
                            if (lastLocation != null) {
                                punch();
                            }
                        }
                    }
                });

                // Clock-out, meal-in, break-in and break-out never use the labor dialog; they
                // punch directly when a fix exists.
                clockOutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txsTypeId = Integer.valueOf((String) view.getTag());
                        if (lastLocation != null) {
                            punch();
                        }
                    }
                });

                mealInBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txsTypeId = Integer.valueOf((String) view.getTag());
                        if (lastLocation != null) {
                            punch();
                        }
                    }
                });

                mealOutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txsTypeId = Integer.valueOf((String) view.getTag());
                        // Meal-out follows the same rule as clock-in: the labor dialog when
                        // activity codes are on, a direct punch otherwise.
                        if(sendActivityCodes) {
                            badgeId = badgeIdInput.getText().toString();
                            if(ViewUtils.isBlank(badgeId)) {
                                if (isAdded() && getActivity() != null) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(getString(R.string.ess_error_title));
                                    alertDialog.setMessage(getString(R.string.ess_badge_message));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            } else {
                                showPunchDialog();
                            }
                        } else {
                            if (lastLocation != null) {
                                punch();
                            }
                        }
                    }
                });

                breakInBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txsTypeId = Integer.valueOf((String) view.getTag());
                        if (lastLocation != null) {
                            punch();
                        }
                    }
                });

                breakOutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txsTypeId = Integer.valueOf((String) view.getTag());
                        if (lastLocation != null) {
                            punch();
                        }
                    }
                });

                // Labor transfer always needs a badge and always opens the labor dialog, whatever
                // sendActivityCodes says.
                laborTransferBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        txsTypeId = Integer.valueOf((String) view.getTag());
                        badgeId = badgeIdInput.getText().toString();
                        if(ViewUtils.isBlank(badgeId)) {
                            if (isAdded() && getActivity() != null) {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.ess_error_title));
                                alertDialog.setMessage(getString(R.string.ess_badge_message));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            showPunchDialog();
                        }
                    }
                });

                managerOverrideBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showManagerOverrideDialog();
                    }
                });

                // Starts the location, store and context chain as soon as the view is wired; the
                // refresh button starts the same chain again.
                startLocationCheck();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return root;
    }

    /**
     * Hands location gathering to ESSLocationActivity with request code 9999 and passes whether
     * location permission is already held. Without Google Play services no location is requested,
     * and a non-cancelable alert is shown instead. The fix comes back in onActivityResult.
     */
    private void startLocationCheck() {
        try {
            if (isAdded() && getActivity() != null) {
                if (ViewUtils.isPlayServicesAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), ESSLocationActivity.class);
                    Bundle bundle = new Bundle();
                    if (PermissionUtils.hasLocationPermission(getActivity())) {
                        bundle.putBoolean("LOCATION_REQUEST_ENABLED", true);
                    } else {
                        bundle.putBoolean("LOCATION_REQUEST_ENABLED", false);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 9999);
                } else {
                    EssLog.info(logTag, getString(R.string.ess_no_play_services));
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setMessage(getString(R.string.ess_no_play_services));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // setCancelable(false) means the alert closes only through its OK button.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (isAdded() && getActivity() != null) {
                if (requestCode == 9999) {
                    if (data != null && data.getExtras() != null) {
                        // A missing extra or a null location shows the not-found text and leaves
                        // the buttons as they were.
                        lastLocation = (Location) data.getExtras().getParcelable("LOCATION");
                        if (lastLocation != null) {
                            Long timeStamp = lastLocation.getTime();
                            Date date = new Date(timeStamp);
                            Log.e(logTag, date.toString());

                            // Session check, store search and zone refresh start in this order;
                            // the search runs in the background, so applyTimeZone runs before its
                            // result arrives and uses the zone id from the previous lookup, or the
                            // device zone on the first run.
                            validateSession();
                            new StoreSearchTask().execute(new Void[0]);
                            applyTimeZone();
                        } else {
                            checkingProximityTv.setText(getString(R.string.ess_location_not_found));
                        }
                    } else {
                        checkingProximityTv.setText(getString(R.string.ess_location_not_found));
                    }
                } else if (resultCode == 1111) {
                    // The flag comes from the timeclock context response stored in
                    // AppState.timeClockDetails. When it is true, the date/time override dialog opens
                    // with target code 2222; otherwise only the button background changes.
                    if(AppState.timeClockDetails.getFlags().containsKey("SHOW_DATETIME_OVRRDE_POPUP") && ((Boolean) AppState.timeClockDetails.getFlags().get("SHOW_DATETIME_OVRRDE_POPUP"))) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        DialogFragment newFragment = new ManagerOverrideDialog();
                        newFragment.show(ft, "dialog");
                        newFragment.setTargetFragment(this, 2222);
                    } else {
                        managerOverrideBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ess_manager_override_bg));
                    }
                } else if (resultCode == 2222) {
                    managerOverrideBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ess_manager_override_bg));
                } else if (resultCode == 3333) {
                    // A 3333 result with no data intent does nothing, and with location services
                    // off the location check starts again instead of punching. The freshness test
                    // below needs strictly less than 11,000 ms, while punch accepts exactly 11,000
                    // ms.
                    if(data != null) {
                        if (PermissionUtils.isLocationEnabled(getContext())) {
                            // Here the saved fix must be under 11,000 ms old. Activity and
                            // department codes are taken when the dialog returned them; they go
                            // with this punch only (resetPunchState clears them).
                            if (Calendar.getInstance().getTimeInMillis() - ESSLocationActivity.getSavedLocation().getTime() < 11 * 1000) {
                                if (data.hasExtra("SELECTED_ACTIVITY_CODE")) {
                                    activityCode = data.getStringExtra("SELECTED_ACTIVITY_CODE");
                                }
                                if (data.hasExtra("SELECTED_DEPT_CODE")) {
                                    deptCode = data.getStringExtra("SELECTED_DEPT_CODE");
                                }
                                new PunchRecordTask().execute(new Void[0]);
                            } else {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.ess_error_title));
                                alertDialog.setMessage(getString(R.string.ess_location_not_found));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            startLocationCheck();
                        }
                    }
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Clears the manager override values in AppState and the labor dialog's activity and
     * department codes, and restores the normal button background.
     */
    private void resetPunchState() {
        try {
            if (isAdded() && getActivity() != null) {
                activityCode = "";
                deptCode = "";
                managerOverrideBtn.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ess_clock_in_bg));
                AppState.overrideDate = "";
                AppState.overrideTime = "";
                AppState.overrideData = "";
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs TokenValidationTask only when more than 300 * 1000 * 2 = 600,000 ms (10 minutes) have
     * passed since RwsHttpClient's last request; a last request 9 minutes ago skips it. The caller
     * does not wait for the result, so its next step starts at once.
     */
    private void validateSession() {
        try {
            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            if (currentTimeInMillis - RwsHttpClient.getLastRequestTime() > (300 * 1000 * 2)) {
                new TokenValidationTask().execute();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    public void punch() {
        try {
            if (isAdded() && getActivity() != null) {
                validateSession();
                if (PermissionUtils.isLocationEnabled(getContext())) {
                    badgeId = badgeIdInput.getText().toString();
                    // A punch needs a non-blank badge and a saved fix at most 11,000 ms old when
                    // this runs; a fix taken 12 seconds earlier fails and shows the location
                    // error. When the badge is blank, the badge error text is chosen instead.
                    if (!ViewUtils.isBlank(badgeId) && Calendar.getInstance().getTimeInMillis() - ESSLocationActivity.getSavedLocation().getTime() <= 11 * 1000) {
                        new PunchRecordTask().execute(new Void[0]);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        if (ViewUtils.isBlank(badgeId)) {
                            alertDialog.setTitle(getString(R.string.ess_badge_error));
                            alertDialog.setMessage(getString(R.string.ess_badge_message));
                        } else {
                            alertDialog.setTitle(getString(R.string.ess_error_title));
                            alertDialog.setMessage(getString(R.string.ess_location_not_found));
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // With location services off, the location check starts again rather than
                    // showing an error.
                    startLocationCheck();
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction before LaborTransferDialog
     * is shown. The dialog gets the store id from the last lookup and the clicked transaction
     * type, and its target request code is 3333.
     */
    private void showPunchDialog() {
        try {
            if (isAdded() && getActivity() != null) {
                validateSession();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                DialogFragment newFragment = new LaborTransferDialog();
                Bundle args = new Bundle();
                args.putString("GEO_STORE_ID", storeId);
                args.putInt("TXSTYPEID", txsTypeId);
                newFragment.setArguments(args);
                newFragment.show(ft, "dialog");
                newFragment.setTargetFragment(this, 3333);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void showManagerOverrideDialog() {
        try {
            if (isAdded() && getActivity() != null) {
                validateSession();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The manager override dialog receives the saved fix from ESSLocationActivity;
                // unlike showPunchDialog, no earlier "dialog" fragment is removed first.
                DialogFragment newFragment = new ManagerPunchDialog().newInstance(ESSLocationActivity.getSavedLocation());
                newFragment.setTargetFragment(this, 1234);
                newFragment.show(ft, "dialog");
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Called only after clockData is set. Every button is first reset to enabled, clickable and
     * the normal background, and every button row is shown; then each button's visibility follows
     * the transaction ids the context allows: 1 clock in, 2 clock out, 3 meal in, 4 meal out, 5
     * break in, 6 break out, 9 labor transfer. For ids {1, 5} only clock-in and break-in stay
     * visible.
     */
    private void updateButtonStates() {
        checkingProximityTv.setVisibility(View.GONE);
        clockInBtn.setEnabled(true);
        clockInBtn.setClickable(true);
        clockInBtn.setBackground(getResources().getDrawable(R.drawable.ess_clock_in_bg));

        clockOutBtn.setEnabled(true);
        clockOutBtn.setClickable(true);
        clockOutBtn.setBackground(getResources().getDrawable(R.drawable.ess_clock_in_bg));

        breakInBtn.setEnabled(true);
        breakInBtn.setClickable(true);
        breakInBtn.setBackground(getResources().getDrawable(R.drawable.ess_clock_in_bg));

        breakOutBtn.setEnabled(true);
        breakOutBtn.setClickable(true);
        breakOutBtn.setBackground(getResources().getDrawable(R.drawable.ess_clock_in_bg));

        mealInBtn.setEnabled(true);
        mealInBtn.setClickable(true);
        mealInBtn.setBackground(getResources().getDrawable(R.drawable.ess_clock_in_bg));

        mealOutBtn.setEnabled(true);
        mealOutBtn.setClickable(true);
        mealOutBtn.setBackground(getResources().getDrawable(R.drawable.ess_clock_in_bg));

        laborTransferBtn.setEnabled(true);
        laborTransferBtn.setClickable(true);
        laborTransferBtn.setBackground(getResources().getDrawable(R.drawable.ess_clock_in_bg));

        clockButtonsLayout.setVisibility(View.VISIBLE);
        mealButtonsLayout.setVisibility(View.VISIBLE);
        breakButtonsLayout.setVisibility(View.VISIBLE);
        laborTransferLayout.setVisibility(View.VISIBLE);
        managerOverrideBtn.setVisibility(View.VISIBLE);
        notInStoreTv.setVisibility(View.GONE);

        if(clockData.getIds() != null && clockData.getIds().size() > 0) {
            if(clockData.getIds().contains(1)) {
                clockInBtn.setVisibility(View.VISIBLE);
            } else {
                clockInBtn.setVisibility(View.GONE);
            }

            if(clockData.getIds().contains(2)) {
                clockOutBtn.setVisibility(View.VISIBLE);
            } else {
                clockOutBtn.setVisibility(View.GONE);
            }

            if(clockData.getIds().contains(3)) {
                mealInBtn.setVisibility(View.VISIBLE);
            } else {
                mealInBtn.setVisibility(View.GONE);
            }

            if(clockData.getIds().contains(4)) {
                mealOutBtn.setVisibility(View.VISIBLE);
            } else {
                mealOutBtn.setVisibility(View.GONE);
            }

            if(clockData.getIds().contains(5)) {
                breakInBtn.setVisibility(View.VISIBLE);
            } else {
                breakInBtn.setVisibility(View.GONE);
            }

            if(clockData.getIds().contains(6)) {
                breakOutBtn.setVisibility(View.VISIBLE);
            } else {
                breakOutBtn.setVisibility(View.GONE);
            }

            if(clockData.getIds().contains(9)) {
                laborTransferBtn.setVisibility(View.VISIBLE);
            } else {
                laborTransferBtn.setVisibility(View.GONE);
            }

            // The manager override button also depends on the DISPLAY_MGR_OVERRIDE flag of
            // AppState.timeClockDetails, which handleContextResult sets to this same response.
            if(AppState.timeClockDetails.getFlags().containsKey("DISPLAY_MGR_OVERRIDE") && ((Boolean) AppState.timeClockDetails.getFlags().get("DISPLAY_MGR_OVERRIDE"))) {
                managerOverrideBtn.setVisibility(View.VISIBLE);
            } else {
                managerOverrideBtn.setVisibility(View.GONE);
            }
        } else {
            // A null or empty ids list hides every punch button while the row layouts stay
            // visible, so no actions show but the not-in-store text stays hidden.
            laborTransferBtn.setVisibility(View.GONE);
            breakOutBtn.setVisibility(View.GONE);
            breakInBtn.setVisibility(View.GONE);
            mealOutBtn.setVisibility(View.GONE);
            mealInBtn.setVisibility(View.GONE);
            clockOutBtn.setVisibility(View.GONE);
            clockInBtn.setVisibility(View.GONE);
            managerOverrideBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every row and the manager button and shows the not-in-store text; the buttons keep
     * their own state until the next updateButtonStates.
     */
    private void showStoreNotFound() {
        checkingProximityTv.setVisibility(View.GONE);
        clockButtonsLayout.setVisibility(View.GONE);
        mealButtonsLayout.setVisibility(View.GONE);
        breakButtonsLayout.setVisibility(View.GONE);
        laborTransferLayout.setVisibility(View.GONE);
        managerOverrideBtn.setVisibility(View.GONE);
        notInStoreTv.setVisibility(View.VISIBLE);
    }

    /**
     * Splits "k1=v1&k2=v2" into a map. A pair without a value such as "k=" or "k" maps to "". A
     * null response throws; the exception is logged and an empty map is returned. For "k=a=b"
     * only "a" is kept, and a repeated key keeps its last value.
     */
    private HashMap<String, String> parseKeyValues(final String response) {
        HashMap<String, String> hashMap = new HashMap<>();
        try {

            String[] stringArray = response.split("&");
            for (String s : stringArray) {
                if (!ViewUtils.isBlank(s)) {
                    String[] pair = s.split("=");
                    hashMap.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);

        }
        return hashMap;
    }

    /**
     * Used for punch results; does nothing once the fragment is detached.
     */
    public void showAlert(String title, String message) {
        try {
            if (isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Checks the stored auth token against the validation URL in the background. A body of exactly
     * "true" keeps the session; any other non-null body marks the session expired and broadcasts
     * the logout action. A null response, from a failed request or a detached fragment, changes
     * nothing.
     */
    private class TokenValidationTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
                super.onPreExecute();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String response = null;
            try {
                if (isAdded() && getActivity() != null) {
                    List<String> list = new ArrayList<>();
                    list.add((String) app.getSessionValue(SessionKey.AUTH_TOKEN));
                    String tokenUrl = ResourceUtils.formatString(getActivity(), R.string.validate_token_url, list);
                    String contentType = getString(R.string.json);
                    response = RwsHttpClient.send(tokenUrl, "", getString(R.string.GET), contentType, getActivity(), false);
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);

            }

            return response;
        }

        @Override
        protected void onPostExecute(Object jsonObj) {

            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                if (jsonObj != null && !jsonObj.equals("true")) {
                    RwsHttpClient.sessionExpired = true;
                    Intent intent = new Intent();
                    intent.setAction(getContext().getString(R.string.ACTION_LOGOUT));
                    intent.putExtra(getContext().getString(R.string.isLogout), true);
                    getContext().sendBroadcast(intent);
                }
            }

        }
    }

    /**
     * Posts the last fix to the store search service and, back on the main thread, shows the
     * matching store and its local time, then starts TimeclockContextTask. handleStoreResult
     * closes the progress dialog before the context task opens its own.
     */
    private class StoreSearchTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return searchStore((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleStoreResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            if(isAdded() && getActivity() != null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        protected String searchStore(Void... params) {
            try {
                if (isAdded() && getActivity() != null) {
                    String response = null;
                    JSONObject requestBody = new JSONObject();
                    try {
                        // Coordinates are sent as strings. A JSONException here is only logged,
                        // and the request goes out with whatever fields were added.
                        requestBody.put("latitude", String.valueOf(lastLocation.getLatitude()));
                        requestBody.put("longitude", String.valueOf(lastLocation.getLongitude()));
                    } catch (JSONException e) {
                        EssLog.infoException(logTag, e);
                    }
                    String url = ResourceUtils.loadString(getActivity(), R.string.store_search);

                    response = RwsHttpClient.send(url, requestBody.toString(), getString(R.string.POST), getString(R.string.json), getActivity(), false);
                    return response;
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
            return null;
        }

        protected void handleStoreResult(String result) {
            if(isAdded() && getActivity() != null) {
                app.hideProgress();
                // A blank result or one equal to "NC" leaves the screen as it was, with only the
                // progress dialog closed.
                if (!ViewUtils.isBlank(result) && !result.equals("NC")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // statusCode 1 means a store matched the fix; any other code falls through
                        // to the geo-fence override check. A response lacking statusCode, storeId
                        // or storeName throws and shows store not found.
                        if (jsonObj.getInt("statusCode") == 1) {
                            storeId = jsonObj.getString("storeId");
                            String storeName = jsonObj.getString("storeName");
                            storeNameTv.setText(getString(R.string.ess_current_store) + " " + storeId + " - " + storeName);

                            Calendar calendar = Calendar.getInstance();
                            // With no zone in the response, the device zone is used and timeZoneId
                            // keeps its earlier value.
                            if(!jsonObj.has("timeZone") || ViewUtils.isBlank(jsonObj.getString("timeZone"))) {
                                timeZone = calendar.getTimeZone();
                                calendar.setTimeZone(timeZone);
                            } else {
                                // Four abbreviations are mapped to ids TimeZone accepts; PST
                                // becomes a region id that follows daylight saving, while CST and
                                // AST become fixed GMT offsets. Any other id passes through, and
                                // TimeZone.getTimeZone returns GMT for an id it does not
                                // recognize.
                                timeZoneId = jsonObj.getString("timeZone");
                                if(timeZoneId.equals("PST")) {
                                    timeZoneId = "America/Los_Angeles";
                                } else if(timeZoneId.equals("CST")) {
                                    timeZoneId = "GMT-6";
                                } else if(timeZoneId.equals("AST")) {
                                    timeZoneId = "GMT-4";
                                } else if(timeZoneId.equals("IST")) {
                                    timeZoneId = "Asia/Kolkata";
                                }
                                // US/Mountain is also mapped, to the fixed offset GMT-7, after the
                                // abbreviation checks.
                                if (timeZoneId.equals("US/Mountain")) {
                                    timeZoneId = "GMT-7";
                                }
                                timeZone = TimeZone.getTimeZone(timeZoneId);
                                calendar.setTimeZone(timeZone);
                            }
                            // punchTime and all four formatters take the same zone, so the date,
                            // time and am/pm text agree; this zone later reaches the punch record
                            // through dateFormat.
                            punchTime = calendar.getTime();
                            dateFormat.setTimeZone(timeZone);
                            amPmFormat.setTimeZone(timeZone);
                            timeFormat12.setTimeZone(timeZone);
                            timeFormat24.setTimeZone(timeZone);

                            String dayStr = dateFormat.format(punchTime);
                            dateDayTv.setText(dayStr);
                            if ("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
                                String timeStr = timeFormat24.format(punchTime);
                                timeTv.setText(timeStr);
                                amPmTv.setVisibility(View.GONE);
                            } else {
                                String timeStr = timeFormat12.format(punchTime);
                                timeTv.setText(timeStr);
                                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                                // The am/pm strings are forced to lowercase "am" and "pm" whatever
                                // the locale; 3:05 in the afternoon shows "03:05" with "pm".
                                symbols.setAmPmStrings(new String[]{"am", "pm"});
                                amPmFormat.setDateFormatSymbols(symbols);
                                String amPmStr = amPmFormat.format(punchTime);
                                amPmTv.setText(amPmStr);
                                amPmTv.setVisibility(View.VISIBLE);
                            }

                            // run() removes any pending post before reposting, so repeated lookups
                            // keep a single 5,000 ms loop rather than stacking several.
                            clockRefreshTask.run();
                            new TimeclockContextTask().execute(new Void[0]);
                        } else {
                            // With the geo-fence override, the employee can still punch when no
                            // store matched: the home unit id from the cached login data becomes
                            // storeId, and the cached unitTimeZone sets the zone.
                            if (overrideGeoFence) {
                                storeNameTv.setText(getString(R.string.ess_currently_not_store));

                                Calendar calendar = Calendar.getInstance();

                                try {
                                    if(AppState.jsonCache != null) {
                                        if(AppState.jsonCache.has("unitTimeZone")) {
                                            // Only the four abbreviations are remapped here;
                                            // US/Mountain is not.
                                            timeZoneId = AppState.jsonCache.getString("unitTimeZone");
                                            if(timeZoneId.equals("PST")) {
                                                timeZoneId = "America/Los_Angeles";
                                            } else if(timeZoneId.equals("CST")) {
                                                timeZoneId = "GMT-6";
                                            } else if(timeZoneId.equals("AST")) {
                                                timeZoneId = "GMT-4";
                                            } else if(timeZoneId.equals("IST")) {
                                                timeZoneId = "Asia/Kolkata";
                                            }
                                            timeZone = TimeZone.getTimeZone(timeZoneId);
                                            calendar.setTimeZone(timeZone);
                                        } else {
                                            timeZone = calendar.getTimeZone();
                                            calendar.setTimeZone(timeZone);
                                        }
                                        // If the cache has no home unit id, storeId keeps the
                                        // value from any earlier lookup.
                                        if(AppState.jsonCache.has("associateBasicDetailsBO") && AppState.jsonCache.getJSONObject("associateBasicDetailsBO").has("homeUnitId")) {
                                            storeId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                                        }
                                    } else {
                                        timeZone = calendar.getTimeZone();
                                        calendar.setTimeZone(timeZone);
                                    }
                                } catch (JSONException e) {
                                    EssLog.warnException(logTag, e);
                                    // A JSON error falls back to the device zone.
                                    timeZone = calendar.getTimeZone();
                                    calendar.setTimeZone(timeZone);
                                }
                                punchTime = calendar.getTime();
                                dateFormat.setTimeZone(timeZone);
                                amPmFormat.setTimeZone(timeZone);
                                timeFormat12.setTimeZone(timeZone);
                                timeFormat24.setTimeZone(timeZone);

                                String dayStr = dateFormat.format(punchTime);
                                dateDayTv.setText(dayStr);
                                if ("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
                                    String timeStr = timeFormat24.format(punchTime);
                                    timeTv.setText(timeStr);
                                    amPmTv.setVisibility(View.GONE);
                                } else {
                                    String timeStr = timeFormat12.format(punchTime);
                                    timeTv.setText(timeStr);
                                    DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                                    symbols.setAmPmStrings(new String[]{"am", "pm"});
                                    amPmFormat.setDateFormatSymbols(symbols);
                                    String amPmStr = amPmFormat.format(punchTime);
                                    amPmTv.setText(amPmStr);
                                    amPmTv.setVisibility(View.VISIBLE);
                                }

                                clockRefreshTask.run();
                                new TimeclockContextTask().execute(new Void[0]);
                            } else {
                                // With no store and no override, location updates stop and the
                                // punch rows are hidden.
                                stopLocationUpdates();
                                storeNameTv.setText(getString(R.string.ess_store_not_found));
                                showStoreNotFound();
                            }
                        }
                    } catch (JSONException e) {
                        stopLocationUpdates();
                        storeNameTv.setText(getString(R.string.ess_store_not_found));
                        showStoreNotFound();
                        EssLog.infoException(logTag, e);
                    }
                }
            }
        }
    }

    /**
     * Fetches the time-clock context for storeId with a GET and turns it into a DetailResponse,
     * which drives button visibility and the activity-code setting.
     */
    private class TimeclockContextTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchContext((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            handleContextResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            if(isAdded() && getActivity() != null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        protected String fetchContext(Void... params) {
            try {
                if (isAdded() && getActivity() != null) {
                    String response = null;
                    List<String> list = new ArrayList<>();
                    list.add(storeId);
                    // storeId is the value handleStoreResult set just before starting this task.
                    String timeclockContextUrl = ResourceUtils.formatString(getActivity(), R.string.fetch_timeclock_context, list);

                    String contentType = getString(R.string.json);
                    response = RwsHttpClient.send(timeclockContextUrl, "", getString(R.string.GET), contentType, getActivity(), false);

                    return response;
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
            return null;
        }

        protected void handleContextResult(String result) {
            if(isAdded() && getActivity() != null) {
                // A null or "NC" result leaves the buttons as they were, and only the progress
                // dialog closes.
                if (result != null && !result.equals("NC")) {

                    try {
                        // The result is parsed by FieldFactorySelector with the arguments 43 and
                        // "JSON" and cast to DetailResponse; a null result or any exception, a
                        // failed cast included, stops location updates and shows store not found.
                        clockData = (DetailResponse) new FieldFactorySelector().createField(result, 43, "JSON", getContext());

                        if (clockData != null) {
                            // The response replaces AppState.timeClockDetails for the whole app, and
                            // the flags read by updateButtonStates and onActivityResult come from
                            // it.
                            AppState.timeClockDetails = clockData;

                            if(clockData.getLabels().containsKey("SEND_ACTIVITY_CODES_TO_CLK")) {
                                sendActivityCodes = "Y".equals(clockData.getLabels().get("SEND_ACTIVITY_CODES_TO_CLK"));
                            }

                            updateButtonStates();
                        } else {
                            stopLocationUpdates();
                            storeNameTv.setText(getString(R.string.ess_store_not_found));
                            showStoreNotFound();
                        }
                    } catch (Exception e) {
                        stopLocationUpdates();
                        storeNameTv.setText(getString(R.string.ess_store_not_found));
                        showStoreNotFound();
                        EssLog.infoException(logTag, e);
                    }
                }
                // The progress dialog closes on every path while the fragment is attached.
                app.hideProgress();
                EssLog.debug(logTag, getString(R.string.ess_data_displayed));
            }
        }
    }

    /**
     * Builds one punch record from the badge, transaction type, times, override data and labor
     * codes, sends it to the punch URL and shows the server's message. Fields are read when the
     * background step runs, so they reflect the state at that moment, not at the click.
     */
    private class PunchRecordTask extends AsyncTask {
        /**
         * df is created with the default locale; sendPunch gives it dateFormat's zone on each run.
         */
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

        @Override
        protected Object doInBackground(Object[] params) {
            return sendPunch((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            handlePunchResult((String) object);
        }

        @Override
        protected void onPreExecute() {
            if(isAdded() && getActivity() != null) {
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        protected String sendPunch(Void... params) {
            try {
                if (isAdded() && getActivity() != null) {
                    String response = null;
                    // userId is the platform's Build.ID string, not an account id; it also starts
                    // jobId.
                    String userId = Build.ID;
                    Calendar calendar = Calendar.getInstance();

                    String origPunchTime = "";
                    String strCurrent = "", transData = "";

                    Date currentTime = calendar.getTime();
                    df.setTimeZone(dateFormat.getTimeZone());

                    // A manager override applies only when both date and time are set. Their
                    // concatenation is parsed with df, so together they must match yyyyMMddHHmmss:
                    // 8 date digits, then 6 time digits. The real current time then goes into
                    // origPunchTime; without an override, origPunchTime stays empty and strCurrent
                    // is the current time.
                    if(!ViewUtils.isBlank(AppState.overrideDate) && !ViewUtils.isBlank(AppState.overrideTime)) {
                        strCurrent = AppState.overrideDate + AppState.overrideTime;
                        try {
                            calendar.setTime(df.parse(strCurrent));
                        } catch (Exception e) {
                            // If parsing fails, calendar stays at the current time while
                            // strCurrent still carries the override text.
                            EssLog.infoException(logTag, e);
                        }
                        origPunchTime = df.format(currentTime);
                    } else {
                        strCurrent = df.format(currentTime);
                    }

                    // The zone offset in minutes is subtracted, which turns the wall time into UTC
                    // when df uses the same zone as timeZone. In America/Los_Angeles standard time
                    // the offset is -28,800,000 / 60000 = -480 minutes; adding 480 minutes turns
                    // 09:00 into 17:00, so punchTime ends in 170000.
                    int timeZoneOffset = (timeZone.getOffset(calendar.getTimeInMillis()) / 60000);
                    calendar.add(Calendar.MINUTE, -timeZoneOffset);

                    String punchTime = df.format(calendar.getTime());

                    // transData carries the manager override data and is empty otherwise; a
                    // non-blank value also sets the fifth URL argument to "Y".
                    if(!ViewUtils.isBlank(AppState.overrideData)) {
                        transData = AppState.overrideData;
                    }

                    String reqStr = "";

                    // Pipe-delimited punch record; the store id is sent only when no activity code was chosen
                    if(!ViewUtils.isBlank(activityCode)) {
                        reqStr = "3" + "|" + badgeId + "|" + txsTypeId + "|" + "A" + "|" + strCurrent + "|" + transData
                                + "|Y|K||" + userId + "||" + deptCode + "||" + punchTime + "|" + origPunchTime + "|" + activityCode + "|" + (char) 6;
                    } else {
                        reqStr = "3" + "|" + badgeId + "|" + txsTypeId + "|" + "A" + "|" + strCurrent + "|" + transData
                                + "|Y|K||" + userId + "|" + storeId + "|" + deptCode + "||" + punchTime + "|" + origPunchTime + "||" + (char) 6;
                    }

                    Log.e("txn", reqStr);

                    // After logging, every pipe is replaced by the character with code 5, which
                    // becomes the separator in the record sent; both forms end with the character
                    // with code 6.
                    reqStr = reqStr.replace("|", String.valueOf((char) 5));

                    // jobId joins userId and strCurrent with an underscore, so two punches from
                    // one device in the same second share a jobId.
                    String jobId = userId + "_" + strCurrent;

                    // The list fills the record_punch template in this order: userId, "T",
                    // strCurrent, jobId, the override marker, the saved latitude and longitude,
                    // and the record. The coordinates come from ESSLocationActivity's saved fix,
                    // not from lastLocation.
                    List<String> list = new ArrayList<>();
                    list.add(userId);
                    list.add("T");
                    list.add(strCurrent);
                    list.add(jobId);
                    list.add(!ViewUtils.isBlank(transData) ? "Y" : "");
                    list.add(String.valueOf(ESSLocationActivity.getSavedLocation().getLatitude()));
                    list.add(String.valueOf(ESSLocationActivity.getSavedLocation().getLongitude()));
                    list.add(reqStr);

                    String punchUrl = ResourceUtils.formatString(getActivity(), R.string.record_punch, list);

                    // sendSimple posts with an empty body and an empty content type; all the data
                    // travels in the URL.
                    response = RwsHttpClient.sendSimple(punchUrl, "", getString(R.string.POST), "", getActivity(), false);
                    return response;
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
            return null;
        }

        protected void handlePunchResult(String result) {
            if(isAdded() && getActivity() != null) {
                try {
                    if (!ViewUtils.isBlank(result) && !result.equals("NC")) {
                        HashMap<String, String> keyValue = null;
                        try {
                            keyValue = parseKeyValues(result);
                            // The reply is parsed as key=value pairs, and the value under key 1002
                            // becomes the alert text; a reply without that key gives a null
                            // message.
                            String message = keyValue.get("1002");

                            showAlert(getString(R.string.ess_time_clock), message);
                        } catch (Exception e) {
                            showAlert(getString(R.string.ess_error_title), getString(R.string.ess_action_unable));
                            EssLog.infoException(logTag, e);
                        }
                    } else {
                        showAlert(getString(R.string.ess_error_title), getString(R.string.ess_action_unable));
                    }
                    // This runs after success, failure and a parse error alike, so a manager
                    // override and the labor dialog's codes apply to one punch attempt only.
                    resetPunchState();
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);

                }
                app.hideProgress();
            }
        }
    }

    /**
     * The LocationListener callbacks are empty: updates requested by startLocationUpdates arrive
     * here and are ignored, and only the last known fix read at request time is used.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Requires ACCESS_FINE_LOCATION; without it nothing happens. The network provider is chosen
     * over GPS when useNetwork is set. Updates are requested every 300,000 ms or 10 m, and the
     * provider's last known fix, if any, sets lastLocation, latitude and longitude, updates the
     * zone on the first fix and starts a store search. locationManager must be set before this
     * runs.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
            locationRequested = true;

            if (useNetwork) {
                lastLocation = null;
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 10, this);
                Log.d("Network", "Network");
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();

                        if(firstLocationFix) {
                            firstLocationFix = false;
                            applyTimeZone();
                        }

                        new StoreSearchTask().execute(new Void[0]);
                    }
                }
            } else if (useGps) {
                lastLocation = null;
                if (lastLocation == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 10, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();

                            if(firstLocationFix) {
                                firstLocationFix = false;
                                applyTimeZone();
                            }

                            new StoreSearchTask().execute(new Void[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing while locationManager is null; otherwise removes this fragment as a listener
     * from every provider.
     */
    public void stopLocationUpdates() {
        if(locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Offers the system location settings screen or cancel; it appears after a denied permission
     * request or when useGps is false.
     */
    public void showGpsDisabledDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.ess_gps_not_enabled_error));
        alertDialogBuilder.setMessage(getString(R.string.ess_gps_not_enabled_message));
        alertDialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);startActivity(callGPSSettingIntent);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.ess_cancel),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. A grant starts updates only when useGps is set;
        // otherwise, and on denial or cancellation, the settings dialog appears.
        if (requestCode == 100) {
            // If request is cancelled, the result arrays are empty
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (useGps) {
                    startLocationUpdates();
                } else {
                    showGpsDisabledDialog();
                }
            } else {
                showGpsDisabledDialog();
            }
            return;
        }
    }

    /**
     * Walks the view tree depth first, giving every view except an EditText a listener that hides
     * the keyboard. Returning false lets the touch go on to the view's own handling, so buttons
     * still receive their clicks.
     */
    public void attachTouchListeners(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        if(view instanceof ViewGroup) {
            for (int i = 0; i<((ViewGroup)view).getChildCount(); i++) {
                View nextChild = ((ViewGroup)view).getChildAt(i);
                attachTouchListeners(nextChild);
            }
        }
    }

    /**
     * Location updates are removed when the fragment is destroyed; the clock loop is stopped
     * earlier, in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopLocationUpdates();
    }

    /**
     * Redraws the date, time and am/pm text for the current moment in the zone named by
     * timeZoneId, or in the device zone when it is blank. The timeZone field changes only in the
     * first case. The 24-hour property is read again here instead of using use24HrFormat.
     */
    private void applyTimeZone() {
        try {
            Calendar calendar = null;

            if(!ViewUtils.isBlank(timeZoneId)) {
                timeZone = TimeZone.getTimeZone(timeZoneId);
                calendar = Calendar.getInstance(timeZone);
                Log.d("Time zone", "=" + timeZone.getDisplayName());

                punchTime = calendar.getTime();
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                amPmFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                timeFormat12.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                timeFormat24.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            } else {
                calendar = Calendar.getInstance();
                TimeZone defaultZone = calendar.getTimeZone();
                Log.d("Time zone", "=" + defaultZone.getDisplayName());

                punchTime = calendar.getTime();
                dateFormat.setTimeZone(defaultZone);
                amPmFormat.setTimeZone(defaultZone);
                timeFormat12.setTimeZone(defaultZone);
                timeFormat24.setTimeZone(defaultZone);
            }

            String dayStr = dateFormat.format(punchTime);
            dateDayTv.setText(dayStr);

            if("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
                String timeStr = timeFormat24.format(punchTime);
                timeTv.setText(timeStr);
                amPmTv.setVisibility(View.GONE);
            } else {
                String timeStr = timeFormat12.format(punchTime);
                timeTv.setText(timeStr);
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(new String[] { "am", "pm" });
                amPmFormat.setDateFormatSymbols(symbols);
                String amPmStr = amPmFormat.format(punchTime);
                amPmTv.setText(amPmStr);
                amPmTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Reposts itself every 5,000 ms until isDetached() returns true or the view is destroyed. It
     * is started after each store lookup, replacing any pending post.
     */
    Runnable clockRefreshTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (!isDetached()) {
                refreshClock();
                handler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Updates only the time and am/pm text, in the formatters' current zone; the date line is not
     * touched here and changes only on a store lookup or in applyTimeZone.
     */
    private void refreshClock() {
        try {
            Date now = Calendar.getInstance().getTime();

            if(use24HrFormat) {
                String timeStr = timeFormat24.format(now);
                timeTv.setText(timeStr);
                amPmTv.setVisibility(View.GONE);
            } else {
                String timeStr = timeFormat12.format(now);
                timeTv.setText(timeStr);
                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                symbols.setAmPmStrings(new String[] { "am", "pm" });
                amPmFormat.setDateFormatSymbols(symbols);
                String amPmStr = amPmFormat.format(now);
                amPmTv.setText(amPmStr);
                amPmTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Clears the manager override values so that a later instance of the screen starts without
     * them.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        AppState.overrideDate = "";
        AppState.overrideTime = "";
        AppState.overrideData = "";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the callback stops the clock loop; isDetached() stays false while only the view
        // is destroyed, so without this the loop would keep writing to the old views.
        handler.removeCallbacks(clockRefreshTask);
        AppState.overrideDate = "";
        AppState.overrideTime = "";
        AppState.overrideData = "";
    }
}
