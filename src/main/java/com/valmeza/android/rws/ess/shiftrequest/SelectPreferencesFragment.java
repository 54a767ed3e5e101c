/*
 * Shows the responses to the user's current shift request as a list and lets the user mark one
 * response as preferred, confirmed in a dialog and sent to the server. onCreateView reads the
 * request state held in static fields of ESSMainMyShiftRequest and decides whether stars are
 * enabled. loadItems and addItems then turn the sorted responses into row maps, which
 * ScheduleAdapter binds as store headers or response rows. A star tap records the row position and
 * opens showConfirmDialog; on Yes, SetPreferenceTask posts to the server on a worker thread and,
 * on success, rewrites the loaded preferences and redraws the list. The items list is shared by
 * the fragment, the adapter and the task, and selectedPosition ties a tap to the task's result.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.Employee;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.ShiftResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Needs the host activity's application context to be an ESSApplication, because onCreateView
 * casts it and the preference task later uses it for the progress dialog.
 */
public class SelectPreferencesFragment extends BaseFragment {

    private static final String LOG_TAG = "$" + SelectPreferencesFragment.class.getSimpleName() + "$";

    private RecyclerView recyclerView;

    /**
     * Set only in onCreateView; SetPreferenceTask calls it to show and hide progress, so the task
     * relies on onCreateView having reached the cast.
     */
    private ESSApplication app;

    /**
     * Rows for the adapter, each a TreeMap with IS_HEADER and IS_HOME_STORE flags; response rows
     * also carry RESPONSE_DATA, and header rows do not. The adapter is given this same list
     * object, so clearing and refilling it here changes what the adapter shows.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    /**
     * Read from the session when the view is created; together with
     * ESSMainMyShiftRequest.isSharable it decides whether addItems inserts store headers.
     */
    private boolean crossSiteEnabled = false;

    /**
     * Decided once in onCreateView and read on every bind; when false, every response row hides
     * its star and gets no click listener.
     */
    private boolean preferenceEnabled = false;

