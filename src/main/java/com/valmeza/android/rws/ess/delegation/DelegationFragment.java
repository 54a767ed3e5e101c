/*
 * Shows the signed-in associate's delegations as a tappable list, with a filter screen and an add
 * button. onCreateView builds the views, decides from the session's control list whether adding is
 * allowed, and starts one fetch of function settings into AppState.functionSettings. Each
 * onResume, and each return from the filter screen, runs a chain of two tasks. UnitHierarchyTask
 * loads unit names into AppState.stringCache, then starts DelegationFetchTask. That task requests
 * delegations for a date range, sorts them, filters them by function and rebinds the list. The
 * filter fields (filterApplied, effDate, endDate, function) are shared by the argument parsing,
 * the filter result handler and both delegation steps.
 */
package com.valmeza.android.rws.ess.delegation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment3;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.delegation.adapter.DelegationAdapter;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.model.ReferenceCode;
import com.valmeza.android.rws.ess.model.ScheduleBundle;
import com.valmeza.android.rws.ess.model.ScheduleSlot;
import com.valmeza.android.rws.ess.model.ServerEndpoint;
import com.valmeza.android.rws.ess.model.TrackingCode;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface for the delegation summary
 *
 */
public class DelegationFragment extends BaseFragment3 implements View.OnClickListener {
    private static final String TAG = "$" + DelegationFragment.class.getSimpleName() + "$";

    private View rootView;
    private ImageButton navButton;
    private TextView titleView;
    private ImageButton filterButton;
    private ImageButton addButton;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ESSApplication app;
    private DelegationAdapter adapter;
    /**
     * Last parsed delegation response, replaced on each successful load in showDelegations.
     */
    private ScheduleBundle delegationResponse;
    /**
     * Filled with sample names only when the fragment is created without arguments, together with
     * unitItems.
     */
    ArrayList<ReferenceCode> functionItems = new ArrayList<>();
    ArrayList<TrackingCode> unitItems = new ArrayList<>();
    /**
     * Rows backing the adapter; a touched position from RecyclerTouchListener indexes straight
     * into this list, so it must match what the adapter shows. Each row holds an IS_HEADER flag
     * and the ScheduleSlot under DELEGATION_DATA.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * True once a filter came from the arguments or from the filter screen; only then do effDate,
     * endDate and function narrow the load.
     */
    boolean filterApplied = false;

    private HashMap<String, String> unitNames = new HashMap<>();
    /**
     * Dates are held in the AppState.dateFormatSlashed pattern, and blank means unset. openFilter
     * hands them to the filter screen so it opens on the current choice.
     */
    private String effDate = "";
    private String endDate = "";
    /**
     * Function code compared against each ServerEndpoint's getFunctionCode in showDelegations;
     * blank keeps every delegation.
     */
    private String function = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Sample entries, filled in when the fragment has no arguments
            String[] tempUnits = {"Switch to Store 10100", "Out of Town - ABC Conference", "Personal Day", "Annual Leave"};
            String[] tempFunctions = {"Leave Approval", "Release Payroll", "Employee Release", "Activity Organiser"};

