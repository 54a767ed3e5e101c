/*
 * Builds the home screen: a title showing either a welcome with the associate's first name or the
 * current store, up to seven feature tiles, and logout and drawer buttons. onCreateView finds
 * seven fixed tile containers. buildTiles then walks parallel name and icon resource arrays and
 * keeps only the entries whose permission and feature checks pass. bindTiles inflates one tile per
 * kept entry into the container at the same index. A tile click turns the tile's text back into a
 * slider position through getSliderIndex and passes it to the hosting activity, which must
 * implement NavigationListener. A one-shot pending target held in ESSApplication can also trigger
 * navigation as soon as the view is built.
 */
package com.valmeza.android.rws.ess.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model2.PlanInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "$" + DashboardFragment.class.getSimpleName() + "$";
    /**
     * Fixed slots from the layout; tile i from buildTiles goes into tileLayouts[i], so the cap of
     * 7 tiles in buildTiles must match this length.
     */
    private LinearLayout[] tileLayouts;
    /**
     * The hosting activity seen as a NavigationListener; tile clicks, the logout button and the
     * pending-target handling all go through it.
     */
    private NavigationListener navigator;
    /**
     * Parsed from the session in buildTiles and read by hasPermission, so it is only valid once
     * buildTiles has run.
     */
    private JSONObject permissionsJson;
    private ESSApplication app;
    /**
     * Kept tiles in display order as returned by buildTiles; bindTiles reads them by index.
     */
    private ArrayList<PlanInfo> tiles;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.ess_fragment_dashboard, container, false);
        try {
            // When the fragment is detached, the bare layout is returned before any getString or
            // getActivity call, since those need an attached fragment.
            if (!isAdded() || getActivity() == null)
                return view;
            ImageButton logout = (ImageButton) view.findViewById(R.id.btn_logout);
            ImageButton navigationIcon = (ImageButton) view.findViewById(R.id.ib_nav_lines);
            // Index 0 to 6 matches the rank buildTiles gives each kept tile.
            tileLayouts = new LinearLayout[7];
            tileLayouts[0] = (LinearLayout) view.findViewById(R.id.rl_1);
            tileLayouts[1] = (LinearLayout) view.findViewById(R.id.rl_2);
            tileLayouts[2] = (LinearLayout) view.findViewById(R.id.rl_3);
            tileLayouts[3] = (LinearLayout) view.findViewById(R.id.rl_4);
            tileLayouts[4] = (LinearLayout) view.findViewById(R.id.rl_5);
            tileLayouts[5] = (LinearLayout) view.findViewById(R.id.rl_6);
            tileLayouts[6] = (LinearLayout) view.findViewById(R.id.rl_7);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            title.setSelected(true);
            app = (ESSApplication) getActivity().getApplicationContext();
            // A missing associate object or first name throws here; it is only logged, so the
            // layout's default title stays and the rest of the setup still runs.
            try {
                String titleName = getString(R.string.ess_welcome) + " "
                    + AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("firstName");
                // Only inside a store with both id and name known does the title switch to the
                // store text, allowing two lines. For example, store "12" named "Main" gives the
                // current-store label followed by "12-Main". Every other case shows the welcome
                // text.
                if (AppState.withinStore) {
                    if (!ViewUtils.isBlank(AppState.storeId) && !ViewUtils.isBlank(AppState.storeName)) {
                        title.setSingleLine(false);
                        title.setMaxLines(2);
                        title.setGravity(Gravity.LEFT);
                        title.setText(getString(R.string.ess_current_store_is) + " " + AppState.storeId + "-" + AppState.storeName);
                        // Text that wraps to two lines is shrunk to 13sp so both lines fit.
                        if (title.getLineCount() == 2) {
                            title.setTextSize(13.0f);
                        }
                    } else {
                        title.setText(titleName);
                    }
                } else {
                    title.setText(titleName);
                }
            } catch (JSONException excep) {
                EssLog.warnException(TAG, excep);
            }
            // This cast must succeed before the listeners below are set. If it fails, the outer
            // catch logs the error and returns a view with unbound buttons and no tiles.
            navigator = (NavigationListener) getActivity();
            logout.setOnClickListener(this);
            navigationIcon.setOnClickListener(this);
            // buildTiles must fill tiles before bindTiles reads them.
            tiles = buildTiles();
            bindTiles();
            SharedPreferences pref = ESSApplication.getInstance().getPreferences();
            // Defaults to false when the shared-device key was never stored.
            Boolean isSharedPhone = false;
            if (pref.contains(getString(R.string.SHARED_DEV)))
                isSharedPhone = pref.getBoolean(getString(R.string.SHARED_DEV), false);
            // pendingTarget acts as a one-shot target: "clock", "schedule" or "requests" opens
            // that screen. Any other non-empty value is cleared without navigating.
            if (!ESSApplication.pendingTarget.equals("")) {
                if (isAdded() && getActivity() != null) {
                    // On a shared device the clock target shows an error dialog instead of opening
                    // the time clock; its OK button only dismisses the dialog.
                    if (ESSApplication.pendingTarget.equals("clock")) {
                        if (isSharedPhone) {
                            if (isAdded() && getActivity() != null) {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                alertDialog.setTitle(getString(R.string.ess_error_title));
                                alertDialog.setMessage(getString(R.string.ess_shared_device_clock_error));
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();
                            }
                        } else
                            navigator.onSelect(ESSSliderActivity.timeClockPosition);
                    } else if (ESSApplication.pendingTarget.equals("schedule")) {
                        navigator.onSelect(ESSSliderActivity.schedulePosition);
                    } else if (ESSApplication.pendingTarget.equals("requests")) {
                        navigator.onSelect(ESSSliderActivity.requestsPosition);
                    }
                    // Cleared once it has been handled, so coming back to the dashboard does not
                    // navigate a second time.
                    ESSApplication.pendingTarget = "";
                }
            }
            EssLog.debug(TAG, getString(R.string.ess_data_displayed));
        } catch (Exception ex) {
            // Any other failure is logged, and the partly set-up view is still returned.
            EssLog.infoException(TAG, ex);
        }
        return view;
    }

    /**
     * Returns tiles in display order. It walks dashboard_names and dashboard_icons in step, so
     * index i of both arrays must describe the same feature. It stops after 7 kept tiles. Rank is
     * the count of tiles kept so far, so ranks run 0..n-1 with no gaps: if the names are A, B and
     * C and B fails its checks, A gets rank 0 and C gets rank 1. Returns an empty list when
     * detached or when the permission list cannot be parsed.
     */
    private ArrayList<PlanInfo> buildTiles() {
        ArrayList<PlanInfo> data = new ArrayList<PlanInfo>();
        try {
            if (!isAdded() || getActivity() == null)
                return data;
            TypedArray typedArray = getResources().obtainTypedArray(R.array.dashboard_icons);
            String[] array = getResources().getStringArray(R.array.dashboard_names);
            boolean geofenceOverride = false;
            int positionId = ConfigParser.getUnitBasicDetails().getPositionId();
            boolean hideTradeBoard = false;
            // The trade board tile is suppressed whenever the unit's position id is below
            // AppState.weekStart.
            if (positionId < AppState.weekStart)
                hideTradeBoard = true;

            try {
                // The override is true only when the employee attribute map exists, is neither
                // blank nor the text "null", and the first element of its OVERRIDE_GEO_FENCE array
                // has "third" equal to "Y". Any JSON error leaves it false.
                if (AppState.jsonCache != null &&
                    AppState.jsonCache.has("empAttr2EmpAttrDetailsMap") &&
                    !ViewUtils.isBlank(String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap"))) &&
                    !String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap")).equals("null") &&
                    AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").has("OVERRIDE_GEO_FENCE")
                    ) {
                    JSONArray geoArray = AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").getJSONArray("OVERRIDE_GEO_FENCE");
                    if (geoArray != null && geoArray.length() > 0) {
                        JSONObject jsonObject = geoArray.getJSONObject(0);
                        if (jsonObject.has("third")) {
                            if ("Y".equals(jsonObject.getString("third")))
                                geofenceOverride = true;
                        }
                    }
                }
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }

            // A missing session value or one that is not a JSON object makes the constructor
            // throw; nothing has been added yet, so an empty list is returned.
            String custPermissions = (String) app.getSessionValue(SessionKey.AUTHORIZATION_RESOURCE_CONTROL_LIST);
            try {
                permissionsJson = new JSONObject(custPermissions);
            } catch (Exception excep) {
                EssLog.infoException(TAG, excep);
                return data;
            }
            boolean sharedPhone = false;
            SharedPreferences pref = ESSApplication.getInstance().getPreferences();
            if (pref.contains(getString(R.string.SHARED_DEV)))
                sharedPhone = pref.getBoolean(getString(R.string.SHARED_DEV), false);
            // Unboxing throws if the session holds no cross-site value; the outer catch then
            // returns the still-empty list.
            boolean enableCrossSite = (Boolean) app.getSessionValue(SessionKey.ENABLE_CROSS_SITE);
            int counter = 0;
            // Each branch that adds a tile increments counter, so at most seven names can pass,
            // one per tileLayouts slot.
            for (int i = 0; i < array.length && counter < 7; i++) {
                // Names matching the dashboard or logout header never become tiles.
                if (array[i].equals(getString(R.string.ess_dashboard)) ||
                    array[i].equals(getString(R.string.ess_logout_header)) ||
                    array[i].equals(getString(R.string.ess_logout_header)) ||
                    array[i].equals(getString(R.string.ess_logout_header)) ||
                    array[i].equals(getString(R.string.ess_logout_header)))
                    continue;
                else if (array[i].equals(getString(R.string.ess_leave_bal)) &&
                    hasPermission("ESS_ACCRUAL_BALANCES", "READ") && TimeUtils.isFeatureEnabled("ESS_ACCRUAL_BALANCES")) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (array[i].equals(getString(R.string.ess_timecard)) &&
                    hasPermission("ESS_TIMECARD", "READ") && TimeUtils.isFeatureEnabled("ESS_TIMECARD")) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (array[i].equals(getString(R.string.ess_availability)) &&
                    hasPermission("ESSAVAIL", "READ") && TimeUtils.isFeatureEnabled("ESSAVAIL")) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (array[i].equals(getString(R.string.ess_profile)) &&
                    hasPermission("ESS_PROFILE", "READ") && TimeUtils.isFeatureEnabled("ESS_PROFILE")) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (array[i].equals(getString(R.string.ess_time_clock)) && (TimeUtils.isFeatureEnabled("ESS_CLOCK") || geofenceOverride) && !sharedPhone && AppState.mobileClockEnabled) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (array[i].equals(getString(R.string.ess_delegation)) &&
                    hasPermission("ASSOCIATE_DELEGATION", "READ") &&
                    (!AppState.jsonCache.getJSONObject("productFeatures").has("ENABLE_REPORTING_HIERARCHY") ||
                        !AppState.jsonCache.getJSONObject("productFeatures").getString("ENABLE_REPORTING_HIERARCHY").equals("N")) &&
                    TimeUtils.isFeatureEnabled("ASSOCIATE_DELEGATION")) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (array[i].equals(getString(R.string.ess_schedule))
                    && hasPermission("ESS_SCHEDULEWEEKLY", "READ") && TimeUtils.isFeatureEnabled("ESS_SCHEDULEWEEKLY")) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (array[i].equals(getString(R.string.ess_requests))
                    && hasPermission("ESS_STAFF_REQ_CALR", "READ") && TimeUtils.isFeatureEnabled("ESS_STAFF_REQ_CALR")) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (
                    array[i].equals(getString(R.string.ess_trade_board)) &&
                        hasPermission("ESS_SHIFTBIDDING", "READ") && TimeUtils.isFeatureEnabled("ESS_SHIFTBIDDING") && !hideTradeBoard
                    ) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (
                    array[i].equals(getString(R.string.ess_alternate_work_locations)) && enableCrossSite &&
                        ConfigParser.hasYesFlag("EMP_SHARE_ESS", "READ") && TimeUtils.isFeatureEnabled("ESS_EMP_SHARE_ESS")
                    ) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                } else if (
                    array[i].equals(getString(R.string.ess_store_schedule)) &&
                        ConfigParser.hasYesFlag("ESS_STORE_SCHEULE_WEEKLY", "READ") && TimeUtils.isFeatureEnabled("ESS_STORE_SCHEULE_WEEKLY")
                    ) {
                    addTile(counter, typedArray.getResourceId(i, -1), array[i], data);
                    counter++;
                }
            }

            // Releases the typed array obtained above once every icon id has been read.
            typedArray.recycle();

        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
        return data;
    }

    /**
     * True only when permissionsJson holds an object for the feature whose perm field is exactly
     * "Y". A missing feature, a missing field, any other value, or a non-object entry gives false.
     * Call it only after buildTiles has assigned permissionsJson.
     */
    private boolean hasPermission(String feature, String perm) {
        try {
            if (permissionsJson.has(feature)) {
                if (permissionsJson.getJSONObject(feature).has(perm) && "Y".equals(permissionsJson.getJSONObject(feature).getString(perm)))
                    return true;
            }
        } catch (JSONException excep) {
            EssLog.warnException(TAG, excep);
        }
        return false;
    }

    /**
     * The drawable id goes into planId, and bindTiles later reads it back as the tile icon. Rank
     * is the tile's slot index.
     */
    private void addTile(int rank, int drawableId, String tileName, ArrayList<PlanInfo> data) {
        try {
            PlanInfo planInfo = new PlanInfo();
            planInfo.setPlanId(drawableId);
            planInfo.setPlanName(tileName);
            planInfo.setPlanCode("");
            planInfo.setPlanRank(rank);
            planInfo.setEnabled(false);
            data.add(planInfo);
        } catch (Exception ex) {
            EssLog.warnException(TAG, ex);
        }
    }

    /**
     * Fills tileLayouts[i] with tile i. Tiles from index 3 onward get the smaller text and icon
     * sizes. Because buildTiles caps tiles at 7, i stays within the array. An exception stops
     * binding at the failing tile and leaves the earlier tiles in place.
     */
    private void bindTiles() {
        int i = 0;
        try {
            for (; i < tiles.size(); ++i) {
                LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ess_dashboard_tile, null, false);
                TextView text = (TextView) view.findViewById(R.id.hdr_text);
                ImageView image = (ImageView) view.findViewById(R.id.option_image);
                if (i >= 3) {
                    // getDimensionPixelOffset returns pixels, so the size is applied with the
                    // pixel unit rather than sp.
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.ess_dashboard_text_size_small));
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.height = getResources().getDimensionPixelSize(R.dimen.ess_dashboard_icon_size_small);
                    params.width = getResources().getDimensionPixelSize(R.dimen.ess_dashboard_icon_size_small);
                    ((ImageView) view.findViewById(R.id.option_image)).setLayoutParams(params);
                }
                PlanInfo plan = tiles.get(i);
                String name = plan.getPlanName();
                text.setText(name);
                image.setImageDrawable(getResources().getDrawable(plan.getPlanId()));
                tileLayouts[i].addView(view);
                // The tile name stored as the tag is the only thing the click listener uses to
                // find the target screen.
                tileLayouts[i].setTag(name);
                tileLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String val = (String) v.getTag();
                        int sliderPosition = getSliderIndex(val);
                        navigator.onSelect(sliderPosition);
                    }
                });
            }
        } catch (Exception ex) {
            EssLog.warnException(TAG, ex);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The drawer branch fetches the activity again and checks that the fragment is
            // attached; the logout branch relies on navigator set in onCreateView.
            if (v.getId() == R.id.btn_logout) {
                navigator.showLogoutDialog();
            } else if (v.getId() == R.id.ib_nav_lines) {
                if (isAdded() && getActivity() != null) {
                    NavigationListener navigationListener = (NavigationListener) getActivity();
                    navigationListener.toggleDrawer(v);
                }
            }
        } catch (Exception ex) {
            EssLog.warnException(TAG, ex);
        }
    }

    /**
     * Matches the tile's displayed text against the same string resources used in buildTiles. Any
     * name not listed here falls back to the dashboard position, so a new tile needs a branch here
     * as well.
     */
    private int getSliderIndex(String tag) {
        if (tag.equals(getResources().getString(R.string.ess_schedule))) {
            return ESSSliderActivity.schedulePosition;
        } else if (tag.equals(getResources().getString(R.string.ess_requests))) {
            return ESSSliderActivity.requestsPosition;
        } else if (tag.equals(getResources().getString(R.string.ess_trade_board))) {
            return ESSSliderActivity.tradeBoardPosition;
        } else if (tag.equals(getResources().getString(R.string.ess_leave_bal))) {
            return ESSSliderActivity.leaveBalancePosition;
        } else if (tag.equals(getResources().getString(R.string.ess_timecard))) {
            return ESSSliderActivity.timecardPosition;
        } else if (tag.equals(getResources().getString(R.string.ess_availability))) {
            return ESSSliderActivity.availabilityPosition;
        } else if (tag.equals(getResources().getString(R.string.ess_profile))) {
            return ESSSliderActivity.profilePosition;
        } else if (tag.equals(getResources().getString(R.string.ess_time_clock))) {
            return ESSSliderActivity.timeClockPosition;
        } else if (tag.equals(getResources().getString(R.string.ess_delegation))) {
            return ESSSliderActivity.delegationPosition;
        } else if (tag.equals(getResources().getString(R.string.ess_alternate_work_locations))) {
            return ESSSliderActivity.alternateWorkLocationsPosition;
        } else if (tag.equals(getResources().getString(R.string.ess_store_schedule))) {
            return ESSSliderActivity.storeSchedulePosition;
        } else
            return ESSSliderActivity.dashboardPosition;  //Dashboard
    }
}
