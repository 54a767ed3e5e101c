/*
 * Lets the user pick departments and a scheduled or not-scheduled status filter for the store
 * schedule, then hands the choice back to the calling activity as a result. onCreate inflates the
 * layout and calls onBack. That method reads the incoming extras and the home department from
 * AppState.jsonCache, sorts the departments, adds a select-all row and wires the list and buttons.
 * List taps and the two status rows change the fields directly. Apply returns those fields, Reset
 * first replaces them with configured defaults and returns those, and Close leaves without setting
 * a result.
 */
package com.valmeza.android.rws.ess.storeschedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ContactInfo;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.storeschedule.adapters.DepartmentListAdapter;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSStoreScheduleFilterPopup extends BaseActivity implements View.OnClickListener {

    private static final String logTag = "$" + ESSStoreScheduleFilterPopup.class.getSimpleName() + "$";
    private ListView departmentList;
    /**
     * Department rows: getFirstName holds the key stored in the selection, and getLastName holds
     * the label shown and sorted on.
     */
    private ArrayList<ContactInfo> departments = new ArrayList<>();
    /**
     * scheduledOnly and notScheduledOnly can both be true. allSelected becomes true only through
     * the select-all row or an "all" default, and any single-row tap sets it back to false.
     */
    private boolean scheduledOnly = false, notScheduledOnly = false, allSelected = false;
    private HashSet<String> selectedDepartments = new HashSet<>();
    private ImageView scheduledIcon, notScheduledIcon;
    /**
     * Read from associateBasicDetailsBO.homeDeptId and used as the fallback selection; it keeps
     * its initial value when the cache lacks that object.
     */
    private String homeDepartmentId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_store_schedule_filter_popup);
        onBack();
    }

    private void onBack() {
        try {
            TextView btnClose = (TextView) findViewById(R.id.BTN_close);
            Button btnApply = (Button) findViewById(R.id.BTN_apply);
            Button btnReset = (Button) findViewById(R.id.BTN_reset);
            RelativeLayout rSchedule = (RelativeLayout) findViewById(R.id.RL_scheduled);
            RelativeLayout rNotSchedule = (RelativeLayout) findViewById(R.id.RL_not_scheduled);
            scheduledIcon = (ImageView) findViewById(R.id.scheduled_iv);
            notScheduledIcon = (ImageView) findViewById(R.id.not_scheduled_iv);
            departmentList = (ListView) findViewById(R.id.LV_department);
            // Reset here, so a missing SELECTED_DEPARTMENTS extra leaves an empty selection rather
            // than the home department; the home fallback below applies only when that extra is
            // present but null.
            selectedDepartments = new HashSet<>();
            try {
                if (AppState.jsonCache != null && AppState.jsonCache.has("associateBasicDetailsBO")) {
                    JSONObject jObj = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
                    // getString throws if homeDeptId is missing; that exception is caught just
                    // below and the rest of setup continues.
                    homeDepartmentId = jObj.getString("homeDeptId");
                }
            } catch (JSONException e) {
                EssLog.warnException(logTag, e);
            }
            departments = new ArrayList<>();
            Bundle extras = getIntent().getExtras();
            if (null != extras) {
                if (extras.containsKey("DEPARTMENT_LIST")) {
                    departments = (ArrayList<ContactInfo>) extras.getSerializable("DEPARTMENT_LIST");
                }
                if (extras.containsKey("SELECTED_DEPARTMENTS")) {
                    selectedDepartments = (HashSet<String>) extras.getSerializable("SELECTED_DEPARTMENTS");
                }

                // A status flag passed as true also shows its check icon, which onClick later
                // reads as that flag's state.
                if (extras.containsKey("SCHEDULED")) {
                    scheduledOnly = extras.getBoolean("SCHEDULED");
                    if (scheduledOnly) {
                        scheduledIcon.setVisibility(View.VISIBLE);
                    }
                }
                if (extras.containsKey("NOT_SCHEDULED")) {
                    notScheduledOnly = extras.getBoolean("NOT_SCHEDULED");
                    if (notScheduledOnly) {
                        notScheduledIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (selectedDepartments == null){
                selectedDepartments = new HashSet<>();
                if (!ViewUtils.isBlank(homeDepartmentId)) {
                    selectedDepartments.add(homeDepartmentId);
                }
            }

            // Sorting happens before the select-all row is added, so an added row always sits at
            // index 0; a select-all row already in the incoming list is sorted by its label like
            // the others.
            Collections.sort(departments, new DepartmentComparator());
            boolean selectAllExists = false;
            for (int i = 0; i < departments.size(); i++) {
                ContactInfo d = departments.get(i);
                if ("ALL".equals(d.getFirstName())) {
                    selectAllExists = true;
                }
            }

            if (!selectAllExists) {
                ContactInfo allDepartments = new ContactInfo();
                allDepartments.setLastName(getString(R.string.ess_select_all));
                allDepartments.setFirstName("ALL");
                departments.add(0, allDepartments);
            }

            DepartmentListAdapter departListAdapter = new DepartmentListAdapter(
                    this, R.layout.ess_department_list_item,
                    departments, selectedDepartments);
            departmentList.setAdapter(departListAdapter);
            departmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    DepartmentListAdapter.DepartmentViewHolder holder = (DepartmentListAdapter.DepartmentViewHolder) view.getTag();
                    String departmentKey = holder.key;
                    // Whether select-all is on is judged by "ALL" being in the set, not by the
                    // allSelected field.
                    if ("ALL".equals(departmentKey)) {
                        if (!selectedDepartments.contains(departmentKey)) {
                            selectedDepartments = new HashSet<>();
                            for (int k = 0; k < departments.size(); k++) {
                                selectedDepartments.add(departments.get(k).getFirstName());
                            }
                            // Every department key, "ALL" included, is added above; the loop below
                            // walks only the row views that currently exist to show their icons.
                            for (int j = 0; j < departmentList.getChildCount(); j++) {
                                View v = ViewUtils.getListItemView(j, departmentList);
                                DepartmentListAdapter.DepartmentViewHolder h = (DepartmentListAdapter.DepartmentViewHolder) v.getTag();
                                selectedDepartments.add(h.key);
                                h.icon.setVisibility(View.VISIBLE);
                            }
                            allSelected = true;
                        } else {
                            // Clearing replaces the set and hides icons only on the row views
                            // currently laid out.
                            selectedDepartments = new HashSet<>();
                            for (int j = 0; j < departmentList.getChildCount(); j++) {
                                View v = ViewUtils.getListItemView(j, departmentList);
                                DepartmentListAdapter.DepartmentViewHolder h = (DepartmentListAdapter.DepartmentViewHolder) v.getTag();
                                h.icon.setVisibility(View.INVISIBLE);
                            }
                            allSelected = false;
                        }
                    } else {
                        // A null or empty set gets a fresh set holding just this key.
                        if (selectedDepartments == null || selectedDepartments.size() == 0) {
                            selectedDepartments = new HashSet<>();
                            selectedDepartments.add(departmentKey);
                            holder.icon.setVisibility(View.VISIBLE);
                        } else {
                            if (selectedDepartments != null) {
                                if (!selectedDepartments.contains(departmentKey)) {
                                    selectedDepartments.add(departmentKey);
                                    holder.icon.setVisibility(View.VISIBLE);
                                } else {
                                    selectedDepartments.remove(departmentKey);
                                    holder.icon.setVisibility(View.INVISIBLE);
                                }
                                // a single change clears the "select all" row
                                if (selectedDepartments.contains("ALL")) {
                                    selectedDepartments.remove("ALL");
                                    // The first row view is expected to be the select-all row. Its
                                    // key is checked before its icon is hidden, because a
                                    // select-all row from the incoming list may have sorted
                                    // elsewhere.
                                    View v = ViewUtils.getListItemView(0, departmentList);
                                    DepartmentListAdapter.DepartmentViewHolder h = (DepartmentListAdapter.DepartmentViewHolder) v.getTag();
                                    if ("ALL".equals(h.key)) {
                                        h.icon.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                        // Any single-row tap ends the all-selected state, even one that checks a
                        // row.
                        allSelected = false;
                    }
                }
            });

            rSchedule.setOnClickListener(this);
            rNotSchedule.setOnClickListener(this);
            btnClose.setOnClickListener(this);
            btnApply.setOnClickListener(this);
            btnReset.setOnClickListener(this);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each status row toggles from its icon's current visibility, which keeps the icon and
            // its flag in step; the two flags are independent of each other.
            if (v.getId() == R.id.RL_scheduled) {
                if (scheduledIcon.getVisibility() == View.VISIBLE) {
                    scheduledOnly = false;
                    scheduledIcon.setVisibility(View.INVISIBLE);
                } else {
                    scheduledOnly = true;
                    scheduledIcon.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.RL_not_scheduled) {
                if (notScheduledIcon.getVisibility() == View.VISIBLE) {
                    notScheduledOnly = false;
                    notScheduledIcon.setVisibility(View.INVISIBLE);
                } else {
                    notScheduledOnly = true;
                    notScheduledIcon.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.BTN_apply) {
                applyFilter();
            } else if (v.getId() == R.id.BTN_reset) {
                resetFilters();
            } else if (v.getId() == R.id.BTN_close) {
                // No result is set on this path, so the caller receives the activity's default
                // canceled result.
                onBackPressed();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Returns the current choices under the same keys the activity reads on start, plus
     * IS_ALL_SELECTED.
     */
    private void applyFilter() {
        try {
            Intent mIntent = new Intent();
            mIntent.putExtra("SELECTED_DEPARTMENTS", selectedDepartments);
            mIntent.putExtra("SCHEDULED", scheduledOnly);
            mIntent.putExtra("NOT_SCHEDULED", notScheduledOnly);
            mIntent.putExtra("IS_ALL_SELECTED", allSelected);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Reset takes effect at once: the defaults are returned as an OK result without showing them
     * to the user first.
     */
    private void resetFilters() {
        try {
            applyDefaultFilters();
            Intent mIntent = new Intent();
            mIntent.putExtra("SELECTED_DEPARTMENTS", selectedDepartments);
            mIntent.putExtra("SCHEDULED", scheduledOnly);
            mIntent.putExtra("NOT_SCHEDULED", notScheduledOnly);
            mIntent.putExtra("IS_ALL_SELECTED", allSelected);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    // restores the filters configured under uicMap.essStoreSchedule, falling back to the home department
    private void applyDefaultFilters() {
        // Any path without a department default falls back to the home department alone. Any path
        // without a status default falls back to scheduled only. An exception, such as a null
        // cache or a value of the wrong JSON type, lands in the same fallback.
        try {
            if (AppState.jsonCache.has("uicMap")) {
                if (AppState.jsonCache.getJSONObject("uicMap").has("essStoreSchedule")) {
                    JSONObject essStoreScheduleObj = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("essStoreSchedule");
                    if (essStoreScheduleObj.has("defaultDepartmentFilter")) {
                        // With "all" in any letter case, the set gets "ALL" plus every department
                        // key, matching what a tap on the select-all row produces.
                        if ("all".equals(essStoreScheduleObj.getString("defaultDepartmentFilter").toLowerCase())) {
                            selectedDepartments = new HashSet<>();
                            selectedDepartments.add("ALL");
                            allSelected = true;
                            for (int i = 0; i < departments.size(); i++) {
                                ContactInfo c = departments.get(i);
                                selectedDepartments.add(c.getFirstName());
                            }
                        } else {
                            selectedDepartments = new HashSet<>();
                            if (!ViewUtils.isBlank(homeDepartmentId)) {
                                selectedDepartments.add(homeDepartmentId);
                            }
                            allSelected = false;
                        }
                    } else {
                        selectedDepartments = new HashSet<>();
                        if (!ViewUtils.isBlank(homeDepartmentId)) {
                            selectedDepartments.add(homeDepartmentId);
                        }
                        allSelected = false;
                    }
                    if (essStoreScheduleObj.has("defaultStatusFilter")) {
                        // Each entry containing "non" in any case turns on not-scheduled, and
                        // every other entry turns on scheduled. Example: ["Scheduled",
                        // "NonScheduled"] sets both, ["NonScheduled"] alone sets only
                        // not-scheduled, and an empty array leaves both false.
                        JSONArray array = essStoreScheduleObj.getJSONArray("defaultStatusFilter");
                        if (array != null) {
                            scheduledOnly = false;
                            notScheduledOnly = false;
                            for (int i = 0; i < array.length(); i++) {
                                String type = array.getString(i);
                                if (type.toLowerCase().contains("non")) {
                                    notScheduledOnly = true;
                                    if (array.length() == 1) {
                                        scheduledOnly = false;
                                    }
                                }
                                if (!type.toLowerCase().contains("non")) {
                                    scheduledOnly = true;
                                    if (array.length() == 1) {
                                        notScheduledOnly = false;
                                    }
                                }
                            }
                        } else {
                            scheduledOnly = true;
                            notScheduledOnly = false;
                        }
                    } else {
                        scheduledOnly = true;
                        notScheduledOnly = false;
                    }
                } else {
                    scheduledOnly = true;
                    notScheduledOnly = false;
                    selectedDepartments = new HashSet<>();
                    if (!ViewUtils.isBlank(homeDepartmentId)) {
                        selectedDepartments.add(homeDepartmentId);
                    }
                    allSelected = false;
                }
            } else {
                scheduledOnly = true;
                notScheduledOnly = false;
                selectedDepartments = new HashSet<>();
                if (!ViewUtils.isBlank(homeDepartmentId)) {
                    selectedDepartments.add(homeDepartmentId);
                }
                allSelected = false;
            }
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
            scheduledOnly = true;
            notScheduledOnly = false;
            selectedDepartments = new HashSet<>();
            if (!ViewUtils.isBlank(homeDepartmentId)) {
                selectedDepartments.add(homeDepartmentId);
            }
            allSelected = false;
        }
    }

    /**
     * Orders departments by label with String.compareTo, so the order is case-sensitive with
     * uppercase before lowercase, and a null label compares as the text "null".
     */
    public class DepartmentComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ContactInfo t1 = (ContactInfo) o1;
            ContactInfo t2 = (ContactInfo) o2;
            return compareDepartments(t1, t2);
        }

        public int compareDepartments(ContactInfo t1, ContactInfo t2) {
            return String.valueOf(t1.getLastName()).
                    compareTo(String.valueOf(t2.getLastName()));
        }
    }
}