            rootView = inflater.inflate(R.layout.ess_delegation_fragment, container, false);
            navButton = (ImageButton) rootView.findViewById(R.id.ib_nav_lines);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            filterButton = (ImageButton) rootView.findViewById(R.id.BTN_filter);
            addButton = (ImageButton) rootView.findViewById(R.id.BTN_add_delegation);
            emptyView = (TextView) rootView.findViewById(R.id.tv_empty);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.delegation_recycler_view);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            // The application object supplies session values and owns the progress dialog that
            // every task shows and hides.
            app = (ESSApplication) getActivity().getApplicationContext();


            navButton.setOnClickListener(this);
            filterButton.setOnClickListener(this);
            addButton.setOnClickListener(this);

            // A missing or malformed control list hides the add button. The rest of setup
            // (touch handling, argument parsing and the function fetch) still runs.
            try {
            // The control list is stored in the session as JSON text. If it is absent, new
            // JSONObject throws and the catch below hides the add button.
            String responceStr = ((String) app.getSessionValue(SessionKey.AUTHORIZATION_RESOURCE_CONTROL_LIST));
            JSONObject jsonObject = new JSONObject(responceStr);

            // The add button shows only when ASSOCIATE_DELEGATION.ADD is exactly "Y". If the
            // object exists without an ADD key, the button is hidden.
            if(jsonObject.has("ASSOCIATE_DELEGATION")) {
                JSONObject employeeFunctions = jsonObject.getJSONObject("ASSOCIATE_DELEGATION");
                if("Y".equals(employeeFunctions.optString("ADD"))) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.GONE);
                }
            } else {
                addButton.setVisibility(View.GONE);
            }
            } catch (Exception e) {
                addButton.setVisibility(View.GONE);
                EssLog.infoException(TAG, e);
            }
            // Turns a single tap on a row into a click; a long press reaches onItemLongPress,
            // which does nothing here.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    Map<String, Object> item = items.get(position);
                    // Header rows open nothing. Every row built in showDelegations has IS_HEADER
                    // false, so each tap opens the editor.
                    if(!(Boolean)items.get(position).get("IS_HEADER")) {
                        Intent intent = new Intent(hostActivity, ESSAddEditDelegationActivity.class);
                        ScheduleSlot mScheduleSlot = (ScheduleSlot)item.get("DELEGATION_DATA");
                        // Passing the slot opens the editor on that delegation; the add button
                        // starts the same activity with no extra.
                        intent.putExtra("DELEGATION_DATA",mScheduleSlot);
                        startActivity(intent);
                        hostActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    }
                }

                @Override
                public void onItemLongPress(View view, int position) {

                }
            }));

            // Arguments set the filter only when IS_FILTER_APPLIED is present and true; otherwise
            // the filter fields keep their empty defaults.
            Bundle args = this.getArguments();
            if (args != null) {
                if (args.containsKey("IS_FILTER_APPLIED")) {
                    if(args.getBoolean("IS_FILTER_APPLIED")) {
                        filterApplied = true;
                        effDate =  args.getString("EFF_DATE");
                        endDate = args.getString("END_DATE");
                        function = args.getString("FUNCTION");
                    }
                }
            } else {
                for (int i = 0; i < tempFunctions.length; i++) {
                    ReferenceCode functionItem = new ReferenceCode();
                    functionItem.setName(tempFunctions[i]);
                    functionItems.add(functionItem);
                }
                for (int i = 0; i < tempUnits.length; i++) {
                    TrackingCode unitItem = new TrackingCode();
                    unitItem.setDescription(tempUnits[i]);
                    unitItems.add(unitItem);
                }
            }
            // Function settings are fetched once per view creation, while the delegation list
            // reloads on every resume.
            FunctionFetchTask functionTask = new FunctionFetchTask();
            functionTask.execute();

        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here reloads the list each time the fragment returns to the foreground, for
        // example after the add or edit activity closes.
        UnitHierarchyTask ua = new UnitHierarchyTask();
        ua.execute();
    }


    /**
     * Loads function settings in the background and publishes them to AppState.functionSettings;
     * it changes nothing in this fragment's views.
     */
    private class FunctionFetchTask extends AsyncTask<Void, Void, String> {

        ConfigSettings unitResult;

        @Override
        protected String doInBackground(Void... arg0) {
            return fetchFunctions(arg0);
        }

        @Override
        protected void onPostExecute(String result)  {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                app.showProgressDialog(getContext());
            }
        }

        protected String fetchFunctions(Void... arg0) {
            // NC stands in for no call made; a fetch that returns NC or an empty JSON array
            // becomes null, which handleResult treats as blank.
            String result = "NC";
            try {
                if (isAdded() && getActivity() != null) {
                    ArrayList<String> params = new ArrayList<>();
                    String urlPath = ResourceUtils.formatString(getContext(), R.string.fetch_delegation_function_url, params);
                    String requestType = getString(R.string.json);
                    result = RwsHttpClient.send(urlPath, "", getString(R.string.GET), requestType, getContext(),false);
                    if ("NC".equals(result) || "[]".equals(result)) {
                        result = null;
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }
            return result;
        }

        protected void handleResult(String results) {
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                // Responses carrying a statusCode field are not parsed, and AppState.functionSettings
                // then keeps its previous value.
                if (ViewUtils.isBlank(results) == false && results.contains("statusCode") == false) {
                    // The text is turned into a ConfigSettings by FieldFactorySelector and stored
                    // in shared AppState, replacing any earlier value.
                    unitResult = ((ConfigSettings) (new FieldFactorySelector()).createField(results, 37, "JSON", getContext()));
                    AppState.functionSettings = unitResult;
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 2 is the request code used by openFilter, so only the filter screen's result lands
        // here.
        if(requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle args = data.getExtras();
                if (args.containsKey("IS_FILTER_APPLIED") && args.getBoolean("IS_FILTER_APPLIED")) {
                    filterApplied = true;
                    effDate = args.getString("EFF_DATE");
                    endDate = args.getString("END_DATE");
                    function = args.getString("FUNCTION");
                } else if (args.containsKey("IS_FILTER_APPLIED")) {
                    filterApplied = args.getBoolean("IS_FILTER_APPLIED");
                    effDate = "";
                    endDate = "";
                    function = "";
                }
            }
            // The list reloads for any result code from the filter screen, including a cancel,
            // using whatever filter state is now set.
            UnitHierarchyTask ua = new UnitHierarchyTask();
            ua.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // The host activity must implement NavigationListener, or this cast throws on a tap of the
        // nav button.
        if (v.getId() == R.id.ib_nav_lines) {
            ((NavigationListener) hostActivity).toggleDrawer(v);
        }
        else if (v.getId() == R.id.BTN_filter) {
            openFilter();
        }
        else if(v.getId() == R.id.BTN_add_delegation){

            Intent intent = new Intent(hostActivity, ESSAddEditDelegationActivity.class);
            startActivity(intent);
            hostActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }


    private void openFilter() {
        Intent intent = new Intent(hostActivity, ESSDelegationFilterActivity.class);
        intent.putExtra("EFF_DATE", effDate);
        intent.putExtra("END_DATE", endDate);
        intent.putExtra("FUNCTION", function);
        // Request code 2 ties the filter screen's result to onActivityResult.
        startActivityForResult(intent,2);
        hostActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }


    /**
     * First step of the load chain: fetches the unit hierarchy for the associate's home unit, then
     * always starts DelegationFetchTask.
     */
    private class UnitHierarchyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return fetchUnitHierarchy(arg0);
        }

        @Override
        protected void onPostExecute(String result)  {
            parseUnitHierarchy(result);

        }

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                app.showProgressDialog(getActivity());
            }
        }

        protected String fetchUnitHierarchy(Void... arg0) {
            String result = "NC";
            try {
                if (isAdded() && getActivity() != null) {
                    // homeUnitId comes from the cached associate details. If that JSON is missing,
                    // the JSONException is logged and NC is returned, which parseUnitHierarchy
                    // then tries to parse as JSON.
                    JSONObject jsonCache = com.valmeza.android.rws.ess.util.AppState.jsonCache;
                    JSONObject baseDetails = jsonCache.getJSONObject("associateBasicDetailsBO");
                    String unitId = baseDetails.getString("homeUnitId");
                    ArrayList<String> params = new ArrayList<>();
                    params.add(unitId);
                    String urlPath = ResourceUtils.formatString(getActivity(), R.string.fetch_associate_unit_hierarchy_url, params);
                    String requestType = getString(R.string.json);
                    result = RwsHttpClient.send(urlPath, "",getString(R.string.GET), requestType, getActivity(),false);
                    // Only NC is mapped to null here; an empty response is left as is for isBlank
                    // to reject.
                    if ("NC".equals(result)) {
                        result = null;
                    }
                }
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }
            return result;
        }

        protected void parseUnitHierarchy(String results) {
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                try {
                    if (ViewUtils.isBlank(results) == false && results.contains("statusCode") == false) {
                        JSONObject jSONObject = new JSONObject(results);
                        // A fresh map replaces the old one, so units gone from the server do not
                        // linger. Every key and value of the response object becomes a unit code
                        // and its name.
                        unitNames = new HashMap<>();
                        if (jSONObject != null && jSONObject.length() > 0) {
                            for (Iterator<String> it = jSONObject.keys(); it.hasNext(); ) {
                                String key = it.next();
                                String value = jSONObject.getString(key);
                                unitNames.put(key, value);
                            }
                        }
                        // ESSFunctionUnitSelectorActivity reads this shared map to build its unit
                        // list.
                        AppState.stringCache = unitNames;
                    }
                } catch (JSONException e) {
                    EssLog.warnException(TAG, e);
                }
                // The delegation load starts even when the hierarchy response was blank, an error
                // or unparseable, so the list still refreshes.
                DelegationFetchTask delegationFetchTask = new DelegationFetchTask();
                delegationFetchTask.execute();
            }
        }
    }


    /**
     * Second step of the load chain: posts the associate id with a date range and binds the
     * sorted, function-filtered result to the list.
     */
    private class DelegationFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return fetchDelegations(arg0);
        }

        @Override
        protected void onPostExecute(String result)  {
            showDelegations(result);
        }

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                // The hierarchy step has already hidden its dialog; this step then shows a fresh
                // one for the delegation request.
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        protected String fetchDelegations(Void... arg0) {
            // An empty result covers a detached fragment and a failed date parse or JSON lookup,
            // and showDelegations turns it into the empty view.
            String result = "";
            if (isAdded() && getActivity() != null) {
                try {
                    JSONObject jsonCache = com.valmeza.android.rws.ess.util.AppState.jsonCache;
                    JSONObject baseDetails = jsonCache.getJSONObject("associateBasicDetailsBO");
                    String associateId = baseDetails.getString("employeeId");
                    Set<String> associateIds = new HashSet<>();
                    // A set with one id, so the body built below becomes bracketed text such as
                    // [E100], without quotes.
                    associateIds.add(associateId);

                    String startTime = null;
                    String endTime = null;
                    Date currentDate =  new Date();
                    // Range rules: with both dates, each is converted from
                    // AppState.dateFormatSlashed to yyyyMMdd. With only a start date, the end
                    // becomes 20991231. Otherwise the range runs from today to 20991231. An end
                    // date without a start date is ignored.
                    if(filterApplied) {
                        // Each slashed date is parsed with AppState.dateFormatSlashed and
                        // reformatted as eight digits, year then month then day. A value that does
                        // not parse throws ParseException and no request is sent.
                        if (!ViewUtils.isBlank(effDate) && !ViewUtils.isBlank(endDate)) {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            SimpleDateFormat outFormat = new SimpleDateFormat(AppState.dateFormatSlashed);
                            startTime = inputFormat.format(outFormat.parse(effDate));
                            endTime = inputFormat.format(outFormat.parse(endDate));
                        } else if(!ViewUtils.isBlank(effDate)) {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            SimpleDateFormat outFormat = new SimpleDateFormat(AppState.dateFormatSlashed);
                            startTime = inputFormat.format(outFormat.parse(effDate));
                            endTime = "20991231";
                        } else {
                            startTime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(currentDate);
                            endTime = "20991231";
                        }
                    } else {
                        startTime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(currentDate);
                        endTime = "20991231";
                    }
                    ArrayList<String> params = new ArrayList<>();
                    // The URL pattern takes three values in order: this fixed -1, the start date,
                    // then the end date.
                    params.add("-1");
                    params.add(startTime);
                    params.add(endTime);
                    String urlPath = ResourceUtils.formatString(getActivity(), R.string.fetch_associate_delegation_url, params);
                    String jsonBody = associateIds.toString();
                    String requestType = getString(R.string.json);
                    // Unlike the other two requests, this call uses the five-argument send with a
                    // POST.
                    result = RwsHttpClient.send(urlPath, jsonBody, getString(R.string.POST), requestType, getActivity());
                } catch (JSONException e)
                {
                    EssLog.warnException(TAG, e);
                } catch (ParseException e)
                {
                    EssLog.infoException(TAG, e);
                }
            }
              return result;
        }

        protected void showDelegations(String delegationResult)
        {
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                try
                {
                    // A blank result or NC shows the empty view instead of a list.
                    if (ViewUtils.isBlank(delegationResult) == false && "NC".equals(delegationResult) == false) {

                        // FieldFactorySelector turns the text into a ScheduleBundle; a null result
                        // also leads to the empty view.
                        delegationResponse = ((ScheduleBundle)(new FieldFactorySelector()).createField(delegationResult, 35, "JSON", getContext()));
                        if(delegationResponse != null) {
                            items.clear();
                            if(delegationResponse.getSchedules() != null && delegationResponse.getSchedules().size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                // Sorting happens in place on the response's own list before rows
                                // are built, so rows appear in start-time order.
                                Collections.sort(delegationResponse.getSchedules(), new DelegationComparator());
                                for (int count = 0; count < delegationResponse.getSchedules().size(); count++) {
                                    ScheduleSlot mScheduleSlot = delegationResponse.getSchedules().get(count);
                                    boolean isAllow = true;
                                    // With a function chosen, a delegation is kept when any of its
                                    // slots has that function code. For example, with function X
                                    // and slot codes A and X, the delegation stays; with A and B
                                    // it is dropped.
                                    if(filterApplied) {
                                        if (!ViewUtils.isBlank(function)) {
                                            isAllow = false;
                                            ArrayList<ServerEndpoint> servers = mScheduleSlot.getSlots();
                                            for (int i = 0; i < servers.size(); i++) {
                                                if (servers.get(i).getFunctionCode().equals(function)) {
                                                    isAllow = true;
                                                }
                                            }
                                        }
                                    }
                                    if (isAllow) {
                                        Map<String, Object> item = new HashMap<>();
                                        // Every row here is a delegation row; the click handler
                                        // relies on the IS_HEADER key being present.
                                        item.put("IS_HEADER", false);
                                        item.put("DELEGATION_DATA", mScheduleSlot);
                                        items.add(item);
                                    }
                                }
                                // A new adapter is built on every load. If the filter drops every
                                // slot, the empty view is shown instead of the list.
                                adapter = new DelegationAdapter(getActivity(), items);
                                recyclerView.setAdapter(adapter);
                                if (items.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e)
                {
                    EssLog.infoException(TAG, e);
                }
                // Logged after every display attempt, including ones that ended in an exception.
                EssLog.debug(TAG, getString(R.string.ess_data_displayed));
            }
        }

    }

    // comparator class
    public class DelegationComparator implements Comparator<ScheduleSlot> {
        @Override
        public int compare(ScheduleSlot lhs, ScheduleSlot rhs) {
            return compareValues(lhs, rhs);
        }
        /**
         * Orders by the text form of each start time, so comparison is character by character.
         * Same-length digit strings such as yyyyMMdd values therefore sort chronologically, but 10
         * sorts before 9.
         */
        public int compareValues(ScheduleSlot lhs, ScheduleSlot rhs) {
            String lhsStartTime = String.valueOf(lhs.getStartTime());
            String rhsStartTime = String.valueOf(rhs.getStartTime());
            return lhsStartTime.compareTo(rhsStartTime);
        }
    }

    /**
     * Callbacks from RecyclerTouchListener, given the touched child view and its adapter position.
     */
    public static interface ItemClickListener {
        public void onClick(View view, int position);
        public void onItemLongPress(View view, int position);
    }

    /**
     * Watches touches on the RecyclerView without consuming them: taps and long presses over a
     * child are sent to the listener, and scrolling keeps working.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;
            // The detector classifies the raw events passed from onInterceptTouchEvent; long
            // presses are reported from its own callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report true for the
                    // finishing up event of a tap, which is what fires onClick below.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The child is looked up under the press point; a press on empty space between
                    // rows calls nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongPress(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees every event but returns true only at the end of a single tap, so a
            // click fires once per tap over a row.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never steals the gesture, so the RecyclerView still scrolls and the
            // row views still receive touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