    /**
     * Written by a star tap and read by handleResponse when the server answers, so it links the
     * confirmed tap to the row that becomes preferred.
     */
    private int selectedPosition = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ess_fragment_select_preferences, container, false);
        TextView tv_empty_sw;
        RelativeLayout ll_schedule_details;
        try {
            // Without an attached activity there is no application or context to read, so the bare
            // inflated layout is returned.
            if (!isAdded() || getActivity() == null) {
                return view;
            }

            app = (ESSApplication) getActivity().getApplicationContext();

            // The session value is unboxed here; if it is missing, the unboxing throws, the catch
            // below logs it, and the list and empty views are left as inflated.
            crossSiteEnabled = (Boolean) app.getSessionValue(SessionKey.ENABLE_CROSS_SITE);

            ll_schedule_details = (RelativeLayout) view.findViewById(R.id.LL_resp_list);

            tv_empty_sw = (TextView) view.findViewById(android.R.id.empty);

            recyclerView = view.findViewById(R.id.lv_response_list);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Preference stars can be changed on a "MySW" request only while its swap status is 0:
            // no associate named (otherPersonId, the swap is open to any).
            // With no swap request, preferenceEnabled stays false. Every other request type allows
            // changes.
            if ("MySW".equals(ESSMainMyShiftRequest.requestType)) {
                if (ESSMainMyShiftRequest.swapShiftRequests != null) {
                    preferenceEnabled = ESSMainMyShiftRequest.swapShiftRequests.getMaxUnits() == 0;
                }
            } else {
                preferenceEnabled = true;
            }

            // The list is shown only when the static responses object exists and holds at least
            // one response; in every other case the empty-state text replaces it.
            if (ESSMainMyShiftRequest.responsesResponse != null) {
                if (!ViewUtils.isEmptyList(ESSMainMyShiftRequest.responsesResponse.getResponses()) && ESSMainMyShiftRequest.responsesResponse.getResponses().size() > 0) {
                    tv_empty_sw.setVisibility(View.GONE);
                    ll_schedule_details.setVisibility(View.VISIBLE);
                    // Filling items before the adapter is created means the first layout pass
                    // already sees every row.
                    loadItems();

                    ScheduleAdapter adapter = null;

                    // The employee list lets rows look up a responder's unit and photo; with no
                    // person info an empty list is passed, so each row falls back to the
                    // response's own name and a default image.
                    if (ESSMainMyShiftRequest.basicPersonsInfo != null) {
                        adapter = new ScheduleAdapter(getActivity(), items, ESSMainMyShiftRequest.basicPersonsInfo.getEmployees());
                    } else {
                        adapter = new ScheduleAdapter(getActivity(), items, new ArrayList<>());
                    }

                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

                    recyclerView.setAdapter(adapter);
                } else {
                    tv_empty_sw.setVisibility(View.VISIBLE);
                    ll_schedule_details.setVisibility(View.GONE);
                }
            } else {
                tv_empty_sw.setVisibility(View.VISIBLE);
                ll_schedule_details.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }

        return view;
    }

    private void loadItems() {
        try {
            // Cleared first so that calling this again rebuilds the rows instead of appending
            // duplicates.
            items.clear();

            if (ESSMainMyShiftRequest.responsesResponse != null && ESSMainMyShiftRequest.responsesResponse.getResponses() != null) {
                ArrayList<ShiftResponse> shiftResponses = ESSMainMyShiftRequest.responsesResponse.getResponses();

                // Sorts the server's response list in place, so the static list itself is
                // reordered for later readers as well.
                Collections.sort(shiftResponses, new ShiftComparator());

                try {
                    if (ESSMainMyShiftRequest.requestType.equals("MySW")) {
                        if (ESSMainMyShiftRequest.swapShiftRequests != null) {
                            // A swap request with a nonzero maxUnits shows only the first response
                            // in sorted order, as a single home-or-other row with no header; zero
                            // falls through to the full grouped list.
                            if (ESSMainMyShiftRequest.swapShiftRequests.getMaxUnits() != 0) {
                                TreeMap map;

                                // The home unit key comes from the cached unit JSON; if it is
                                // absent, the call throws, the catch logs it, and no row is added.
                                int unitSkey = AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getInt("unitSkey");

                                // onCreateView calls this only after checking that the list has at
                                // least one response, so index 0 exists on that path.
                                ShiftResponse shiftResponse = shiftResponses.get(0);

                                map = new TreeMap();
                                map.put("IS_HEADER", false);
                                map.put("RESPONSE_DATA", shiftResponse);

                                // Only the IS_HOME_STORE flag depends on the unit match; the row
                                // is added either way.
                                if (unitSkey == shiftResponse.getUnitSkey()) {
                                    map.put("IS_HOME_STORE", true);
                                } else {
                                    map.put("IS_HOME_STORE", false);
                                }

                                items.add(map);
                            } else {
                                addItems(shiftResponses);
                            }
                        }
                    } else {
                        addItems(shiftResponses);
                    }
                } catch (Exception e) {
                    EssLog.infoException(LOG_TAG, e);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Orders responses by status in reverse string order, then by requestedOn ascending, so within
     * each status the earliest request comes first.
     */
    private class ShiftComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            return compareShifts((ShiftResponse) o1, (ShiftResponse) o2);
        }

        public int compareShifts(ShiftResponse o1, ShiftResponse o2) {
            // The operands are swapped to reverse the order: comparing status "A" (o1) with "D"
            // (o2) gives "D".compareTo("A") = 3, which is positive, so "D" sorts before "A".
            int result = (o2.getStatus().compareTo(o1.getStatus()));

            if (result != 0) {
                return result;
            }

            // requestedOn is compared numerically; it is read later as a yyyyMMddHHmmss value, so
            // numeric order matches time order.
            if (o1.getRequestedOn() < o2.getRequestedOn()) {
                result = -1;
            } else if (o1.getRequestedOn() > o2.getRequestedOn()) {
                result = 1;
            } else if (o1.getRequestedOn() == o2.getRequestedOn()) {
                result = 0;
            }

            return result;
        }

    }

    /**
     * Builds the grouped rows in two passes over the sorted list: every home-unit response first,
     * then every response from another unit. Each group can be led by at most one header row.
     * Relative order inside each group is the order from the sort.
     */
    private void addItems(ArrayList<ShiftResponse> shiftResponses) {
        try {
            // Detached fragments are skipped because the rows are only useful to a live adapter.
            if (!isAdded() || getActivity() == null) {
                return;
            }

            int unitSkey = AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getInt("unitSkey");

            Collections.sort(shiftResponses, new ShiftComparator());

            boolean homeStoreFound = false;

            for (int i = 0; i < shiftResponses.size(); i++) {

                TreeMap map;
                ShiftResponse shiftResponse = shiftResponses.get(i);

                // Responses with a unit key of 0 are skipped in both passes, so they never appear
                // in the list.
                if (Integer.valueOf(shiftResponse.getUnitSkey()) == null || shiftResponse.getUnitSkey() == 0) {
                    continue;
                }

                if (unitSkey == shiftResponse.getUnitSkey()) {

                    // Because && binds tighter than ||, the header shows when cross-site and
                    // sharable are both set, or when isReleasedTo is set. In either case the
                    // request type must be neither "AD" nor "MyAD". homeStoreFound limits this to
                    // one header before the first home row.
                    if ((crossSiteEnabled && ESSMainMyShiftRequest.isSharable || ESSMainMyShiftRequest.isReleasedTo) && !homeStoreFound && (!ESSMainMyShiftRequest.requestType.equals("AD")) && !("MyAD".equals(ESSMainMyShiftRequest.requestType))) {
                        homeStoreFound = true;

                        map = new TreeMap();
                        map.put("IS_HEADER", true);
                        map.put("IS_HOME_STORE", true);
                        items.add(map);
                    }

                    map = new TreeMap();
                    map.put("IS_HEADER", false);
                    map.put("IS_HOME_STORE", true);
                    map.put("RESPONSE_DATA", shiftResponse);
                    items.add(map);
                }
            }

            // Example: with home key 5, sorted keys [5, 9, 5] and the header condition true, the
            // rows are home header, 5, 5, other header, 9; with the condition false, the rows are
            // 5, 5, 9.
            boolean otherStoreFound = false;

            for (int i = 0; i < shiftResponses.size(); i++) {

                TreeMap map;

                ShiftResponse shiftResponse = shiftResponses.get(i);

                if (Integer.valueOf(shiftResponse.getUnitSkey()) == null || shiftResponse.getUnitSkey() == 0) {
                    continue;
                }

                if (unitSkey != shiftResponse.getUnitSkey()) {

                    // Same condition as the home header, with the operands in a different order,
                    // so both groups either get headers or both go without.
                    if (!otherStoreFound && !ESSMainMyShiftRequest.requestType.equals("AD") && !("MyAD".equals(ESSMainMyShiftRequest.requestType)) && (crossSiteEnabled && ESSMainMyShiftRequest.isSharable || ESSMainMyShiftRequest.isReleasedTo)) {
                        otherStoreFound = true;

                        map = new TreeMap();
                        map.put("IS_HEADER", true);
                        map.put("IS_HOME_STORE", false);
                        items.add(map);
                    }

                    map = new TreeMap();
                    map.put("IS_HEADER", false);
                    map.put("IS_HOME_STORE", false);
                    map.put("RESPONSE_DATA", shiftResponse);
                    items.add(map);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Binds the fragment's row maps: view type 0 is a store header and view type 1 is a response
     * with date, time, responder, unit, photo, status and preference star.
     */
    class ScheduleAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<Map<String, Object>> items = null;
        private ArrayList<Employee> stores;
        private LayoutInflater inflater;
        private AddressRecord unitInfo;

        /**
         * The stores argument is a list of employees, matched against each response's responder id
         * during binding.
         */
        ScheduleAdapter(Context c, List<Map<String, Object>> items, ArrayList<Employee> stores) {
            try {
                this.context = c;
                this.items = items;
                this.stores = stores;
                this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // If reading the unit details throws, the exception is logged and unitInfo stays
                // null; binding then shows each employee's raw unit id.
                unitInfo = ConfigParser.getUnitBasicDetails();
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
            }
        }

        @Override
        public int getItemViewType(int position) {

            boolean header;

            try {
                // The stored flag is cast straight to boolean, so a map without IS_HEADER throws
                // here and falls to the catch.
                header = (boolean) items.get(position).get("IS_HEADER");

                if (!header && !(boolean) items.get(position).get("IS_HEADER")) {
                    return 1;
                }

                return 0;
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
            }

            // Returned only when the flag could not be read; onCreateViewHolder inflates layouts
            // for types 0 and 1 only.
            return 999;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {

            View v = null;

            // The parameter named position is the view type from getItemViewType: 0 is the header
            // layout and 1 is the response row layout.
            switch (position) {
                case 0:
                    v = inflater.inflate(R.layout.ess_store_schedule_hdr, null);
                    break;
                case 1:
                    v = inflater.inflate(R.layout.ess_response_list_item, null);
                    break;
            }

            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

            try {
                ItemHolder holder = (ItemHolder) viewHolder;

                // The row type is worked out again from the data rather than taken from the
                // holder, so the branch always matches the map at this position.
                int rowType = getItemViewType(position);
                String timeRange = null;

                Map map = items.get(position);

                switch (rowType) {
                    case 0:
                        if ((boolean) map.get("IS_HOME_STORE")) {
                            holder.departmentText.setText(context.getString(R.string.ess_home_store1));
                        } else {
                            holder.departmentText.setText(context.getString(R.string.ess_non_home_store1));
                        }

                        break;
                    case 1:
                        holder.response = (ShiftResponse) map.get("RESPONSE_DATA");
                        try {
                            // Times are minutes from midnight, and the end wraps past 1440: a
                            // start of 1320 with a duration of 180 gives 1500, which becomes 60,
                            // so the shown end is one hour after midnight.
                            int endTime = holder.response.getStartTime() + holder.response.getDuration();

                            if (endTime > 1440) {
                                endTime = endTime - 1440;
                            }

                            timeRange = TimeUtils.formatTimeRange(holder.response.getStartTime(), endTime, getActivity());

                            SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());

                            // The shift date is a number in yyyyMMdd form; it is turned into a
                            // string and parsed back to a Date for display formatting.
                            Date start = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse("" + holder.response.getShiftDate());

                            holder.dateTimeText.setText(sdf.format(start) + " " + timeRange);

                            // A "D" status shows the declined label and always hides the star,
                            // whatever preferenceEnabled says.
                            if ("D".equals(holder.response.getStatus())) {
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(context.getString(R.string.ess_declined));
                                holder.preferenceButton.setVisibility(View.GONE);
                            } else {
                                holder.statusText.setVisibility(View.GONE);

                                if (preferenceEnabled) {
                                    holder.preferenceButton.setVisibility(View.VISIBLE);
                                    // The tag holds the current state, 1 for preferred ("Y") and 0
                                    // otherwise. The click listener reads it as an int, so every
                                    // visible star must have one set.
                                    if (!ViewUtils.isBlank(holder.response.getPreference())) {
                                        if ("Y".equals(holder.response.getPreference())) {
                                            holder.preferenceButton.setTag(1);
                                            holder.preferenceButton.setBackground(context.getResources().getDrawable(R.drawable.ess_star_selected));
                                        } else {
                                            holder.preferenceButton.setTag(0);
                                            holder.preferenceButton.setBackground(context.getResources().getDrawable(R.drawable.ess_star));
                                        }
                                    } else {
                                        holder.preferenceButton.setTag(0);
                                        holder.preferenceButton.setBackground(context.getResources().getDrawable(R.drawable.ess_star));
                                    }
                                } else {
                                    holder.preferenceButton.setVisibility(View.GONE);
                                }
                            }

                            // Starts as a blank Employee rather than null, so a responder with no
                            // match still passes the null checks below and takes whatever defaults
                            // a new Employee has.
                            Employee employee = new Employee();

                            if (!ViewUtils.isEmptyList(stores)) {
                                // The scan does not stop at a match, so if several employees share
                                // the responder id, the last one supplies the name and the
                                // employee.
                                for (int i = 0; i < stores.size(); i++) {
                                    if (holder.response.getResponderId() == stores.get(i).getId()) {
                                        holder.responderText.setText(stores.get(i).getName());
                                        employee = stores.get(i);
                                    }
                                }
                            }

                            if (employee != null && !ViewUtils.isBlank(employee.getUnitId())) {
                                holder.unitText.setVisibility(View.VISIBLE);

                                // Only the home unit, the one from ConfigParser, is shown as "id -
                                // name"; any other unit shows its id alone, because no name is
                                // available for it here.
                                if (unitInfo != null && employee.getUnitId().equals(unitInfo.getUnitId())) {
                                    String unitId = unitInfo.getUnitId();
                                    String unitName = unitInfo.getUnitName();

                                    if (!ViewUtils.isBlank(unitName)) {
                                        holder.unitText.setText(unitId + " - " + unitName);
                                    } else {
                                        holder.unitText.setText(unitId);
                                    }
                                } else {
                                    holder.unitText.setText(employee.getUnitId());
                                }
                            } else {
                                holder.unitText.setVisibility(View.GONE);
                            }

                            // Overwrites any name set from the employee list, so the shown name
                            // always comes from the response itself.
                            holder.responderText.setText(String.valueOf(holder.response.getResponderName()));

                            final ImageView profileImage = holder.profileImage;

                            if (employee != null) {
                                if (!ViewUtils.isBlank(employee.getPhotoPath())) {
                                    // The photo URL is the service base URL followed by the stored
                                    // photo path without its first character.
                                    String employeeUrl = (RwsHttpClient.getRwsUrl(context) + employee.getPhotoPath().substring(1));
                                    GlideUrl glideUrl = TimeUtils.buildAuthenticatedRequest(employeeUrl, context);

                                    if (glideUrl != null) {
                                        // The anonymous target below needs an effectively final
                                        // reference to pick the gender fallback image.
                                        Employee finalEmployee = employee;

                                        // The photo is loaded as a bitmap and center-cropped; the
                                        // target callback makes it circular before showing it.
                                        Glide.with(context)
                                                .load(glideUrl)
                                                .asBitmap()
                                                .centerCrop().into(new BitmapImageViewTarget(profileImage) {
                                                    @Override
                                                    protected void setResource(Bitmap resource) {
                                                        if (resource != null) {
                                                            // The old image is cleared before the rounded
                                                            // drawable is set, so a recycled row does not show
                                                            // the previous responder's picture underneath.
                                                            profileImage.setImageDrawable(null);
                                                            profileImage.setImageResource(android.R.color.transparent);
                                                            RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                            bitmapDrawable.setCircular(true);
                                                            profileImage.setImageDrawable(bitmapDrawable);
                                                        } else {
                                                            // A null bitmap falls back to a default image picked
                                                            // by gender: "M", "F", or the generic circle for
                                                            // anything else.
                                                            if ("M".equals(finalEmployee.getGender())) {
                                                                profileImage.setImageResource(R.drawable.ess_default_profile_male);
                                                            } else {
                                                                if ("F".equals(finalEmployee.getGender())) {
                                                                    profileImage.setImageResource(R.drawable.ess_default_profile_female);
                                                                } else {
                                                                    profileImage.setImageResource(R.drawable.ess_circular_image);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                    } else {
                                        // When no authenticated request could be built, the same
                                        // gender fallback is used without attempting a load.
                                        if ("M".equals(employee.getGender())) {
                                            holder.profileImage.setImageResource(R.drawable.ess_default_profile_male);
                                        } else {
                                            if ("F".equals(employee.getGender())) {
                                                holder.profileImage.setImageResource(R.drawable.ess_default_profile_female);
                                            } else {
                                                holder.profileImage.setImageResource(R.drawable.ess_circular_image);
                                            }
                                        }
                                    }
                                } else {
                                    if ("M".equals(employee.getGender())) {
                                        holder.profileImage.setImageResource(R.drawable.ess_default_profile_male);
                                    } else {
                                        if ("F".equals(employee.getGender())) {
                                            holder.profileImage.setImageResource(R.drawable.ess_default_profile_female);
                                        } else {
                                            holder.profileImage.setImageResource(R.drawable.ess_circular_image);
                                        }
                                    }
                                }
                            } else {
                                holder.profileImage.setImageResource(R.drawable.ess_circular_image);
                            }

                            // The listener is attached only to visible stars, which means
                            // non-declined rows while preferenceEnabled is true.
                            if (holder.preferenceButton.getVisibility() == View.VISIBLE) {
                                holder.preferenceButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // position is captured at bind time. handleResponse later
                                        // uses it to find the offer that the server now prefers.
                                        selectedPosition = position;
                                        // The tag set during binding holds the state before the
                                        // tap: 0 means not preferred, so the tap selects; 1 means
                                        // preferred, so the tap clears.
                                        int preference = (int) holder.preferenceButton.getTag();
                                        // The employeeId argument carries the response's request
                                        // id, and unitId carries its responder id;
                                        // SetPreferenceTask puts them into the request URL in that
                                        // order.
                                        String employeeId = String.valueOf(holder.response.getRequestId());
                                        String unitId = String.valueOf(holder.response.getResponderId());

                                        if (preference == 0) {
                                            showConfirmDialog(context, employeeId, unitId, preference, getString(R.string.ess_select_pref_msg));
                                        } else {
                                            showConfirmDialog(context, employeeId, unitId, preference, getString(R.string.ess_deselect_pref_msg));
                                        }
                                    }
                                });
                            }

                            // Requested-on times use the app's 12-hour pattern with the am/pm
                            // markers forced to lowercase, whatever the device locale provides.
                            SimpleDateFormat requestedOnFormat = new SimpleDateFormat(AppState.dateTimeFormat12Alt, Locale.getDefault());

                            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                            symbols.setAmPmStrings(new String[]{"am", "pm"});
                            requestedOnFormat.setDateFormatSymbols(symbols);

                            // requestedOn is a number in yyyyMMddHHmmss form, parsed from its
                            // string value.
                            start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse("" + holder.response.getRequestedOn());

                            holder.requestedOnText.setText(requestedOnFormat.format(start));
                        } catch (ParseException e) {
                            EssLog.infoException(LOG_TAG, e);
                        }

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the fragment's list, which is the same object held in this adapter's items
            // field, so the count and the bound rows always agree.
            return SelectPreferencesFragment.this.items.size();
        }

        /**
         * Shared by both layouts: header rows use only departmentText, and response rows use the
         * remaining views and the response reference set during binding.
         */
        class ItemHolder extends RecyclerView.ViewHolder {

            TextView departmentText;
            TextView dateTimeText;
            TextView responderText;
            TextView unitText;
            TextView requestedOnText;
            TextView statusText;
            ImageView profileImage;
            ImageButton preferenceButton;
            ShiftResponse response;

            public ItemHolder(View itemView) {
                super(itemView);
                try {
                    departmentText = itemView.findViewById(R.id.TV_dept);
                    dateTimeText = itemView.findViewById(R.id.tv_shift_date_time);
                    responderText = itemView.findViewById(R.id.tv_responder_name);
                    unitText = itemView.findViewById(R.id.tv_unit_id);
                    requestedOnText = itemView.findViewById(R.id.tv_requested_on);
                    statusText = itemView.findViewById(R.id.tv_status);
                    profileImage = itemView.findViewById(R.id.profile_image);
                    preferenceButton = itemView.findViewById(R.id.BTN_preference);
                } catch (Exception e) {
                    EssLog.infoException(LOG_TAG, e);
                }
            }

        }
    }

    /**
     * Asks the user to confirm the preference change; only Yes starts SetPreferenceTask with the
     * arguments captured here, and No just closes the dialog.
     */
    private void showConfirmDialog(Context context, String employeeId, String unitId, int preference, String preferencesMessage) {
        try {
            if (!isAdded() || getActivity() == null) {
                return;
            }

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.ess_select_pref));
            alertDialog.setMessage(preferencesMessage);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new SetPreferenceTask(context, employeeId, unitId, preference).execute();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Sends the select-or-clear request off the main thread. onPreExecute shows progress,
     * doInBackground calls requestPreference, and onPostExecute passes the result to
     * handleResponse, which updates rows and hides progress.
     */
    private class SetPreferenceTask extends AsyncTask<Void, Void, LabeledResponse> {

        private Context context;
        private String employeeId;
        private String unitId;
        private int preference;

        SetPreferenceTask(Context c, String id, String uId, int preference) {
            this.context = c;
            this.employeeId = id;
            this.unitId = uId;
            this.preference = preference;
        }

        @Override
        protected void onPreExecute() {
            try {
                if (!isAdded() || getActivity() == null || getActivity() == null) {
                    return;
                }

                // Shown on the main thread before the network call starts; handleResponse hides it
                // once the result has been handled.
                app.showProgressDialog(getActivity());
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
            }
        }

        // Requests preference via web-service.
        protected LabeledResponse requestPreference(Void... params) {
            LabeledResponse labeledResponse = null;
            try {
                if (!isAdded() || getActivity() == null || getActivity() == null) {
                    return null;
                }

                // The URL values are the request id, then the responder id when selecting (state
                // 0), or "0" when clearing an existing preference.
                ArrayList<String> values = new ArrayList<>();
                values.add(employeeId);
                if (preference == 0) {
                    values.add(unitId);
                } else {
                    values.add("0");
                }

                // The request is a POST with an empty body; every parameter travels in the
                // formatted URL.
                String response = RwsHttpClient.send(ResourceUtils.formatString(context, R.string.select_preference_url, values), "", context.getString(R.string.POST), context.getString(R.string.json), context);
                // A null return from here, a thrown exception or a detached fragment all reach
                // handleResponse as null, which shows the "unable" message.
                labeledResponse = (LabeledResponse) (new FieldFactorySelector()).createField(response, 17, "JSON", context);
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
            }

            return labeledResponse;
        }

        // Handing response for the web-service.
        protected void handleResponse(LabeledResponse labeledResponse) {
            if (!isAdded() || getActivity() == null || getActivity() == null) {
                return;
            }

            try {
                if (labeledResponse != null) {
                    // Success is a status code of "1" or a message of "-1"; anything else counts
                    // as failure and leaves the rows unchanged.
                    if ("1".equals(labeledResponse.getStatusCode()) || "-1".equals(labeledResponse.getMessage())) {
                        if (recyclerView != null) {
                            // Every offer's loaded preference takes the server's choice: the tapped
                            // row's offer when it was selected (tag 0), none when it was cleared.
                            // Every row, shown, kept off screen or bound later, is then drawn
                            // again from it.
                            for (int i = 0; i < items.size(); i++) {
                                ShiftResponse response = (ShiftResponse) items.get(i).get("RESPONSE_DATA");

                                if (response != null) {
                                    response.setResponsePreference(i == selectedPosition && preference == 0 ? "Y" : "N");
                                }
                            }

                            recyclerView.getAdapter().notifyDataSetChanged();
                        }

                        // A non-blank server message is shown as it stands; only a blank message
                        // falls back to the app's own success or failure text, chosen by the
                        // status code.
                        if (!ViewUtils.isBlank(labeledResponse.getMessage())) {
                            showMessage(getString(R.string.ess_select_pref), labeledResponse.getMessage());
                        } else {
                            if ("1".equals(labeledResponse.getStatusCode())) {
                                showMessage(getString(R.string.ess_select_pref), getString(R.string.ess_set_preference_success));
                            } else {
                                showMessage(getString(R.string.ess_select_pref), getString(R.string.ess_set_preference_unable));
                            }
                        }
                    } else {
                        showMessage(getString(R.string.ess_select_pref), getString(R.string.ess_set_preference_unable));
                    }
                } else {
                    showMessage(getString(R.string.ess_select_pref), getString(R.string.ess_set_preference_unable));
                }
            } catch (Exception e) {
                EssLog.infoException(LOG_TAG, e);
            }

            // Runs after every handled outcome, success or failure, because every branch above
            // ends in a dialog rather than a return.
            app.hideProgress();
        }

        @Override
        protected LabeledResponse doInBackground(Void... voids) {
            return requestPreference(voids);
        }

        @Override
        protected void onPostExecute(LabeledResponse response) {
            handleResponse(response);
        }

    }

    /**
     * Shows a one-button dialog with the given title and message; it does nothing if the fragment
     * is no longer attached.
     */
    public void showMessage(String title, String message) {
        try {
            if (!isAdded() || getActivity() == null) {
                return;
            }

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

}
