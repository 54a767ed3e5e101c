/*
 * Shows the signed-in person's alternate work location requests as a list grouped under headers,
 * and reloads them from the server each time the fragment resumes or the user pulls to refresh.
 * onCreateView inflates the layout, and initViews wires the navigation button, the add button and
 * the refresh gesture. LoadShareRequestsTask fetches JSON off the main thread, parses it into an
 * Envelope and passes its sections to populateRequests. populateRequests builds one header row per
 * group, followed by that group's sorted item rows. Tapping a header or an item goes through
 * openDetails, and the envelope's headers are kept in the static mappingCache, which every
 * instance shares.
 */
package com.valmeza.android.rws.ess.alternateworklocation;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ChapterGroup;
import com.valmeza.android.rws.ess.model.Envelope;
import com.valmeza.android.rws.ess.model.ProfileRecord;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AlternateWorkLocationFragment extends BaseFragment implements OnClickListener {
    private TextView emptyView;
    private static final String logTag = "$" + AlternateWorkLocationFragment.class.getSimpleName() + "$";
    private LinearLayout requestsList;
    private ESSApplication app;
    /**
     * Static, so it outlives this fragment instance. handleResponse sets it to the envelope
     * headers when they are present and non-empty, and to null otherwise. It is left unchanged
     * when the response is blank, when the envelope is disabled, or when parsing throws.
     */
    protected static HashMap<String, String> mappingCache;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout swipeRefresh;
    private View rootView;
    private ImageButton addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.ess_fragment_alternate_work_location, container, false);
        initViews();
        return rootView;
    }

    /**
     * Looks views up in rootView, so it must run after the inflate in onCreateView. If any lookup
     * or cast throws, the exception is only logged and the remaining fields stay null.
     */
    private void initViews() {
        try {
            if (isAdded() && getActivity() != null) {
                app = (ESSApplication) getActivity().getApplicationContext();
                ImageButton navImage = (ImageButton) rootView.findViewById(R.id.ib_nav_lines);
                addButton = (ImageButton) rootView.findViewById(R.id.btn_add_share_request);
                requestsList = (LinearLayout) rootView.findViewById(R.id.ll_share_requests_list);
                scrollView = (NestedScrollView) rootView.findViewById(R.id.sv_share_request);
                emptyView = (TextView) rootView.findViewById(R.id.empty);
                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
                navImage.setOnClickListener(this);
                addButton.setOnClickListener(this);
                // A new task is created on every pull because an AsyncTask instance can be
                // executed only once.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        LoadShareRequestsTask task = new LoadShareRequestsTask();
                        task.execute(new Void[0]);
                    }
                });
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            if (isAdded() && getActivity() != null) {
                if (v.getId() == R.id.ib_nav_lines) {
                    // The cast assumes the host activity implements NavigationListener. If it does
                    // not, the ClassCastException is logged and the tap does nothing.
                    try {
                        ((NavigationListener) getActivity()).toggleDrawer(v);
                    } catch (Exception e) {
                        EssLog.warnException(logTag, e);
                    }
                } else if (v.getId() == R.id.btn_add_share_request) {
                    // No explicit reload is needed after the form closes, because returning to
                    // this fragment runs onResume, which starts a fresh load.
                    startActivityForResult(new Intent(this.activity, ESSAddAlternateWorkLocationRequestActivity.class), 100);
                    this.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Reloads on every resume, including the first display and the return from the add or details
     * screens, so the list reflects any changes made there.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isAdded() && getActivity() != null) {
                new LoadShareRequestsTask().execute(new Void[0]);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Raw AsyncTask. execute(new Void[0]) hands that Void[] array straight through as params,
     * which is why the cast to Void[] in doInBackground succeeds.
     */
    private class LoadShareRequestsTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            // Stops the pull-to-refresh spinner so only the modal progress dialog shows during the
            // load. handleResponse calls hideProgress again when the result arrives.
            if (isAdded() && getActivity() != null) {
                if (swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                app.hideProgress();
                app.showProgressDialog(getActivity());
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRequestJson((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object input) {
            handleResponse((String) input);
        }

        /**
         * Builds the request by inserting personId into a string-resource template and sends a GET
         * with a JSON accept header and an empty path. It returns "" when the fragment is
         * detached, when any step throws, or when the client answers "NC", so handleResponse sees
         * a blank string in every failure case.
         */
        protected String fetchRequestJson(Void... params) {
            String callResponse = "";
            try {
                if (isAdded() && getActivity() != null) {
                    // Precondition: AppState.jsonCache must already hold associateBasicDetailsBO
                    // with a personId. Otherwise the lookup throws and the result stays "".
                    JSONObject jsonCache = AppState.jsonCache;
                    JSONObject basicDetails = jsonCache.getJSONObject("associateBasicDetailsBO");
                    String personId = basicDetails.getString("personId");
                    ArrayList<String> scopes = new ArrayList<>();
                    scopes.add(personId);
                    String request = ResourceUtils.formatString(getActivity(), R.string.alternate_work_location_request_context, scopes);
                    String acceptHeader = getString(R.string.json);
                    String requestPath = "";
                    String requestMethod = getString(R.string.GET);
                    callResponse = RwsHttpClient.send(request, requestPath, requestMethod, acceptHeader, getActivity());
                    if ("NC".equals(callResponse))
                        callResponse = "";
                }
            } catch (Exception e) {
                EssLog.warnException(logTag, e);
            }
            return callResponse;
        }

        /**
         * Has three outcomes. A blank json only hides the progress dialog and leaves the previous
         * rows on screen. A disabled envelope or a parse failure hides the add button and shows
         * the not-eligible message. An enabled envelope shows either its sections or the
         * no-requests message, with the add button visible in both cases.
         */
        protected void handleResponse(String json) {
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                try {
                    if (!ViewUtils.isBlank(json)) {
                        // The cast assumes the selector returns an Envelope for this input. A
                        // ClassCastException falls into the catch below, which shows the
                        // not-eligible state.
                        Envelope e = (Envelope) new FieldFactorySelector().createField(json, 44, "JSON", getContext());
                        if (e.isEnabled()) {
                            if (e.getSections() != null && e.getSections().size() > 0) {
                                populateRequests(e.getSections());
                                addButton.setVisibility(View.VISIBLE);
                                scrollView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                addButton.setVisibility(View.VISIBLE);
                                requestsList.removeAllViews();
                                scrollView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText(getString(R.string.ess_no_alternate_location_request));
                            }
                            // Headers are cached only for an enabled envelope, whether or not it
                            // has sections.
                            if (e.getHeaders() != null && e.getHeaders().size() > 0)
                                mappingCache = e.getHeaders();
                            else
                                mappingCache = null;
                        } else {
                            addButton.setVisibility(View.GONE);
                            requestsList.removeAllViews();
                            scrollView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getString(R.string.ess_alternate_work_locations_not_eligible));
                        }
                    }
                } catch (Exception e) {
                    // The fallback matches the disabled branch: add button hidden, rows cleared
                    // and the not-eligible text shown.
                    EssLog.infoException(logTag, e);
                    if (isAdded() && getActivity() != null) {
                        addButton.setVisibility(View.GONE);
                        requestsList.removeAllViews();
                        scrollView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(getString(R.string.ess_alternate_work_locations_not_eligible));
                    }
                }
                // Logged on every main-thread result while attached, including a blank one that
                // changed nothing on screen.
                EssLog.debug(AlternateWorkLocationFragment.logTag, getString(R.string.ess_data_displayed));

            }
        }
    }

    /**
     * Copying into a TreeMap orders groups by their Integer key. The title sort that follows is
     * stable, so that key order survives only among groups with equal titles. Each group adds a
     * header row that opens details with -1, then its entries sorted by subtitle, each opening
     * details with its own sequence, then a one-pixel dark gray separator.
     */
    private void populateRequests(HashMap<Integer, ChapterGroup> shareRequests) {
        try {
            if (isAdded() && getActivity() != null && shareRequests != null && shareRequests.size() > 0) {
                // Clearing first makes each reload replace the rows instead of appending a second
                // copy.
                requestsList.removeAllViews();
                Map<Integer, ChapterGroup> treeMap = new TreeMap<>(shareRequests);
                Collection<ChapterGroup> requests = treeMap.values();
                ArrayList<ChapterGroup> requestList = new ArrayList<>(requests);
                if (!ViewUtils.isEmptyList(requestList)) {
                    Collections.sort(requestList, new HeaderComparator());
                    for (int i = 0; i < requestList.size(); i++) {
                        // Declared final so the click listeners below can capture it.
                        final ChapterGroup group = requestList.get(i);
                        View view = createHeaderView(R.layout.ess_alternate_request_header, group.getTitle());
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDetails(-1, group);
                            }
                        });
                        requestsList.addView(view);
                        ArrayList<ProfileRecord> entriesList = new ArrayList<>();
                        Set<Map.Entry<String, ProfileRecord>> records = group.getEntries().entrySet();
                        for (Map.Entry<String, ProfileRecord> entry : records) {
                            entriesList.add(entry.getValue());
                        }
                        if (!ViewUtils.isEmptyList(entriesList)) {
                            // A null subtitle makes the comparator throw NullPointerException. The
                            // catch below logs it and leaves the list built only up to the
                            // previous group.
                            Collections.sort(entriesList, new UnitNameComparator());
                            // count lets createItemView tell which row is the last of the group,
                            // for example j == 2 when count is 3.
                            int count = entriesList.size();
                            for (int j = 0; j < count; j++) {
                                final ProfileRecord request = entriesList.get(j);
                                view = createItemView(R.layout.ess_alternate_request_list_item, request, j, count);
                                view.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openDetails(request.getSequence(), group);
                                    }
                                });
                                requestsList.addView(view);
                            }
                        }
                        View separator = new View(getActivity());
                        // The height is one raw pixel, not density-scaled.
                        separator.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, 1));
                        separator.setBackgroundColor(Color.DKGRAY);
                        requestsList.addView(separator);
                    }
                }
            }
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
    }

    /**
     * Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
     * addView gives the row default LinearLayout params.
     */
    private View createHeaderView(int layoutId, String folderName) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(layoutId, null, false);
        try {
            ((TextView) layout.findViewById(R.id.tv_share_request_header)).setText(folderName);
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
        return layout;
    }

    /**
     * Status text: N gives not approved, W withdrawn, A approved, D declined, and any other code
     * keeps the not-approved default. The icon is chosen separately: A gives the check, W or D
     * rejected, C cancel, and R, N or anything else pending. Dates are read as yyyyMMdd digits. A
     * ParseException skips the icon and separator setup but still returns the row.
     */
    private View createItemView(int layoutId, ProfileRecord record, int index, int count) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(layoutId, null, false);
        try {
            TextView toLocation = (TextView) layout.findViewById(R.id.tv_unit_name);
            TextView status = (TextView) layout.findViewById(R.id.tv_status);
            TextView requestDateRange = (TextView) layout.findViewById(R.id.tv_request_date);
            ImageView statImage = (ImageView) layout.findViewById(R.id.iv_status);
            View separator = layout.findViewById(R.id.row_view);
            String shareRequestStatus = getString(R.string.ess_not_approved_status);
            // A created or updated value of 0 is not parsed, so that side of the range shows the
            // start of the epoch, formatted in the default time zone.
            Date fromDate = new Date(0);
            Date toDate = new Date(0);
            toLocation.setText(record.getSubtitle());
            if ("N".equals(record.getCode())) {
                shareRequestStatus = getString(R.string.ess_not_approved_status);
            } else if ("W".equals(record.getCode())) {
                shareRequestStatus = getString(R.string.ess_withdrawn_status);
            } else if ("A".equals(record.getCode())) {
                shareRequestStatus = getString(R.string.ess_approved);
            } else if ("D".equals(record.getCode())) {
                shareRequestStatus = getString(R.string.ess_declined);
            }
            status.setText(shareRequestStatus);
            if (record.getCreatedAt() != 0) {
                fromDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(record.getCreatedAt()));
            }
            if (record.getUpdatedAt() != 0)
                toDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(record.getUpdatedAt()));
            requestDateRange.setText(new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(fromDate)
                    + " - " + new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(toDate));
            // Because the icon and text are chosen separately, a C or R code shows the
            // not-approved text next to its own icon.
            if ("A".equals(record.getCode())) {
                statImage.setImageResource(R.drawable.ess_aqua_blue_check);
            } else if ("W".equals(record.getCode()) || "D".equals(record.getCode())) {
                statImage.setImageResource(R.drawable.ess_rejected);
            } else if ("C".equals(record.getCode())) {
                statImage.setImageResource(R.drawable.ess_cancel_status);
            } else if ("R".equals(record.getCode()) || "N".equals(record.getCode())) {
                statImage.setImageResource(R.drawable.ess_pending);
            } else
                statImage.setImageResource(R.drawable.ess_pending);
            // The last row of a group has no row separator
            if (index == count - 1)
                separator.setVisibility(View.INVISIBLE);
            else
                separator.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
        return layout;
    }

    /**
     * The whole group travels as an extra, so ChapterGroup must match one of the Serializable or
     * Parcelable putExtra overloads. MAPPING_NO is added only for item rows: headers pass -1, and
     * the extra is then left out.
     */
    private void openDetails(int mappingNo, ChapterGroup data) {
        try {
            if (isAdded() && getActivity() != null) {
                Intent request = new Intent(getActivity(), ESSAlternateWorkLocationRequestDetailsActivity.class);
                request.putExtra("EMPLOYEE_SHARE_REQUEST_DATA", data);
                if (mappingNo != -1)
                    request.putExtra("MAPPING_NO", mappingNo);
                getActivity().startActivity(request);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        } catch (Exception e) {
            EssLog.warnException(logTag, e);
        }
    }

    /**
     * Raw Comparator. compareTo on titles is case-sensitive, so uppercase titles sort before
     * lowercase ones, and a null title throws.
     */
    private class HeaderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareRequests((ChapterGroup) o1, (ChapterGroup) o2);
        }

        public int compareRequests(ChapterGroup group1, ChapterGroup group2) {
            return group1.getTitle().compareTo(group2.getTitle());
        }
    }

    /**
     * Orders entries by subtitle with the same case-sensitive compareTo. A null subtitle throws.
     */
    private class UnitNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((ProfileRecord) o1, (ProfileRecord) o2);
        }

        public int compareItems(ProfileRecord name1, ProfileRecord name2) {
            return name1.getSubtitle().compareTo(name2.getSubtitle());
        }
    }
}
