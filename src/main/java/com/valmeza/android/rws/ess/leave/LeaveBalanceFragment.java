/*
 * Shows leave balances as of the date shown in the header view. On creation the header is set to
 * today and one LeaveBalanceLoadTask runs; after that, every non-blank change to the header text,
 * as made by the date picker, starts another load. Each task copies the header text into
 * balanceDate on the UI thread, then builds a JSON body from that date and the home unit cached in
 * AppState.jsonCache, and posts it with RwsHttpClient in the background. Back on the UI thread it
 * parses the reply and either shows the empty view or rebuilds balanceTable with one row and one
 * border per balance.
 */
package com.valmeza.android.rws.ess.leave;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.Identity;
import com.valmeza.android.rws.ess.model.LocationFix;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class LeaveBalanceFragment extends BaseFragment {

    private static final String TAG = "$" + LeaveBalanceFragment.class.getSimpleName() + "$";

    /**
     * Cleared and refilled with inflated rows on each successful load.
     */
    private LinearLayout balanceTable;
    private TextView balanceDateView;
    private TextView dateHeaderView;
    private TextView emptyView;
    private ScrollView detailsScroll;
    private TextView nextAccrualView;

    private ESSApplication app;

    /**
     * Holds the date text in AppState.dateFormatSlashed. It is written in onPreExecute, read by
     * buildRequest on the background thread, and read again by showBalances.
     */
    private String balanceDate;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ess_fragment_leave_bal, container, false);

        try {
            // Views and listeners are only wired while the fragment is attached to an activity,
            // since the application context comes from the activity.
            if (isAdded() && getActivity() != null) {
                ImageButton btn = (ImageButton) v.findViewById(R.id.ib_nav_lines);
                balanceTable = (LinearLayout) v.findViewById(R.id.tl_balTable);
                balanceDateView = (TextView) v.findViewById(R.id.tv_bal_date);
                dateHeaderView = (TextView) v.findViewById(R.id.tv_date_hdr);
                emptyView = v.findViewById(R.id.tv_empty);
                detailsScroll = v.findViewById(R.id.sv_balance_details);
                nextAccrualView = v.findViewById(R.id.TV_next_accrual);

                // The application object must be an ESSApplication. It owns the progress dialog
                // shown and hidden around each load.
                app = (ESSApplication) getActivity().getApplicationContext();

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity must implement NavigationListener, otherwise this cast
                        // throws on click.
                        NavigationListener navigationListener = (NavigationListener) (getActivity());
                        navigationListener.toggleDrawer(v);
                    }
                });

                final Date date = new Date();
                // The header text is set before the TextWatcher below is added, so it does not
                // trigger the watcher. The explicit execute that follows is what loads today's
                // balances.
                balanceDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(date);
                dateHeaderView.setText(balanceDate);
                new LeaveBalanceLoadTask().execute();

                dateHeaderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDatePicker(view);
                    }
                });

                // Each edit of the header text with a non-blank result starts a fresh load, so
                // picking a date reloads the table without any other call.
                dateHeaderView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!ViewUtils.isBlank(dateHeaderView.getText().toString())) {
                            new LeaveBalanceLoadTask().execute();
                        }
                    }
                });
            }
        } catch (Exception e) {
            EssLog.infoException(TAG, e);
        }

        return v;
    }

    private void showDatePicker(final View view) {
        // Writing the chosen date into the header fires the TextWatcher, which in turn starts the
        // reload.
        DatePickerPopup.OnDateSelectedListener listener = new DatePickerPopup.OnDateSelectedListener() {
            @Override
            public void onDateSelected(String date) {
                ((TextView)view).setText(date);
            }
        };

        new DatePickerPopup(getContext(), (TextView) view, 2, listener);
    }

    private JSONObject buildRequest() {

        JSONObject request = new JSONObject();

        try {
            // The header date is converted from the slashed format to yyyyMMdd. The same value is
            // used for effDate and endDate, so the request covers a single day.
            Date fDate = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).parse(balanceDate);
            String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(fDate);
            // All values are read before any key is put. A bad date or a missing
            // associateBasicDetailsBO or homeUnitId therefore leaves the request an empty JSON
            // object, and the failure is only printed.
            String unitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");

            request.put("effDate", date);
            request.put("endDate", date);
            request.put("startTime", -1);
            request.put("endTime", -1);
            // These flags ask for every reason code and every balance rather than one reason
            // code's balance, duration or conflicts, so reasonCd is left empty.
            request.put("fetchAllReasonCodes", true);
            request.put("fetchAllBalances", true);
            request.put("fetchReasonCdBalance", false);
            request.put("fetchDuration", false);
            request.put("fetchConflicts", false);
            request.put("reasonCd", "");
            request.put("unitId", unitId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    private class LeaveBalanceLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                // The header is read here on the UI thread, so the background step and
                // showBalances see the date that was current when the task started.
                balanceDate = dateHeaderView.getText().toString();
                app.showProgressDialog(LeaveBalanceFragment.this.getActivity());
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return (requestBalances(voids));
        }

        @Override
        protected void onPostExecute(String s) {
            handleResponse(s);
        }

        protected String requestBalances(Void... voids) {
            String response = "";
            try {
                // Checked again off the UI thread, because getString and getActivity need the
                // fragment to still be attached. If it is not, the empty response is returned.
                if (isAdded() && getActivity() != null) {
                    JSONObject bodyObj = buildRequest();

                    String url = getString(R.string.fetch_accrual_data);
                    String body = bodyObj.toString();
                    String format = getString(R.string.json);

                    // The URL and the body format come from string resources, and the method is
                    // POST. Any exception is logged and the result stays an empty string.
                    response = RwsHttpClient.send(url, body, getString(R.string.POST), format, getActivity(), false);
                }
            } catch (Exception e) {
                EssLog.infoException(TAG, e);
            }

            return response;
        }

        protected void handleResponse(String response) {

            // If the fragment has detached by the time the reply arrives, nothing happens, not
            // even hiding the progress dialog.
            if (isAdded() && getActivity() != null) {
                app.hideProgress();
                if (!ViewUtils.isBlank(response)) {
                    // The raw reply is turned into a model by FieldFactorySelector. A null result
                    // leaves every view as it was.
                    BalanceResponse balResponse = (BalanceResponse) new FieldFactorySelector().createField(response, 41, "JSON", getActivity());
                    if (balResponse != null) {
                        if (balResponse.getReasonMap() != null && balResponse.getReasonMap().getReasonCodes() != null && balResponse.getBalances() != null) {
                            ArrayList<LocationFix> bals = balResponse.getBalances();
                            HashMap<String, Identity> reasonCodes = balResponse.getReasonMap().getReasonCodes();
                            // Balances are only shown when the reply carries both a non-empty
                            // reason-code map and a non-empty balance list. Every other case shows
                            // the empty view instead.
                            if (reasonCodes.size() > 0 && bals.size() > 0) {

                                // Every balance is copied in order, so trimmedBals is empty only
                                // when the reply's list is.
                                ArrayList<LocationFix> trimmedBals = new ArrayList<>();
                                for (int i = 0; i < balResponse.getBalances().size(); i++) {
                                    trimmedBals.add(bals.get(i));
                                }

                                if (!CollectionUtils.isNullOrEmpty(trimmedBals)) {
                                    emptyView.setVisibility(View.GONE);
                                    detailsScroll.setVisibility(View.VISIBLE);
                                    nextAccrualView.setVisibility(View.VISIBLE);

                                    showBalances(trimmedBals, reasonCodes);
                                } else {
                                    detailsScroll.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                detailsScroll.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            detailsScroll.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    detailsScroll.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showBalances(ArrayList<LocationFix> items, HashMap<String, Identity> types) {
        // The old rows are removed first, so repeated loads replace the table instead of stacking
        // rows.
        balanceTable.removeAllViews();

        if (!ViewUtils.isBlank(balanceDate)) {
            balanceDateView.setText(getString(R.string.ess_balance_as_on) + " " + balanceDate);
            balanceDateView.setVisibility(View.GONE);
        }

        if (items == null) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            // Rows are only built while an activity is present. If it goes away during the loop,
            // the remaining balances are skipped.
            if (getActivity() != null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                LocationFix item = items.get(i);

                View v = inflater.inflate(R.layout.ess_leave_bal_row, null, false);

                TextView typeTxt = (TextView) v.findViewById(R.id.TV_type);
                TextView totalTxt = (TextView) v.findViewById(R.id.TV_total);
                TextView usedTxt = (TextView) v.findViewById(R.id.TV_used);
                TextView balTxt = (TextView) v.findViewById(R.id.TV_balance);
                TextView unitTxt = (TextView) v.findViewById(R.id.TV_unit);
                TextView nextAcc = (TextView) v.findViewById(R.id.TV_next_accrual);

                String nextAccTxt = "";
                // A next-award value of 0 means no date. Otherwise the millisecond value is
                // converted through TimeUtils and formatted with the slashed pattern, and a
                // failure leaves the text blank so "not available" is shown.
                if (items.get(i).getNextAwardDate() != 0) {
                    try {
                        final Date accrual = TimeUtils.calendarFromMillis(items.get(i).getNextAwardDate()).getTime();
                        nextAccTxt = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(accrual);
                    } catch (Exception e) {
                        EssLog.infoException(TAG, e);
                    }
                }

                // The format uses the default locale, so 7.5 becomes "7.50", or "7,50" on devices
                // that use a comma for decimals.
                totalTxt.setText(String.format("%.2f", item.getTotal()));
                usedTxt.setText(String.format("%.2f", item.getUsed()));
                balTxt.setText(String.format("%.2f", item.getBalance()));
                if (!ViewUtils.isBlank(item.getUnit())) {
                    unitTxt.setText(item.getUnit());
                } else {
                    unitTxt.setText("");
                }

                // The literal text "null" as the description triggers a fallback chain. It tries
                // the reason code's second value, then its first, then the configured request-type
                // name, and finally a blank label. Any other description is shown as it is.
                if ("null".equals(items.get(i).getTimeOffDescription())) {
                    Identity identity = types.get(items.get(i).getTimeOffCode());
                    String requestType = ConfigParser.getRequestTypeName(items.get(i).getTimeOffCode());
                    if (identity != null) {
                        if (!ViewUtils.isBlank(identity.getSecond())) {
                            typeTxt.setText(identity.getSecond());
                        } else if (!ViewUtils.isBlank(identity.getFirst())) {
                            typeTxt.setText(identity.getFirst());
                        } else {
                            if (!ViewUtils.isBlank(requestType)) {
                                typeTxt.setText(requestType);
                            } else {
                                typeTxt.setText("");
                            }
                        }
                    } else {
                        if (!ViewUtils.isBlank(requestType)) {
                            typeTxt.setText(requestType);
                        } else {
                            typeTxt.setText("");
                        }
                    }
                } else {
                    typeTxt.setText(items.get(i).getTimeOffDescription());
                }

                if (!ViewUtils.isBlank(nextAccTxt)) {
                    nextAcc.setText(nextAccTxt);
                } else {
                    nextAcc.setText(getString(R.string.ess_not_available));
                }
                nextAcc.setVisibility(View.VISIBLE);

                balanceTable.addView(v);

                // A border view follows every row, including the last one.
                View b = inflater.inflate(R.layout.ess_leave_bal_border, null, false);
                balanceTable.addView(b);
            }
        }
    }

}
