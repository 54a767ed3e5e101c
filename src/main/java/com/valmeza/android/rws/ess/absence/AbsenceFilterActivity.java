/*
 * Shows a pop-up of absence filters in three expandable groups (departments, request statuses and
 * request types), each filled from the app's cached JSON. FilterListAdapter stores selections in
 * the private Absence filter preferences, which this activity also writes. The activity reads the
 * cache in onCreate, then builds the group data and the adapter in initViews. Reset rewrites the
 * stored selection and restarts the activity so that a fresh adapter reads it.
 */
package com.valmeza.android.rws.ess.absence;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbsenceFilterActivity extends AppCompatActivity {


    List<String> groupNames;
    HashMap<String, List<String>> childrenByGroup;

    ExpandableListView filterList;

    FilterListAdapter filterAdapter;
    private TextView closeButton;
    private Button applyButton;
    private Button resetButton;

    JSONObject codesets;

    private int expandedGroup = -1;

    JSONArray departments;
    JSONObject requestStatuses;
    JSONObject requestTypes;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essabsence_calender_popup);

        try {
            departments = AppState.jsonCache.optJSONArray("departments");
            // getJSONObject throws when the codeset map is missing; the catch then leaves
            // codesets, requestStatuses and requestTypes null, and the groups built from them come
            // out empty.
            codesets = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap");

            requestStatuses = codesets.optJSONObject("ESS_REQ_STATUS");
            requestTypes = codesets.optJSONObject("ESS_REQ_TYPE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initViews();
    }

    public void initViews() {

        prefs = getSharedPreferences("Absence filter", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        filterList = (ExpandableListView) findViewById(R.id.lvExp);
        closeButton = (TextView) findViewById(R.id.BTN_close);
        applyButton = (Button) findViewById(R.id.BTN_apply);
        resetButton = (Button) findViewById(R.id.BTN_reset);

        //Departments-status-request type groups
        buildFilterData();

        filterAdapter = new FilterListAdapter(this, groupNames, childrenByGroup, applyButton, resetButton);
        filterList.setAdapter(filterAdapter);


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // FilterListAdapter sets a new click listener on this same button each time it binds a
        // child row, replacing this one.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            //apply button click
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilters();
            }
        });

        // Listview Group expanded listener
        filterList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: expanding another group collapses the one recorded
                // last.
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                    filterList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });

    }

    public void resetFilters() {
        // Clearing removes every key in the file, including the filter flag that the adapter's
        // apply button sets.
        prefsEditor.clear();
        prefsEditor.commit();
        filterAdapter.notifyDataSetChanged();
        filterList.setAdapter(filterAdapter);

        //Save all available  items as default values
        List<String> allvalues =new ArrayList<String>();

        // The default selection holds every department name, only status code A, and the four
        // request-type codes used below; optString stores a missing code as an empty string.
        if(departments!=null &&  departments.length()>0)
        for(int i=0;i<departments.length();i++){
            JSONObject object= departments.optJSONObject(i);
            allvalues.add(object.optString("deptName"));
        }
        if(requestStatuses!=null){
            allvalues.add(requestStatuses.optString("A"));
        }
        if(requestTypes!=null){
            allvalues.add(requestTypes.optString("AB"));
            allvalues.add(requestTypes.optString("DO"));
            allvalues.add(requestTypes.optString("SW"));
            allvalues.add(requestTypes.optString("TO"));
        }
        // List.toString gives the bracketed, comma-space form that
        // FilterListAdapter.loadSavedFilter strips back to plain commas.
        prefsEditor.putString("filtered",allvalues.toString());
        prefsEditor.commit();

        // Restarting makes the new value show, because the current adapter's parsed copy of the
        // stored filter is not re-read here.
        startActivity(new Intent(AbsenceFilterActivity.this, AbsenceFilterActivity.class));
        finish();

    }

    //prepare filter data
    private void buildFilterData() {
        groupNames = new ArrayList<String>();
        childrenByGroup = new HashMap<String, List<String>>();

        // Group headers are added to groupNames.
        groupNames.add("Departments");
        groupNames.add("Status");
        groupNames.add("Request Type");

        List<String> departmentList =new ArrayList<String>();
        if (departments != null && departments.length() > 0)
            for(int i=0;i<departments.length();i++){
                // Each entry must be a JSON object; its deptName becomes one child row.
                JSONObject temp= departments.optJSONObject(i);
                departmentList.add(temp.optString("deptName"));
            }

        List<String> statusList =new ArrayList<String>();
        // Status and type rows come from fixed codes in the cached codeset map, in this order; a
        // code absent from the map gives an empty row.
        if (requestStatuses != null) {
            statusList.add(requestStatuses.optString("A"));
            statusList.add(requestStatuses.optString("C"));
            statusList.add(requestStatuses.optString("D"));
            statusList.add(requestStatuses.optString("R"));
        }


        List<String> requestTypeList =new ArrayList<String>();

        if (requestTypes != null) {
            requestTypeList.add(requestTypes.optString("AB"));
            requestTypeList.add(requestTypes.optString("DO"));
            requestTypeList.add(requestTypes.optString("SW"));
            requestTypeList.add(requestTypes.optString("TO"));
        }

        childrenByGroup.put(groupNames.get(0), departmentList);
        childrenByGroup.put(groupNames.get(1), statusList);
        childrenByGroup.put(groupNames.get(2), requestTypeList);


    }
}
