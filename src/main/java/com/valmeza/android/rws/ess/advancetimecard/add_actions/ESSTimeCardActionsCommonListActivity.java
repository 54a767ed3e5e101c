/*
 * Presents a searchable list for one field of a time-card action and returns the picked entry to
 * the calling screen. The caller's extras choose the mode through ACTION_CODE. Code 16 lists
 * StatusFlag pay codes, 14 searches locations on the server as the user types, and 18 shows a
 * delete button without reading a list. The other codes list strings taken from the extras and
 * filter them locally. The adapters hold the filtered lists themselves, so filtering refills those
 * same list objects and notifies the adapter. A tap on an item goes through the adapter's listener
 * to returnResult, which sends result code 9999 back with the code, type and chosen text.
 */
package com.valmeza.android.rws.ess.advancetimecard.add_actions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.adapter.PayCodeAdapter;
import com.valmeza.android.rws.ess.advancetimecard.adapter.SelectableItemAdapter;
import com.valmeza.android.rws.ess.advancetimecard.model.StatusFlag;
import com.valmeza.android.rws.ess.advancetimecard.model.Unit;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.views.MyEditText;
import com.valmeza.android.rws.ess.views.MyTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unchecked")
public class ESSTimeCardActionsCommonListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "$" + ESSTimeCardActionsCommonListActivity.class.getSimpleName() + "$";
    ImageButton backButton;
    RecyclerView recyclerView;

    MyEditText  searchEdit;
    MyTextView  titleView, addActionError, deleteButton;
    LinearLayout mainContainer;

    ImageView clearSearch;
    //  list Adapters
    private ArrayList<String> originalStrings, filteredStrings;
    private SelectableItemAdapter stringAdapter;
    private PayCodeAdapter payCodeAdapter;
    /**
     * Same arrangement for pay codes: filteredFlags is the list PayCodeAdapter displays.
     */
    private List<StatusFlag> allFlags, filteredFlags;
    // intent variables
    private String actionType = "";
    private String selectedItem = "";
    private int actionCode = 0;
    private String extraString = "";
    /**
     * Latest location results from the server; also published to
     * ESSAddActionActivity.locationUnits.
     */
    private List<Unit> locations = new ArrayList<>();
    /**
     * Debounce timer for remote search. It is replaced on each keystroke because a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_card_actions_common_list);
        try {
            backButton = (ImageButton) findViewById(R.id.btn_back);
            recyclerView = (RecyclerView) findViewById(R.id.rvCommonList);
            searchEdit = (MyEditText) findViewById(R.id.searchValueEdt);
            titleView = (MyTextView) findViewById(R.id.tvTitleRequest);
            addActionError = (MyTextView) findViewById(R.id.addActionErr);
            deleteButton = (MyTextView) findViewById(R.id.btn_delete);
            mainContainer = (LinearLayout) findViewById(R.id.llMainContainer);
            clearSearch=(ImageView)findViewById(R.id.clearSearch);
            // init adapter and set decoration
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            //  init lists
            originalStrings = new ArrayList<>();
            filteredStrings = new ArrayList<>();
            allFlags = new ArrayList<>();
            filteredFlags = new ArrayList<>();

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // ACTION_TYPE and ACTION_CODE are sent back unchanged in returnResult, so the
                // caller can tell which field the answer belongs to.
                actionType = bundle.getString("ACTION_TYPE");
                selectedItem = bundle.getString("SELECTED_ITEM");
                actionCode = bundle.getInt("ACTION_CODE");
                // For pay codes, ITEM_LIST holds a serialized StatusFlag list instead of strings,
                // hence the unchecked cast.
                if (actionCode == 16) {
                    allFlags = (ArrayList<StatusFlag>) bundle.getSerializable("ITEM_LIST");
                    filteredFlags.addAll(allFlags);
                } else if (actionCode != 18) {
                    originalStrings = bundle.getStringArrayList("ITEM_LIST");
                    filteredStrings.addAll(originalStrings);
                    // An empty list shows the error view in place of the list. Location mode (14)
                    // is exempt because its list starts empty and fills from the server. If
                    // ITEM_LIST is missing, addAll throws, and the catch at the end skips all
                    // later setup.
                    if (filteredStrings.isEmpty() && actionCode != 14) {
                        mainContainer.setVisibility(View.GONE);
                        addActionError.setVisibility(View.VISIBLE);
                    } else {
                        mainContainer.setVisibility(View.VISIBLE);
                        addActionError.setVisibility(View.GONE);
                    }
                }
            }
            // Hidden by default; only code 18 shows it below.
            deleteButton.setVisibility(View.GONE);
            //  set title and search hint according to action code
            switch (actionCode) {
                case 16:
                    titleView.setText(getString(R.string.ess_pay_code));
                    searchEdit.setHint(getString(R.string.ess_search_by_pay_code));
                    break;
                case 13:
                    titleView.setText(getString(R.string.ess_department));
                    searchEdit.setHint(getString(R.string.ess_search_by_department));
                    break;
                case 15:
                    titleView.setText(getString(R.string.ess_transaction_type));
                    searchEdit.setHint(getString(R.string.search_by_transaction_type));
                    break;
                case 12:
                    titleView.setText(getString(R.string.ess_reason));
                    searchEdit.setHint(getString(R.string.ess_search_by_reason));
                    break;
                case 11:
                    titleView.setText(getString(R.string.ess_activity));
                    searchEdit.setHint(getString(R.string.ess_search_by_activity));
                    break;
                case 14:
                    titleView.setText(getString(R.string.ess_location));
                    searchEdit.setHint(getString(R.string.ess_search_alternate_location_hint));
                    break;
                case 18:
                    deleteButton.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.ess_reason));
                    searchEdit.setHint(getString(R.string.ess_search_by_reason));
                    break;
                case 17:
                    titleView.setText(getString(R.string.ess_associate));
                    searchEdit.setHint(getString(R.string.ess_search_by_associate));
                    break;
                default:
                    break;
            }
            // Location mode creates no adapter up front; populateList builds one once results
            // arrive.
            if (actionCode != 14) {
                setupAdapter();
                setupFilter();
            } else {
                setupRemoteSearch();
            }

            searchEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClicked();
                }
            });

            backButton.setOnClickListener(this);
            clearSearch.setOnClickListener(this);
        } catch (Exception ex) {
            EssLog.infoException(TAG, ex);
        }
    }

    // Filters the shown list as the search text changes
    /** Puts the cursor in the search field and opens the keyboard. */
    private void onSearchClicked() {
        searchEdit.requestFocus();
        showKeyboard();
    }

    private void setupFilter() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Pay codes are matched by case-insensitive substring of the label, for example
                // "ov" keeps "Overtime". Clearing the text restores every flag.
                if (actionCode == 16 || actionCode == 18) {
                    if (charSequence.length() != 0) {
                        filteredFlags.clear();
                        for (StatusFlag flag : allFlags) {
                            if (flag.getLabel().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                filteredFlags.add(flag);
                            }
                        }
                    } else {
                        filteredFlags.clear();
                        filteredFlags.addAll(allFlags);
                    }
                    if (payCodeAdapter != null) {
                        payCodeAdapter.notifyDataSetChanged();
                    }
                } else if (actionCode == 17) {
                    if (charSequence.length() != 0) {
                        filteredStrings.clear();
                        for (String str : originalStrings) {
                            String[] parts = str.split(" ");
                            for (String part : parts) {
                                if (part.toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                                    filteredStrings.add(str);
                                    break;
                                }
                            }
                        }
                    } else {
                        filteredStrings.clear();
                        filteredStrings.addAll(originalStrings);
                    }
                    if (stringAdapter != null) {
                        stringAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Other codes keep any entry containing the text anywhere, ignoring case.
                    if (charSequence.length() != 0) {
                        filteredStrings.clear();
                        for (String str : originalStrings) {
                            if (str.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                filteredStrings.add(str);
                            }
                        }
                    } else {
                        filteredStrings.clear();
                        filteredStrings.addAll(originalStrings);
                    }
                    if (stringAdapter != null) {
                        stringAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Searches locations on the server once typing pauses
    private void setupRemoteSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Wait after the last keystroke before a server search is started.
            private final long delayMs = 500L;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending search and starts the wait again. Typing "lon"
                // quickly therefore sends one request, 500 ms after the "n".
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's thread and checks the text length when the
                                // timer fires: "lo" sends nothing, while "lon" sends a request.
                                if (searchEdit.length() >= 3) {
                                    try {
                                        new LoadActionsTask().execute();
                                    } catch (Exception ex) {
                                        EssLog.infoException(TAG, ex);
                                    }
                                }
                            }
                        },
                        delayMs
                );
            }
        });
    }

    // Set adapter
    private void setupAdapter() {
        // The caller's current choice is passed to each adapter along with the list. In location
        // mode this method runs again each time results arrive and replaces the string adapter.
        if (actionCode == 16) {
            payCodeAdapter = new PayCodeAdapter(filteredFlags, selectedItem, new PayCodeAdapter.OnPayCodeSelectedListener() {
                @Override
                public void onPayCodeSelected(String selectedItem) {
                    returnResult(selectedItem);
                }
            });
            recyclerView.setAdapter(payCodeAdapter);
        } else {
            stringAdapter = new SelectableItemAdapter(filteredStrings, selectedItem, new SelectableItemAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String item) {
                    returnResult(item);
                }
            });
            recyclerView.setAdapter(stringAdapter);
        }
    }

    // sets selected item as a result and returns to the calling activity.

    public void returnResult(String item) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION_CODE", actionCode);
        bundle.putString("ACTION_TYPE", actionType);
        bundle.putString("SELECTED_ITEM", item);
        returnIntent.putExtras(bundle);
        setResult(9999, returnIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending search so no request starts after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.clearSearch:
                // Setting empty text fires the text watchers. In local modes this restores the
                // full list; in location mode the timer fires but the length check sends nothing.
                searchEdit.setText("");
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadActionsTask extends AsyncTask<Void, Void, Integer> {
        String response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            ArrayList<String> queryParams = new ArrayList<>();
            // The upper-cased search text is the only value filled into the fetch_location URL
            // format.
            queryParams.add(searchEdit.getText().toString().toUpperCase());
            String url = ResourceUtils.formatString(ESSTimeCardActionsCommonListActivity.this, R.string.fetch_location, queryParams);
            String reqProps = getString(R.string.json);
            // A blocking call made on the background thread. The search text read above is the
            // text present when the task runs, not when the timer was set.
            response = RwsHttpClient.send(url, "", getString(R.string.GET), reqProps, ESSTimeCardActionsCommonListActivity.this);
            // On a blank response, locations keeps the previous results, so populateList shows
            // those again.
            if (!ViewUtils.isBlank(response)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Unit>>() {
                }.getType();
                if (TimeUtils.isNullOrEmpty(locations)) {
                    locations = new ArrayList<>();
                } else {
                    locations.clear();
                }
                // Gson turns the JSON array into Unit objects, replacing the list cleared just
                // above.
                locations = gson.fromJson(response, listType);
                ESSAddActionActivity.locationUnits=locations;
            }
            // The result is always 0; populateList does not use it.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer intv) {
            populateList(intv);
        }

        // Adds filtered list to recyclerview adapter
        protected void populateList(Integer intv) {
            // Rows are sorted as plain strings, so "100 - East" comes before "12 - North".
            filteredStrings.clear();
            if (locations.size() > 0) {
                for (int i = 0; i < locations.size(); i++) {
                    filteredStrings.add(locations.get(i).getUnitId() + " - " + locations.get(i).getUnitName());
                }
                Collections.sort(filteredStrings);
                // A result with entries builds a new adapter, because location mode has none until
                // now. An empty result only notifies the existing adapter so that the cleared list
                // shows.
                setupAdapter();
            } else if (stringAdapter != null) {
                stringAdapter.notifyDataSetChanged();
            }
        }
    }
}
